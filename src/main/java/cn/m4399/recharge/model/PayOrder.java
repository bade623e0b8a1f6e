/*
 * Keeps the game's payment request as one shared instance reached through getOrder; create refills
 * it for each payment, clone gives pages their own copy to edit, and encode derives an MD5
 * signature from the uid, amount, pay type and token.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.StringUtils;

import java.security.MessageDigest;
import java.util.HashMap;

/**
 * The order the game asks to pay; pages and payments work on clones of it.
 */
public class PayOrder implements Cloneable {

    protected static final String TAG = "PayOrder";

    /**
     * Created on the first getOrder call and reused afterwards; create overwrites its fields
     * instead of replacing it.
     */
    private static PayOrder mInstance;

    private String uid;
    private String uname;
    private String token;
    private String server;
    private String mark;
    private String money;
    private String subject;
    private String cardSerial;
    private String cardPassword;
    private String payBank;

    public static PayOrder getOrder() {
        if (mInstance == null) {
            mInstance = new PayOrder();
        }
        return mInstance;
    }

    /**
     * Fills the order from the game's params, see RechargeCenter.pay.
     */
    public void create(HashMap<String, String> params) {
        uid = params.get("uid");
        uname = params.get("uname");
        token = params.get("token");
        server = params.get("server");
        mark = params.get("mark");
        money = params.get("money");
        subject = params.get("subject");
        // The card and bank fields belong to one payment, so they are cleared here and a previous
        // payment's card number or password does not carry into the new order.
        cardSerial = null;
        cardPassword = null;
        payBank = null;
    }

    @Override
    public PayOrder clone() {
        try {
            // Object.clone copies every field; all are Strings, so setters on the clone leave the
            // original unchanged, and the catch cannot fire because the class implements
            // Cloneable.
            return (PayOrder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lower-case hex MD5 (UTF-8) of uid + money + payType + token.
     */
    public String encode(String payType) {
        StringBuilder hex = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (uid + money + payType + token).getBytes("UTF-8"));
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive, so each byte gives exactly two
                // hex digits, 32 in all.
                hex.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }

    public int getIntMoney() {
        return StringUtils.str2Int(money, 0);
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getToken() {
        return token;
    }

    public String getServer() {
        return server;
    }

    public String getMark() {
        return mark;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    public String getCardPassword() {
        return cardPassword;
    }

    public void setCardPassword(String cardPassword) {
        this.cardPassword = cardPassword;
    }

    public String getPayBank() {
        return payBank;
    }

    public void setPayBank(String payBank) {
        this.payBank = payBank;
    }
}
