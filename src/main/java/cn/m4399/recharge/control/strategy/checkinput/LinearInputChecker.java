/*
 * Validates amounts for pay types whose allowed list may hold ranges: checkInputSum vets what the
 * user is typing against the largest listed figure, and checkOrder vets the finished order against
 * the pay type's full allowed list, toasting the reason when it fails.
 */
package cn.m4399.recharge.control.strategy.checkinput;

import android.content.Context;

import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * For types that take any amount up to the largest one allowed (ranges).
 */
public class LinearInputChecker implements InputChecker {

    @Override
    public boolean checkInputSum(Context context, String allowMoney, String input) {
        // Only digits with no leading zero pass, so "", "0", "05" and "1.5" are refused before any
        // parsing.
        if (!input.matches("[1-9][0-9]*")) {
            return false;
        }
        int max = 0;
        // Splitting on commas and dashes flattens ranges, so "10,20,50-100" yields 10, 20, 50 and
        // 100 and max becomes 100; an unparsable item counts as 0, and "5" passes since only the
        // top is checked.
        for (String item : allowMoney.split(",|-")) {
            max = Math.max(max, StringUtils.str2Int(item, 0));
        }
        return StringUtils.str2Int(input, Integer.MAX_VALUE) <= max;
    }

    @Override
    public boolean checkOrder(Context context, PayOrder order, int id) {
        String money = order.getMoney();
        if (StringUtils.isEmpty(money)) {
            FtnnToast.showToast(context, FtnnRes.RString("m4399_rec_input_money_empty"), 2000);
            return false;
        }
        PayType payType = PayTypeVector.getPayType(id);
        // The amount must equal a listed amount or fall inside a listed range; 2000 ms is not
        // above 2000, so FtnnToast shows it short.
        if (!StringUtils.match(money, payType.payField.sdkAllowMoney)) {
            String msg = String.format(FtnnRes.RStringStr("m4399_rec_input_money_unallowed"),
                    payType.payField.sdkAllowMoney);
            FtnnToast.showToast(context, msg, 2000);
            return false;
        }
        return true;
    }
}
