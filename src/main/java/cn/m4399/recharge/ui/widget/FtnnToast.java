package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class FtnnToast {

    /**
     * @param ms how long it shows; more than 2000 ms shows it long
     */
    public static void showToast(Context context, String msg, int ms) {
        // Toast has only two lengths. Exactly 2000 ms still gives the short one.
        Toast.makeText(context, msg, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId, int ms) {
        // An unknown resId makes getString throw Resources.NotFoundException.
        showToast(context, context.getString(resId), ms);
    }
}
