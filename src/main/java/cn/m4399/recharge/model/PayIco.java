/*
 * Models one main-page icon that groups several pay types: the constructor seeds it from the first
 * type's config, addSubtype folds each later type's id, amounts and maintenance text into it, and
 * inMaintenance asks PayTypeVector about every grouped id.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An icon of the main page; pay types of one sdk_rank share it as its subtypes.
 */
public class PayIco {

    protected static final String TAG = "PayIco";

    public String name;
    public String iconUrl;
    public String allowMoney;
    public String shutdown;
    public boolean visible;
    public boolean isSmsType;
    public ArrayList<Integer> subtype;

    public PayIco(int dId, JSONObject config) {
        name = config.optString("name");
        iconUrl = config.optString("ico_url");
        allowMoney = config.optString("sdk_allow_money");
        // isNull is true for an absent key or a JSON null, and then a default notice is built from
        // the name; an explicit empty string is kept and can later be filled by addSubtype.
        if (config.isNull("shutdown")) {
            shutdown = String.format(FtnnRes.RStringStr("m4399_rec_mt_title"), name);
        } else {
            shutdown = config.optString("shutdown");
        }
        visible = true;
        // Only the first id decides isSmsType; ids added later do not change it.
        isSmsType = PayCONST.SMS_SET.contains(dId);
        subtype = new ArrayList<Integer>();
        subtype.add(dId);
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public void addSubtype(int dId, String allowMoney, String shutdown) {
        subtype.add(dId);
        // Lists are joined with commas, so "10,20" plus "50-100" becomes "10,20,50-100", a form
        // StringUtils.match reads; repeated amounts stay.
        this.allowMoney = StringUtils.isEmpty(this.allowMoney) ? allowMoney
                : this.allowMoney + "," + allowMoney;
        if (StringUtils.isEmpty(this.shutdown)) {
            this.shutdown = shutdown;
        }
    }

    /**
     * True when no subtype has a pay type that is present and not in maintenance.
     */
    public boolean inMaintenance() {
        for (Integer dId : subtype) {
            PayType payType = PayTypeVector.getPayType(dId);
            if (payType != null && !payType.inMaintenance()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringBuilder("PayIco: [").append(name).append(", ").append(subtype)
                .append(", ").append(allowMoney).append(", ").append(visible).append(", ")
                .append(isSmsType).append("]").toString();
    }
}
