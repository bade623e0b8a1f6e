/*
 * Runs one payment per pay type from start to finish. Each test starts the SDK, pays from a game
 * activity, opens the type by id and drives its pages, then checks the parameters the
 * PayCentreServer last received and the code the Listener got. Web-paid types finish through
 * payInWeb, which marks the last order paid and replays the display URL. The SMS types go through
 * smsTimer and then either poll until paid or run out the timer. Server switches such as
 * setBalance, askCaptchaOnce and setDown are set before the step whose request they should affect.
 */
package cn.m4399.recharge;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.control.payimpl.YoubiImpl;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.WyUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.YbUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.SmsCfmFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WyCfmFragment;
import cn.m4399.recharge.ui.fragment.other.MainFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.ui.fragment.other.SmsTimerFragment;
import cn.m4399.recharge.ui.widget.FtnnIDCodeDialog;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sms.purchasesdk.cartoon.SMSPaycode;

/**
 * One payment by each method, from the main page to the listener, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * Polls the static balance held by YoubiImpl until it equals the given text; a server balance
     * of "50" shows up as "50.00".
     */
    private static void waitForBalance(final String balance) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return balance.equals(YoubiImpl.getYbBalance());
            }
        });
    }

    /** Pays the open web page's order at the stand-in and lets the web view reach its display URL. */
    private static PayResultFragment payInWeb(RechargeActivity activity) throws Exception {
        waitForWebDialog(activity);
        // The order is marked paid before the display URL is replayed, so the SDK finds it already
        // paid when it reacts to that URL.
        server().markPaid(server().lastOrder());
        webReachesDisplay(activity);
        return waitForPage(activity, PayResultFragment.class);
    }

    /** Lets the clock run, and the stand-in answer, for that many seconds. */
    private static void pass(int seconds) throws Exception {
        // Runs ten rounds per second. Each idle advances the looper by 100 ms, so pass(5) moves
        // the SDK's clock by 5 s while sleeping only 5 ms of wall time per round for server
        // replies.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(5);
            idle();
        }
    }

    private static int leftSeconds(SmsTimerFragment timer) {
        // Removes every non-digit before parsing, so a label such as "57s" gives 57. A label with
        // no digit makes parseInt throw.
        return Integer.parseInt(text(timer, "left_time_text").replaceAll("\\D", ""));
    }

    /** Pays by SMS (79) up to the timer page. */
    private static SmsTimerFragment smsTimer(RechargeActivity activity) throws Exception {
        waitForPage(activity, MainFragment.class);
        Fragment page = openType(activity, 79);
        assertTrue(page instanceof SmsHitFragment);
        // The last sent SMS is cleared, so the wait below sees only the message this payment
        // sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        click(page, "goto_pay");
        click(waitForPage(activity, SmsCfmFragment.class), "goto_pay");
        waitFor(new Condition() {
            public boolean holds() {
                return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null;
            }
        });
        // Android tells the SDK the SMS went out.
        activity.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null,
                Activity.RESULT_OK, null, null);
        return waitForPage(activity, SmsTimerFragment.class);
    }

    @Test
    public void youbiPaysFromTheBalanceAndRefusesWhenItIsTooLittle() throws Exception {
        // No subscriber id is set, and the j5 balance is set before pay, so the first balance
        // query returns it.
        RechargeCenter center = startSdk(false);
        server().setBalance("j5", "50");
        Listener listener = new Listener();
        RechargeActivity activity = pay(center, order("j5", "10"), listener).get();
        waitForPage(activity, MainFragment.class);
        // Waits until the balance has loaded before opening type 0.
        waitForBalance("50.00");
        click(openType(activity, 0), "goto_pay");
        PayResultFragment result = waitForPage(activity, PayResultFragment.class);
        // 9000 is the code every successful payment in these tests reports.
        assertEquals(9000, listener.await().code);
        assertEquals(server().lastOrder(), text(result, "pay_eorder"));
        // The money goes to the exchange request as "10", the order amount.
        assertEquals("10", server().lastParams("exchange").get("pay_money"));

        // A returning payer opens on Youbi; a payer with nothing left is stopped before an order.
        activity = pay(center, order("j5-poor", "10"), new Listener()).get();
        Fragment page = waitForPage(activity, YbUnsupFragment.class);
        waitForBalance("0.00");
        // Saving the last order before the click lets the test show afterwards that no new order
        // reached the server, and assertSame shows the page stayed.
        String lastOrder = server().lastOrder();
        click(page, "goto_pay");
        assertEquals(FtnnRes.RStringStr("m4399_rec_youbi_not_sufficient"), ShadowToast.getTextOfLatestToast());
        assertEquals(lastOrder, server().lastOrder());
        assertSame(page, page(activity));
    }

    @Test
    public void alipayResultIsReportedAndShownOnResume() throws Exception {
        RechargeCenter center = startSdk(false);
        Listener listener = new Listener();
        ActivityController<RechargeActivity> controller = pay(center, order("j6", "10"), listener);
        waitForPage(controller.get(), MainFragment.class);
        // Sets the PayTask result before the click that starts it.
        PayTask.setNextResultStatus(9000);
        click(openType(controller.get(), 77), "goto_pay");
        assertEquals(9000, listener.await().code);
        assertEquals("77", server().lastParams("api").get("pay_type"));
        // PayRecord keeps the type of the last payment, 77 here.
        assertEquals(77, PayRecord.getPayType());

        // The listener has already been called; the result page appears only after the activity
        // pauses and resumes.
        controller.pause().resume();
        PayResultFragment result = waitForPage(controller.get(), PayResultFragment.class);
        assertEquals(server().lastOrder(), text(result, "pay_eorder"));
        assertTrue(text(result, "pay_result").endsWith(FtnnRes.RStringStr("m4399_rec_result_success")));
    }

    @Test
    public void tenpayPaysInTheWebDialog() throws Exception {
        RechargeCenter center = startSdk(false);
        Listener listener = new Listener();
        RechargeActivity activity = pay(center, order("j7", "10"), listener).get();
        waitForPage(activity, MainFragment.class);
        click(openType(activity, 76), "goto_pay");
        WebView web = waitForWebDialog(activity);
        // The first URL the web view loaded carries the server's last order number.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("order=" + server().lastOrder()));
        PayResultFragment result = payInWeb(activity);
        assertTrue(listener.await().success);
        assertEquals(9000, listener.code);
        assertEquals(server().lastOrder(), text(result, "pay_eorder"));
        // Each progress dialog showed its own message, the result's too, and none is left showing.
        String shown = "";
        // Checks every MyProgressDialog ever shown, not only the latest: each must be closed, and
        // their joined messages must include the result-parsing one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MyProgressDialog) {
                assertFalse(dialog.isShowing());
                shown += ((TextView) dialog.findViewById(R("prg_message"))).getText();
            }
        }
        assertTrue(shown.contains(FtnnRes.RStringStr("m4399_rec_on_parsing_result")));
    }

    @Test
    public void gameCardNeedsSerialAndPaysInTheWebDialog() throws Exception {
        RechargeCenter center = startSdk(false);
        Listener listener = new Listener();
        RechargeActivity activity = pay(center, order("j8", "10"), listener).get();
        waitForPage(activity, MainFragment.class);
        Fragment page = openType(activity, 72);
        assertTrue(page instanceof SingleCardHitFragment);
        // Pressing pay with empty card fields only shows a toast; the unchanged last order shows
        // that no request was sent.
        String lastOrder = server().lastOrder();
        click(page, "goto_pay");
        assertEquals(FtnnRes.RStringStr("m4399_rec_input_card_empty"), ShadowToast.getTextOfLatestToast());
        assertEquals(lastOrder, server().lastOrder());

        // With both fields filled in, pressing pay reaches the web dialog, and the server receives
        // kastr and kapwd exactly as typed.
        payByCard(page, "1111222233334444", "987654");
        waitForWebDialog(activity);
        Map<String, String> sent = server().lastParams("api");
        assertEquals("72", sent.get("pay_type"));
        assertEquals("1111222233334444", sent.get("kastr"));
        assertEquals("987654", sent.get("kapwd"));
        payInWeb(activity);
        assertEquals(9000, listener.await().code);
    }

    @Test
    public void phoneCardIsChosenAndConfirmed() throws Exception {
        RechargeCenter center = startSdk(false);
        Listener listener = new Listener();
        RechargeActivity activity = pay(center, order("j9", "10"), listener).get();
        waitForPage(activity, MainFragment.class);
        Fragment page = openType(activity, 73);
        assertTrue(page instanceof MultiCardUnsupFragment);
        GridView cards = (GridView) view(page, "card_type_gridview");
        // Three card kinds are offered and child 1 is picked. The confirm page then names that
        // card and sends pay_type 74 rather than 73, the id that was opened.
        assertEquals(3, cards.getCount());
        cards.getChildAt(1).findViewById(R("rmd_item")).performClick();
        idle();
        click(page, "goto_pay");
        Fragment confirm = waitForPage(activity, MultiCardCfmFragment.class);
        assertTrue(text(confirm, "card_inidicator").contains("联通"));
        payByCard(confirm, "5555666677778888", "123123");
        waitForWebDialog(activity);
        assertEquals("74", server().lastParams("api").get("pay_type"));
        assertEquals("5555666677778888", server().lastParams("api").get("kastr"));
        payInWeb(activity);
        assertEquals(9000, listener.await().code);
    }

    @Test
    public void onlineBankSendsTheChosenBank() throws Exception {
        RechargeCenter center = startSdk(false);
        Listener listener = new Listener();
        RechargeActivity activity = pay(center, order("j10", "10"), listener).get();
        waitForPage(activity, MainFragment.class);
        Fragment page = openType(activity, 710);
        assertTrue(page instanceof WyUnsupFragment);
        click(page, "goto_pay");
        Fragment confirm = waitForPage(activity, WyCfmFragment.class);
        GridView banks = (GridView) view(confirm, "rmd_gridview");
        // The default config offers three banks; picking the second one sends the bank code CCB.
        assertEquals(3, banks.getCount());
        banks.getChildAt(1).findViewById(R("rmd_item")).performClick();
        click(confirm, "goto_pay");
        waitForWebDialog(activity);
        assertEquals("CCB", server().lastParams("api").get("pay_bank"));
        payInWeb(activity);
        assertEquals(9000, listener.await().code);
    }

    @Test
    public void smsIsSentThenPolledUntilPaid() throws Exception {
        RechargeCenter center = startSdk(false, "460030000000001");
        Listener listener = new Listener();
        RechargeActivity activity = pay(center, order("j11", "10"), listener).get();
        smsTimer(activity);
        Map<String, String> sent = server().lastParams("api");
        assertEquals("79", sent.get("pay_type"));
        // The SMS text must contain the order number the server issued.
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()
                .contains(server().lastOrder()));
        // Nothing is reported until the server marks the order paid; the timer's polling then
        // reaches the result page.
        assertNull(listener.success);
        server().markPaid(server().lastOrder());
        waitForPage(activity, PayResultFragment.class);
        assertEquals(9000, listener.await().code);
    }

    @Test
    public void timerWaitsInTheBackgroundAndEndsOnce() throws Exception {
        RechargeCenter center = startSdk(false, "460030000000001");
        Listener listener = new Listener();
        ActivityController<RechargeActivity> controller = pay(center, order("t11", "10"), listener);
        SmsTimerFragment timer = smsTimer(controller.get());
        // Reads the count after 5 s, stops the activity for 3 s and resumes it for 5 s. For
        // example, with left 55 the later check expects 50 ± 1, and pass(52) then runs about 2 s
        // past zero.
        pass(5);
        int left = leftSeconds(timer);
        controller.pause().stop();
        pass(3);
        controller.restart().resume();
        pass(5);
        // One count a second, from where it stopped, and the time out when it reaches zero.
        assertEquals(left - 5, leftSeconds(timer), 1);
        assertNull(listener.success);
        pass(left - 3);
        // Reaching zero reports result_order_submitted to the listener.
        assertEquals(PayResult.result_order_submitted, listener.code);

        // A failed query is the result; the order paid after it is not reported.
        listener = new Listener();
        smsTimer(pay(center, order("t11", "10"), listener).get());
        // Taking the server down after the timer starts makes the next query fail; finally brings
        // it back even if the wait times out.
        server().setDown(true);
        try {
            assertEquals(PayResult.result_miss_result, listener.await().code);
        } finally {
            server().setDown(false);
        }
        // Paying the order after the failure changes nothing: after pass(3) the code is still
        // result_miss_result.
        server().markPaid(server().lastOrder());
        pass(3);
        assertEquals(PayResult.result_miss_result, listener.code);
    }

    @Test
    public void chinaMobileSmsEndsInTheTimerOrAFailure() throws Exception {
        RechargeCenter center = startSdk(false, "460000000000001");
        Listener listener = new Listener();
        RechargeActivity activity = pay(center, order("j12", "10"), listener).get();
        waitForPage(activity, MainFragment.class);
        click(openType(activity, 84), "goto_pay");
        PayResultFragment result = waitForPage(activity, PayResultFragment.class);
        // The first run sets no next code and must end in BILLING_REFUSED, with that code's reason
        // shown on the result page.
        assertEquals(SMSPaycode.BILLING_REFUSED, listener.await().code);
        assertEquals("84", server().lastParams("api").get("pay_type"));
        assertTrue(text(result, "pay_result").contains(SMSPaycode.getReason(SMSPaycode.BILLING_REFUSED)));

        activity = pay(center, order("j12", "10"), new Listener()).get();
        waitForPage(activity, MainFragment.class);
        // The success code is set before the click, so the second run moves on to the timer page.
        SMSPaycode.setNextCode(SMSPaycode.BILLING_SUCCESS);
        click(openType(activity, 84), "goto_pay");
        waitForPage(activity, SmsTimerFragment.class);
    }

    @Test
    public void unusualRequestAsksForTheCaptchaAndIsMadeAgain() throws Exception {
        RechargeCenter center = startSdk(false);
        server().setBalance("j15", "8");
        // The captcha is armed before pay, so the first balance query asks for it and the balance
        // reads "UninquiryYoubi" until it is answered.
        server().askCaptchaOnce();
        pay(center, order("j15", "10"), new Listener());
        // Waits for the captcha dialog and for its image to load before typing the code.
        waitFor(new Condition() {
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof FtnnIDCodeDialog
                        && ((ImageView) dialog.findViewById(R("id_code"))).getDrawable() != null;
            }
        });
        FtnnIDCodeDialog dialog = (FtnnIDCodeDialog) ShadowDialog.getLatestDialog();
        assertEquals("UninquiryYoubi", YoubiImpl.getYbBalance());
        ((android.widget.EditText) dialog.findViewById(R("id_edittext"))).setText(server().getCaptchaCode());
        dialog.findViewById(R("id_ok")).performClick();
        // With the code entered, the query is made again and returns 8.00, the dialog closes, and
        // the amount request carries the captcha.
        waitForBalance("8.00");
        assertFalse(dialog.isShowing());
        assertEquals(server().getCaptchaCode(), server().lastParams("amount").get("captcha"));
    }
}
