/*
 * Drives the SDK end to end under Robolectric: most tests start it through startSdk, place an
 * order through RechargeCenter against the stub server, wait for the page the flow reaches and
 * check views, dialogs, stored state and what the listener receives. The stub server can be taken
 * down, given balances and asked for its last order; the test that takes it down restores it in a
 * finally block so it stays up for later tests.
 */
package cn.m4399.recharge;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.control.payimpl.YoubiImpl;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.provider.PayConfig;
import cn.m4399.recharge.provider.PayIcoVector;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.provider.PayUrls;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.YbUnsupFragment;
import cn.m4399.recharge.ui.fragment.other.MainFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.PropertyUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs of the pay centre itself: settings, config, the main page and the pages around a
 * payment.
 */
@RunWith(RobolectricTestRunner.class)
public class CentreJobsTest {

    /**
     * Settings are built twice, first with every value and debug off, then with only debug on, to
     * show that the debug flag decides whether FtnnLog.d output reaches the log.
     */
    @Test
    public void settingsAreReadableAndTheDebugFlagSetsTheLogLevel() {
        // The later setOrientation(99) does not replace portrait, as the assertion below shows, so
        // an unknown orientation value is not kept.
        new RechargeSettings.Builder().setGameUnion("1001").setGameName("游戏")
                .setGameCurrency("金币", 10).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setOrientation(99).setSupportExcess(true).setDebugEnabled(false).create();
        RechargeSettings settings = RechargeSettings.getSettings();
        assertEquals("1001", settings.getGameUnion());
        assertEquals("游戏", settings.getGameName());
        assertEquals(10, settings.getGameCurrency().getRate());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getOrientation());
        assertTrue(settings.isSupportExcess());

        // Clearing the shadow log first means only the two messages written below are counted.
        ShadowLog.clear();
        FtnnLog.d("J1", "hidden");
        new RechargeSettings.Builder().setDebugEnabled(true).create();
        FtnnLog.d("J1", "shown");
        // FtnnLog prefixes the tag with 4399SDK-, and only the message written after debug was
        // enabled is recorded.
        assertEquals(1, ShadowLog.getLogsForTag("4399SDK-J1").size());
        assertEquals("shown", ShadowLog.getLogsForTag("4399SDK-J1").get(0).msg);
    }

    /**
     * Covers three sources of config: the server, the copy stored after a successful load, and a
     * JSON object passed to init directly.
     */
    @Test
    public void configLoadsIsStoredAndTheStoredCopyServesWhenTheServerIsDown() throws Exception {
        RechargeCenter center = startSdk(false);
        // init loads in the background, so the test waits until pay type 710 appears before
        // checking the icons and the stored copy.
        center.init();
        waitFor(new Condition() {
            public boolean holds() {
                return PayTypeVector.getPayType(710) != null;
            }
        });
        assertEquals(6, PayIcoVector.getPayIcos().size());
        assertEquals("网银", PayTypeVector.getPayType(710).payField.shortName);
        // The loaded config is written to the rec_sdk/pay_config properties file under
        // KEY_PAY_CONFIG_CONTENT.
        String stored = new PropertyUtils(RuntimeEnvironment.getApplication(), "rec_sdk", "pay_config")
                .getProperty(PayConfig.KEY_PAY_CONFIG_CONTENT, null);
        assertTrue(new JSONObject(stored).has("710"));

        center = new RechargeCenter(RuntimeEnvironment.getApplication());
        // With the server down, the main page can only get its six icons from the stored copy.
        server().setDown(true);
        try {
            RechargeActivity activity = pay(center, order("j2", "10"), new Listener()).get();
            assertEquals(6, ((GridView) view(waitForPage(activity, MainFragment.class), "payment_gridview")).getCount());
        } finally {
            // Restoring the stub server here keeps it up even when an assertion above fails.
            server().setDown(false);
        }

        JSONObject given = new JSONObject("{\"76\":{\"name\":\"财付通\",\"sdk_rank\":4,\"stat\":\"1\"}}");
        new RechargeCenter(RuntimeEnvironment.getApplication()).init(given);
        // A config given to init is used as the same object and replaces the earlier one entirely:
        // type 710 disappears and one icon remains.
        assertSame(given, PayConfig.getPayConfig().getPayConfigContent());
        assertNull(PayTypeVector.getPayType(710));
        assertEquals("财付通", PayTypeVector.getPayType(76).payField.shortName);
        assertEquals(1, PayIcoVector.getPayIcos().size());
    }

    /**
     * The amount decides which icons appear, and a payer with a stored last method and pay count
     * opens on that method's page.
     */
    @Test
    public void mainPageShowsTheIconsForTheAmountAndAReturningPayerOpensOnHisLastMethod() throws Exception {
        RechargeCenter center = startSdk(false);
        RechargeActivity activity = pay(center, order("j3", "500"), new Listener()).get();
        MainFragment main = waitForPage(activity, MainFragment.class);
        assertEquals("500", text(main, "sum"));
        assertEquals("玩家j3", text(main, "role_info"));
        GridView methods = (GridView) view(main, "payment_gridview");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < methods.getCount(); i++) {
            names.append(((PayIco) methods.getItemAtPosition(i)).name).append(' ');
        }
        // 500 is no game card face value.
        assertEquals("游币 移动充值卡 财付通 支付宝 网银 ", names.toString());

        // Recording type 76 and one earlier payment makes the next pay start with dId 76 on that
        // type's NormalUnsupFragment, with the new amount shown.
        PayRecord.setPayType(76);
        PayRecord.addPayTimes();
        activity = pay(center, order("j3", "10"), new Listener()).get();
        assertEquals(76, activity.getIntent().getIntExtra("dId", 0));
        Fragment page = waitForPage(activity, NormalUnsupFragment.class);
        assertEquals("财付通充值", text(page, "sdk_title"));
        assertEquals("10", text(page, "sum"));
    }

    @Test
    public void balanceComesFromTheServerToTheCallerAndTheYoubiBar() throws Exception {
        RechargeCenter center = startSdk(false);
        // The server holds "25.5"; the inquiry callback, the cached balance and the youbi bar all
        // show it with two decimals as "25.50".
        server().setBalance("j4", "25.5");
        final AtomicReference<String> balance = new AtomicReference<String>();
        RechargeCenter.inquiryYoubi(RuntimeEnvironment.getApplication(), "j4", "token-j4", "1001",
                new RechargeCenter.OnInquiryYoubiFinishedListener() {
                    public void onInquiryYoubiFinished(boolean success, int code, String msg, String youbi) {
                        balance.set(youbi);
                    }
                });
        waitFor(new Condition() {
            public boolean holds() {
                return balance.get() != null;
            }
        });
        assertEquals("25.50", balance.get());

        RechargeActivity activity = pay(center, order("j4", "10"), new Listener()).get();
        waitForPage(activity, MainFragment.class);
        waitFor(new Condition() {
            public boolean holds() {
                return "25.50".equals(YoubiImpl.getYbBalance());
            }
        });
        // Clearing the cached balance makes the youbi page, type 0, fetch it again for its inquiry
        // bar, so the last check shows that the page's inquiry refilled the cache.
        YoubiImpl.clearYbBalance();
        final Fragment page = openType(activity, 0);
        assertTrue(page instanceof YbUnsupFragment);
        waitFor(new Condition() {
            public boolean holds() {
                return shows(view(page, "inquiry_bar"), "25.50");
            }
        });
        assertEquals("25.50", YoubiImpl.getYbBalance());
    }

    /**
     * A failed card payment through type 72 leads to the result page, whose help link and retry
     * button are then used.
     */
    @Test
    public void resultPageRetriesOnTheMainPageAndOpensHelp() throws Exception {
        RechargeCenter center = startSdk(false);
        Listener listener = new Listener();
        RechargeActivity activity = pay(center, order("j13", "10"), listener).get();
        waitForPage(activity, MainFragment.class);
        Fragment page = openType(activity, 72);
        payByCard(page, "1234567890", "654321");
        webReachesDisplay(activity);
        // Unpaid, and the server knows the order: the result may be used again.
        PayResultFragment result = waitForPage(activity, PayResultFragment.class);
        // The order number shown is the one the stub server recorded last.
        assertEquals(server().lastOrder(), text(result, "pay_eorder"));
        assertEquals(View.VISIBLE, view(result, "goto_pay").getVisibility());
        // The caller's listener is told the payment did not succeed.
        assertFalse(listener.await().success);

        click(result, "sdk_help_link");
        Fragment help = activity.getSupportFragmentManager().findFragmentByTag("HelpWebDialog");
        // The help dialog is found by its fragment tag and must have loaded PayUrls.HelpUrl.
        assertEquals(PayUrls.HelpUrl, shadowOf((WebView) view(help, "pay_webview")).getLastLoadedUrl());

        click(result, "goto_pay");
        waitForPage(activity, MainFragment.class);
    }

    /**
     * Cancel behaves differently by whether an SMS type is offered: with one, a dialog proposes
     * SMS and the activity stays; without, the activity finishes and reports code 6001.
     */
    @Test
    public void cancelReportsAndAFirstVisitWithAnSmsTypeOffersSms() throws Exception {
        RechargeCenter center = startSdk(false, "460030000000001");
        Listener listener = new Listener();
        RechargeActivity activity = pay(center, order("j14", "10"), listener).get();
        click(waitForPage(activity, MainFragment.class), "sdk_cancel");
        // The listener has not been called yet, since the payment is still open.
        assertFalse(activity.isFinishing());
        assertNull(listener.success);
        ShadowDialog.getLatestDialog().findViewById(R("sms_hint_pay")).performClick();
        waitForPage(activity, SmsHitFragment.class);
        // Picking SMS opens SmsHitFragment, which the activity tracks as fragment id 79.
        assertEquals(79, activity.getFragId());

        // A fresh start without the extra argument gives no SMS offer, so cancel ends the payment.
        center = startSdk(false);
        activity = pay(center, order("j14", "10"), listener).get();
        click(waitForPage(activity, MainFragment.class), "sdk_cancel");
        assertTrue(activity.isFinishing());
        assertEquals(6001, listener.await().code);
    }

    /**
     * stat "0" with a maintenance window spanning the present marks type 76 as in maintenance;
     * opening it must show the shutdown text in a dialog, keep the main page and send no new
     * order.
     */
    @Test
    public void typeInMaintenanceShowsItsNoticeInsteadOfAnOrder() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("stubs/pay_config.json").toPath()), "UTF-8"));
        config.getJSONObject("76").put("stat", "0").put("mt_start_time", "2020-01-01 00:00:00")
                .put("mt_end_time", "2099-01-01 00:00:00").put("shutdown", "财付通维护中");
        RechargeCenter center = startSdk(false);
        center.init(config);
        RechargeActivity activity = pay(center, order("j16", "10"), new Listener()).get();
        Fragment main = waitForPage(activity, MainFragment.class);
        String lastOrder = server().lastOrder();
        openTypeWithoutWaiting(main, 76);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("财付通维护中", ((TextView) notice.findViewById(R("instruction"))).getText().toString());
        assertSame(main, page(activity));
        // An unchanged last order shows that nothing reached the server for the type in
        // maintenance.
        assertEquals(lastOrder, server().lastOrder());
    }

    /**
     * Type 77 shows a phone number that dials through a confirm dialog, and an instruction link
     * whose dialog title comes from the pay type's insTitle.
     */
    @Test
    public void hotlineDialsAndInstructionOpens() throws Exception {
        RechargeCenter center = startSdk(false);
        RechargeActivity activity = pay(center, order("j17", "10"), new Listener()).get();
        waitForPage(activity, MainFragment.class);
        Fragment page = openType(activity, 77);
        click(page, "sdk_telephone");
        ShadowDialog.getLatestDialog().findViewById(R("call_now")).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial intent must carry ACTION_CALL and exactly the number shown on the page.
        assertEquals("tel:" + text(page, "sdk_telephone"), call.getDataString());

        click(page, "sdk_instruction");
        Dialog instruction = ShadowDialog.getLatestDialog();
        assertEquals(PayTypeVector.getPayType(77).payField.insTitle,
                ((TextView) instruction.findViewById(R("int_title"))).getText().toString());
        assertTrue(instruction.isShowing());
    }

    /**
     * Opening a type from the main page runs the flip between the two pages' views.
     */
    @Test
    public void pageChangesFlip() throws Exception {
        RechargeCenter center = startSdk(false);
        RechargeActivity activity = pay(center, order("j18", "10"), new Listener()).get();
        // The support library wraps each page's own view, which the flip turns.
        final View leaving = ((ViewGroup) waitForPage(activity, MainFragment.class).getView()).getChildAt(0);
        final View entering = ((ViewGroup) openType(activity, 76).getView()).getChildAt(0);
        // The flip's controllers turn the leaving page away at half time and show the new one.
        waitFor(new Condition() {
            public boolean holds() {
                return leaving.getVisibility() == View.INVISIBLE;
            }
        });
        assertEquals(View.VISIBLE, entering.getVisibility());
    }
}
