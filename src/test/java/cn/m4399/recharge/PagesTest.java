/*
 * Drives the recharge screens under Robolectric, using PayTestSupport for every step. Each check
 * starts the SDK, pays an order from a game activity, waits for MainFragment, opens a pay type by
 * its id, and then inspects the page that opens. firstPagesOpen runs openAll over sets of type
 * ids, with and without excess support and with different subscriber ids. The grid tests switch on
 * touch mode first and then check which amount or bank button is selected, both after the page
 * opens and after taps that scroll the grid.
 */
package cn.m4399.recharge;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.provider.PayConfig;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WyCfmFragment;
import cn.m4399.recharge.ui.fragment.other.MainFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Every first page, in the variants its factory chooses, opens and shows the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Every type id gets a fresh RechargeActivity from the same started SDK, so one page cannot
     * leave state on the next. Each page must be a TypeFragment whose role_info reads "玩家" plus
     * the uid, which order builds from "pages". The id and excess flag form the assertion message,
     * so a failure names the variant.
     */
    private static void openAll(String imsi, int[] ids, String money, boolean excess) throws Exception {
        RechargeCenter center = startSdk(excess, imsi);
        for (int id : ids) {
            RechargeActivity activity = pay(center, order("pages", money), new Listener()).get();
            waitForPage(activity, MainFragment.class);
            Fragment page = openType(activity, id);
            assertTrue(id + " " + excess, page instanceof TypeFragment);
            assertEquals(id + " " + excess, "玩家pages", text(page, "role_info"));
        }
    }

    @Test
    public void firstPagesOpen() throws Exception {
        // The same six ids run twice, at 10 without excess support and at 12 with it. Ids 79 and
        // 84 appear only in calls that set the subscriber id which startSdk maps to them.
        openAll(null, new int[] {0, 72, 73, 76, 77, 710}, "10", false);
        openAll(null, new int[] {0, 72, 73, 76, 77, 710}, "12", true);
        openAll("460030000000001", new int[] {79}, "10", false);
        openAll("460030000000001", new int[] {79}, "12", true);
        openAll("460000000000001", new int[] {84}, "12", true);
    }

    /**
     * Asks for 12 on the given center and expects exactly one selected button with the given text.
     * selected appends a semicolon to each hit, so "10元" must match "10元;" with nothing else
     * selected.
     */
    private static void assertHighlight(RechargeCenter center, int id, String sum) throws Exception {
        RechargeActivity activity = pay(center, order("pages", "12"), new Listener()).get();
        waitForPage(activity, MainFragment.class);
        GridView grid = (GridView) view(openType(activity, id), "rmd_gridview");
        // Lets work posted to the main looper after the page appeared run before the selection is
        // read.
        idle();
        assertEquals(id + " at 12", sum + ";", selected(grid));
    }

    /** The texts of the selected buttons on screen. */
    private static String selected(GridView grid) {
        // Only children currently laid out are visited, so a selected item scrolled off screen is
        // not counted. The result is "" when nothing is selected and, for example, "41元;" for one
        // hit.
        String highlighted = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button button = (Button) grid.getChildAt(i).findViewById(R("rmd_item"));
            if (button.isSelected()) {
                highlighted += button.getText() + ";";
            }
        }
        return highlighted;
    }

    /** Scrolls the grid a row at a time, as a finger does, until the position is on screen. */
    private static void scrollTo(GridView grid, int position) {
        // The loop is capped at 100 steps, so a position the grid never reaches ends it instead of
        // hanging. Each step moves by the height of the first visible child, taken as one row: up
        // when the position is above the first visible one, down otherwise.
        for (int i = 0; i < 100 && (position < grid.getFirstVisiblePosition()
                || position > grid.getLastVisiblePosition()); i++) {
            int row = grid.getChildAt(0).getHeight();
            grid.scrollListBy(position < grid.getFirstVisiblePosition() ? -row : row);
            idle();
        }
    }

    private static String tap(GridView grid, int position) {
        scrollTo(grid, position);
        // Children are indexed from the first visible position: with position 40 and first visible
        // 36, this is child 4. The click goes to the rmd_item button inside the child, not to the
        // grid item.
        grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R("rmd_item")).performClick();
        idle();
        return selected(grid);
    }

    @Test
    public void amountGridsHighlightTheClosestSumInTouchMode() throws Exception {
        // Touch mode is set before any page is built, so the grids are created in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        RechargeCenter center = startSdk(true, "460030000000001");
        assertHighlight(center, 79, "10元");
        assertHighlight(center, 73, "10元");
    }

    @Test
    public void longGridsScrollAndKeepOneChoice() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Builds sums "1,2,…,60" and banks "B1,银行1|B2,银行2|…|B60,银行60", making both grids longer
        // than the screen.
        String sums = "1";
        String banks = "B1,银行1";
        for (int i = 2; i <= 60; i++) {
            sums += "," + i;
            banks += "|B" + i + ",银行" + i;
        }
        RechargeCenter center = startSdk(true, "460030000000001");
        RechargeActivity activity = pay(center, order("pages", "12"), new Listener()).get();
        waitForPage(activity, MainFragment.class);
        // Type 79's hand-money list is overwritten after the main page shows but before the type
        // opens, so the SmsMissFragment grid is built from the 60 sums.
        PayTypeVector.getPayType(79).payField.sdkHandMoney = sums;
        Fragment page = openType(activity, 79);
        assertTrue(page instanceof SmsMissFragment);
        GridView grid = (GridView) view(page, "rmd_gridview");
        // Position 40 must start off screen, so that tap has to scroll to reach it.
        assertTrue(grid.getLastVisiblePosition() < 40);
        // Position 40 reads "41元" because the sums start at 1. Each tap leaves exactly one
        // selected button, so a later tap moves the choice rather than adding to it.
        assertEquals("41元;", tap(grid, 40));
        assertEquals("43元;", tap(grid, 42));
        assertEquals("1元;", tap(grid, 0));

        // A second SDK without excess support and with no subscriber id is used for type 710.
        center = startSdk(false);
        activity = pay(center, order("pages", "10"), new Listener()).get();
        waitForPage(activity, MainFragment.class);
        // The 60 banks go into the loaded pay config under key 710 before the type opens, so
        // WyCfmFragment lists them.
        JSONObject online = PayConfig.getPayConfig().getPayConfigContent().getJSONObject("710");
        online.put("bank", banks);
        click(openType(activity, 710), "goto_pay");
        Fragment confirm = waitForPage(activity, WyCfmFragment.class);
        grid = (GridView) view(confirm, "rmd_gridview");
        assertEquals("银行41;", tap(grid, 40));
        assertEquals("银行43;", tap(grid, 42));
        // Back at the top the first bank is bound again; the order keeps the chosen one.
        scrollTo(grid, 0);
        // The order still carries B43, the bank tapped at position 42, after scrolling back
        // rebinds the first row.
        click(confirm, "goto_pay");
        waitForWebDialog(activity);
        assertEquals("B43", server().lastParams("api").get("pay_bank"));

        // A pay config without a bank list opens the page with no banks.
        online.remove("bank");
        // The same center is reused, so it sees the config that has just lost its bank key.
        activity = pay(center, order("pages", "10"), new Listener()).get();
        waitForPage(activity, MainFragment.class);
        click(openType(activity, 710), "goto_pay");
        // waitForPage has already shown that the page opened, so a count of 0 means the grid is
        // empty, not that the page failed.
        assertEquals(0, ((GridView) view(waitForPage(activity, WyCfmFragment.class), "rmd_gridview")).getCount());
    }
}
