/*
 * Pays with a prepaid card through the web-payment base. The order's card serial and password are
 * added to the request as kastr and kapwd, and input is checked with SeriesInputChecker.
 * parseResultUrl turns a result URL and its JSON into a PayResult shown in SHOW mode.
 * onTransactionFinished then adds a delay tip or an error tip by result code before passing it to
 * the base class.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.payimpl.abs.WebPayImpl;
import cn.m4399.recharge.control.strategy.checkinput.SeriesInputChecker;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

public class CardPayImpl extends WebPayImpl {
    protected final static String TAG = "CardPayImpl";
    
    public static class CardImplCreator implements PayImplCreator {
        @Override
        public PayImpl create(FragmentActivity fragActivity, int id) {
            return new CardPayImpl(fragActivity, id);
        }
    }

    public CardPayImpl(FragmentActivity context, int dId) {
        super(context, dId);
        mInputChecker = new SeriesInputChecker();
    }
    
    @Override
    protected RequestParams orderToRequestParams(String payType, PayOrder order) {
        RequestParams params = super.orderToRequestParams(payType, order);
        params.put("kastr", order.getCardSerial());
        params.put("kapwd", order.getCardPassword());
        return params;
    }
    
    @Override
    protected void parseResultUrl(String url, JSONObject json) {
        // Code 0 and an empty message remain when the JSON exists but no branch matches, for
        // example when stat is not success and the URL has no msg=.
        int code = 0;
        int reuseType = PayResult.MARK_UNREUSABLE;
        String eMsg = "";
        boolean hasErrorMsg = StringUtils.hasKeyword(url, "msg=");
        
        // A missing JSON is a failure with an empty message; onTransactionFinished still adds the
        // card error tip.
        if (null == json) {
            code = PayResult.result_failed_pay_online;
        } else {
            // The money may be used again only when the server echoes back our own order number.
            reuseType = json.optString("ordernum")
                .equals(mPorder) ? PayResult.MARK_REUSABLE : PayResult.MARK_UNREUSABLE;
            // Success needs stat=success, order_stat=1 and no msg= in the URL; for example,
            // order_stat 0 with a msg= URL that lacks card-99 falls to the failure branch.
            if (json.optString("stat").equals("success") && json.optString("order_stat").equals("1")
                && !hasErrorMsg) {
                code = PayResult.result_success;
                eMsg = getCodeMsg(code);
            } else if (hasErrorMsg && StringUtils.hasKeyword(url, "card-99")) {
                code = PayResult.result_on_process;
                eMsg = getCodeMsg(code);
                reuseType = PayResult.MARK_UNREUSABLE;
            } else if (hasErrorMsg) {
                code = PayResult.result_failed_pay_online;
                // The server's msg is used only when the key is present and not JSON null;
                // otherwise the generic failure text is used.
                if (json.has("msg") && !json.isNull("msg")) {
                    eMsg = json.optString("msg");
                } else {
                    eMsg = getCodeMsg(code);
                }
            }
        }
        
        PayResult result = new PayResult(mId, code, eMsg, mPorder, null, reuseType);
        onTransactionFinished(result, ResultMode.SHOW);
    }
    
    @Override
    public void onTransactionFinished(PayResult result, ResultMode mode) {
        // Tips depend only on the code, so they also apply to the null-JSON failure; success and
        // code 0 get no tip.
        if (result.getCode() == PayResult.result_on_process) {
            result.setWarmTips(RStringStr("m4399_rec_card_delay_tips"));
        } else if (result.getCode() == PayResult.result_failed_pay_online) {
            result.setWarmTips(RStringStr("m4399_rec_card_error_tips"));
        }
        
        super.onTransactionFinished(result, mode);
    }

}
