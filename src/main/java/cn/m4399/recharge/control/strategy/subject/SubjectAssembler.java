package cn.m4399.recharge.control.strategy.subject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Builds the product name shown for an amount.
 */
public class SubjectAssembler {

    public interface SubjectStrategy {
        String assembleSubject(String money);
    }

    /**
     * The game's own subject when it gave one; else the amount in game currency, or in yuan
     * when the game has no currency.
     */
    public static SubjectStrategy newStrategy() {
        return new SubjectStrategy() {
            @Override
            public String assembleSubject(String money) {
                // This reads the shared order, not the money parameter, so a subject the game set
                // wins for every amount.
                String subject = PayOrder.getOrder().getSubject();
                if (!StringUtils.isEmpty(subject)) {
                    return subject;
                }
                PayCurrency currency = RechargeSettings.getSettings().getGameCurrency();
                if (currency == null) {
                    return money + FtnnRes.RStringStr("m4399_rec_unit_yuan");
                }
                // The amount is multiplied by the rate, then the name is added: "10" at rate 10
                // named 金币 gives "100金币". An amount that does not parse counts as 0.
                return StringUtils.str2Int(money, 0) * currency.getRate() + currency.getName();
            }
        };
    }
}
