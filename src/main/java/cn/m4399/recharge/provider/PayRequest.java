/*
 * Sends one POST request described by a PayReqestTransactor and reports the outcome to an
 * OnPayRequestFinishedListener, with a captcha round trip when the server asks for one.
 * requestImpl posts the transactor's URL and params. A JSON reply whose stat is "success" is
 * parsed by the transactor and passed to the listener, while any other stat, an empty reply or an
 * HTTP failure goes through onRequestFailure. When stat is "request_unusual" and the mode has the
 * preload bit, a captcha dialog opens instead, and a passed check calls requestImpl again. The
 * image fetch, the check and the repeated request all use one persistent cookie store, and the
 * mode bits also decide whether the progress dialog shows.
 */
package cn.m4399.recharge.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.m4399.recharge.control.paytransactor.PayReqestTransactor;
import cn.m4399.recharge.model.PayResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnIDCodeDialog;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 向服务器发送POST请求工具类，并获取服务器返回的Json数据。 
 *        支持需输入验证码的情况
 * @param <Type>：不同泛型类型，
 *            根据PayReqestTransactor不同的解析类型而定
 */
public class PayRequest<Type> {

    protected static final String TAG = "PayRequest";

    // 请求模式：静默请求
    public static int REQUEST_MODE_SILENT = 1 << 1;
    // 请求模式：预加载
    public static int REQUEST_MODE_PRELOAD = 1 << 2;

    /**
     * Passed as the statusCode of a successful result; failure callbacks pass PayResult codes
     * instead.
     */
    public static int REQUEST_SUCCESS = 0;
    public static int REQUEST_FAIL = 1;

    // 服务器返回常量
    public static final String SUCCESS = "success";
    /**
     * Values of the stat field in server replies, compared in onRequestSuccess and checkIdCode.
     */
    public static final String ORDER_ERROR = "error";
    public static final String UNUSUAL = "request_unusual";
    public static final String CAPTCHA_ERROR = "captcha_error";

    private Context mContext;
    private PayReqestTransactor<Type> mTransactor;
    private OnPayRequestFinishedListener<Type> mRequestFinishedLitener;

    private MyProgressDialog mProgressDialog;
    /**
     * One PersistentCookieStore serves the main request, the captcha image and the captcha check,
     * so all three send the same session cookies.
     */
    private PersistentCookieStore mCookieStore;
    /**
     * Created on the first captcha demand and reused for later ones on this instance.
     */
    private FtnnIDCodeDialog mIdDialog;

    /** 请求模式 :静默、预加载 */
    private int mode;

    // 等待连接时候显示的消息
    private String mPMsg;

    public interface OnPayRequestFinishedListener<Type> {
        void onRequestFinished(boolean success, int statusCode, String msg, Type result);
    }

    public PayRequest(Context context, PayReqestTransactor<Type> transactor,
            OnPayRequestFinishedListener<Type> requestListener) {
        mContext = context;
        mTransactor = transactor;
        mRequestFinishedLitener = requestListener;
        mCookieStore = new PersistentCookieStore(mContext);
        // The progress dialog is created once here, and requestImpl only changes its message, so
        // every request of this instance reuses it.
        mProgressDialog = MyProgressDialog.create(mContext, FtnnRes.RStringStr("m4399_rec_on_loading"));
    }

    // ///////////////////////外部调用函数///////////////////////////
    /**
     * 正常请求数据
     * 
     * @param pMsg :等待连接时候显示的消息
     */
    public void request(String pMsg) {
        this.mPMsg = pMsg;
        // This overload leaves mode unchanged. It keeps whatever an earlier request(int, String)
        // set, or 0 (neither silent nor preload) if none did.
        requestImpl();
    }

    /**
     * 根据不同的模式请求数据
     * 
     * @param requestMode : 请求模式
     * @param pMsg :等待连接时候显示的消息
     */
    public void request(int requestMode, String pMsg) {
        this.mPMsg = pMsg;
        // requestMode is a bit set. For example, REQUEST_MODE_SILENT | REQUEST_MODE_PRELOAD = 6
        // runs without the progress dialog and still offers the captcha.
        this.mode = requestMode;
        requestImpl();
    }

    /**
     * @description 实现数据请求的方法
     */
    public void requestImpl() {

        mProgressDialog.setMessage(mPMsg);

        // A new client is made for each call, and the shared cookie store is what carries session
        // state from one call to the next.
        AsyncHttpClient client = new AsyncHttpClient();
        // The same cookie store as the captcha, so a request made again after the check carries
        // the verified session.
        client.setCookieStore(mCookieStore);

        FtnnLog.v(TAG, "requestImpl params: {" + mTransactor.getUrl() + "; " + mTransactor.getParams() + "}");

        client.post(mTransactor.getUrl(), mTransactor.getParams(), new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // 静默时候不显示dialog
                        if (!silent(mode)) {
                            mProgressDialog.showDialog();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // 静默时候不显示dialog
                        if (!silent(mode)) {
                            // onStart and onFinish test the same mode bit, so a non-silent request
                            // shows the dialog and later hides it around the whole exchange.
                            mProgressDialog.hideDialog();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        FtnnLog.v(TAG, "requestImp, onSuccess: [ statusCode=" + statusCode + ", response=" + response
                                + "]");
                        // A reply without a JSON object is reported like a network failure, with
                        // an empty message.
                        if (response != null) {
                            onRequestSuccess(response);
                        } else {
                            onRequestFailure(false, PayResult.result_no_network, "");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        FtnnLog.v(TAG, "requestImp, onFailure: [ statusCode=" + statusCode + ", errorResponse="
                                + errorResponse + "]");
                        // Both onFailure overloads report result_no_network with the throwable's
                        // message. They differ only in whether the error body parsed as JSON.
                        onRequestFailure(false, PayResult.result_no_network, throwable.getMessage());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        FtnnLog.v(TAG, "requestImp, onFailure: [ statusCode=" + statusCode + ", responseString="
                                + responseString + "]");
                        onRequestFailure(false, PayResult.result_no_network, throwable.getMessage());
                    }
                });
    }

    /**
     * @description 网络正常情况，在客户端返回获取数据情况
     * @param response : 服务器端返回的Json 对象
     */
    private void onRequestSuccess(JSONObject response) {

        // optString gives an empty string for a missing stat, which falls into the final
        // other-error branch.
        String stat = response.optString("stat");

        if (SUCCESS.equals(stat)) {
            // On success the listener gets REQUEST_SUCCESS, a null message and whatever
            // onRequestNormal builds from the full response.
            mRequestFinishedLitener.onRequestFinished(true,
                    REQUEST_SUCCESS, null,
                    mTransactor.onRequestNormal(response));
        } else {
            String eMsg = response.optString("msg");
            FtnnLog.d(TAG, "onRequestSuccess, but order error: " + eMsg);
            // Every non-success stat, except "request_unusual" in preload mode, ends in
            // onRequestFailure with result_order_error and the server's msg text.
            if (ORDER_ERROR.equals(stat)) {
                // 订单错误
                onRequestFailure(false, PayResult.result_order_error, eMsg);
            } else if (UNUSUAL.equals(stat)) {
                // 请求异常,需输入验证码
                if (!preload(mode)) {
                    // 不是预加载，则返回错误
                    onRequestFailure(false, PayResult.result_order_error, eMsg);
                } else {
                    // 是预加载，则弹出验证码界面
                    onRequestUnusual();
                }
            } else {
                // 其他错误
                onRequestFailure(false, PayResult.result_order_error, eMsg);

            }
        }
    }

    /**
     * @description 失败情况下，返回数据操作
     * @param: statusCode 状态码
     */
    private void onRequestFailure(boolean success, int statusCode, String msg) {
        // The transactor is told first, then the listener, which always receives a null result on
        // this path.
        mTransactor.onRequestAbnormal(success, statusCode);
        mRequestFinishedLitener.onRequestFinished(success, statusCode, msg, null);
    }

    // //////////////////////////////验证码///////////////////////////////////////////
    /**
     * @description 请求异常需输入验证码，弹出验证码界面
     */
    private void onRequestUnusual() {
        if (mIdDialog == null) {
            mIdDialog = new FtnnIDCodeDialog(mContext);
        }
        // Both click listeners are set again each time the dialog opens. They reach the dialog
        // through the field, so they act on the current instance.
        mIdDialog.registerCallback(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 重新获取验证码
                mIdDialog.clearIdCode();
                // Refresh clears the typed code, then fetches a new image with the same cookie
                // store.
                getIdBitmap();
            }

        });
        mIdDialog.setOnOkButtonClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 提交验证码
                checkIdCode(mIdDialog.getIdCode());

            }
        });
        mIdDialog.show();

        // The image request starts after show, so the dialog appears at once and the picture is
        // filled in when the reply arrives.
        getIdBitmap();
    }

    /**
     * @description 获取验证码图片
     */
    private void getIdBitmap() {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(mCookieStore);

        // BinaryHttpResponseHandler only accepts these content types; any other reply goes to
        // onFailure, which shows the refresh-failed toast.
        String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
        client.post(PayUrls.IdCodeGetUrl,
                new BinaryHttpResponseHandler(allowedContentTypes) {

                    @Override
                    public void onSuccess(int statusCode,
                            Header[] headers,
                            byte[] binaryData) {

                        Bitmap idBitmap = null;

                        if (binaryData != null) {
                            // A null body leaves the bitmap null, and decodeByteArray also returns
                            // null for bytes it cannot decode, so the dialog may be given null.
                            idBitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                        }
                        // 如果对话框存在则设置显示验证码图片
                        if (mIdDialog != null) {
                            mIdDialog.setIdBitmap(idBitmap);
                            // Hides the wrong-code message that onIdValidateFail may have shown
                            // for the previous image.
                            mIdDialog.showIdMessage(View.INVISIBLE);
                        }
                    }

                    // 获取验证码图片失败
                    @Override
                    public void onFailure(int statusCode,
                            Header[] headers,
                            byte[] binaryData,
                            Throwable error) {

                        onIdValidateError(RString("m4399_rec_id_refresh_no_network"));
                    }
                });
    }

    /**
     * @description checkIdCode检测验证码是否正确
     * @param idCode 验证码
     */
    private void checkIdCode(final String idCode) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = mTransactor.getParams();
        // The captcha is added to the params from getParams, so the check posts the request's
        // fields plus captcha to IdCodeCheckUrl.
        params.put("captcha", idCode);
        FtnnLog.v(TAG, "checkIdCode params: " + params);

        client.setCookieStore(mCookieStore);
        client.post(PayUrls.IdCodeCheckUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v(TAG, "checkIdCode, onSuccess: [ statusCode=" + statusCode + ", errorResponse=" + response
                        + "]");
                if (response != null) {
                    // Any stat other than "success", including a missing one, counts as a wrong
                    // code and leaves the dialog open.
                    if (response.optString("stat").equals(SUCCESS)) {
                        onIdValidatePass();
                    } else {
                        onIdValidateFail();
                    }
                } else {
                    onIdValidateError(RString("m4399_rec_id_fail_no_network"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A network failure during the check only shows a toast; nothing dismisses the
                // dialog, so the user can submit again.
                onIdValidateError(RString("m4399_rec_id_fail_no_network"));
                FtnnLog.v(TAG, "checkIdCode, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse
                        + "]");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onIdValidateError(RString("m4399_rec_id_fail_no_network"));
                FtnnLog.v(TAG, "checkIdCode, onFailure: [ statusCode=" + statusCode + ", responseString="
                        + responseString + "]");
            }
        });
    }

    /**
     * @description 验证码验证通过
     */
    private void onIdValidatePass() {
        // The dialog is dismissed before the retry. requestImpl runs with the same mode, so a
        // preload request that gets "request_unusual" again reopens the captcha.
        mIdDialog.dismiss();
        // 重新走一次请求数据流程
        requestImpl();
    }

    /**
     * @description 验证码验证失败
     */
    private void onIdValidateFail() {
        // Makes the error line visible; getIdBitmap hides it again when a new image arrives.
        mIdDialog.showIdMessage(View.VISIBLE);
    }

    /**
     * @description 网络请求验证码失败
     * @param eMsg 错误原因
     */
    private void onIdValidateError(String eMsg) {
        FtnnToast.showToast(mContext, eMsg, 2000);
    }

    // //////////////////对请求的的限制///////////////////////////////////
    /**
     * @description 判断是否是静默请求(等待连接时不显示进度条)
     * @param mode 请求方式
     * @return: true-静默请求
     */
    private boolean silent(int mode) {
        // With mode 6 (SILENT|PRELOAD), 6 & 2 equals 2, so the request is silent. With mode 4 the
        // result is 0, so the progress dialog shows.
        if ((mode & REQUEST_MODE_SILENT) == REQUEST_MODE_SILENT) {
            return true;
        }
        return false;
    }

    /**
     * @description 判断是否是预加载请求
     * @param mode 请求方式
     * @return: true: 是预加载
     */
    private boolean preload(int mode) {
        // Same bit test with 4: modes 4 and 6 are preload, modes 0 and 2 are not, and only preload
        // requests open the captcha dialog.
        if ((mode & REQUEST_MODE_PRELOAD) == REQUEST_MODE_PRELOAD) {
            return true;
        }
        return false;
    }

    // ///////////////////////////////////////////////////
    private String RString(String name) {
        return FtnnRes.RStringStr(name);
    }

}
