package cn.m4399.recharge.model.callback;

import android.content.Intent;

/**
 * Interface of the HfbPay service.
 */
public interface OnHfbPayFinishedListener {
    /**
     * To convey the hfb payment request with activity of result.
     */
    public void onHfbPayFinished(int requestCode, int resultCode, Intent data);
}
