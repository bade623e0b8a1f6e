/*
 * Shows the confirmation page for a card payment and fills the order from what the user enters.
 * onCreateView inflates the card layout and runs initPage, which lets TypeFragment set up the page
 * first and then adds a styled card indicator and a back label. initConfig likewise runs the base
 * setup before putting the money argument on the order. On pay, the serial and password fields are
 * copied into the order before the base class handles the payment.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 手机固定面额通用卡支付确认界面
 */
public class MultiCardCfmFragment extends TypeFragment {

    protected static final String TAG = "MultiCardConfirmFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(RLayout("m4399_rec_page_confirm_multi_card"), container, false);
        // Runs after the inflate so that the page's views can be found.
        initPage();
        return mRootView;
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        try {
            // The money argument is optional: with no arguments the dereference throws, the empty
            // catch swallows it, and setMoney is never called, so the order keeps the amount from
            // the base config.
            String money = getArguments().getString("money");
            mOrder.setMoney(money);
        } catch (Exception e) {
        }
    }

    @Override
    protected void initPage() {
        super.initPage();
        setCardIndicator();
        resetBackAreaText();
    }

    protected void setCardIndicator() {
        TextView cardIndicator = (TextView) findViewById("card_inidicator");
        if (cardIndicator != null) {

            CharacterStyle styles[] = {new ForegroundColorSpan(0xFFFF7F17),};
            // The pay type's short name is styled with the single color span from the array above
            // and placed into the indicator template by StringUtils.sectionFormat.
            SpannableStringBuilder shortNameFmt = StringUtils.sectionFormat(mPayType.payField.shortName, RStringStr("m4399_rec_multi_card_indicator"), styles);
            cardIndicator.setText(shortNameFmt);
        }
    }

    private void resetBackAreaText() {
        TextView backAreaText = (TextView) findViewById("back_text");
        if (backAreaText != null) {
            backAreaText.setText(RStringStr("m4399_rec_previous_step"));
        }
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
        // The base pay action runs last so the order already carries the card serial and password;
        // a field missing from the layout leaves that value unset on the order.
        super.onPayButtonClicked();
    }
}
