/*
 * Wangyin-card pay page built on the normal supported page, where the pay button reads as a next
 * step. A click never pays directly; it hands a confirm fragment, carrying the order's money under
 * "money", to the fragment callback with this page's id.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.widget.Button;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WyCfmFragment;

/**
 * The read-wangyin-card recharge interface.
 * 
 */
public class WySupFragment extends NormalSupFragment {

    @Override
    protected void onPayButtonClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("money", mOrder.getMoney());
        BaseFragment newFrag = new WyCfmFragment();
        newFrag.setArguments(bundle);
        mFragmentCallback.gotoCfmFragment(newFrag, mId);
    }

    @Override
    protected void initPage() {
        super.initPage();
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
}
