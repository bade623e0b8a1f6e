/*
 * Shows a countdown while an SMS payment is pending and polls the server about the order once per
 * tick until the order is paid, a query fails or the time runs out. initConfig takes the total
 * time from the pay type's iqTime in seconds. onStart builds a timer for whatever leftTime
 * remains, and onStop cancels it. Each outcome reaches mListener as a PayResult: success, missing
 * result on a query error, or order submitted when the countdown ends, so setTimerRunoffListener
 * must be called before the fragment starts.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.OnSmsTimerFinishedListener;
import cn.m4399.recharge.provider.PayTypeVector;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.recharge.provider.PayUrls;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class SmsTimerFragment extends BaseFragment {

    protected static final String TAG = "SmsTimerFragment";

    /**
     * Value of the upstat field that, together with order_stat "1" and stat "success", marks a
     * paid order in onInquiryFinished.
     */
    private static final int INQUIRY_UPSTAT = 1;
    /**
     * Tick length in milliseconds, and also the divisor that turns leftTime into whole seconds for
     * display.
     */
    private static final int COUNT_DOWN_INTERVAL = 1000;
    private String mPorder;
    /**
     * Milliseconds still to count. It starts equal to totalTime and is kept across onStop and
     * onStart, so a restarted timer only covers the rest.
     */
    private long leftTime;
    private SmsCountDownTimer mCountDownTimer;
    // 定时器倒计时结束后的监听器
    private OnSmsTimerFinishedListener mListener;
    /**
     * Full countdown in milliseconds; for example, an iqTime of 60 gives 60000.
     */
    private long totalTime;
    private int mId;
    private PayType mPayType;

    /**
     * 实现定时器
     */
    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Running out of time without a confirmed payment reports the order as submitted, not
            // failed, and attaches the SMS hint text.
            int code = PayResult.result_order_submitted;
            PayResult result = new PayResult(mId,
                    code,
                    getCodeMsg(code),
                    mPorder,
                    getSmsWarmTips(),
                    PayResult.MARK_UNREUSABLE);
            mListener.onSmsTimerFinished(result);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick sends one inquiry and takes one second off leftTime. Example: with 60000
            // ms left, the first tick queries, lowers leftTime to 59000 and shows 59. Once
            // leftTime reaches 0, later ticks do nothing until onFinish.
            if (leftTime > 0) {
                // 每过一秒查询订单
                inquiryPayResult();
                leftTime -= COUNT_DOWN_INTERVAL;
                setTimeIndicator();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(
                RLayout("m4399_rec_page_duanxin_timer"), container, false);

        initPage();

        return mRootView;
    }

    /**
     * 初始化：计时器等
     */
    @Override
    protected void initConfig() {
        // The pay id selects the PayType whose payField supplies the title, the wait time and the
        // hint text used below.
        mId = getPayId();
        mPayType = PayTypeVector.getPayType(mId);
        Bundle bundle = getArguments();
        // Order number sent with every inquiry and put in every PayResult; the arguments must hold
        // "porder".
        mPorder = bundle.getString("porder");
        // 初始化总计时时间
        totalTime = mPayType.payField.iqTime * 1000;
        leftTime = totalTime;
    }

    @Override
    protected void initPage() {
        setTitle();   // 设置标题
    }

    // 计时器开始运作
    @Override
    public void onStart() {
        super.onStart();
        // 启动定时器, for the time that is left
        mCountDownTimer = new SmsCountDownTimer(leftTime, COUNT_DOWN_INTERVAL);
        mCountDownTimer.start();
    }

    // 计时器停止运作, until onStart starts it again
    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops both the ticks and onFinish, so no inquiries and no listener calls
        // happen while the fragment is stopped. leftTime keeps the remaining count.
        mCountDownTimer.cancel();
    }

    /**
     * 倒计时结束后的监听器
     *
     * @param listener
     */
    public void setTimerRunoffListener(OnSmsTimerFinishedListener listener) {
        mListener = listener;
    }

    /**
     * 标题
     */
    private void setTitle() {
        TextView titleText = (TextView) findViewById("sdk_title");
        if (titleText != null) {
            titleText.setText(mPayType.payField.title);
        }
    }

    /**
     * 设置剩余时间指示
     */
    private void setTimeIndicator() {

        // Whole seconds left, rounded down: 59000 ms shows "59". The number, the timer string
        // resource and the orange span are passed to StringUtils.sectionFormat.
        String leftTimeStr = String.valueOf(leftTime / COUNT_DOWN_INTERVAL);
        TextView timeIndicator = (TextView) findViewById("left_time_text");
        if (timeIndicator != null) {
            CharacterStyle[] styles = {new ForegroundColorSpan(0xFFFF7F17)};   // 橘色：ff7f17
            SpannableStringBuilder timeFmt =
                    StringUtils.sectionFormat(leftTimeStr, RStringStr("m4399_rec_duanxin_timer"), styles);
            timeIndicator.setText(timeFmt);
        }
    }

    /**
     * 查询订单
     */
    private void inquiryPayResult() {
        // A new client is made for each tick, and the order number is added to InQuiryUrl as a
        // query parameter.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = PayUrls.InQuiryUrl
                + "&" + "porder=" + mPorder;
        FtnnLog.v(TAG, "inquiryPayResult, url: " + url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v(TAG, "inquiryPayResult, onSuccess: [ statusCode=" + statusCode
                        + ", response=" + response + "]");
                // 服务器未返回Json串
                if (response == null) {
                    onInquiryError();
                } else {
                    onInquiryFinished(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v(TAG, "inquiryPayResult, " +
                        "onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse
                        + "]");
                // Both failure overloads (an HTTP error with or without a JSON body) end the
                // polling the same way as a missing body.
                onInquiryError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v(TAG, "inquiryPayResult, " +
                        "onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString
                        + "]");
                onInquiryError();
            }
        });
    }

    /**
     * 处理查询订单成功. 根据是否支付成功,做出不同的结果标识, 返回给父界面
     *
     * @param json 订单查询结果
     */
    private void onInquiryFinished(JSONObject json) {
        // optInt and optString return defaults for absent keys, so a missing field just fails the
        // check. A response that is not a paid order is ignored, and the next tick asks again.
        int upstat = json.optInt("upstat");
        // 订单已支付成功时停止计时并返回结果
        if (upstat == INQUIRY_UPSTAT && json.optString("order_stat").equals("1")
                && json.optString("stat").equals("success")) {
            // Cancelling first keeps later ticks from sending more inquiries, and keeps onFinish
            // from firing after success was reported.
            mCountDownTimer.cancel();
            int code = PayResult.result_success;
            PayResult payResult = new PayResult(mId, code, getCodeMsg(code), mPorder, null,
                    PayResult.MARK_UNREUSABLE);
            mListener.onSmsTimerFinished(payResult);
        }
    }

    /**
     * 处理查询订单失败(网络错误或服务器未返回Json串), 做出失败结果标识,
     * 返回给父界面
     */
    private void onInquiryError() {
        // One failed inquiry ends the whole countdown and reports the result as missing, with the
        // SMS hint, instead of trying again on the next tick.
        mCountDownTimer.cancel();
        int code = PayResult.result_miss_result;
        PayResult payResult = new PayResult(mId,
                code,
                getCodeMsg(code),
                mPorder,
                getSmsWarmTips(),
                PayResult.MARK_UNREUSABLE);
        mListener.onSmsTimerFinished(payResult);
    }

    private String getSmsWarmTips() {
        // The hint is the prefix resource followed by the pay type's unknownError text.
        return RStringStr("m4399_rec_sms_hint_prefix") + mPayType.payField.unknownError;
    }

}
