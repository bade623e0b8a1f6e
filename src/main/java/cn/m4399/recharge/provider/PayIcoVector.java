/*
 * Builds the payment icons from a server JSON object and keeps them in static fields that every
 * instance and caller share. stuff reads one entry per payment-type id. It skips types the device
 * should not show, and types with the same sdk_rank are merged into one icon as subtypes. filter
 * then marks each icon visible or hidden for an amount. rankIcos packs the visible icons into a
 * second map with keys starting from 0, and that map is what filter and getPayIcos return. Until
 * stuff or the constructor has run, mPayIcos is null and filter returns null.
 */
package cn.m4399.recharge.provider;

import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class PayIcoVector {

    protected static final String TAG = "PayIcoVector";

    /** 充值图标集合,服务器解析 */
    private static SparseArray<PayIco> mPayIcos;
    /** 按排列号(rId)顺序排列的可见图标，即为图标显示顺序 */
    private static SparseArray<PayIco> mRankedPayIcos;

    public PayIcoVector() {
        // Constructing an instance replaces the static map, which discards icons from any earlier
        // stuff call for every caller.
        mPayIcos = new SparseArray<PayIco>();
    }

    /**
     * 将服务器返回的值转换为支付图标
     * 
     * @param json 返回的json
     * @return true 服务器解析正确
     */
    public boolean stuff(JSONObject json) {

        boolean retVal = false;

        if (mPayIcos == null) {
            mPayIcos = new SparseArray<PayIco>();
        }

        try {

            @SuppressWarnings("unchecked")
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {

                String tId = iter.next();
                // Each key is the payment-type id. A non-numeric key throws, which ends the loop,
                // so stuff returns false holding only the entries parsed before it.
                int dId = Integer.parseInt(tId);
                JSONObject config = json.optJSONObject(tId);
                int rId = config.optInt("sdk_rank");
                // 能处理的短信类型若不是所探测的类型则不做显示, 不处理服务器专用方式; 若是则显示
                if (PayCONST.SMS_SET.contains(dId)
                        && dId != SystemUtils.getSMSType(PayContext.getAppContext())
                        || dId == PayCONST.ALI_WEB || dId == PayCONST.SMS_YIDONG_DEP) {
                    // By Java precedence the test reads (an SMS type other than the detected one)
                    // or ALI_WEB or SMS_YIDONG_DEP, so non-SMS types are kept unless they are one
                    // of those two ids.
                    continue;
                }

                // The first key seen for a rank becomes the icon and later keys with that rank
                // attach to it as subtypes, so which type is primary follows the JSON key order.
                if (mPayIcos.get(rId, null) != null) {
                    // 已经有相同排列ID的icon, 那么这个Icon归为现有的icon的subtypes
                    String shutdown = "";
                    if (config.isNull("shutdown")) {
                        // 没有返回禁用提示，使用默认提示
                        shutdown = String.format((FtnnRes.RStringStr("m4399_rec_mt_title")),
                                config.optString("name"));
                    } else {
                        // 禁止使用该渠道的提示
                        shutdown = config.optString("shutdown");
                    }
                    // Each subtype keeps its own allowed-money string and disabled message, so one
                    // icon can cover types with different amount rules.
                    mPayIcos.get(rId).addSubtype(dId, config.optString("sdk_allow_money"), shutdown);
                } else {
                    mPayIcos.put(rId, new PayIco(dId, config));
                }
            }

            retVal = true;
        } catch (Exception ex) {
            retVal = false;
            FtnnLog.e(TAG, "Stuff PayIcoVector error: " + ex.getMessage());
        }

        // Ranking runs even after a parse error, so the icons parsed before the exception are
        // still ranked and returned by getPayIcos.
        rankIcos();
        showIcos();

        return retVal;

    }

    /**
     * 给图标排序
     */
    private static void rankIcos() {
        // SparseArray iterates in ascending key order, so visible icons keep their sdk_rank order
        // but get dense keys. For example, ranks 3, 5 and 9 with 5 hidden become keys 0 and 1,
        // holding the rank-3 and rank-9 icons.
        SparseArray<PayIco> payIcos = new SparseArray<PayIco>();
        int rank = 0;
        for (int i = 0; i < mPayIcos.size(); i++) {
            PayIco ico = mPayIcos.valueAt(i);
            if (ico != null && ico.visible) {
                payIcos.put(rank, ico);
                rank++;
            }
        }
        // A new map is assigned rather than the old one cleared, so a map handed out earlier keeps
        // its previous contents.
        mRankedPayIcos = payIcos;
    }

    // //////////////////////////功能函数//////////////////////////////////////////////
    /**
     * @description 筛选出所有合适的充值类型，根据支持的最大区间和是否支持
     *              超出金额的设置区间，决定显示哪些类型，外部调用
     * @param referJe 将要充值的金额
     * @return 返回过滤后的充值图标组
     */
    public static SparseArray<PayIco> filter(String referJe) {
        if (mPayIcos == null) {
            return null;
        }
        boolean supportExcess = RechargeSettings.getSettings().isSupportExcess();
        for (int i = 0; i < mPayIcos.size(); i++) {

            PayIco ico = mPayIcos.valueAt(i);
            if (ico == null) {
                continue;
            }
            // 检测输入的金额是否和服务器返回金额相匹配(是否处在返回的钱数组或者是否处在返回的一段范围内),则显示
            boolean hit = StringUtils.match(referJe, ico.allowMoney);
            // Each pass sets visibility on every icon, so the result depends only on the latest
            // referJe and not on earlier filter calls.
            if (hit) {
                ico.setVisibility(true);
            } else if (supportExcess) {
                // 支持超出金额时，不超过最大金额即显示
                ico.setVisibility(isWithin(referJe, ico.allowMoney));
            } else {
                ico.setVisibility(false);
            }
        }

        rankIcos();

        // Icons hidden here are absent from the returned map but stay in mPayIcos, so a later
        // filter call can show them again.
        return mRankedPayIcos;
    }

    public static SparseArray<PayIco> getPayIcos() {
        // Null until stuff has run; after that, it is the map from the most recent ranking.
        return mRankedPayIcos;
    }

    /**
     * @description 判断当前充值金额是否不超过允许的最大金额
     * @param referJe 当前充值金额
     * @param allowJes 允许充值金额的最大区间
     * @retval true 可以充值该金额
     */
    private static boolean isWithin(String referJe, String allowJes) {
        if (allowJes != null) {

            // Splitting on comma or hyphen treats a list such as "10,50,100" and a range such as
            // "10-500" alike, and only the largest number is kept. For "10-500" and referJe "600",
            // max is 500 and the result is false.
            String[] jes = allowJes.split(",|-");
            int max = -1;
            // 获取最大充值金额
            for (int i = jes.length; i > 0; i--) {
                int je = StringUtils.str2Int(jes[i - 1], 0);
                max = (max > je) ? max : je;
            }

            // referJe must be a decimal integer string, because Integer.parseInt throws otherwise.
            if (Integer.parseInt(referJe) <= max) {
                return true;
            }

            return false;
        } else {
            // 服务端返回的支持金额为空,则不显示
            return false;
        }

    }

    // ////////////////////////////////////打印用////////////////////////////////////////////
    public void showIcos() {
        // The loop walks mPayIcos by position, so i is the index in key order, not the rank id.
        for (int i = 0; i < mPayIcos.size(); i++) {
            FtnnLog.v(TAG, i + ": " + mPayIcos.valueAt(i));
        }
    }

}
