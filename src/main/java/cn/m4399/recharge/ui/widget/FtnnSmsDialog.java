/*
 * Prompt dialog shown before an SMS payment, with cancel and pay buttons. The layout is set at
 * construction. Each setter attaches the caller's listener to its button when that button is
 * present, and the setters never dismiss the dialog.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * <h1> 模拟短信提示框 </h1>
 */
public class FtnnSmsDialog extends Dialog {

    public FtnnSmsDialog(Context context) {
        super(context, FtnnRes.RStyle("m4399DialogStyle"));
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_duanxin_hint"));
    }

    /**
     * 取消
     * @param listener
     */
    public void setNegativeBtnClickListener(View.OnClickListener listener) {
        Button leftBtn = (Button) findViewById(FtnnRes.RId("sms_hint_cancel"));
        if (leftBtn != null) {
            leftBtn.setOnClickListener(listener);
        }
    }

    /**
     * 确认
     * @param listener
     */
    public void setPositiveBtnClickListener(View.OnClickListener listener) {
        Button rightBtn = (Button) findViewById(FtnnRes.RId("sms_hint_pay"));
        if (rightBtn != null) {
            rightBtn.setOnClickListener(listener);
        }
    }
}
