/*
 * Abstract base for one payment channel, whose PayType is looked up by id in PayTypeVector when
 * the object is built. transactor is the shared first step: it copies the order and stores the
 * fragment switcher. It returns true when it has already stopped the flow through the maintenance
 * dialog or a failed check, and false when the subclass should go on to place the order.
 * Subclasses build request fields with orderToRequestParams and close a flow through
 * onTransactionFinished, which records success counts, notifies RechargeCenter's static listener
 * and shows or adds a PayResultFragment. Static helpers resolve resource ids by name and type
 * through FtnnRes.
 */
package cn.m4399.recharge.control.payimpl.abs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.strategy.checkinput.InputChecker;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.FragmentSwitcher;
import cn.m4399.recharge.provider.PayContext;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.provider.PayTypeVector;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.ui.widget.FtnnInstructDialog;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public abstract class PayImpl {

	/**
	 * SHOW replaces the current fragment through switchFragment; ADD calls the switcher's
	 * addResultFragment instead.
	 */
	public static enum ResultMode {
		SHOW, ADD
	}

	/**
	 * Builds the channel subclass for an activity and pay type id, as YoubiImplCreator does.
	 */
	public static interface PayImplCreator {
		PayImpl create(FragmentActivity fragActivity, int id);
	}

	protected static final String TAG = "PaymentImp";

	protected PayType mPayType;
	protected int mId;
	protected PayOrder mOrder;
	/**
	 * Server order number; it stays null until a subclass stores one from a reply.
	 */
	protected String mPorder;
	/**
	 * Must be set by the subclass constructor, because checkInputSum and checkOrder call it
	 * directly.
	 */
	protected InputChecker mInputChecker;
	/**
	 * Set only in transactor, so the inquiry, timer and result-fragment paths need transactor to
	 * have run first.
	 */
	protected FragmentSwitcher mFragSwitcher;
	protected FragmentActivity mFragActivity;

	public PayImpl(FragmentActivity fragActivity, int dId) {
		mFragActivity = fragActivity;
		mId = dId;
		// The same id selects the PayType whose payField supplies allowed amounts, the shutdown
		// text and error hints.
		mPayType = PayTypeVector.getPayType(dId);
	}

	public boolean checkInputSum(String inputSum) {
		// Validates a typed amount against the pay type's sdkAllowMoney setting.
		return mInputChecker.checkInputSum(mFragActivity, mPayType.payField.sdkAllowMoney, inputSum);
	}

	/**
	 * Check order to be valid.
	 */
	protected boolean checkOrder() {
		return mInputChecker.checkOrder(mFragActivity, mOrder, mId);
	}

	/**
	 * pop up a dialog presenting shutdown tips
	 */
	private void showMtMsg(String msg) {
		// The title resource is a format string that gets the channel name resource.
		String mtTitle = String.format(RStringStr("m4399_rec_mt_title"),
				RStringStr("m4399_rec_mt_channel"));
		FtnnInstructDialog shutDownDialog = new FtnnInstructDialog(mFragActivity);
		shutDownDialog.setTitle(mtTitle);
		shutDownDialog.setMessage(msg);
		shutDownDialog.show();
	}

	/**
	 * Start to transact payment.
	 */
	public boolean transactor(PayOrder order, FragmentSwitcher switcher) {
		// Keeps a clone of the order; subclasses read mOrder, not the caller's object.
		mOrder = order.clone();
		// Stored before either early return, so the switcher is available to whatever runs after
		// this call.
		mFragSwitcher = switcher;

		// operator prompt of maintenance
		if (mPayType.inMaintenance()) {
			showMtMsg(mPayType.payField.shutdown);
			return true;
		}

		// input check
		if ( !checkOrder() ) {
			return true;
		}
		// False is the go-ahead value: the subclass continues only on false.
		return false;
	}

	/**
	 * payType is the channel id as a string; it is sent as pay_type and also passed to
	 * order.encode to produce sdk_sign. jelock is always "1".
	 */
	protected RequestParams orderToRequestParams(String payType, PayOrder order) {
		RequestParams params = new RequestParams();
		params.put("pay_type", payType);
		params.put("uid", order.getUid());
		params.put("uname", order.getUname());
		params.put("token", order.getToken());
		params.put("server", order.getServer());
		params.put("game_union", RechargeSettings.getSettings().getGameUnion());
		params.put("game_name", RechargeSettings.getSettings().getGameName());
		params.put("mark", order.getMark());
		params.put("pay_money", order.getMoney());
		params.put("jelock", "1");
		params.put("subject", order.getSubject());
		params.put("sdk_sign", order.encode(payType));
		params.put("phone", PayContext.getTelNum()); // 充值号码
		return params;
	}

	/**
	 * Adds the server message after a colon only when it is non-empty, e.g. "timeout" gives
	 * "<order error text>: timeout"; the toast lasts 2000 ms.
	 */
	public void showOrderError(String eMsg) {
		String msg = RStringStr("m4399_rec_result_order_error");
		if (!StringUtils.isEmpty(eMsg)) {
			msg += ": " + eMsg;
		}
		FtnnToast.showToast(mFragActivity, msg, 2000);
	}

	/**
	 * Sets the pay-finished flag, updates counters and calls the global listener before any
	 * fragment change, so these happen for both modes.
	 */
	public void onTransactionFinished(PayResult result, ResultMode mode) {
		PayRecord.setPayFinished(true);
		recordResult(result);
		deliverResult(result);

		switch (mode) {
			case SHOW:
				showResultFragment(result);
				break;

			case ADD:
				addResultFragment(result);
				break;

			default:
				break;
		}
	}

	private void deliverResult(PayResult result) {
		boolean success = result.success();
		// The static listener must be non-null whenever a transaction finishes.
		RechargeCenter.sOnPayFinishedListener.onPayFinished(success, result.getCode(), result.getMsg());
	}

	private void showResultFragment(PayResult result) {
		Bundle bundle = new Bundle();
		// The result travels to PayResultFragment as a Parcelable under the "pay_result" key;
		// addResultFragment uses the same key.
		bundle.putParcelable("pay_result", result);

		PayResultFragment resultFrag = new PayResultFragment();
		resultFrag.setArguments(bundle);

		mFragSwitcher.switchFragment(resultFrag, mId);
	}

	private void addResultFragment(PayResult result) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("pay_result", result);

		PayResultFragment resultFrag = new PayResultFragment();
		resultFrag.setArguments(bundle);

		mFragSwitcher.addResultFragment(resultFrag, mId);
	}

	public void recordResult(PayResult result) {
		// Only successful results are counted: the result's id is stored as the pay type and the
		// success count is increased.
		if ( result.success() ) {
			// count and record pay type
			PayRecord.setPayType(result.getId());
			// 充值成功次数
			PayRecord.addPayTimes();
		}
	}

	public String getPorder() {
		return mPorder;
	}

	public String getCodeMsg(int code) {
		return PayResult.getCodeMsgs(mFragActivity, code);
	}

	/**
	 * Looks up a resource id by name and type through FtnnRes; the wrappers below each fix the
	 * type string.
	 */
	public static int R(String name, String type) {
		return FtnnRes.R(name, type);
	}

	public static int RString(String name) {
		return R(name, "string");
	}

	public static String RStringStr(String name) {
		return FtnnRes.RStringStr(name);
	}

	public static int RLayout(String name) {
		return R(name, "layout");
	}

	public static int RDrawable(String name) {
		return R(name, "drawable");
	}

	public static int RId(String name) {
		return R(name, "id");
	}

	public static int RColor(String name) {
		return R(name, "color");
	}

	public static int RStyle(String name) {
		return R(name, "style");
	}
}
