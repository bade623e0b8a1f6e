/*
 * Builds the SMS payment confirmation page and starts the payment from it. initConfig finds the
 * pay type and its PayImpl by the pay id, takes a clone of the order from PayOrder.getOrder(), and
 * may replace its money with the fragment's money argument. initPage fills the title, fee,
 * subject, hotline, tips and instruction views from that order and pay type. registerCallback
 * wires back navigation, the two phone links, the instruction link and the pay button. The pay
 * button hands the order to the PayImpl and routes the resulting fragments to the fragment
 * callback.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.payimpl.factory.PayImplFactory;
import cn.m4399.recharge.control.strategy.subject.SubjectAssembler;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.FragmentSwitcher;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public class SmsCfmFragment extends BaseFragment {

    /**
     * Pixels added to the fee view's text size for the amount; e.g. a 42px text size gives a 52px
     * AbsoluteSizeSpan.
     */
    private static final float BOLD_EXTRA_SIZE = 10;
    /**
     * Subject line for the order; it is assembled from the money and only written into mOrder when
     * pay is pressed.
     */
    protected String mSubject;
    /**
     * Unit text from the pay type, appended to the amount in the fee line.
     */
    protected String mUnit;
    // pay
    protected int mId;
    public PayType mPayType;
    /**
     * Order this page edits; set in initConfig from the clone of PayOrder.getOrder().
     */
    protected PayOrder mOrder;
    /**
     * Pay implementation for mId; the pay button checks it for null and then does nothing.
     */
    protected PayImpl mPayImpl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(RLayout("m4399_rec_page_confirm_sms"), container, false);
        initPage();
        return mRootView;
    }

    @Override
    protected void initConfig() {
        mId = getPayId();
        mPayType = PayTypeVector.getPayType(mId);
        // The PayType and the PayImpl are both chosen by the same pay id, so the texts on the page
        // and the payment path belong to one pay type.
        mPayImpl = PayImplFactory.createPayImpl(getActivity(), mId);
        mUnit = mPayType.payField.unit;
        mSubjectStrategy = SubjectAssembler.newStrategy();

        // clone order first because we will change it before start pay.
        mOrder = PayOrder.getOrder().clone();
        // re-assemble subject.
        mSubject = mSubjectStrategy.assembleSubject(mOrder.getMoney());

        // A failing lookup of the money argument is ignored, leaving the clone's money; the
        // subject assembled above used that earlier amount, and setSubject assembles it again from
        // whatever money the order holds then.
        try {
            String money = getArguments().getString("money");
            mOrder.setMoney(money);
        } catch (Exception e) {
        }
    }

    @Override
    protected void initPage() {
        // Each setter fills its own view and leaves it alone when the layout has no view with that
        // id.
        resetBackAreaText();
        setTitle();
        setSumInidicator();
        setSubject();
        setTelNumText();
        setImportTips();
        setInsText();
    }

    private void resetBackAreaText() {
        TextView backAreaText = (TextView) findViewById("back_text");
        if (backAreaText != null) {
            backAreaText.setText(RStringStr("m4399_rec_previous_step"));
        }
    }

    protected void setTitle() {
        TextView titleText = (TextView) findViewById("sdk_title");
        if (titleText != null) {
            titleText.setText(RString("m4399_rec_sms_cfm_title"));
        }
    }

    protected void setSumInidicator() {
        TextView feeText = (TextView) findViewById("sms_good_fee");
        if (feeText != null) {
            // getTextSize is in pixels and AbsoluteSizeSpan(int) takes pixels, so the amount is
            // drawn BOLD_EXTRA_SIZE pixels larger than the rest of the line.
            float boldSize = feeText.getTextSize() + BOLD_EXTRA_SIZE;

            // Amount and unit are joined without a space, e.g. money "10" and unit "U" give "10U".
            String fee = mOrder.getMoney() + mUnit;
            CharacterStyle[] styles = {new ForegroundColorSpan(0xFFFF7F17), new AbsoluteSizeSpan((int) boldSize)};
            SpannableStringBuilder feeFmt = StringUtils.sectionFormat(fee, RStringStr("m4399_rec_sms_good_price"), styles);
            feeText.setText(feeFmt);
        }
    }

    protected void setSubject() {
        // Recomputed from the order's current money so the shown subject follows an amount set
        // from the arguments; the same mSubject is later stored in the order on pay.
        mSubject = mSubjectStrategy.assembleSubject(mOrder.getMoney());
        // The subject is the only argument given to String.format for the name template.
        String subjectFmt = String.format(RStringStr("m4399_rec_sms_good_name"), mSubject);
        TextView subjectText = (TextView) mRootView.findViewById(RId("sms_good_name"));
        if (subjectText != null) {
            subjectText.setText(subjectFmt);
        }
    }

    protected void setTelNumText() {
        // The styled hotline text and the plain footer number both come from the pay type's
        // telNum; the footer gets its underline from a paint flag instead of a span.
        String tel = mPayType.payField.telNum;
        CharacterStyle[] styles = {new ForegroundColorSpan(0xFF32BEFF), new UnderlineSpan(),};
        SpannableStringBuilder telFmt = StringUtils.sectionFormat(tel, RStringStr("m4399_rec_sms_hotline"), styles);

        TextView telNumBodyText = (TextView) findViewById("sms_hotline");
        if (telNumBodyText != null && mPayType != null) {
            telNumBodyText.setText(telFmt);
        }

        TextView telNumFooterText = (TextView) findViewById("sdk_telephone");
        if (telNumFooterText != null && mPayType != null) {
            // Adding the underline flag with OR keeps the view's other paint flags.
            telNumFooterText.setPaintFlags(telNumFooterText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            telNumFooterText.setText(mPayType.payField.telNum);
        }
    }

    protected void setImportTips() {
        // Here the tips content is the styled value and the head string is the template it is
        // placed into.
        String tips = RStringStr("m4399_rec_sms_import_tips_content");
        CharacterStyle[] styles = {new ForegroundColorSpan(0xFF999999),};
        SpannableStringBuilder importTipsFmt = StringUtils.sectionFormat(tips, RStringStr("m4399_rec_sms_import_tips_head"), styles);

        TextView importTipsText = (TextView) findViewById("sms_import_tips");
        if (importTipsText != null) {
            importTipsText.setText(importTipsFmt);
        }
    }

    protected void setInsText() {
        TextView linkedText = (TextView) findViewById("sdk_instruction");
        if (linkedText != null) {
            linkedText.setPaintFlags(linkedText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            String link = mPayType.payField.insLink;
            // With an empty link the view keeps its text from the layout but still gets the
            // underline.
            if (!StringUtils.isEmpty(link)) {
                linkedText.setText(link);
            }
        }
    }

    @Override
    protected void registerCallback() {
        // Tapping the other-type area acts like the back key of the hosting activity.
        LinearLayout otherTypeArea = (LinearLayout) findViewById("other_type");
        if (otherTypeArea != null) {
            otherTypeArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        // 点击电话文本，拨打该支付方式的客服电话
        TextView smsTelText = (TextView) findViewById("sms_hotline");
        if (smsTelText != null) {
            smsTelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads telNum when clicked rather than the text on screen, unlike the footer
                    // link below.
                    onTelNumTextClicked(mPayType.payField.telNum);
                }
            });
        }

        // 点击底部客服电话文本，拨打所显示的号码
        TextView m4399TelText = (TextView) findViewById("sdk_telephone");
        if (m4399TelText != null) {
            m4399TelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view passed in is the TextView the listener was set on, so the number
                    // used is whatever text it shows at that moment.
                    TextView telText = (TextView) view;
                    onTelNumTextClicked(telText.getText().toString());
                }
            });
        }

        TextView insText = (TextView) findViewById("sdk_instruction");
        if (insText != null) {
            insText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pay type's title and intro are passed to the shared instruction handler;
                    // the link text shown in the view is not used.
                    String message = mPayType.payField.intro;
                    onInstructionTextClicked(mPayType.payField.insTitle, message);
                }
            });
        }

        Button payButton = (Button) findViewById("goto_pay");
        if (payButton != null) {
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPayButtonClicked();
                }
            });
        }
    }

    protected void onPayButtonClicked() {
        // The subject is copied in only now, so the order given to the PayImpl carries the subject
        // shown on the page.
        mOrder.setSubject(mSubject);
        if (null != mPayImpl) {
            // The switcher forwards each result fragment to the hosting callback, switchFragment
            // to gotoResFragment and addResultFragment to pushResFragment, keeping the fragment
            // id.
            mPayImpl.transactor(mOrder, new FragmentSwitcher() {
                @Override
                public void switchFragment(BaseFragment resultFrag, int fragId) {
                    mFragmentCallback.gotoResFragment(resultFrag, fragId);
                }

                @Override
                public void addResultFragment(PayResultFragment resultFrag, int fragId) {
                    mFragmentCallback.pushResFragment(resultFrag, fragId);
                }
            });
        }

    }

    @Override
    protected View findViewById(String name) {
        // Resolves the name through RId and searches only inside mRootView, so calls must come
        // after the layout is inflated in onCreateView.
        return mRootView.findViewById(RId(name));
    }
}
