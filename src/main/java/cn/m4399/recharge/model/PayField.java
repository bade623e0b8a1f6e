/*
 * Holds one pay type's parameters: the JSON constructor fills the server-config fields, while the
 * XML-sourced fields are left null by both constructors and have to be assigned directly.
 */
package cn.m4399.recharge.model;

import org.json.JSONObject;

/**
 * The parameters of a pay type: from the server's config and from the local XML.
 */
public class PayField {

    // From the server's config.
    public String sdkAllowMoney;
    public String sdkHandMoney;
    public String stat;
    public String mtStartTime;
    public String mtEndTime;
    public String shutdown;
    public String intro;
    public String unknownError;
    public int iqTime;

    // From res/raw/m4399_rec_paytype.xml.
    public String shortName;
    public String unit;
    public String title;
    public String insLink;
    public String insTitle;
    public String telNum;

    public PayField() {
    }

    /**
     * An absent key gives "" through optString and 0 through optInt, so a missing iq_time reads as
     * 0.
     */
    public PayField(JSONObject config) {
        sdkAllowMoney = config.optString("sdk_allow_money");
        sdkHandMoney = config.optString("sdk_hand_money");
        stat = config.optString("stat");
        mtStartTime = config.optString("mt_start_time");
        mtEndTime = config.optString("mt_end_time");
        shutdown = config.optString("shutdown");
        intro = config.optString("intro");
        unknownError = config.optString("unknown_error");
        iqTime = config.optInt("iq_time");
    }

    @Override
    public String toString() {
        // Lists only some fields for logging; intro, shutdown, unknownError and the instruction
        // and phone fields are left out.
        return new StringBuilder("PayField: [").append(sdkAllowMoney).append(", ")
                .append(sdkHandMoney).append(", ").append(stat).append(", ").append(mtStartTime)
                .append(", ").append(mtEndTime).append(", ").append(shortName).append(", ")
                .append(unit).append(", ").append(title).append(", ").append(iqTime).append("]")
                .toString();
    }
}
