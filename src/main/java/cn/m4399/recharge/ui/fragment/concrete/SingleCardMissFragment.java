/*
 * Shows a card payment page with serial and password inputs on top of the SmsMissFragment
 * behaviour. On pay, it copies both fields into the order before the inherited handler runs.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * <pre>
 * purpose: 单卡支付页
 * 界面包括卡号和密码输入框
 * </pre>
 */
public class SingleCardMissFragment extends SmsMissFragment {

    protected static final String TAG = "SingleCardMissFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass call is discarded; mRootView is set to this page's
        // layout and initPage runs on it.
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(RLayout("m4399_rec_page_sup_single_card_miss"), container, false);
        initPage();
        return mRootView;
    }

    @Override
    protected void onPayButtonClicked() {
        EditText serialEditText = (EditText) findViewById("serial");
        if (serialEditText != null) {
            mOrder.setCardSerial(serialEditText.getText().toString());
        }

        EditText passwdEditText = (EditText) findViewById("passwd");
        if (passwdEditText != null) {
            mOrder.setCardPassword(passwdEditText.getText().toString());
        }
        // Called last so the inherited handler sees the copied serial and password.
        super.onPayButtonClicked();
    }

}
