/*
 * Adjusts the unsupported-SMS pay page in two ways. After the parent builds the page, the pay
 * button is relabelled as a next step. A click on the two SMS channels checked below opens the SMS
 * confirm page with the order's money instead of paying at once.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.widget.Button;

import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.SmsCfmFragment;

/**
 * The unsupport-sms recharge interface.
 */
public class SmsHitFragment extends NormalUnsupFragment {
    @Override
    protected void initPage() {
        super.initPage();

        // A goto_pay button that cannot be found is skipped silently.
        resetPayButtonText();
    }

    /**
     * Reset text for submit button.
     */
    private void resetPayButtonText() {
        Button next = (Button) findViewById("goto_pay");
        if (next != null) {
            next.setText(RString("m4399_rec_next_step"));
        }
    }

    @Override
    protected void onPayButtonClicked() {
        // These channels go through the sms confirm page first.
        if (mId == PayCONST.SMS_LIANTONG || mId == PayCONST.SMS_DIANXIN) {
            Bundle bundle = new Bundle();
            bundle.putString("money", mOrder.getMoney());
            BaseFragment newFrag = new SmsCfmFragment();
            newFrag.setArguments(bundle);
            mFragmentCallback.gotoCfmFragment(newFrag, mId);

        } else {
            // Every other channel keeps the parent's payment flow.
            super.onPayButtonClicked();
        }
    }
}
