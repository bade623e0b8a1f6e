/*
 * Instruction dialog with a title, a message and a close button. The constructor loads the layout,
 * stops touches outside the dialog from closing it and wires the close button to dismiss. After
 * that, setTitle and setMessage fill their text views when those views are present.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * <h1> 充值说明框 </h1>
 */
public class FtnnInstructDialog extends Dialog {

    public FtnnInstructDialog(Context context) {
        super(context, FtnnRes.RStyle("m4399DialogStyle"));
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_instruction"));
        setCanceledOnTouchOutside(false);
        registerCallback();
    }

    private void registerCallback() {
        Button closeBtn = (Button) findViewById(FtnnRes.RId("ins_close"));
        // Unlike the text setters, this lookup has no null check, so the layout must contain
        // ins_close.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 设置标题
     *
     * @param title 说明标题
     */
    public void setTitle(String title) {
        TextView titleText = (TextView) findViewById(FtnnRes.RId("int_title"));
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * 设置说明内容
     *
     * @param message 说明内容
     */
    public void setMessage(String message) {
        TextView msgText = (TextView) findViewById(FtnnRes.RId("instruction"));
        if (msgText != null) {
            msgText.setText(message);
        }
    }
}
