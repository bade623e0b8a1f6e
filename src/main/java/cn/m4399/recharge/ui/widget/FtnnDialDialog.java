/*
 * Confirmation dialog for placing a phone call: it shows a number in tel_number and hands clicks
 * on its not_now and call_now buttons to listeners the caller supplies. The layout is set in the
 * constructor, so the setters can run any time after construction. Each setter does nothing when
 * its view is absent, and none of them dismisses the dialog.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * <h1> 模拟拨打电话提示框</h1>
 * <ul>
 * <li>点击返回(左侧按钮), 触发回调Listener()
 */
public class FtnnDialDialog extends Dialog {

    public FtnnDialDialog(Context context) {
        super(context, FtnnRes.RStyle("m4399DialogStyle"));
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_ask_phone"));
    }

    /**
     * 返回按钮监听
     *
     * @param listener
     */
    public void setNegativeBtnClickListener(View.OnClickListener listener) {
        Button leftBtn = (Button) findViewById(FtnnRes.RId("not_now"));
        if (leftBtn != null) {
            leftBtn.setOnClickListener(listener);
        }
    }

    /**
     * 确认按钮监听
     *
     * @param listener
     */
    public void setPositiveBtnClickListener(View.OnClickListener listener) {
        Button rightBtn = (Button) findViewById(FtnnRes.RId("call_now"));
        if (rightBtn != null) {
            rightBtn.setOnClickListener(listener);
        }
    }

    public void setTelNum(String telNum) {
        TextView telNumText = (TextView) findViewById(FtnnRes.RId("tel_number"));
        if (telNumText != null) {
            telNumText.setText(telNum);
        }
    }
}
