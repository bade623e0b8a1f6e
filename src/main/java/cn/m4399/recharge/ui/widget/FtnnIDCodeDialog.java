/*
 * Dialog for typing a verification code shown as an image. Callers supply the image, a refresh
 * listener and an OK listener, then read or clear the typed text. The cancel button dismisses the
 * dialog, and touches outside it do not close it.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * <h1> 验证码输入与提交框</h1>
 */
public class FtnnIDCodeDialog extends Dialog {

    private EditText idEditText;

    public FtnnIDCodeDialog(Context context) {
        super(context,FtnnRes.RStyle("m4399DialogStyle"));
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_id_verifiy"));
        setCanceledOnTouchOutside(false);
        // Must come after setContentView, as must the lookup below, because both look for views in
        // the loaded layout.
        setOnCancelButtonClickedListender();
        // The input field is looked up once and kept here; getIdCode and clearIdCode use this
        // reference.
        idEditText = (EditText)findViewById(FtnnRes.RId("id_edittext"));
    }

    public void setOnOkButtonClickedListener(View.OnClickListener listener) {
        Button posBtn = (Button)findViewById(FtnnRes.RId("id_ok"));
        if (posBtn != null) {
            posBtn.setOnClickListener(listener);
        }
    }

    private void setOnCancelButtonClickedListender() {
        Button cancelBtn = (Button) findViewById(FtnnRes.RId("id_cancel"));
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * 添加回调 刷新验证码
     *
     * @param listener 回调函数
     */
    public void registerCallback(View.OnClickListener listener) {
        Button refreshBtn = (Button) findViewById(FtnnRes.RId("id_refresh"));
        if (refreshBtn != null) {
            refreshBtn.setOnClickListener(listener);
        }
    }

    /**
     * 得到验证码图片
     *
     * @param bitmap 验证码图片
     */
    public void setIdBitmap(Bitmap bitmap) {
        ImageView idImage = (ImageView) findViewById(FtnnRes.RId("id_code"));
        // A null bitmap leaves the earlier image in place.
        if (bitmap != null && idImage != null) {
            idImage.setImageBitmap(bitmap);
        }
    }

    /**
     * 得到用户输入的验证码
     *
     * @return 用户输入验证码
     */
    public String getIdCode() {
        return idEditText.getText().toString();
    }

    /**
     * 清空输入框
     */
    public void clearIdCode() {
        idEditText.setText("");
    }

    /**
     * 验证码提示标签是否显示
     *
     * @param flag INVISIABLE or VISIABLE
     */
    public void showIdMessage(int flag) {
        // flag goes straight to setVisibility, so it takes View.VISIBLE, View.INVISIBLE or
        // View.GONE.
        TextView idTextView = (TextView) findViewById(FtnnRes.RId("id_message"));
        if (idTextView != null) {
            idTextView.setVisibility(flag);
        }
    }
}
