/*
 * Holds the payment types in a static map keyed by numeric type id, shared by every instance and
 * caller. loadConfig fills the map first from the server JSON, which decides which types exist and
 * their allowed amounts. It then reads a bundled XML resource that adds display text to the types
 * already present. filter sets each type's visibility for an amount, and getPayType looks types up
 * by id. The constructor resets the map, and filter and the lookups need it to exist.
 */
package cn.m4399.recharge.provider;

import android.util.SparseArray;
import android.util.Xml;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayField;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 所有充值类型的容器
 */
public class PayTypeVector {

    private static final String TAG = "PayTypeVector";

    /**
     * Name of the raw resource holding the local XML, resolved to a resource id through FtnnRes.R.
     */
    private static final String LocalXml = "m4399_rec_paytype";

    private static SparseArray<PayType> mPayTypes;

    private static final String PAYTYPE = "paytype";
    private static final String ID = "id";
    private static final String SHORTNAME = "shortname";
    private static final String UNIT = "unit";
    private static final String PAGE = "page";
    private static final String TITLE = "title";
    /**
     * Element names are compared with equalsIgnoreCase, so the resource must use this same
     * spelling, in any letter case.
     */
    private static final String INS = "instructiron";
    private static final String INSLINK = "insLink";
    private static final String INSTITLE = "insTitle";
    private static final String TEL = "telephone";

    public PayTypeVector() {
        // Constructing an instance discards types loaded by any earlier loadConfig, for all
        // callers.
        mPayTypes = new SparseArray<PayType>();
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    /**
     * @description 加载远程配置和本地化配置
     * @param json 服务器传送过来的支持的充值类型
     */
    public boolean loadConfig(JSONObject json) {

        if (mPayTypes == null) {
            mPayTypes = new SparseArray<PayType>();
        }

        boolean isNetConfigLoaded = loadNetConfig(json);
        // Both loaders run even when the first fails. The network one goes first because the XML
        // pass only updates types already in the map.
        boolean isLocalConfigLoaded = loadLocalConfig();

        if (isNetConfigLoaded && isLocalConfigLoaded) {
            return true;
        }

        return false;

    }

    /**
     * @description 加载服务器返回的配置(定义哪些类型可用,最大支持金额)
     * @param onlineConfig 服务器上返回的配置信息的JSON
     */
    @SuppressWarnings("unchecked")
    private boolean loadNetConfig(JSONObject onlineConfig) {

        boolean retVal = false;

        try {

            Iterator<String> iter = onlineConfig.keys();
            while (iter.hasNext()) {

                String tId = iter.next();

                // Ids whose value is JSON null are skipped before the id is parsed.
                if (onlineConfig.isNull(tId)) {
                    continue;
                }

                // A non-numeric key becomes -1 instead of throwing, so it is stored under key -1
                // unless the test below drops it.
                int dId = StringUtils.str2Int(tId, -1);
                // 能处理的短信类型若不是所探测的类型则不做显示, 不处理服务器专用方式; 若是则显示
                if (PayCONST.SMS_SET.contains(dId)
                        && dId != SystemUtils.getSMSType(PayContext.getAppContext())
                        || dId == PayCONST.ALI_WEB || dId == PayCONST.SMS_YIDONG_DEP) {
                    // Java precedence groups the test as (an SMS type other than the detected one)
                    // or ALI_WEB or SMS_YIDONG_DEP.
                    continue;
                }

                JSONObject config = onlineConfig.optJSONObject(tId);
                PayField payField = new PayField(config);
                PayType payType = new PayType(tId, payField);
                // The entry is keyed by the parsed id, while PayType keeps the original key
                // string.
                mPayTypes.put(dId, payType);

            }

            retVal = true;
        } catch (Exception ex) {
            FtnnLog.e(TAG, "Load recharging online sdk error: " + ex.getMessage());
            // An exception stops the loop but leaves the entries stored before it in the map.
            retVal = false;
        }

        return retVal;
    }

    /**
     * @description 加载本地化配置(定义充值类型的文本和url等,只管显示)
     */
    private boolean loadLocalConfig() {

        boolean retVal = false;

        InputStream is = PayContext.getAppContext().getResources().openRawResource(getXmlId());
        XmlPullParser parser = Xml.newPullParser();
        // /////////////////////////////////生成解析器/////////////////////////////////////
        try {
            // 设置输入流 并指明编码方式
            parser.setInput(is, "UTF-8");
            retVal = true;
        } catch (XmlPullParserException e) {
            retVal = false;
            FtnnLog.e(TAG, "Creat Xml pull paser error: " + e.getMessage());
        } finally {
            if (!retVal) {
                // Returning from finally when setInput failed skips the parse loop, so a parser
                // without input is never walked.
                return false;
            }
        }

        String tag = "";

        try {

            PayType payType = null;

            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {

                // getName is null for text and document events, but only START_TAG is handled, so
                // tag is dereferenced only at element starts.
                tag = parser.getName();

                switch (event) {

                    case XmlPullParser.START_TAG:
                        if (tag.equalsIgnoreCase(PAYTYPE)) {
                            String tId = parser.getAttributeValue("", ID);
                            // A type the server did not list gets a new PayType here. The
                            // following tags fill it, but it is never put into the map, so its
                            // text is dropped.
                            payType = getPayType(tId);
                            if (payType == null) {
                                payType = new PayType(tId, new PayField());
                            }
                        } else if (tag.equalsIgnoreCase(SHORTNAME)) {
                            // The element text is used as a string resource name and resolved to
                            // the localized string. page and instructiron carry their resource
                            // names in attributes instead.
                            payType.payField.shortName = FtnnRes.RStringStr(parser.nextText());
                        } else if (tag.equalsIgnoreCase(UNIT)) {
                            payType.payField.unit = FtnnRes.RStringStr(parser.nextText());
                        } else if (tag.equalsIgnoreCase(PAGE)) {
                            String title = parser.getAttributeValue("", TITLE);
                            payType.payField.title = FtnnRes.RStringStr(title);
                        } else if (tag.equalsIgnoreCase(INS)) {
                            String insLink = parser.getAttributeValue("", INSLINK);
                            String insTitle = parser.getAttributeValue("", INSTITLE);
                            payType.payField.insLink = FtnnRes.RStringStr(insLink);
                            payType.payField.insTitle = FtnnRes.RStringStr(insTitle);
                        } else if (tag.equalsIgnoreCase(TEL)) {
                            payType.payField.telNum = FtnnRes.RStringStr(parser.nextText());
                        }
                        // A child tag before any paytype element would use a null payType; the
                        // exception is caught below and the method returns false.
                        break;
                }

                // Advances one event at a time until END_DOCUMENT ends the loop.
                event = parser.next(); // 通过循环将xml从头到尾的遍历一遍
            }

            retVal = true;
        } catch (Exception ex) {
            FtnnLog.e(TAG, "Load recharging local config error: " + ex.getMessage());
            retVal = false;
        }

        return retVal;
    }

    /**
     * @description 获得默认配置文件id
     * @return 默认配置文件id
     */
    private int getXmlId() {
        return FtnnRes.R(LocalXml, "raw");
    }

    // ///////////////////////////////////////////////////////////////////////
    /**
     * @description 筛选出所有合适的充值类型,并设置其是否可用, 根据支持的最大区间和是否支持超出金额的设置区间 ,外部调用 <br \>
     * 按进入的充值金额来过滤禁用充值类型
     * @param referJe 将要充值的钱数
     */
    public static void filter(String referJe) {

        // Visibility is recomputed for every type on each call. A match with sdkAllowMoney shows
        // the type; otherwise it shows only if settings allow excess amounts and isWithin passes.
        boolean supportExcess = RechargeSettings.getSettings().isSupportExcess();

        for (int i = 0; i < mPayTypes.size(); i++) {

            PayType payType = mPayTypes.valueAt(i);
            if (payType == null) {
                continue;
            }
            boolean visiable = false;
            // 检测输入的金额是否和服务器返回金额相匹配(是否处在返回的钱数组或者是否处在返回的一段范围内),则显示
            boolean hit = StringUtils.match(referJe, payType.payField.sdkAllowMoney);
            if (hit) {
                visiable = true;
            } else if (supportExcess) {
                // 在服务器允许区间，未在服务器允许金额里面，依靠设置决定是否显示该充值图标
                visiable = isWithin(referJe, payType.payField.sdkAllowMoney);
            }
            payType.setVisibility(visiable);
        }

        showTypes();
    }

    /**
     * @description 判断当前充值金额是否处在1到允许的最大金额之间
     * @param referJe 当前充值金额
     * @param sdkAllowMoney 允许充值金额的最大区间
     * @retval true 可以充值该金额
     */
    private static boolean isWithin(String referJe, String sdkAllowMoney) {

        // Unparsable values fall back to 1, so a non-numeric referJe is treated as 1, and
        // non-numeric list parts never raise the maximum.
        final int referJeInt = StringUtils.str2Int(referJe, 1);
        String[] jes = sdkAllowMoney.split(",|-");

        boolean isWithin = false;
        int maxJe = 1;

        for (int j = 0; j < jes.length; j++) {
            int je = StringUtils.str2Int(jes[j], 1);
            if (je > maxJe) {
                maxJe = je;
            }
        }

        // For example, sdkAllowMoney "10-500" gives maxJe 500: referJe "600" fails, "300" passes,
        // and "0" fails the lower bound of 1.
        if (referJeInt <= maxJe && referJeInt >= 1) {
            isWithin = true;
        }

        return isWithin;
    }

    /**
     * 显示配置信息
     */
    public static void showTypes() {
        for (int i = 0; i < mPayTypes.size(); i++) {
            FtnnLog.d(TAG, mPayTypes.valueAt(i));
        }
    }

    /**
     * 获取指定充值方式的配置信息
     * @param dId 指定充值方式的Id
     * @return 指定充值方式的配置信息
     */
    public static PayType getPayType(int dId) {
        // SparseArray.get returns null for an id with no entry.
        return mPayTypes.get(dId);
    }

    /**
     * 获取指定充值方式的配置信息
     * @param tId 指定充值方式的Id
     * @return 指定充值方式的配置信息
     */
    public static PayType getPayType(String tId) {
        // A non-numeric tId maps to -1, the same key loadNetConfig uses for a non-numeric id.
        int dId = StringUtils.str2Int(tId, -1);
        return mPayTypes.get(dId, null);
    }
}
