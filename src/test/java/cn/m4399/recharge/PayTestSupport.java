/*
 * Shared helpers for the recharge tests. server starts one PayCentreServer and gives the SDK its
 * domain through a system property. startSdk sets the subscriber id and the RechargeSettings, then
 * builds a RechargeCenter. pay calls the SDK from a plain game activity and starts the
 * RechargeActivity it requested. Every asynchronous step is awaited through waitFor, which polls a
 * Condition while advancing the Robolectric main looper; the page, dialog and listener waits all
 * rest on it. Views are looked up by resource name through FtnnRes.
 */
package cn.m4399.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.time.Duration;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import paycentre.PayCentreServer;

/**
 * Starts the pay centre stand-in and the SDK as a game does, and waits for what the SDK does
 * asynchronously.
 */
public final class PayTestSupport {

    /**
     * Kept for the life of the JVM; once set, later server() calls return it without starting
     * another.
     */
    private static PayCentreServer sServer;

    /** The stand-in, started once; PayUrls reads its address from the property. */
    public static synchronized PayCentreServer server() throws Exception {
        // The synchronized null check means only the first caller starts the server. The property
        // is set after start, so it holds the started server's domain.
        if (sServer == null) {
            sServer = PayCentreServer.start();
            System.setProperty("m4399.recharge.domain", sServer.getDomain());
        }
        return sServer;
    }

    public static RechargeCenter startSdk(boolean supportExcess) throws Exception {
        return startSdk(supportExcess, null);
    }

    /** imsi: the SIM that decides the SMS type (46003: 79, 46001: 80, 46000: 84), or null. */
    public static RechargeCenter startSdk(boolean supportExcess, String imsi) throws Exception {
        // Makes sure the server and the domain property exist before the settings or the center
        // are built.
        server();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Set on every start, null included, so a subscriber id from an earlier call in the same
        // test does not linger.
        shadowOf(tm).setSubscriberId(imsi);
        // Settings are created again on each start, so the excess flag follows the argument of
        // this call.
        new RechargeSettings.Builder().setGameUnion("1001").setGameName("测试游戏")
                .setSupportExcess(supportExcess).create();
        return new RechargeCenter(RuntimeEnvironment.getApplication());
    }

    /**
     * uname "玩家"+uid is the text the pages show as role_info, for example "玩家pages". Token and
     * mark are also derived from the uid, and server is fixed at "1".
     */
    public static HashMap<String, String> order(String uid, String money) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("uname", "玩家" + uid);
        params.put("token", "token-" + uid);
        params.put("server", "1");
        params.put("mark", "mark-" + uid);
        params.put("money", money);
        return params;
    }

    /** Calls pay from a game screen and starts the RechargeActivity that the SDK asked for. */
    public static ActivityController<RechargeActivity> pay(RechargeCenter center,
            HashMap<String, String> params, Listener listener) throws Exception {
        // A plain Activity set up by Robolectric serves as the caller. pay records the started
        // intent on it, and launched then builds that activity by hand.
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        center.pay(game, params, listener);
        return launched(game);
    }

    public static ActivityController<RechargeActivity> launched(final Activity game) throws Exception {
        // Waits until the SDK has asked the game activity to start something. peek leaves the
        // intent queued so the next line can take it.
        waitFor(new Condition() {
            public boolean holds() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup runs create, start and resume on the requested RechargeActivity; the idle that
        // follows lets work posted during those calls run.
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(
                RechargeActivity.class, intent).setup();
        idle();
        return controller;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper, letting the stand-in answer, until the condition holds (10 s at most). */
    public static void waitFor(Condition condition) throws Exception {
        // The 10 000 ms deadline is wall-clock time and is checked only after a false result, so a
        // condition that already holds never waits. Each round sleeps 10 ms, giving server threads
        // time, then runs 100 ms of looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    public static void idle() {
        // Advances the main looper's clock by 100 ms and runs whatever falls due, so delayed posts
        // and timers move forward with each call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static Fragment page(FragmentActivity activity) {
        // The current page is whatever fragment sits in frag_content; this returns null before one
        // is added.
        return activity.getSupportFragmentManager().findFragmentById(FtnnRes.RId("frag_content"));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitForPage(final FragmentActivity activity,
            final Class<T> type) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // The view is required as well, so callers can look up child views right after the
                // wait.
                return type.isInstance(page(activity)) && page(activity).getView() != null;
            }
        });
        return (T) page(activity);
    }

    /** Clicks the main page's icon that holds the type, and returns the page it opens. */
    public static Fragment openType(FragmentActivity activity, int dId) throws Exception {
        // The current page is kept so the wait can notice its replacement by identity.
        final Fragment main = page(activity);
        openTypeWithoutWaiting(main, dId);
        return waitForPageChange(activity, main);
    }

    public static void openTypeWithoutWaiting(Fragment main, int dId) {
        GridView methods = (GridView) view(main, "payment_gridview");
        // Clicks every icon whose PayIco subtype list contains the id, not only the first such
        // icon.
        for (int i = 0; i < methods.getCount(); i++) {
            if (((PayIco) methods.getItemAtPosition(i)).subtype.contains(dId)) {
                methods.performItemClick(methods.getChildAt(i), i, i);
            }
        }
    }

    public static Fragment waitForPageChange(final FragmentActivity activity, final Fragment old)
            throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // Any fragment other than the old one counts, including a new instance of the same
                // class.
                return page(activity) != old && page(activity).getView() != null;
            }
        });
        return page(activity);
    }

    /** Waits for the pay web dialog, which opens once the stand-in made the order. */
    public static WebView waitForWebDialog(final FragmentActivity activity) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                // The dialog is found by its PayWebDialog tag, because it is not held in
                // frag_content.
                Fragment web = activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
                return web != null && web.getView() != null;
            }
        });
        return (WebView) view(activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog"),
                "pay_webview");
    }

    /** Plays the pay web view reaching the stand-in's ac=display URL of the last order. */
    public static void webReachesDisplay(FragmentActivity activity) throws Exception {
        WebView webView = waitForWebDialog(activity);
        // Builds the URL from the domain, "ac=display&order=" and the last order. sServer is read
        // directly, so server() must already have run, as startSdk makes sure.
        String url = sServer.getDomain() + "ac=display&order=" + sServer.lastOrder();
        // Calls the web view client's onPageStarted directly, without loading anything, so the SDK
        // receives the URL as if the page had navigated there.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        idle();
    }

    /** Enters the card's serial and password and presses pay. */
    public static void payByCard(Fragment page, String serial, String password) {
        ((EditText) view(page, "serial")).setText(serial);
        ((EditText) view(page, "passwd")).setText(password);
        // click idles only once. Callers that expect a server reply still wait afterwards, for
        // example with waitForWebDialog.
        click(page, "goto_pay");
    }

    public static int R(String id) {
        return FtnnRes.RId(id);
    }

    /** Whether the view or one inside it shows the text. */
    public static boolean shows(View view, String text) {
        // Searches depth first: a TextView whose text contains the string matches, and a group
        // returns at the first child that matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static View view(Fragment page, String id) {
        // Throws if the page has no view yet. The wait helpers return only once getView is
        // non-null.
        return page.getView().findViewById(FtnnRes.RId(id));
    }

    public static String text(Fragment page, String id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    public static void click(Fragment page, String id) {
        view(page, id).performClick();
        idle();
    }

    /** Records what the SDK reports to the game. */
    public static class Listener implements RechargeCenter.OnPayFinishedListener {
        /**
         * Boxed so that null means nothing has been reported yet; await polls for that.
         */
        public Boolean success;
        public int code;
        public String msg;

        @Override
        public void onPayFinished(boolean success, int code, String msg) {
            // Each report overwrites the previous one, so after await the fields hold the latest
            // call.
            this.success = success;
            this.code = code;
            this.msg = msg;
        }

        public Listener await() throws Exception {
            waitFor(new Condition() {
                public boolean holds() {
                    return success != null;
                }
            });
            return this;
        }
    }
}
