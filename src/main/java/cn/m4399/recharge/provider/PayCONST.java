/*
 * Holds the int code of each payment type, each paired with the same code as decimal text, plus
 * collections that group codes into SMS, mobile-card and card families. The collections are filled
 * by static blocks when the class loads, so they are complete before any caller can read them.
 */
package cn.m4399.recharge.provider;

import java.util.HashSet;

/**
 * const values.
 */
public final class PayCONST {
    // The main type.
    public static final int MAIN = 67;
    /**
     * Appending "" turns the int into its decimal text, so TYPE_MAIN is "67"; PayType's string
     * constructor turns such text back into an int through str2Int.
     */
    public static final String TYPE_MAIN = MAIN + "";

    public static final int NONE = 68;
    public static final String TYPE_NONE = NONE + "";

    /**
     * -1 differs from every other code here, including YOUBI's 0.
     */
    public static final int SMS_NONE = -1;

    // The youbi.
    public static final int YOUBI = 0;
    public static final String TYPE_YOUBI = YOUBI + "";

    // The web alipay.
    public static final int ALI_WEB = 71;
    public static final String TYPE_ALI_WEB = ALI_WEB + "";

    // The junka.
    public static final int JUNKA = 72;
    public static final String TYPE_JUNKA = JUNKA + "";

    // The mobile phone cards.
    public static final int YIDONGKA = 73;
    public static final String TYPE_YIDONGKA = YIDONGKA + "";

    public static final int LIANTONGKA = 74;
    public static final String TYPE_LIANTONGKA = LIANTONGKA + "";

    public static final int DIANXINKA = 75;
    public static final String TYPE_DIANXINKA = DIANXINKA + "";

    // The tenpay.
    public static final int TENPAY = 76;
    public static final String TYPE_TENPAY = TENPAY + "";

    // The native alipay.
    public static final int ALI_NATIVE = 77;
    public static final String TYPE_ALI_NATIVE = ALI_NATIVE + "";

    public static final int SMS_YIDONG_DEP = 82;
    public static final String TYPE_SMS_YIDONG_DEP = SMS_YIDONG_DEP + "";

    // The sms payments.
    public static final int SMS_YIDONG = 84;
    public static final String TYPE_SMS_YIDONG = SMS_YIDONG + "";

    public static final int SMS_DIANXIN = 79;
    public static final String TYPE_SMS_DIANXIN = SMS_DIANXIN + "";

    public static final int SMS_LIANTONG = 80;
    public static final String TYPE_SMS_LIANTONG = SMS_LIANTONG + "";
    
    // The yikatong card.
    public static final int YIKATONG = 222;
    public static final String TYPE_YIKATONG = YIKATONG + "";
    
    // The wangyin.
    public static final int WANGYIN = 710;
    public static final String TYPE_WANGYIN = WANGYIN + "";

    /**
     * Holds exactly SMS_DIANXIN, SMS_YIDONG and SMS_LIANTONG; contains() autoboxes its argument,
     * so contains(SMS_YIDONG) matches 84.
     */
    public static HashSet<Integer> SMS_SET = new HashSet<Integer>();

    static {
        SMS_SET.add(SMS_DIANXIN);
        SMS_SET.add(SMS_YIDONG);
        SMS_SET.add(SMS_LIANTONG);
    }

    /**
     * Same three mobile-card codes as MCARD_SET, but in the fixed order 73, 74, 75, which a
     * HashSet does not keep.
     */
    public static int MCARD_ARRAY[] = {
            YIDONGKA, LIANTONGKA, DIANXINKA
    };

    public static HashSet<Integer> MCARD_SET = new HashSet<Integer>();

    static {
        MCARD_SET.add(YIDONGKA);
        MCARD_SET.add(LIANTONGKA);
        MCARD_SET.add(DIANXINKA);
    }

    /**
     * MCARD_SET's members plus JUNKA (72) and YIKATONG (222).
     */
    public static HashSet<Integer> CARD_SET = new HashSet<Integer>();
    
    static {
        CARD_SET.add(YIDONGKA);
        CARD_SET.add(LIANTONGKA);
        CARD_SET.add(DIANXINKA);
        CARD_SET.add(JUNKA);
        CARD_SET.add(YIKATONG);
    }
}
