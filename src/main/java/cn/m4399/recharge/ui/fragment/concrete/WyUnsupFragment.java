/*
 * Same flow on the unsupported base page. After setup the pay button is relabelled as a next step,
 * and clicking it passes a confirm fragment holding the order's money to the fragment callback
 * together with this page's id.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.widget.Button;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WyCfmFragment;

/**
 * The no-reading wangyin-card recharge interface.
 */
public class WyUnsupFragment extends NormalUnsupFragment {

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
