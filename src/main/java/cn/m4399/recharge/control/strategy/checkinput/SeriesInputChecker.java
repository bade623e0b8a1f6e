/*
 * Narrows the linear checks for fixed-amount pay types: typed input is accepted while it can still
 * grow into a listed amount, and orders for card types must also carry a serial and a password.
 */
package cn.m4399.recharge.control.strategy.checkinput;

import android.content.Context;

import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * For types that take fixed amounts only (cards, SMS).
 */
public class SeriesInputChecker extends LinearInputChecker {

    @Override
    public boolean checkInputSum(Context context, String allowMoney, String input) {
        if (StringUtils.isEmpty(input)) {
            return false;
        }
        for (String item : allowMoney.split(",")) {
            // A prefix test, so with "10,20,50" the partial input "5" or "1" passes while "15"
            // fails.
            if (item.trim().startsWith(input)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean checkOrder(Context context, PayOrder order, int id) {
        // The amount checks run first, so an empty or unlisted amount is reported before missing
        // card data.
        if (!super.checkOrder(context, order, id)) {
            return false;
        }
        if (PayCONST.CARD_SET.contains(id)
                && (StringUtils.isEmpty(order.getCardSerial()) || StringUtils.isEmpty(order.getCardPassword()))) {
            FtnnToast.showToast(context, FtnnRes.RString("m4399_rec_input_card_empty"), 2000);
            return false;
        }
        return true;
    }
}
