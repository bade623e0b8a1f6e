/*
 * Youbi pay page on the unsupported base, the same as the supported one minus the amount hint. It
 * inflates its own layout, finds the inquiry bar with an "inquiring" prefix, and once the activity
 * exists shows the balance cached in YoubiImpl. While the cache holds the unqueried marker, the
 * balance is fetched with the order's uid, token and game union. A success sets the final prefix
 * and suffix and stores the balance so later pages skip the query.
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
public class YbUnsupFragment extends NormalUnsupFragment {
    protected static final String TAG = "YbUnsupFragment";
    private InquiryBar mInquiryBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(RLayout("m4399_rec_page_unsup_youbi"),
                container, false);

        initPage();
        initYoubiArea();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred to here, after onCreateView has looked up mInquiryBar.
        updateYoubiArea();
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

    /**
     * Inquiry youbi when first time use this interface, prefix and suffix
     * are custom texts.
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
                            // A failed inquiry leaves the inquiring prefix and the marker in
                            // place, so another visit retries.
                            if (success) {
                                setYoubiFix();
                                YoubiImpl.setYbBalance(youbi);
                            }
                        }
                    });
        } else {
            // A cached balance is shown directly with the final prefix and suffix, without a new
            // query.
            setYoubiFix();
            mInquiryBar.setYoubiBalance(youbi);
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
