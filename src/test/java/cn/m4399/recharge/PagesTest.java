package cn.m4399.recharge;

import static cn.m4399.recharge.PayTestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.other.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Every first page, in the variants its factory chooses, opens and shows the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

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
        openAll(null, new int[] {0, 72, 73, 76, 77, 710}, "10", false);
        openAll(null, new int[] {0, 72, 73, 76, 77, 710}, "12", true);
        openAll("460030000000001", new int[] {79}, "10", false);
        openAll("460030000000001", new int[] {79}, "12", true);
        openAll("460000000000001", new int[] {84}, "12", true);
    }

    private static void assertHighlight(RechargeCenter center, int id, String sum) throws Exception {
        RechargeActivity activity = pay(center, order("pages", "12"), new Listener()).get();
        waitForPage(activity, MainFragment.class);
        GridView grid = (GridView) view(openType(activity, id), "rmd_gridview");
        idle();
        String highlighted = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button button = (Button) grid.getChildAt(i).findViewById(R("rmd_item"));
            if (button.isSelected()) {
                highlighted += button.getText() + ";";
            }
        }
        assertEquals(id + " at 12", sum + ";", highlighted);
    }

    @Test
    public void amountGridsHighlightTheClosestSumInTouchMode() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        RechargeCenter center = startSdk(true, "460030000000001");
        assertHighlight(center, 79, "10元");
        assertHighlight(center, 73, "10元");
    }
}
