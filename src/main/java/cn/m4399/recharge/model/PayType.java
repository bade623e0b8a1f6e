package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.FtnnTimeUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * Distributor's payment information object.
 */
public class PayType {

    protected static final String TAG = "PayType";

    // 1, normal ;0, maintain
    private static final String STAT_MT = "0";
    private static final String STAT_NORMAL = "1";

    /**
     * Id of the type, see PayCONST.
     */
    public int dId;

    /**
     * Id of the type as a string.
     */
    public String tId;

    /**
     * Field with detail parameters of the type.
     */
    public PayField payField;

    /**
     *  The visibility of the entry of the PayType.
     */
    public boolean visible;

    public PayType() {
        visible = true;
    }

    // Structure not from json, but with given parameters.
    public PayType(String tid, PayField parameters) {
        this.tId = tid;
        // A tid that is not numeric gives dId -1.
        dId = StringUtils.str2Int(tid, -1);
        visible = true;
        payField = parameters;
    }

    public PayType(String distributorId, JSONObject payServer) {
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    // The type is in maintenance now or not.
    public boolean inMaintenance() {
        boolean maintain = false;

        // payField must be non-null here. Stat "1" means normal and "0" means maintenance inside a
        // time window. Any other stat, null included, counts as not in maintenance.
        if (STAT_NORMAL.equals(payField.stat)) {
            maintain = false;
        } else if (STAT_MT.equals(payField.stat)) {
            // There may be only one time given
            boolean hasStartTime = !StringUtils.isEmpty(payField.mtStartTime);
            boolean hasEndTime = !StringUtils.isEmpty(payField.mtEndTime);

            // With only an end time and no start time, the type is not in maintenance.
            if (hasStartTime && hasEndTime) {
                maintain = FtnnTimeUtils.between(payField.mtStartTime, payField.mtEndTime);
            } else if (hasStartTime && !hasEndTime) {
                maintain = FtnnTimeUtils.after(payField.mtStartTime);
            }
        }

        return maintain;
    }

    public boolean isHit(String money) {
        return StringUtils.match(money, payField.sdkAllowMoney);
    }

    public boolean inRange(String money) {
        // With no allowed-money list the answer is always false.
        if (payField.sdkAllowMoney != null) {

            int referMoney = StringUtils.str2Int(money, 0);
            int item;
            int max = -1;

            // Splitting on both ',' and '-' counts list items and range bounds alike. For
            // "10,50-100" the max is 100: "80" and "5" pass, "120" fails. Items that do not parse
            // count as 0. Money that does not parse is 0 and passes whenever max is at least 0.
            String[] items = payField.sdkAllowMoney.split(",|-");

            for (int i = items.length; i > 0; i--) {
                item = StringUtils.str2Int(items[i - 1], 0);
                if (item > max) {
                    max = item;
                }
            }

            // The referMoney is not larger than the most.
            if (referMoney <= max) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return new StringBuilder("PayType: [").append(dId).append(", ").append(tId).append(", ")
                .append(visible).append(", ").append(payField).append("]").toString();
    }
}
