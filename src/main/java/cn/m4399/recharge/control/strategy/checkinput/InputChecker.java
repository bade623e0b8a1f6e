package cn.m4399.recharge.control.strategy.checkinput;

import android.content.Context;

import cn.m4399.recharge.model.PayOrder;

/**
 * Checks the amount a user types and the order before it is placed.
 */
public interface InputChecker {
    /**
     * @return true if the typed amount may stand
     */
    boolean checkInputSum(Context context, String allowMoney, String input);

    /**
     * @return true if the order may be placed; otherwise a toast tells why
     */
    boolean checkOrder(Context context, PayOrder order, int id);
}
