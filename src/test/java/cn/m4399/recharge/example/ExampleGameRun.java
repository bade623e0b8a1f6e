/*
 * Drives the example game end to end. A click on its pay button must launch RechargeActivity,
 * whose main page lists the pay methods in a grid. The run prints the page's subject, sum and role
 * lines and every method, then picks one whose subtype holds 77. It pays through goto_pay and
 * waits until the game's listener has written its line. A pause and resume then bring up the
 * result page. The only assertion is that such a method is offered.
 */
package cn.m4399.recharge.example;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.other.MainFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example game against the pay centre stand-in: mvn -B test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void payWithAlipay() throws Exception {
        server();
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        game.mPayButton.performClick();
        // Keeps the controller of the activity the game started, so the test can pause and resume
        // it later.
        ActivityController<RechargeActivity> controller = launched(game);
        RechargeActivity activity = controller.get();

        MainFragment main = waitForPage(activity, MainFragment.class);
        GridView methods = (GridView) view(main, "payment_gridview");
        System.out.println("Pay centre: " + text(main, "subject") + ", " + text(main, "sum") + " "
                + text(main, "unit") + ", " + text(main, "role_info"));
        // -1 marks that none was found. If several methods hold 77, the last one wins.
        int alipay = -1;
        for (int i = 0; i < methods.getCount(); i++) {
            PayIco ico = (PayIco) methods.getItemAtPosition(i);
            System.out.println("  method " + i + ": " + ico.name + " " + ico.subtype);
            if (ico.subtype.contains(77)) {
                alipay = i;
            }
        }
        assertTrue(alipay >= 0);

        // Clicks the grid child at the same index as the adapter position. idle then runs the
        // queued work before the pay page's goto_pay button is pressed.
        methods.performItemClick(methods.getChildAt(alipay), alipay, alipay);
        idle();
        click(page(activity), "goto_pay");
        // Waits until the listener has written its line, meaning the SDK reported the payment
        // finished, before driving the resume.
        waitFor(new Condition() {
            public boolean holds() {
                return game.mResultText.length() > 0;
            }
        });
        // Back from the Alipay app: the SDK shows the result page on resume.
        controller.pause().resume();
        PayResultFragment result = waitForPage(activity, PayResultFragment.class);
        System.out.println("Result page: " + text(result, "pay_result") + " / "
                + text(result, "pay_eorder"));
        System.out.println("Listener: " + game.mResultText.getText());
    }
}
