/*
 * Base for payments that are completed by the user sending an SMS. transactor posts the order
 * through a JsonRequestTransactor, saves the returned order number in mPorder and passes the reply
 * to the subclass's onPlaceOrderSuccess. inquirySmsResult then polls InQuiryUrl with that order
 * number. A confirmed reply finishes as success, an unconfirmed reply hands over to
 * SmsTimerFragment, and a failed request or null body finishes with result_miss_result plus an SMS
 * hint. inquirySmsResult is not called here, so the subclass decides when to poll, after mPorder
 * has been set.
 */
package cn.m4399.recharge.control.payimpl.abs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.paytransactor.JsonRequestTransactor;
import cn.m4399.recharge.control.strategy.checkinput.SeriesInputChecker;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.FragmentSwitcher;
import cn.m4399.recharge.model.callback.OnSmsTimerFinishedListener;
import cn.m4399.recharge.provider.PayRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.provider.PayUrls;
import cn.m4399.recharge.ui.fragment.other.SmsTimerFragment;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class ManSmsPayImpl extends PayImpl {

	protected static final String TAG = "ManSmsPayImpl";
	private static final int INQUIRY_UPSTAT = 1;

	public ManSmsPayImpl(FragmentActivity fragActivity, int dId) {
		super(fragActivity, dId);
		mInputChecker = new SeriesInputChecker();
	}

	@Override
	public boolean transactor(PayOrder order, FragmentSwitcher switcher) {
		// The base returns false only when it did not stop the flow, meaning no maintenance and
		// the check passed; only then is the order posted.
		if (!super.transactor(order, switcher)) {

			RequestParams params = orderToRequestParams(String.valueOf(mId), mOrder);
			PayRequest<JSONObject> request = new PayRequest<JSONObject>(mFragActivity, new JsonRequestTransactor(
					params), new PayRequest.OnPayRequestFinishedListener<JSONObject>() {

				@Override
				public void onRequestFinished(boolean success, int statusCode, String msg, JSONObject result) {
					if (success) {
						// The order number is stored before the subclass hook runs, so the later
						// inquiry URL and every PayResult built here carry it.
						mPorder = result.optString("order");
						onPlaceOrderSuccess(result);
					} else {
						showOrderError(msg);
					}
				}
			});
			request.request(RStringStr("m4399_rec_on_processing"));
		}
		return true;
	}

	protected abstract void onPlaceOrderSuccess(JSONObject result);

	@Override
	protected boolean checkOrder() {
		// check dummy
		return true;
	}

	/**
	 * Waiting for user sending SMS to determine the payment result.
	 */
	protected void inquirySmsResult() {

		AsyncHttpClient client = new AsyncHttpClient();
		// Joined with "&", so InQuiryUrl is expected to already contain a query part.
		String url = PayUrls.InQuiryUrl + "&porder=" + mPorder;
		FtnnLog.v(TAG, "inquirySmsResult, url: " + url);

		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				FtnnLog.v(TAG, "inquirySmsResult: onSuccess: [ statusCode=" + statusCode + ", response=" + response
						+ "]");

				// A successful HTTP reply whose JSON body is null is treated the same as a failed
				// request.
				if (response == null) {
					onInquiryError();
				} else {
					onInquiryFinished(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				FtnnLog.v(TAG, "inquirySmsResult: onFailure: [ statusCode=" + statusCode + ", errorResponse="
						+ errorResponse + "]");
				onInquiryError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				FtnnLog.v(TAG, "inquirySmsResult: onFailure: [ statusCode=" + statusCode + ", responseString="
						+ responseString + "]");
				onInquiryError();
			}
		});
	}

	/**
	 * All three conditions must hold: upstat 1, order_stat "1" and stat "success". For example,
	 * upstat 0 with stat "success" still counts as pending and moves to the timer fragment instead
	 * of finishing.
	 */
	private void onInquiryFinished(JSONObject result) {
		int code;

		int upstat = result.optInt("upstat");
		if (upstat == INQUIRY_UPSTAT && result.optString("order_stat").equals("1")
				&& result.optString("stat").equals("success")) {
			code = PayResult.result_success;
			PayResult payResult = new PayResult(mId, code, getCodeMsg(code), mPorder, null, PayResult.MARK_UNREUSABLE);
			onTransactionFinished(payResult, ResultMode.SHOW);
		} else {
			inquiryInTimer();
		}
	}

	private void onInquiryError() {
		// such as network exception
		int code = PayResult.result_miss_result;
		PayResult payResult = new PayResult(mId, code, getCodeMsg(code), mPorder, getSmsWarmTips(),
				PayResult.MARK_UNREUSABLE);
		onTransactionFinished(payResult, ResultMode.SHOW);
	}

	private String getSmsWarmTips() {
		// Builds the hint from the prefix resource followed by the pay type's unknownError text.
		return RStringStr("m4399_rec_sms_hint_prefix") + mPayType.payField.unknownError;
	}

	/**
	 * Passes the order number to SmsTimerFragment under the "porder" argument key and replaces the
	 * current fragment with it. When the timer reports a result, that result goes through the same
	 * finish path with SHOW. It needs mFragSwitcher, which is set in transactor.
	 */
	public void inquiryInTimer() {
		Bundle bundle = new Bundle();
		bundle.putString("porder", mPorder);
		SmsTimerFragment timerFrag = new SmsTimerFragment();
		timerFrag.setArguments(bundle);
		timerFrag.setTimerRunoffListener(new OnSmsTimerFinishedListener() {

			@Override
			public void onSmsTimerFinished(PayResult result) {
				onTransactionFinished(result, ResultMode.SHOW);
			}
		});
		mFragSwitcher.switchFragment(timerFrag, mId);
	}
}
