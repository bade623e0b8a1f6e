package cn.m4399.recharge.model.callback;

import cn.m4399.recharge.model.PayResult;

/**
 * Interface of the SMS timer service.
 */
public interface OnSmsTimerFinishedListener {
    /**
     * Called with the payment result when the SMS timer finishes.
     */
    public void onSmsTimerFinished(PayResult result);
}
