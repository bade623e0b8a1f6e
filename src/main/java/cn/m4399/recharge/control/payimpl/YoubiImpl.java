/*
 * Pays an order out of a stored Youbi balance. The inherited maintenance and input checks run
 * first. The order amount is then compared with a balance kept in a static field, which every
 * instance shares and which is written through the static setters. Only if all checks pass is an
 * exchange request posted to YoubiExchangeUrl. The JSON reply is turned into a PayResult code and
 * order number, and that result goes through the shared finish path with SHOW.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.paytransactor.JsonRequestTransactor;
import cn.m4399.recharge.control.strategy.checkinput.LinearInputChecker;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.FragmentSwitcher;
import cn.m4399.recharge.provider.PayRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.provider.PayUrls;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

public class YoubiImpl extends PayImpl {

	protected static final String TAG = "YoubiImpl";

	/**
	 * Marker strings that the balance field can hold in place of a number; UninquiryYoubi is the
	 * starting and cleared value.
	 */
	public static final String UninquiryYoubi = "UninquiryYoubi";
	public static final String AccountHasNoYoubi = "AccountHasNoYoubi";
	public static final String FailInquiryYoubi = "FailInquiryYoubi";

	/**
	 * Static, so one balance is shared by all instances; it starts as UninquiryYoubi and is parsed
	 * as a number only in checkYoubiAfford.
	 */
	protected static String mYbBalance = UninquiryYoubi;

	public static class YoubiImplCreator implements PayImplCreator {
		@Override
		public PayImpl create(FragmentActivity fragActivity, int id) {
			return new YoubiImpl(fragActivity, id);
		}
	}

	public YoubiImpl(FragmentActivity context, int dId) {
		super(context, dId);
		mInputChecker = new LinearInputChecker();
	}

	@Override
	protected boolean checkOrder() {
		// Short-circuit order: the balance check and its toast run only after the inherited input
		// check has passed.
		return super.checkOrder() && checkYoubiAfford(mOrder.getMoney());
	}

	/**
	 * Parses both values through str2Double with 0 as the second argument. A payoff equal to the
	 * balance passes: balance "50" with money "50" returns true, while money "50.5" shows the
	 * insufficient-balance toast for 2000 ms and returns false.
	 */
	private boolean checkYoubiAfford(String payoffStr) {
		double balance = StringUtils.str2Double(getYbBalance(), 0);
		double payoff = StringUtils.str2Double(payoffStr, 0);
		if (payoff > balance) {
			FtnnToast.showToast(mFragActivity, FtnnRes.RString("m4399_rec_youbi_not_sufficient"), 2000);
			return false;
		}
		return true;
	}

	@Override
	public boolean transactor(PayOrder order, FragmentSwitcher switcher) {
		// The base returns false only when the channel is not in maintenance and checkOrder
		// passed; a true return means it already told the user why, so no request is sent.
		if (!super.transactor(order, switcher)) {

			RequestParams params = orderToRequestParams(String.valueOf(mId), mOrder);
			PayRequest<JSONObject> request = new PayRequest<JSONObject>(mFragActivity, new JsonRequestTransactor(
					PayUrls.YoubiExchangeUrl, params),
					new PayRequest.OnPayRequestFinishedListener<JSONObject>() {
				@Override
				public void onRequestFinished(boolean success, int statusCode, String msg, JSONObject json) {
					FtnnLog.d(TAG, "" + success + ": " + statusCode + ": " + json);
					if (success) {
						parseResultJson(json);
					} else {
						showOrderError(msg);
					}
				}
			});
			request.request(RStringStr("m4399_rec_exchanging_youbi"));

		}
		// Returns true whether or not the exchange request was started.
		return true;
	}

	/**
	 * Success needs both order_stat "1" and stat "success", and then reads the order number from
	 * ordernum. Any other reply is a failed exchange that reads order and msg instead. A null
	 * reply becomes result_miss_result with an empty order number.
	 */
	private void parseResultJson(JSONObject json) {
		int code;
		String eMsg = null;

		if (json == null) {
			code = PayResult.result_miss_result;
			mPorder = "";
		} else {
			if (json.optString("order_stat").equals("1") && json.optString("stat").equals("success")) {
				code = PayResult.result_success;
				mPorder = json.optString("ordernum");
			} else {
				code = PayResult.result_failed_exchange_youbi;
				mPorder = json.optString("order");
				eMsg = json.optString("msg");
			}
		}

		// Only the null and success branches leave eMsg null. On failure, optString gives "" for a
		// missing msg, so an empty message is kept rather than replaced by the code text.
		if (eMsg == null) {
			eMsg = getCodeMsg(code);
		}
		PayResult result = new PayResult(mId, code, eMsg, mPorder, null, PayResult.MARK_UNREUSABLE);
		// SHOW marks the payment finished, updates success counters, calls the global listener and
		// switches to the result fragment.
		onTransactionFinished(result, ResultMode.SHOW);
	}

	public static String getYbBalance() {
		return mYbBalance;
	}

	public static void setYbBalance(String ybBalance) {
		YoubiImpl.mYbBalance = ybBalance;
	}

	/**
	 * Puts the balance back to the not-yet-inquired marker.
	 */
	public static void clearYbBalance() {
		YoubiImpl.mYbBalance = UninquiryYoubi;
	}
}
