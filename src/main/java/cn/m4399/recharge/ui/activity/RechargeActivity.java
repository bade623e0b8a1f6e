/*
 * Hosts the recharge pages as fragments in one container and switches between them. It always
 * starts on the main page and may push a requested page on top; fragments then drive navigation
 * through the PayFragmentCallback methods. mId holds the current page id, and mIdStack mirrors the
 * ids pushed onto the fragment back stack so Back can restore mId. Result pages queued by
 * pushResFragment are shown on the next onResumeFragments. On close, if no pay result was
 * reported, it may first offer SMS recharge in a dialog; otherwise it reports a user cancel to the
 * global listener.
 */
package cn.m4399.recharge.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayResultFrag;
import cn.m4399.recharge.model.callback.OnHfbPayFinishedListener;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayContext;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.factory.PayFragCreator;
import cn.m4399.recharge.ui.fragment.other.MainFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.ui.widget.FtnnSmsDialog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.Stack;

/**
 * Activity类,主要负责代码逻辑中Fragment的切换功能，灵活调用Activity中的方法。同时也是充值中心与用户进行交互的主要窗口
 */
public class RechargeActivity extends FragmentActivity implements BaseFragment.PayFragmentCallback {

	protected static final String TAG = "RechargeActivity";

	/**
	 * Ids of the pages under the current one, pushed together with addToBackStack and popped on
	 * Back.
	 */
	private Stack<Integer> mIdStack;
	/**
	 * Result pages waiting to be shown; onResumeFragments takes one per resume.
	 */
	private Stack<PayResultFrag> mResultFragStack;
	/**
	 * Last shown fragment that implements OnHfbPayFinishedListener; it receives onActivityResult.
	 */
	private OnHfbPayFinishedListener mHfbPayMonitor;
	// fragment container
	private final int FRAMELAYOUT_ID = FtnnRes.RId("frag_content");

	/**
	 * Bit flags for gotoNewFragment, combined with |; e.g. MODE_PUSH_PREVIOUS |
	 * MODE_PLAY_ANIMATION is 0x6, which pushes and animates but does not clear the stack.
	 */
	public static final int MODE_CLEAR_STACK = 0x00000001;
	public static final int MODE_PUSH_PREVIOUS = 0x00000002;
	public static final int MODE_PLAY_ANIMATION = 0x00000004;

	// 当前的Fragment的ID值
	private int mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(RechargeSettings.getSettings().getOrientation());

		// Makes the window receive touches outside its bounds, which dispatchTouchEvent then
		// consumes.
		getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		mIdStack = new Stack<Integer>();
		mResultFragStack = new Stack<PayResultFrag>();
		setContentView(FtnnRes.RLayout("m4399_rec_page_pay_activity"));

		// Page to open above the main page; MAIN when the intent carries no dId extra.
		int firstId = getIntent().getIntExtra("dId", PayCONST.MAIN);

		setFirstFragment(firstId);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches outside the decor view's hit rect are reported as handled and reach no view, so
		// tapping outside has no effect on the page.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On a press no child view handled, hide the soft keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Main is committed first without a back stack entry, so a requested page pushed on it leaves
	 * main reachable by Back.
	 */
	private void setFirstFragment(int id) {
		gotoMainFragment();
		if (id != PayCONST.MAIN) {
			gotoNewFragment(id, MODE_PUSH_PREVIOUS | MODE_PLAY_ANIMATION);
		}
	}

	@Override
	public void onBackPressed() {
		// super pops the fragment back stack, or finishes when it is empty; mId is then restored
		// from the id saved when that entry was pushed.
		super.onBackPressed();
		if (!mIdStack.isEmpty()) {
			mId = mIdStack.pop();
		}
	}

	@Override
	public void finish() {
		// The close is intercepted only while first display holds, the current page is not an SMS
		// page and no result was reported; then, if an SMS type exists and its fragment can be
		// built, a dialog offers it.
		boolean isFirstDispalay = PayRecord.isFirstDiaplay();
		// 首次显示1.进入switch默认项,2.进入非短信项
		if (isFirstDispalay && !PayCONST.SMS_SET.contains(mId)
				&& !PayRecord.isPayFinished()) {

			final int smsType = PayContext.getSMSType();
			// 可以进入短信充值
			if (smsType != PayCONST.SMS_NONE) {
				final TypeFragment smsFrag = PayFragCreator.create(smsType, this);
				if (smsFrag != null) {
					final FtnnSmsDialog smsHintDialog = new FtnnSmsDialog(this);
					smsHintDialog.setNegativeBtnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							smsHintDialog.dismiss();
							onPayCancelled();
							// Calls the base finish so this override and its dialog are not run
							// again; the cancel is reported just before.
							RechargeActivity.super.finish();
						}
					});// 取消回调
					smsHintDialog.setPositiveBtnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoSmsFragment(smsFrag, smsType);
							smsHintDialog.dismiss();
						}
					});// 确定回调
					smsHintDialog.show();
					// Records this display, and returning keeps the activity open while the dialog
					// is up.
					PayRecord.addDisplayTimes();
					return;
				}
			}
		}
		onPayCancelled();
		super.finish();
	}

	/**
	 * 如果用户没有已经设置支付结果的状态下关闭时进行回调提示
	 */
	private void onPayCancelled() {

		// Reports a cancel only when no result was reported yet, so a finished payment never gets
		// a second callback.
		boolean isPayFinished = PayRecord.isPayFinished();
		// 如果没有回调过
		if (!isPayFinished) {
			final int code = PayResult.result_user_canclled;
			final String msg = PayResult.getCodeMsgs(this, code);
			RechargeCenter.sOnPayFinishedListener.onPayFinished(false, code, msg);
		}
	}

	/**
	 * 跳转到短信充值Fragment
	 * 
	 * @param smsFrag
	 * @param fragId
	 */
	private void gotoSmsFragment(TypeFragment smsFrag, int fragId) {
		// 需要首先弹出所有Fragment
		if (mId != PayCONST.MAIN) {
			// Rebuild from a bare main page so the SMS page sits directly on main.
			popAllFragments();
			gotoMainFragment();
		}
		gotoNewFragment(smsFrag, fragId, MODE_PUSH_PREVIOUS | MODE_PLAY_ANIMATION);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// 有需要跳转的结果页面
		if (!mResultFragStack.isEmpty()) {
			// One queued result is shown per resume, and it replaces the whole back stack.
			PayResultFrag resultFrag = mResultFragStack.pop();
			if (resultFrag != null) {
				gotoResFragment(resultFrag.getFragment(), resultFrag.getId());
			}
		}
	}

	private void gotoMainFragment() {
		// Replaces the container without a back stack entry; plain commit throws if state has
		// already been saved.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment newFrag = new MainFragment();
		transaction.replace(FRAMELAYOUT_ID, newFrag);
		transaction.commit();
		mId = PayCONST.MAIN;
	}

	/**
	 * config mode for the newFragment
	 * 
	 * @param id
	 * @param mode
	 */
	private void gotoNewFragment(int id, int mode) {

		Log.v("RechargeActivity gotoNewFragment()", "gotoNewFragment id :  " + id + "  mode :  " + mode);

		Fragment newFrag = PayFragCreator.create(id, this);
		gotoNewFragment(newFrag, id, mode);

	}

	/**
	 * config mode for the newFragment
	 * 
	 * @param newFrag
	 * @param id
	 * @param mode
	 */
	private void gotoNewFragment(Fragment newFrag, int id, int mode) {
		// If the creator gave no fragment for the id, the page and mId stay unchanged.
		if (newFrag != null) {
			boolean clearStack = toClearStack(mode);
			if (clearStack) {
				popAllFragments();
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			boolean playAnim = toPlayAnim(mode);
			if (playAnim) {
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			}

			transaction.replace(FRAMELAYOUT_ID, newFrag);

			boolean pushStack = toPushStack(mode);
			if (pushStack) {
				// The entry is named after the outgoing page's id, and the same id goes on
				// mIdStack for onBackPressed to restore.
				transaction.addToBackStack(String.valueOf(mId));
				mIdStack.add(mId);
			}

			// Does not throw when state was already saved, at the risk of the change being lost on
			// restore.
			transaction.commitAllowingStateLoss();
			mId = id;
			// remember the page that handles the hfb pay result
			if (newFrag instanceof OnHfbPayFinishedListener) {
				// Only fragments implementing the listener replace the monitor; other pages leave
				// the previous one in place.
				mHfbPayMonitor = (OnHfbPayFinishedListener) newFrag;
			}
		}
	}

	/**
	 * pop all the fragment in stack
	 */
	private void popAllFragments() {
		FragmentManager fm = getSupportFragmentManager();
		// popBackStack is asynchronous, so the count stays the same during the loop and one pop is
		// queued per existing entry.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}

	private boolean toClearStack(int flag) {
		// Tests a single bit: e.g. mode 0x6 & 0x1 is 0, so the stack is kept.
		if ((flag & MODE_CLEAR_STACK) == MODE_CLEAR_STACK) {
			return true;
		}
		return false;
	}

	private boolean toPushStack(int flag) {
		if ((flag & MODE_PUSH_PREVIOUS) == MODE_PUSH_PREVIOUS) {
			return true;
		}
		return false;
	}

	private boolean toPlayAnim(int flag) {
		if ((flag & MODE_PLAY_ANIMATION) == MODE_PLAY_ANIMATION) {
			return true;
		}
		return false;
	}

	@Override
	public final int getFragId() {
		return mId;
	}

	@Override
	public void setFragId(int id) {
		mId = id;
	}

	@Override
	public void backToMainFragment() {
		popAllFragments();
		gotoMainFragment();
	}

	@Override
	public void gotoPayFragment(int id) {
		// Asking for the page already shown does nothing, avoiding a duplicate back stack entry.
		if (id != mId) {
			gotoNewFragment(id, MODE_PUSH_PREVIOUS | MODE_PLAY_ANIMATION);
		}
	}

	@Override
	public void gotoCfmFragment(BaseFragment newFrag, int fragId) {
		gotoNewFragment(newFrag, fragId, MODE_PUSH_PREVIOUS | MODE_PLAY_ANIMATION);
	}

	@Override
	public void pushResFragment(PayResultFragment resultFrag, int fragId) {
		// Queued rather than shown, since it may arrive while fragments are not resumed;
		// onResumeFragments displays it.
		mResultFragStack.add(new PayResultFrag(resultFrag, fragId));
	}

	@Override
	public void gotoResFragment(BaseFragment nextFrag, int fragId) {
		// Clears the back stack and pushes nothing, so Back from a result page finishes instead of
		// returning to the pay pages.
		gotoNewFragment(nextFrag, fragId, MODE_CLEAR_STACK);
	}

	/**
	 * 捕获充值过程的Activity回调，并转交给当前处理支付结果的页面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are dropped if no listener page has been shown yet.
		if (mHfbPayMonitor != null) {
			mHfbPayMonitor.onHfbPayFinished(requestCode, resultCode, data);
		}
	}

}
