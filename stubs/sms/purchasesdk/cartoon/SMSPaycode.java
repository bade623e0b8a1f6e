/*
 * Stand-in for the China Mobile SMS billing SDK (a billing service that can't be had here).
 * It sends no SMS and bills nothing: every order is refused unless a test's own call to
 * setNextCode(BILLING_SUCCESS) lets the next one through.
 */
package sms.purchasesdk.cartoon;

import android.content.Context;

import java.util.HashMap;

public class SMSPaycode {

    public static final int BILLING_SUCCESS = 1001;
    public static final int BILLING_REFUSED = 1201;

    private static SMSPaycode sInstance;
    private static int sNextCode = BILLING_REFUSED;

    private String mAppId;
    private String mAppKey;

    public static synchronized SMSPaycode getInstance() {
        if (sInstance == null) {
            sInstance = new SMSPaycode();
        }
        return sInstance;
    }

    /**
     * For tests only: the code the next smsOrder answers.
     */
    public static synchronized void setNextCode(int code) {
        sNextCode = code;
    }

    public void setAppInfo(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    public void smsOrder(Context context, String paycode, OnSMSPaycodeListener listener,
            String userData) {
        int code;
        synchronized (SMSPaycode.class) {
            code = sNextCode;
            sNextCode = BILLING_REFUSED;
        }
        HashMap<String, String> result = null;
        if (code == BILLING_SUCCESS) {
            result = new HashMap<String, String>();
            result.put("appid", mAppId);
            result.put("paycode", paycode);
            result.put("userdata", userData);
        }
        listener.onBillingFinish(code, result);
    }

    public static String getDescription(int code) {
        return code == BILLING_SUCCESS ? "billing success" : "billing refused";
    }

    public static String getReason(int code) {
        return code == BILLING_SUCCESS ? "" : "billing refused by the stand-in (" + code + ")";
    }
}
