/*
 * Shows the outcome of one payment: a success or failure icon before the result message, optional
 * tips, the external order number and a retry button. initConfig reads the payment type for the
 * pay id, takes the PayResult from the "pay_result" argument and copies the order. initPage then
 * fills every view from these fields. The root view is resized to fixed page dimensions turned to
 * match the configured screen orientation. The help link opens a help web dialog, and the retry
 * button goes back to the main fragment.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.FtnnHelpWebDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public class PayResultFragment extends BaseFragment {
    protected static final String TAG = "PayResultFragment";
    /**
     * Text at the start of the result line; an ImageSpan draws its first seven characters as the
     * result icon, and the trailing space separates icon and message.
     */
    private static final String PLACEHOLDER = "[image] ";
    protected int mId;
    protected PayType mPayType;
    protected PayResult mPayResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 初始化
        mRootView = inflater
                .inflate(RLayout("m4399_rec_page_pay_result"), container, false);

        // 重新设置界面大小
        resetViewSize();

        // 填充页面数据
        initPage();

        return mRootView;
    }

    /**
     * Swaps the two page dimensions by orientation. For example, with dimens 600 by 400, portrait
     * or sensor portrait gets width 400 and height 600, and any other orientation gets 600 by 400.
     */
    private void resetViewSize() {
        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        int width = getResources().getDimensionPixelSize(
                FtnnRes.R("m4399_rec_page_width", "dimen"));
        int height = getResources().getDimensionPixelSize(
                FtnnRes.R("m4399_rec_page_height", "dimen"));
        int longer = width >= height ? width : height;
        int shorter = width <= height ? width : height;
        int orientation = RechargeSettings.getSettings().getOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
            layoutParams.width = shorter;
            layoutParams.height = longer;
        } else {
            layoutParams.width = longer;
            layoutParams.height = shorter;
        }
        mRootView.setLayoutParams(layoutParams);
    }

    @Override
    protected void registerCallback() {
        super.registerCallback();

        // The help link is optional in the layout; without it no click handler is set.
        TextView helpText = (TextView) findViewById("sdk_help_link");
        if (helpText != null) {
            helpText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onHelpTextClicked();
                }
            });
        }
    }

    @Override
    protected void initConfig() {
        // initPage reads mPayType and mPayResult, so the arguments must hold a "pay_result"
        // parcelable and the pay id must resolve to a type.
        mId = getPayId();
        mPayType = PayTypeVector.getPayType(mId);
        // 从传入的bundle中读取支付结果
        mPayResult = getArguments().getParcelable("pay_result");
        mOrder = PayOrder.getOrder().clone();
    }

    @Override
    protected void initPage() {
        setTitle();
        setResultInidicator();
        showWarmTips();
        setOrderInicator();
        showRetryButton();
    }

    protected void setTitle() {
        // 填充支付方式名称
        TextView titleText = (TextView) findViewById("sdk_title");
        if (titleText != null) {
            titleText.setText(mPayType.payField.title);
        }
    }

    /**
     * 描述：设置充值结果
     */
    private void setResultInidicator() {
        int imageId = mPayResult.success() ? 
        		RDrawable("m4399_rec_pay_success") 
        		: RDrawable("m4399_rec_pay_failed");
        TextView resultText = (TextView) findViewById("pay_result");
        if (resultText != null) {
            Drawable preImage = getResources().getDrawable(
                    imageId);
            // The icon is scaled to a square the size of the text in pixels, so 36 px text gives
            // 36 by 36 bounds.
            int textSize = (int) resultText.getTextSize();
            preImage.setBounds(0, 0, textSize, textSize);
            ImageSpan span = new ImageSpan(preImage,
                    ImageSpan.ALIGN_BASELINE);
            SpannableStringBuilder spannable = 
                    new SpannableStringBuilder(PLACEHOLDER + mPayResult.getMsg());
            // "[image] " has length 8, so the span covers characters 0 to 7, the bracketed word,
            // and leaves the space visible between icon and message.
            spannable.setSpan(span, 0, PLACEHOLDER.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            resultText.setText(spannable);
        }
    }

    /**
     * 描述：显示警告提示，一般由银行接口给出
     */
    private void showWarmTips() {
        TextView warmTipText = (TextView) findViewById("warm_tip");
        String warmTip = mPayResult.getWarmTips();
        // When the tips are absent or empty the view keeps its layout visibility; only non-empty
        // tips make it visible.
        if (warmTipText != null && !StringUtils.isEmpty(warmTip)) {
            warmTipText.setVisibility(View.VISIBLE);
            warmTipText.setText(warmTip);
        }
    }

    /**
     * 描述：格式订单号，
     */
    private void setOrderInicator() {
        TextView eorderText = (TextView) findViewById("pay_eorder");
        String eorder = mPayResult.getEorder();
        // The view's layout text serves as the format pattern and the order number as its
        // argument. A pattern with one %s and eorder "E1" yields that text with E1 inserted.
        String fmtStr = eorderText.getText().toString();
        if (!StringUtils.isEmpty(eorder)) {
            eorderText.setVisibility(View.VISIBLE);
            eorder = String.format(fmtStr, eorder);
            eorderText.setText(eorder);
        } else {
            // With no order number, both the prefix label and the number view are hidden.
            TextView orderPrefix = (TextView) findViewById("pay_order_prefix");
            if (orderPrefix != null) {
                orderPrefix.setVisibility(View.GONE);
            }
            eorderText.setVisibility(View.GONE);
        }
    }

    private void showRetryButton() {
        Button retryBtn = (Button) findViewById("goto_pay");
        boolean reusable = mPayResult.reusable();
        // 有retry按钮并且定义了直接可以重用金额且需要重试
        if (retryBtn != null) {
            // Retry appears only for a failed result whose amount may be reused; a success or a
            // non-reusable failure hides the button.
            if (reusable && !mPayResult.success()) {
                retryBtn.setVisibility(View.VISIBLE);
                retryBtn.setText(RString("m4399_rec_try_other_payment"));
                retryBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Goes back to the main fragment rather than repeating this channel,
                        // matching the try-other-payment label.
                        mFragmentCallback.backToMainFragment();
                    }
                });
            } else {
                retryBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 描述：点击帮助链接响应方法，需要点击的fragment重写
     */
    public void onHelpTextClicked() {
        // Shows the help dialog on the activity's support fragment manager under the tag
        // HelpWebDialog.
        FtnnHelpWebDialog helpWebDialog = FtnnHelpWebDialog.newInstance();
        helpWebDialog.show(getActivity().getSupportFragmentManager(),
                "HelpWebDialog");
    }
}
