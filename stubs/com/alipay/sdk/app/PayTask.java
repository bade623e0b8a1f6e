/*
 * Stand-in for the Alipay client SDK's PayTask (a billing service that can't be had here).
 * It takes no payment: pay() answers resultStatus 4000 (unpaid) unless a test's own call to
 * setNextResultStatus chose another status for the next pay.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final int UNPAID = 4000;

    private static int sNextResultStatus = UNPAID;

    private final Activity mActivity;

    /**
     * The activity is kept but never used, unlike Alipay's PayTask, which shows its pay screen
     * over it.
     */
    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * For tests only: the status the next pay() answers.
     */
    public static synchronized void setNextResultStatus(int status) {
        sNextResultStatus = status;
    }

    private static synchronized int takeResultStatus() {
        int status = sNextResultStatus;
        sNextResultStatus = UNPAID;
        return status;
    }

    /**
     * Blocks like the real call; answers in the SDK's result format.
     */
    public String pay(String orderInfo) {
        return "resultStatus={" + takeResultStatus() + "};memo={};result={" + orderInfo + "}";
    }
}
