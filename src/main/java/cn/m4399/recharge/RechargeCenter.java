/*
 * Starts a recharge: it loads the payment configuration, creates the order and opens
 * RechargeActivity on a chosen page. The constructor sets up the shared context, logging, the
 * pay-type and icon holders and the config provider. init fills those holders, either from a JSON
 * object passed in or from a network load, and sets mInited only when both holders report success.
 * pay stores the listener in a static field, creates the order and marks the pay record
 * unfinished. It then either goes straight to payImp or retries init(Context), which resumes
 * payImp on success or reports failure through that listener.
 */
package cn.m4399.recharge;

import android.content.Context;
import android.content.Intent;

import cn.m4399.recharge.control.payimpl.YoubiImpl;
import cn.m4399.recharge.control.paytransactor.YoubiInquiryTransactor;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayConfig;
import cn.m4399.recharge.provider.PayContext;
import cn.m4399.recharge.provider.PayIcoVector;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.provider.PayRequest;
import cn.m4399.recharge.provider.PayTypeVector;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.json.JSONObject;

//@formatter:off
/**
 * 核心流程
 * 
 * <p>
 * 初始化 {@code init()->{loadSdkConfig()->
 * mPayTypeVector.loadConfig(sdkConfig);mPayIcoVector.stuff(sdkConfig);}}<br>
 * 支付 {@code pay()->{init()}->{payImp()}}<br>
 * Activity {@code launchRechargeActivity()->RechargeActivity}
 * 
 */
 // @formatter:on
public class RechargeCenter {
    private static final String TAG = "RechargeCenter";

    /**
     * Shared PayConfig singleton that every init overload loads through; only init(JSONObject)
     * also stores the content into it with setPayConfigContent.
     */
    private PayConfig mConfigProvider;

    // 存放支付方式列表
    private PayTypeVector mPayTypeVector;

    // 存放支付方式图标信息
    private PayIcoVector mPayIcoVector;

    // 初始化状态
    private boolean mInited = false;

    // 充值结果
    public static OnPayFinishedListener sOnPayFinishedListener;

    /**
     * Must run before pay or init: it loads PayContext and FtnnLog with the application context
     * and creates fresh holders, so mInited stays false until an init call succeeds.
     */
    public RechargeCenter(Context appContext) {
        // 初始化 Context 类的全局变量
        PayContext.getPayContext().load(appContext);
        // 初始化 log 类的Context
        FtnnLog.init(appContext);
        // 存放支持的支付方式信息
        mPayTypeVector = new PayTypeVector();
        // 存放支付方式图标缓存信息
        mPayIcoVector = new PayIcoVector();
        // 初始化 PayConfig 单例
        mConfigProvider = PayConfig.getPayConfig();
    }

    /**
     * 初始化: 加载支持的支付方式列表 PayType, 展示支付方式 ListView使用的图标信息 PayIco
     * 
     * @param sdkConfig
     */
    public void init(JSONObject sdkConfig) {
        FtnnLog.d(TAG, "Get rec config from outside...");

        // A null config is ignored, leaving the stored config and mInited as they were; a non-null
        // one is stored in the provider first and then parsed into the holders.
        if (sdkConfig != null) {
            mConfigProvider.setPayConfigContent(sdkConfig);
            loadSdkConfig(sdkConfig);
        }
    }

    /**
     * 初始化, 外调, 从网络获取配置
     */
    public void init() {
        FtnnLog.d(TAG, "Get rec config from web...");
        // On failure only a log line is written and mInited is left as it was, so while it is
        // false the next pay retries through init(Context).
        mConfigProvider.load(new PayConfig.OnConfigLoadedListener() {
            @Override
            public void onSuccess(JSONObject sdkConfig) {
                init(sdkConfig);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                FtnnLog.d(TAG, "RechargeCenter, Failed to init recharging config...: " + msg);
            }

        });
    }

    /**
     * 初始化, 内部调用, 重新从网络获取配置后继续支付
     */
    public void init(final Context context) {
        FtnnLog.d(TAG, "Retry to get rec config from web...");
        // Reached from pay when not initialised; this path parses the config into the holders
        // directly and does not call setPayConfigContent.
        mConfigProvider.load(context, false, new PayConfig.OnConfigLoadedListener() {
            @Override
            public void onSuccess(JSONObject sdkConfig) {
                // A null config on success does nothing here: no listener call is made and
                // PayRecord stays unfinished.
                if (sdkConfig != null) {
                    loadSdkConfig(sdkConfig);
                    // mInited was just recomputed by loadSdkConfig, so payImp runs only when both
                    // holders accepted this config.
                    if (mInited) {
                        payImp(context);
                    } else {
                        // On the path through pay, sOnPayFinishedListener was set before
                        // init(Context) was reached, so the error can be reported to it.
                        sOnPayFinishedListener.onPayFinished(false,
                                PayResult.result_conf_init_error,
                                FtnnRes.RStringStr("m4399_rec_result_access_rec_config_error"));
                        // Marking the record finished closes the attempt that pay marked
                        // unfinished.
                        PayRecord.setPayFinished(true);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                // The load's status code and message are passed through unchanged as the pay
                // result.
                sOnPayFinishedListener.onPayFinished(false, statusCode, msg);
                PayRecord.setPayFinished(true);
            }
        });
    }

    private void loadSdkConfig(JSONObject sdkConfig) {
        // Both loaders run even if the first fails, because each result is stored before the && is
        // evaluated; mInited is true only when both succeed, and a later call can set it back to
        // false.
        boolean isTypeInited = mPayTypeVector.loadConfig(sdkConfig);
        boolean isIcoInited = mPayIcoVector.stuff(sdkConfig);

        mInited = isTypeInited && isIcoInited;
    }

    /**
     * 发起支付.
     * 
     * @param context
     * @param params
     * @param listener
     */
    public void pay(Context context, HashMap<String, String> params,
            OnPayFinishedListener listener) {
        // The listener lives in a static field, so a later pay call, from any RechargeCenter,
        // replaces the one any pending callback will use.
        sOnPayFinishedListener = listener;

        // The order must exist before payImp, which reads uid and token from PayOrder.getOrder().
        PayOrder.getOrder().create(params);

        // 定位标签修改为支付没有结束
        PayRecord.setPayFinished(false);

        if (mInited) {
            payImp(context);
        } else {
            // 若没有初始化或初始化失败则重新获取配置信息
            init(context);
        }
    }

    /**
     * 充值实质过程
     * 
     * @param context
     */
    public void payImp(Context context) {
        // 清除 Youbi 余额
        YoubiImpl.clearYbBalance();
        
        // 静默预查询 Youbi 余额
        PayOrder order = PayOrder.getOrder();
        // Runs after clearYbBalance, so a failed inquiry leaves the balance cleared rather than
        // stale; the two mode flags are combined with a bitwise OR. RechargeSettings must already
        // be created through its Builder, since getGameUnion reads its params.
        inquiryYoubiImpl(context, order.getUid(), order.getToken(), RechargeSettings
            .getSettings().getGameUnion(), PayRequest.REQUEST_MODE_SILENT
            | PayRequest.REQUEST_MODE_PRELOAD, new OnInquiryYoubiFinishedListener() {
                public void onInquiryYoubiFinished(boolean success, int statusCode,
                        String msg, String youbi) {
                    FtnnLog.d(TAG, "Pre-inquiry youbi: "
                        + success + ", " + statusCode + ", " + youbi);
                    if (success) {
                        YoubiImpl.setYbBalance(youbi);
                    }
                }
            });

        // 判断之前是否有充值, 如果之前没有充值则使用默认支付方式
        if (PayRecord.TIMES_NEVER == PayRecord.getPayTimes()) {
            // A first-time payer always starts on the main page.
            launchRechargeActivity(context, PayCONST.MAIN);
        } else {
            // Returning payers reopen their last method unless deducePayId redirects them to the main page.
            int id = deducePayId(context);
            // The id comes only from deducePayId, which either returns the last used type or MAIN.
            launchRechargeActivity(context, id);
        }
    }

    /**
     * Writes into the shared RechargeSettings params, so RechargeSettings must be created first
     * and every later reader sees the new value.
     */
    public void setSupportExcess(boolean supportExcess) {
        RechargeSettings.getSettings().setSupportExcess(supportExcess);
    }

    /**
     * 请求易币余额
     * 
     * @param context
     * @param uid
     * @param accessToken
     * @param gameUnion
     * @param listener
     */
    public static void inquiryYoubi(Context context, String uid, String accessToken,
            String gameUnion, OnInquiryYoubiFinishedListener listener) {
        // Public callers get a silent request without the preload flag that payImp adds.
        inquiryYoubiImpl(context, uid, accessToken, gameUnion, PayRequest.REQUEST_MODE_SILENT,
                listener);
    }

    /**
     * 请求易币余额具体实现
     * 
     * @param context
     * @param uid
     * @param accessToken
     * @param gameUnion
     * @param mode
     * @param listener
     */
    private static void inquiryYoubiImpl(Context context, String uid, String accessToken,
            String gameUnion, int mode, final OnInquiryYoubiFinishedListener listener) {
        // Builds the three form fields uid, token and game_union for YoubiInquiryTransactor.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", accessToken);
        params.put("game_union", gameUnion);

        FtnnLog.v(TAG, "inquiryYoubiImpl params: ".concat(params.toString()));
        PayRequest<String> request = new PayRequest<String>(context, new YoubiInquiryTransactor(
                params), new PayRequest.OnPayRequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(boolean success, int statusCode, String msg,
                    String youbiBalance) {
                // The request's outcome is forwarded as is; listener is not null-checked, so
                // callers must pass one.
                listener.onInquiryYoubiFinished(success, statusCode, msg, youbiBalance);
            }
        });
        // The caller's mode bits go to PayRequest together with the fetching-balance text.
        request.request(mode, FtnnRes.RStringStr("m4399_rec_fetching_youbi_balance"));
    }

    /**
     * Call RechargeActivity, 利用 id 决定由哪一个 Fragment 接收处理信息
     * 
     * @param context
     * @param id
     */
    private void launchRechargeActivity(Context context, int id) {
        // The page id travels as the "dId" extra on the Intent.
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra("dId", id);
        context.startActivity(intent);
    }

    /**
     * 根据之前使用的支付方式, 判决应该进入的支付方式ID
     * 
     * @param context
     */
    private int deducePayId(Context context) {
        // Any case that cannot be resumed falls back to PayCONST.MAIN. This covers PayRecord.NONE,
        // SMS methods, methods missing from the current config, and methods in maintenance.
        int preType = PayRecord.getPayType();
        int retId = preType;

        // For example, a last type in SMS_SET yields MAIN even when it is configured and not in
        // maintenance.
        if (PayRecord.NONE == preType) {
            retId = PayCONST.MAIN;
        } else if (PayCONST.SMS_SET.contains(preType)) {
            // 短信类支付方式不直接进入
            retId = PayCONST.MAIN;
        } else {
            PayType payType = PayTypeVector.getPayType(preType);

            if (null == payType) {
                retId = PayCONST.MAIN;
            } else {
                // Only a type that exists in PayTypeVector and is not in maintenance keeps preType
                // as the result.
                if (payType.inMaintenance()) {
                    retId = PayCONST.MAIN;
                }
            }
        }

        FtnnLog.v(TAG, "deducePayId: " + retId);
        return retId;
    }

    /**
     * Delivered through the static sOnPayFinishedListener; in this class it is invoked only when
     * the config retry in init(Context) fails.
     */
    public interface OnPayFinishedListener {
        /**
         * 支付结束响应函数
         * 
         * @param success
         *            true or false
         * @param statusCode
         *            支付结果码
         * @param msg
         *            支付描述
         */
        void onPayFinished(boolean success, int statusCode, String msg);
    }

    /**
     * youbi is the string the request returned; payImp stores it as the cached balance only when
     * success is true.
     */
    public interface OnInquiryYoubiFinishedListener {
        /**
         * 查询易币余额响应函数
         * 
         * @param success
         *            true or false
         * @param statusCode
         *            结果码
         * @param msg
         *            描述
         * @param youbi
         *            易币余额
         */
        void onInquiryYoubiFinished(boolean success, int statusCode, String msg, String youbi);
    }
}
