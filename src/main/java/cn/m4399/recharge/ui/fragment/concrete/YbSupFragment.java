/*
 * Youbi pay page on the normal supported base: it inflates its own layout, hints the amount field,
 * and shows the user's youbi balance in an inquiry bar. The bar is found in onCreateView and given
 * an "inquiring" prefix. Once the activity exists, the cached balance from YoubiImpl is either
 * shown at once or, while it still holds the unqueried marker, fetched with the order's uid and
 * token. A successful fetch sets the final prefix and suffix and caches the balance for later
 * pages.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.YoubiImpl;
import cn.m4399.recharge.ui.widget.InquiryBar;

/**
 * The youbi recharge interface.
 * 
 */
public class YbSupFragment extends NormalSupFragment {
    protected static final String TAG = "YbSupFragment";
    private InquiryBar mInquiryBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(RLayout("m4399_rec_page_sup_youbi"),
                container, false);

        // Order matters: mRootView must be inflated before initPage, and the later findViewById
        // lookups also search that root.
        initPage();
        setMoneyEdittextHint();
        initYoubiArea();

        return mRootView;
    }

    /**
     * Before inquiry youbi, inquire animation prefix.
     */
    private void initYoubiArea() {
        mInquiryBar = (InquiryBar) findViewById("inquiry_bar");
        if (mInquiryBar != null) {
            mInquiryBar.setInquiryPrefix(RStringStr("m4399_rec_youbi_inquiring"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mInquiryBar has already been looked up.
        updateYoubiArea();
    }

    /**
     * Inquiry youbi when first time use this interface, prefix and suffix are
     * custom texts.
     */
    private void updateYoubiArea() {
        String youbi = YoubiImpl.getYbBalance();
        if ("UninquiryYoubi".equals(youbi) && mInquiryBar != null) {
            mInquiryBar.startInquiry(mOrder.getUid(), mOrder.getToken(),
                    RechargeSettings.getSettings().getGameUnion(),
                    new InquiryBar.OnInquiryFinihsedListener() {
                        @Override
                        public void onInquiryFinished(boolean success,
                                String eMsg, String youbi) {
                            // On failure nothing changes: the bar keeps its inquiring prefix and
                            // the cache keeps the marker, so the next time the page opens it
                            // queries again.
                            if (success) {
                                setYoubiFix();
                                YoubiImpl.setYbBalance(youbi);
                            }
                        }
                    });
        } else {
            setYoubiFix();
            mInquiryBar.setYoubiBalance(youbi);
        }
    }

    /**
     * Set hint prompt for the sum-inputting area.
     */
    private void setMoneyEdittextHint() {
        if (moneyEditText != null) {
            moneyEditText.setHint(RString("m4399_rec_youbi_edittext_hint"));
        }
    }

    /**
     * After obtained the youbi balance, set prefix and suffix.
     */
    private void setYoubiFix() {
        mInquiryBar.setInquiryPrefix(RStringStr("m4399_rec_youbi_prefix"));
        mInquiryBar.setInquirySuffix(RStringStr("m4399_rec_unit_youbi"));
    }
}
