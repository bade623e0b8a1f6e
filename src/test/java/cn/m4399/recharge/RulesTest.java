/*
 * Checks the SDK's rules one at a time under Robolectric, mostly through direct calls on
 * StringUtils, PayType, the input checkers, the filters, the page factories, PayResult and
 * PayRecord. Tests that need the type table first call loaded, which starts the SDK with a chosen
 * excess setting and feeds it the CONFIG table. The expectations for the filters, the checkers and
 * the page choice all follow from that table's four types. The last test makes a whole pay call
 * and reads, from the started intent, which method the pay screen opens on.
 */
package cn.m4399.recharge;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import cn.m4399.recharge.control.strategy.checkinput.LinearInputChecker;
import cn.m4399.recharge.control.strategy.checkinput.SeriesInputChecker;
import cn.m4399.recharge.model.PayException;
import cn.m4399.recharge.model.PayField;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.provider.PayIcoVector;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsMissFragment;
import cn.m4399.recharge.ui.fragment.factory.MultiCardFragmentFactory;
import cn.m4399.recharge.ui.fragment.factory.NormalFragmentFactory;
import cn.m4399.recharge.ui.fragment.factory.PayFragCreator;
import cn.m4399.recharge.ui.fragment.factory.SingleCardFragmentFactory;
import cn.m4399.recharge.ui.fragment.factory.SmsFragmentFactory;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.FtnnTimeUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the jobs rest on: amounts, maintenance, input checks, filters, page choice, results
 * and records.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Four types keyed by id. Types 0 and 76 take ranges (1-5000 and 1-100), 72 takes only 10 or
     * 20, and 222 takes 30. Type 222 has stat 0, a past start and an empty end, which the
     * maintenance test shows counts as being in maintenance. Types 72 and 222 share sdk_rank 2.
     */
    private static final String CONFIG = "{"
            + "\"0\":{\"name\":\"游币\",\"sdk_rank\":1,\"sdk_allow_money\":\"1-5000\",\"stat\":\"1\"},"
            + "\"72\":{\"name\":\"点卡\",\"sdk_rank\":2,\"sdk_allow_money\":\"10,20\",\"stat\":\"1\"},"
            + "\"222\":{\"name\":\"一卡通\",\"sdk_rank\":2,\"sdk_allow_money\":\"30\",\"stat\":\"0\","
            + "\"mt_start_time\":\"2015-01-01 00:00:00\",\"mt_end_time\":\"\"},"
            + "\"76\":{\"name\":\"财付通\",\"sdk_rank\":4,\"sdk_allow_money\":\"1-100\",\"stat\":\"1\"}}";

    /**
     * Starts the SDK through startSdk with the given excess flag, then loads CONFIG through init.
     * The filter test calls this twice to switch the setting.
     */
    private static RechargeCenter loaded(boolean supportExcess) throws Exception {
        RechargeCenter center = startSdk(supportExcess);
        center.init(new JSONObject(CONFIG));
        return center;
    }

    /**
     * Builds a bare type with id 76 whose only set fields are the status, the maintenance window
     * and the allowed amounts, so each case below varies just one of them.
     */
    private static PayType type(String stat, String start, String end, String allow) {
        PayField field = new PayField();
        field.stat = stat;
        field.mtStartTime = start;
        field.mtEndTime = end;
        field.sdkAllowMoney = allow;
        return new PayType("76", field);
    }

    @Test
    public void stringRules() {
        // A rule is a comma list of exact values or hyphen ranges. 75 falls in 50-100 and 101 lies
        // past it. 1 against 10 fails, so values match whole and not by prefix. An empty value or
        // a null rule gives false.
        assertTrue(StringUtils.match("10", "5,10,15"));
        assertTrue(StringUtils.match("75", "5,50-100"));
        assertFalse(StringUtils.match("101", "5,50-100"));
        assertFalse(StringUtils.match("1", "10"));
        assertFalse(StringUtils.match("", "10"));
        assertFalse(StringUtils.match("10", null));

        // Expects the index of the chosen entry: 25 against 10, 20, 30 gives 1, the entry 20.
        // Entries that aren't numbers are passed over, so 100 lands on index 2 (50), and with no
        // numeric entry the answer is 0.
        assertEquals(1, StringUtils.findMatchestSum("25", new String[] {"10", "20", "30"}));
        assertEquals(2, StringUtils.findMatchestSum("100", new String[] {"", "x", "50"}));
        assertEquals(0, StringUtils.findMatchestSum("100", new String[] {"x"}));

        // Gives the text between the start marker and the next end marker. With no end marker it
        // runs to the end of the text. With no full start marker ("porder" lacks the '='), it is
        // empty.
        assertEquals("123", StringUtils.extractSubstring("u?order=123&a=1", "order=", "&"));
        assertEquals("123", StringUtils.extractSubstring("u?order=123", "order=", "&"));
        assertEquals("", StringUtils.extractSubstring("u?porder", "order=", "&"));
        // The braces are escaped, so the markers are read as regular expressions, and 9000 comes
        // out of the resultStatus={9000} form.
        assertEquals("9000", StringUtils.extractSubstring("resultStatus={9000};memo={}", "resultStatus=\\{", "\\}"));

        // ASCII punctuation and the space turn into their full-width forms, while letters and
        // digits stay as they are.
        assertEquals("a，b\u3000c！（1）", StringUtils.pucToSBC("a,b c!(1)"));

        ForegroundColorSpan color = new ForegroundColorSpan(0xFFFF0000);
        // The argument replaces %1$s, and the given style spans only the inserted text. In "共20元"
        // the value sits at offsets 1 to 3, which is where the single span starts and ends.
        SpannableStringBuilder text = StringUtils.sectionFormat("20", "共%1$s元", new CharacterStyle[] {color});
        assertEquals("共20元", text.toString());
        Object[] spans = text.getSpans(0, text.length(), CharacterStyle.class);
        assertEquals(1, spans.length);
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
    }

    @Test
    public void maintenanceWindowAndAmounts() {
        // Stat 1 is open whatever the window holds. Stat 0 is in maintenance only while now lies
        // in the window, and an empty end leaves the window open-ended. A future start or a past
        // end clears maintenance, and so does an empty start in this case.
        assertFalse(type("1", "2015-01-01 00:00:00", "", null).inMaintenance());
        assertTrue(type("0", "2015-01-01 00:00:00", "", null).inMaintenance());
        assertTrue(type("0", "2015-01-01 00:00:00", "2099-01-01 00:00:00", null).inMaintenance());
        assertFalse(type("0", "2098-01-01 00:00:00", "2099-01-01 00:00:00", null).inMaintenance());
        assertFalse(type("0", "2015-01-01 00:00:00", "2016-01-01 00:00:00", null).inMaintenance());
        assertFalse(type("0", "", "2099-01-01 00:00:00", null).inMaintenance());
        // The default locale is swapped and then restored in finally, so a failed assert can't
        // leave the Thai locale in place for later tests in the same JVM.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("th", "TH"));
        try {
            // A Thai device formats dates in the Buddhist era; the window still holds today.
            assertTrue(type("0", "2015-01-01 00:00:00", "2099-01-01 00:00:00", null).inMaintenance());
        } finally {
            Locale.setDefault(locale);
        }

        // inRange and isHit read the same rule differently. inRange accepts 5, which is below
        // every allowed value, but refuses 120, which is above the top of 100. isHit needs a real
        // match, so 60 (inside 50-100) hits and 20 misses. With no rule, inRange is false.
        PayType cards = type("1", "", "", "10,50-100");
        assertTrue(cards.inRange("80"));
        assertTrue(cards.inRange("5"));
        assertFalse(cards.inRange("120"));
        assertFalse(type("1", "", "", null).inRange("5"));
        assertTrue(cards.isHit("60"));
        assertFalse(cards.isHit("20"));

        // before is false for a past time, so it asks whether now is still before the given time.
        // A slash-dated string gives null rather than throwing.
        assertTrue(FtnnTimeUtils.between("2015-01-01 00:00:00", "2099-01-01 00:00:00"));
        assertFalse(FtnnTimeUtils.before("2015-01-01 00:00:00"));
        assertNull(FtnnTimeUtils.stringToTimestamp("2015/01/01"));
    }

    @Test
    public void inputCheckers() throws Exception {
        // The checkers read the loaded type table when checking orders; for example, the series
        // message for 72 lists its "10,20" rule.
        loaded(false);
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        LinearInputChecker linear = new LinearInputChecker();
        // Linear input must be a plain number inside the range. 500 is the inclusive top and 501
        // is over it. A leading zero fails, and so does a letter.
        assertTrue(linear.checkInputSum(context, "1-500", "500"));
        assertFalse(linear.checkInputSum(context, "1-500", "501"));
        assertFalse(linear.checkInputSum(context, "1-500", "05"));
        assertFalse(linear.checkInputSum(context, "1-500", "5a"));
        SeriesInputChecker series = new SeriesInputChecker();
        // Expects 2 to pass and 3 to fail, though neither is listed: 2 is the first digit of 20,
        // and 3 starts no listed value.
        assertTrue(series.checkInputSum(context, "10,20,50", "2"));
        assertTrue(series.checkInputSum(context, "10,20,50", "50"));
        assertFalse(series.checkInputSum(context, "10,20,50", "3"));

        // The checks below work on a clone of the shared order, with the money and card fields set
        // step by step.
        PayOrder order = PayOrder.getOrder().clone();
        order.setMoney("");
        // Each failing check shows a toast, read back through ShadowToast. An empty amount is
        // refused first.
        assertFalse(linear.checkOrder(context, order, 76));
        assertEquals(FtnnRes.RStringStr("m4399_rec_input_money_empty"), ShadowToast.getTextOfLatestToast());
        order.setMoney("30");
        // 30 is outside 72's "10,20", and the toast names the allowed values.
        assertFalse(series.checkOrder(context, order, 72));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("10,20"));
        order.setMoney("20");
        // The amount now passes, so the next rule, which needs a card serial and password, refuses
        // the order.
        assertFalse(series.checkOrder(context, order, 72));
        assertEquals(FtnnRes.RStringStr("m4399_rec_input_card_empty"), ShadowToast.getTextOfLatestToast());
        order.setCardSerial("1");
        order.setCardPassword("2");
        // With serial and password set, the card type passes. Type 76 passes too, because its
        // range 1-100 holds 20.
        assertTrue(series.checkOrder(context, order, 72));
        assertTrue(linear.checkOrder(context, order, 76));
    }

    /**
     * Joins the group names with a trailing space, in SparseArray index order, so each expected
     * string also fixes the order of the groups.
     */
    private static String names(SparseArray<PayIco> icos) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < icos.size(); i++) {
            names.append(icos.valueAt(i).name).append(' ');
        }
        return names.toString();
    }

    @Test
    public void filtersGroupTypesAndFollowTheExcessSetting() throws Exception {
        // With excess off, 30 keeps the card group through 222's value of 30, even though 222 is
        // in maintenance. 25 matches no card value. 200 also lies past 76's top of 100, which
        // leaves only type 0.
        loaded(false);
        assertEquals("游币 点卡 财付通 ", names(PayIcoVector.filter("30")));
        assertEquals("游币 财付通 ", names(PayIcoVector.filter("25")));
        assertEquals("游币 ", names(PayIcoVector.filter("200")));
        // PayTypeVector marks each type visible or hidden: 72's values 10 and 20 don't give 30,
        // while 222's value 30 does.
        PayTypeVector.filter("30");
        assertFalse(PayTypeVector.getPayType(72).visible);
        assertTrue(PayTypeVector.getPayType(222).visible);

        // With excess on, 25 keeps the card group, since 222's 30 lies above it. Type 72 stays
        // hidden, as both of its values are below 25.
        loaded(true);
        assertEquals("游币 点卡 财付通 ", names(PayIcoVector.filter("25")));
        PayTypeVector.filter("25");
        assertFalse(PayTypeVector.getPayType(72).visible);
        assertTrue(PayTypeVector.getPayType(222).visible);
        // The group stays open while one of its types is out of maintenance.
        assertFalse(PayIcoVector.filter("25").valueAt(1).inMaintenance());
        // A PayIco built from 222's entry alone is in maintenance, so group 1's open state comes
        // from 72.
        assertTrue(new PayIco(222, new JSONObject(CONFIG).getJSONObject("222")).inMaintenance());
    }

    /**
     * Returns the class of the page a factory makes for the excess and hit flags, or null when the
     * factory refuses with its exception.
     */
    private static Class<?> page(FragmentFactory factory, boolean excess, boolean hit) {
        try {
            return factory.create(excess, hit).getClass();
        } catch (PayException.FragmentCreationExcepiton e) {
            return null;
        }
    }

    @Test
    public void factoriesChooseThePageOrRefuse() throws Exception {
        // Single-card and SMS pages need either a hit or excess support. They give the hit page on
        // a hit and the miss page otherwise. With neither flag, both factories refuse.
        FragmentFactory single = new SingleCardFragmentFactory();
        assertEquals(SingleCardHitFragment.class, page(single, false, true));
        assertEquals(SingleCardMissFragment.class, page(single, true, false));
        assertNull(page(single, false, false));
        FragmentFactory sms = new SmsFragmentFactory();
        assertEquals(SmsHitFragment.class, page(sms, true, true));
        assertEquals(SmsMissFragment.class, page(sms, true, false));
        assertNull(page(sms, false, false));
        // The multi-card factory gives the miss page whenever excess is on, even on a hit, and the
        // unsupported page for a hit without excess. The normal factory gives the supported page
        // with excess and the unsupported one without it.
        FragmentFactory multi = new MultiCardFragmentFactory();
        assertEquals(MultiCardMissFragment.class, page(multi, true, true));
        assertEquals(MultiCardUnsupFragment.class, page(multi, false, true));
        assertNull(page(multi, false, false));
        assertEquals(NormalSupFragment.class, page(new NormalFragmentFactory(), true, false));
        assertEquals(NormalUnsupFragment.class, page(new NormalFragmentFactory(), false, true));

        // An order of 30 for type 72 is a miss, since 72 takes only 10 or 20, so without excess
        // PayFragCreator gives null. After setSupportExcess(true) on the same centre, the
        // single-card miss page comes back.
        RechargeCenter center = loaded(false);
        PayOrder.getOrder().create(order("rules", "30"));
        assertNull(PayFragCreator.create(72, Robolectric.buildActivity(Activity.class).get()));
        center.setSupportExcess(true);
        assertTrue(PayFragCreator.create(72, Robolectric.buildActivity(Activity.class).get()) instanceof SingleCardMissFragment);
    }

    @Test
    public void resultCodesReuseAndParcel() throws Exception {
        startSdk(false);
        // getCodeMsgs is called with a null context here. A code it doesn't know gets the generic
        // unknown-failure text.
        assertEquals(FtnnRes.RStringStr("m4399_rec_result_success"), PayResult.getCodeMsgs(null, 9000));
        assertEquals(FtnnRes.RStringStr("m4399_rec_result_failed_unknown"), PayResult.getCodeMsgs(null, 1234));
        // success() holds for 9002 but not for 7001. reusable depends on the last constructor
        // argument: true for 0 and false for 3.
        assertTrue(new PayResult(76, 9002, "", "", "", 1).success());
        assertFalse(new PayResult(76, 7001, "", "", "", 0).success());
        assertTrue(new PayResult(76, 7001, "", "", "", 0).reusable());
        assertFalse(new PayResult(76, 7001, "", "", "", 3).reusable());

        PayResult result = new PayResult(72, 9001, "msg", "E1", "tips", 0);
        // Round-trips the result through a parcel: write it, rewind to position 0 so CREATOR reads
        // from the start, then compare the two through toString.
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(result.toString(), PayResult.CREATOR.createFromParcel(parcel).toString());
    }

    /**
     * Each call makes a new game activity, pays 10 with the test listener and reads the "dId"
     * extra of the activity it started, or 0 when that extra is absent.
     */
    private static int launchedId(RechargeCenter center) throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        center.pay(game, order("rules", "10"), new Listener());
        return shadowOf(game).getNextStartedActivity().getIntExtra("dId", 0);
    }

    @Test
    public void recordsAndTheMethodAReturningPayerOpensOn() throws Exception {
        RechargeCenter center = loaded(false);
        // isFirstDiaplay stays true through one recorded display and turns false at the second. A
        // new record holds no last pay type.
        assertTrue(PayRecord.isFirstDiaplay());
        PayRecord.addDisplayTimes();
        assertTrue(PayRecord.isFirstDiaplay());
        PayRecord.addDisplayTimes();
        assertFalse(PayRecord.isFirstDiaplay());
        assertEquals(PayRecord.NONE, PayRecord.getPayType());

        // A payer with no last pay type opens on 67.
        assertEquals(67, launchedId(center));
        PayRecord.addPayTimes();
        assertEquals(1, PayRecord.getPayTimes());
        // Pairs of last type and expected opening type. Type 76 reopens itself, as CONFIG lists it
        // open with 10 inside 1-100. Types 68, 79 and 710, which are absent from CONFIG, fall back
        // to 67. So does 222, which is in maintenance.
        int[][] lastAndOpened = {{76, 76}, {68, 67}, {79, 67}, {222, 67}, {710, 67}};
        for (int[] pair : lastAndOpened) {
            PayRecord.setPayType(pair[0]);
            assertEquals(pair[1], launchedId(center));
        }
    }
}
