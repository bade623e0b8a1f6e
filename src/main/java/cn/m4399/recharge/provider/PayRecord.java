/*
 * Keeps a small payment history in a property store opened with "rec_config" and "history". It
 * records how often the payment screen was entered, how many payments succeeded and the last
 * payment type, each stored as a string. init must run before any method that reads or writes a
 * property, since each one goes through mPropUtils. The pay-finished flag lives only in memory and
 * is never written to the store.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 记录充值历史
 */
public class PayRecord {

    public static final String TAG = "History";

    // 0 相当于该key不存在
    public static final int TIMES_NEVER = 0;
    // 默认无支付方式
    public static final int NONE = 68;

    private static PropertyUtils mPropUtils;

    // ///////////////////////////本地保存配置项///////////////////////////////////
    // 充值界面进入次数
    private final static String LAUNCH = "launch";
    // 成功充值的次数
    private final static String TIMES = "times";
    // 充值方式
    private final static String TYPE = "type";

    /**
     * Held only in a static field, so it starts false each time the class is loaded and changes
     * only through setPayFinished.
     */
    private static boolean mPayFinihsed = false;

    public static void init(Context appContext) {
        mPropUtils = new PropertyUtils(appContext,
                "rec_config",
                "history");
    }

    public static void setPayFinished(boolean finished) {
        mPayFinihsed = finished;
    }

    public static boolean isPayFinished() {
        return mPayFinihsed;
    }

    /**
     * @description 获取充值界面进入次数
     * @return true-第一次进入充值界面
     */
    public static boolean isFirstDiaplay() {
        String timesStr = getProperty(LAUNCH, null);
        if (timesStr == null) {
            return true;
        }
        // A stored count of 1 still counts as first, so a caller that calls addDisplayTimes on
        // entry still sees true during that first visit.
        if (StringUtils.str2Int(timesStr, 0) == 1) {
            return true;
        }
        return false;
    }

    /**
     * @description 增加充值界面进入次数
     */
    public static void addDisplayTimes() {
        String displayTimeStr = getProperty(LAUNCH, "0");
        int displayTimeInt = StringUtils.str2Int(displayTimeStr, 0);
        // When nothing is stored the count starts from "0", so the first call stores "1" and each
        // later call adds one.
        setProperty(LAUNCH, String.valueOf(displayTimeInt + 1));
    }

    /**
     * @description 增加充值成功的次数
     */
    public static void addPayTimes() {
        int timesInt = getPayTimes();
        // getPayTimes maps an absent key to TIMES_NEVER (0), so the first successful payment
        // stores "1".
        setProperty(TIMES, String.valueOf(timesInt + 1));
    }

    /**
     * @description 获取充值次数历史
     * @return 次数
     */
    public static int getPayTimes() {
        String timesStr = getProperty(TIMES, null);
        if (timesStr == null) {
            return TIMES_NEVER;
        }
        return StringUtils.str2Int(timesStr, 0);
    }

    /**
     * @description 成功充值完一次之后设置，方便下次充值时候显示上次使用的充值方式
     * @param:type 本次充值使用的方式
     */
    public static void setPayType(int type) {
        setProperty(TYPE, String.valueOf(type));
    }

    /**
     * @description 获取上次充值方式id
     * @return 充值方式id
     */
    public static int getPayType() {
        String typeStr = getProperty(TYPE, null);
        if (typeStr == null) {
            return NONE;
        }
        // An absent key and a stored value that str2Int cannot parse both give NONE, since NONE is
        // passed as the fallback.
        return StringUtils.str2Int(typeStr, NONE);
    }

    private static String getProperty(String key, String defualtValue) {
        return mPropUtils.getProperty(key, defualtValue);
    }

    private static void setProperty(String key, String value) {
        mPropUtils.setProperty(key, value);
    }

}
