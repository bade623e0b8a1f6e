/*
 * Tests how the SDK turns server answers and failures into result codes. It uses the server()
 * helper to take the server down, ask for a captcha or read the last order. loaded restarts the
 * SDK from pay_config.json and puts a fresh Listener in the static pay listener, so each payment
 * path reports somewhere the test can await. TenPay and Card subclass the web and card payments
 * only to set the protected switcher and order id. That lets parseResultUrl be fed a URL and JSON
 * directly, with its result page caught by Pages.
 */
package cn.m4399.recharge;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.CardPayImpl;
import cn.m4399.recharge.control.payimpl.TenPayImpl;
import cn.m4399.recharge.control.payimpl.YoubiImpl;
import cn.m4399.recharge.control.paytransactor.JsonRequestTransactor;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.FragmentSwitcher;
import cn.m4399.recharge.provider.PayConfig;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.provider.PayRequest;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.PropertyUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How the SDK reads the server's answers: config fallback, request errors and result parsing.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    /** Keeps the result page a payment switches to. */
    static class Pages implements FragmentSwitcher {
        /**
         * The result of the last page switched to. Each switch replaces it, so asserts read the
         * most recent outcome.
         */
        PayResult result;

        public void switchFragment(BaseFragment frag, int id) {
            // The page carries its PayResult as the parcelable argument "pay_result".
            result = frag.getArguments().getParcelable("pay_result");
        }

        public void addResultFragment(PayResultFragment frag, int id) {
            // Result pages take the same path as any other switch, so both kinds land in result.
            switchFragment(frag, id);
        }
    }

    static class TenPay extends TenPayImpl {
        TenPay(FragmentActivity activity, Pages pages) {
            // 76 is the type id passed to the payment. mFragSwitcher and mPorder are set after
            // super, so results go to Pages and the expected order id is P1.
            super(activity, 76);
            mFragSwitcher = pages;
            mPorder = "P1";
        }

        void parse(String url, String json) throws Exception {
            // A null json is passed through as null, which is how a missing answer is tested.
            parseResultUrl(url, json == null ? null : new JSONObject(json));
        }
    }

    static class Card extends CardPayImpl {
        Card(FragmentActivity activity, Pages pages) {
            super(activity, 72);
            mFragSwitcher = pages;
            mPorder = "P1";
        }

        void parse(String url, String json) throws Exception {
            parseResultUrl(url, new JSONObject(json));
        }
    }

    private static FragmentActivity loaded() throws Exception {
        RechargeCenter center = startSdk(false);
        // The config is read from stubs/pay_config.json, relative to the working directory; this
        // is the same file the test server returns for paycon.
        center.init(new JSONObject(new String(Files.readAllBytes(new File("stubs/pay_config.json").toPath()), "UTF-8")));
        // The static listener is replaced on each call, so every payment path reports to a fresh
        // Listener unless a test sets its own afterwards.
        RechargeCenter.sOnPayFinishedListener = new Listener();
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void configFallsBackToTheStoredCopyOnlyWhenPaying() throws Exception {
        startSdk(false);
        // A valid stored copy is written under the config's key, and then the server is taken down
        // before loading.
        new PropertyUtils(RuntimeEnvironment.getApplication(), "rec_sdk", "pay_config")
                .setProperty(PayConfig.KEY_PAY_CONFIG_CONTENT, "{\"76\":{}}");
        final Listener preload = new Listener();
        server().setDown(true);
        try {
            PayConfig.getPayConfig().load(new PayConfig.OnConfigLoadedListener() {
                public void onSuccess(JSONObject sdkConfig) {
                    preload.onPayFinished(true, 0, null);
                }

                public void onFailure(int statusCode, String msg) {
                    preload.onPayFinished(false, statusCode, msg);
                }
            });
            // Even with the stored copy present, load fails with result_conf_init_error, so
            // preloading does not fall back to it.
            assertEquals(PayResult.result_conf_init_error, preload.await().code);

            new PropertyUtils(RuntimeEnvironment.getApplication(), "rec_sdk", "pay_config")
                    .setProperty(PayConfig.KEY_PAY_CONFIG_CONTENT, "not json");
            RechargeCenter center = new RechargeCenter(RuntimeEnvironment.getApplication());
            Listener listener = new Listener();
            center.pay(Robolectric.buildActivity(FragmentActivity.class).setup().get(), order("cfg", "10"), listener);
            // With an unparseable stored copy, pay reports result_conf_init_error with the
            // config-access text and leaves the record marked finished.
            assertEquals(PayResult.result_conf_init_error, listener.await().code);
            assertEquals(FtnnRes.RStringStr("m4399_rec_result_access_rec_config_error"), listener.msg);
            assertTrue(PayRecord.isPayFinished());
        } finally {
            // Brings the server back up in finally, even when an assert fails.
            server().setDown(false);
        }
    }

    /**
     * Each call runs loaded again, so the SDK restarts for every request. The request's finish is
     * forwarded into a Listener and awaited, which gives its code and message.
     */
    private static Listener request(RequestParams params, int mode) throws Exception {
        final Listener listener = new Listener();
        new PayRequest<JSONObject>(loaded(), new JsonRequestTransactor(params),
                new PayRequest.OnPayRequestFinishedListener<JSONObject>() {
                    public void onRequestFinished(boolean success, int code, String msg, JSONObject json) {
                        listener.onPayFinished(success, code, msg);
                    }
                }).request(mode, "");
        return listener.await();
    }

    @Test
    public void requestErrorsMapToTheirCodes() throws Exception {
        RequestParams params = new RequestParams();
        params.put("uid", "req");
        params.put("pay_money", "10");
        // Without a token, the request is refused as 3009 with a message that names the token.
        Listener refused = request(params, 0);
        assertEquals(3009, refused.code);
        assertTrue(refused.msg.contains("token"));

        params.put("token", "t");
        params.put("pay_type", "76");
        // A captcha demand also maps to 3009. Once it is cleared, the same parameters succeed.
        server().askCaptchaOnce();
        assertEquals(3009, request(params, 0).code);
        server().clearCaptcha();
        assertEquals(PayRequest.REQUEST_SUCCESS, request(params, 0).code);

        server().setDown(true);
        try {
            // A server that is down maps to 3002 in the silent mode.
            assertEquals(3002, request(params, PayRequest.REQUEST_MODE_SILENT).code);
        } finally {
            server().setDown(false);
        }
    }

    @Test
    public void webAndCardResultsAreReadFromTheDisplayAnswer() throws Exception {
        Pages pages = new Pages();
        TenPay tenpay = new TenPay(loaded(), pages);
        // A display URL with no JSON answer gives 7001, and an order_stat of 1 gives 9000. An
        // order_stat of 0 gives 7001 and carries the JSON's msg rather than the URL's "no".
        tenpay.parse("http://h/?ac=display&order=P1", null);
        assertEquals(7001, pages.result.getCode());
        tenpay.parse("http://h/?ac=display&order=P1", "{\"stat\":\"success\",\"order_stat\":\"1\"}");
        assertEquals(9000, pages.result.getCode());
        tenpay.parse("http://h/?ac=display&order=P1&msg=no", "{\"stat\":\"success\",\"order_stat\":\"0\",\"msg\":\"余额不足\"}");
        assertEquals(7001, pages.result.getCode());
        assertEquals("余额不足", pages.result.getMsg());

        Card card = new Card(loaded(), pages);
        // The two card answers differ only in the URL's msg. card-99 with no order_stat gives
        // 9001, not reusable, with the delay tips. "bad" gives 7001, reusable, with the error
        // tips.
        card.parse("http://h/?ac=display&order=P1&msg=card-99", "{\"ordernum\":\"P1\",\"stat\":\"success\"}");
        assertEquals(9001, pages.result.getCode());
        assertFalse(pages.result.reusable());
        assertEquals(FtnnRes.RStringStr("m4399_rec_card_delay_tips"), pages.result.getWarmTips());
        card.parse("http://h/?ac=display&order=P1&msg=bad", "{\"ordernum\":\"P1\",\"stat\":\"success\"}");
        assertEquals(7001, pages.result.getCode());
        assertTrue(pages.result.reusable());
        assertEquals(FtnnRes.RStringStr("m4399_rec_card_error_tips"), pages.result.getWarmTips());
        // With order_stat 1 the result is 9000, even though ordernum P2 differs from the expected
        // P1.
        card.parse("http://h/?ac=display&order=P1", "{\"ordernum\":\"P2\",\"stat\":\"success\",\"order_stat\":\"1\"}");
        assertEquals(9000, pages.result.getCode());
        assertFalse(pages.result.reusable());
    }

    @Test
    public void youbiExchangeTheServerRefusesIsReportedWithItsMessage() throws Exception {
        FragmentActivity activity = loaded();
        Listener listener = new Listener();
        RechargeCenter.sOnPayFinishedListener = listener;
        PayOrder.getOrder().create(order("yb-rules", "10"));
        // The SDK believes in a balance the server does not have.
        YoubiImpl.setYbBalance("100");
        Pages pages = new Pages();
        // transactor runs the exchange on the shared order. The refused answer becomes 7002, and
        // the result page carries the order id the server made for that exchange.
        new YoubiImpl(activity, 0).transactor(PayOrder.getOrder(), pages);
        assertEquals(7002, listener.await().code);
        assertEquals(server().lastOrder(), pages.result.getEorder());
        assertFalse(listener.msg.isEmpty());
    }
}
