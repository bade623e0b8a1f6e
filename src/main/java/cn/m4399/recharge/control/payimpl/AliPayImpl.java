/*
 * Pays through the Alipay SDK. transactor places an order with the server using the base request
 * params plus the game name as "body"; on success it keeps the returned order id in mPorder and
 * builds an Alipay order string from the server's params and URL-encoded sign. The SDK call runs
 * on a new thread, and its raw result is posted through mHandler back to the looper of the thread
 * that created this object. There the status and memo are parsed into a PayResult; a user
 * cancellation (6001) is not reported, and any other code goes to onTransactionFinished in ADD
 * mode.
 */
package cn.m4399.recharge.control.payimpl;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.paytransactor.JsonRequestTransactor;
import cn.m4399.recharge.control.strategy.checkinput.LinearInputChecker;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.FragmentSwitcher;
import cn.m4399.recharge.provider.PayRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AliPayImpl extends PayImpl {
    protected final static String TAG = "AliPayImpl";
    
    /**
     * Message id that tags the SDK result; handleMessage ignores any other id.
     */
    private static final int RQF_PAY = 1;

    // 支付宝返回的结果码
    static SparseArray<String> sResultStatus = new SparseArray<String>();
    static {
        // Maps Alipay result codes to string resource names. Codes not listed here fall back to
        // "m4399_rec_result_failed_pay_online".
        sResultStatus.put(9000, "m4399_rec_result_success");
        sResultStatus.put(8000, "m4399_rec_result_inquriying_result");
        sResultStatus.put(4000, "m4399_rec_result_system_abnormal");
        sResultStatus.put(4001, "m4399_rec_result_error_data");
        sResultStatus.put(6001, "m4399_rec_result_user_canclled");
    }
    
    public static class AliPayImplCreator implements PayImplCreator {
        @Override
        public PayImpl create(FragmentActivity fragActivity, int id) {
            return new AliPayImpl(fragActivity, id);
        }
    }

    public AliPayImpl(FragmentActivity context, int dId) {
        super(context, dId);
        // Set after super(), so it replaces any checker the base constructor assigns.
        mInputChecker = new LinearInputChecker();
    }
    
    @Override
    protected RequestParams orderToRequestParams(String payType, PayOrder order) {
        // Adds the game name to the base params, so RechargeSettings must already be created.
        RequestParams params = super.orderToRequestParams(payType, order);
        params.put("body", RechargeSettings.getSettings().getGameName());
        return params;
    }
    
    @Override
    public boolean transactor(PayOrder order, FragmentSwitcher switcher) {
        // When the base transactor returns true nothing is requested here; the method returns true
        // in both cases.
        if (!super.transactor(order, switcher)) {
            // Uses mId as the pay type and the field mOrder rather than the order parameter.
            RequestParams params = orderToRequestParams(String.valueOf(mId), mOrder);
            PayRequest<JSONObject> request = new PayRequest<JSONObject>(mFragActivity,
                    new JsonRequestTransactor(params), new PayRequest.OnPayRequestFinishedListener<JSONObject>() {
                        @Override
                        public void onRequestFinished(boolean success, int statusCode, String msg,
                                JSONObject json) {
                            if (success) {
                                // Stored before the Alipay order is built, so the later PayResult
                                // carries it; optString gives an empty string when "order" is
                                // absent.
                                mPorder = json.optString("order");
                                onPlaceOrderSuccess(json);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    });
            request.request(RStringStr("m4399_rec_on_processing"));
        }

        return true;
    }

    protected void onPlaceOrderSuccess(JSONObject json) {
        // 组装成支付宝订单
        final String aliOrderStr = assembleAliOrder(json);

        // The Alipay pay call runs on a separate thread, and its result comes back through
        // mHandler.
        new Thread(new AliNativePayTask(aliOrderStr)).start();
    }
    
    /**
     * Created during construction without a Looper argument, so messages are handled on the looper
     * of the constructing thread, which must have one.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == RQF_PAY) {
                showAliResult((String) msg.obj);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }

        private void showAliResult(String resultStr) {
            // 转换返回结果为 PayResult
            PayResult result = extractAliResult(resultStr);

            // 如果不是用户主动结束
            if (result.getCode() != 6001) {
                onTransactionFinished(result, ResultMode.ADD);
            }
        }
    });

    /**
     * 提取支付宝 SDK 返回的结果
     */
    private PayResult extractAliResult(String alipayResult) {
        // 支付宝返回码
        String codeStr = StringUtils.extractSubstring(alipayResult, "resultStatus=\\{", "\\}");
        // A status that is missing or not a number becomes result_failed_unknown.
        int code = StringUtils.str2Int(codeStr, PayResult.result_failed_unknown);

        // 读取返回的提示信息, 没有则从内置的 sResultStatus 表中读取
        String msg = StringUtils.extractSubstring(alipayResult, "\\};memo=\\{", "\\}");
        // For example, if the extracted code is 4000 and no memo text is found, msg becomes the
        // m4399_rec_result_system_abnormal text; an unmapped code such as 5000 gets
        // m4399_rec_result_failed_pay_online.
        if (StringUtils.isEmpty(msg)) {
            String msgName = sResultStatus.get(code, "m4399_rec_result_failed_pay_online");
            msg = RStringStr(msgName);
        }

        // Alipay results are always marked unreusable and carry mPorder as the order id.
        return new PayResult(mId, code, msg, mPorder, null, PayResult.MARK_UNREUSABLE);
    }

    /**
     * 组装支付宝订单
     */
    private String assembleAliOrder(JSONObject json) {
        // 通过服务器返回的数据组装成支付宝所需的信息
        String params = json.optString("params");
        // Only the sign is URL-encoded; params are appended exactly as the server sent them.
        String sign = json.optString("sign");
        try {
            sign = URLEncoder.encode(sign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this branch does not run and
            // the encoded sign is what gets appended.
            e.printStackTrace();
        }
        // For example, params a=1 and sign xyz give a=1&sign="xyz"&sign_type="RSA".
        return new StringBuilder(params).append("&sign=\"").append(sign)
                .append("\"&").append("sign_type=\"").append("RSA").append("\"").toString();
    }

    /**
     * 支付宝原生支付任务
     */
    private class AliNativePayTask implements Runnable {
        private String orderInfo;

        public AliNativePayTask(String order) {
            orderInfo = order;
        }

        @Override
        public void run() {
            // The result string is posted unparsed; parsing happens in the handler on its own
            // thread.
            PayTask alipay = new PayTask(mFragActivity);
            String result = alipay.pay(orderInfo);
            Message msg = mHandler.obtainMessage(RQF_PAY);
            msg.obj = result;
            msg.sendToTarget();
        }
    }
}
