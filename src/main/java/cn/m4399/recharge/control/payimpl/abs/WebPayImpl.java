/*
 * Base for channels that are paid in an embedded web page. transactor posts the order through
 * UrlRequestTransactor, takes the order number out of the returned URL and opens an
 * FtnnPayWebDialog on it. The dialog reports back through mPayResulUrlParser. A captured result
 * URL is fetched as JSON, with a progress dialog shown during the request, and passed with its
 * reply to the subclass's parseResultUrl. An abnormal end in the web page, or a failed fetch,
 * finishes the transaction at once with a result page.
 */
package cn.m4399.recharge.control.payimpl.abs;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.paytransactor.UrlRequestTransactor;
import cn.m4399.recharge.control.strategy.checkinput.LinearInputChecker;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.FragmentSwitcher;
import cn.m4399.recharge.model.callback.PayResulUrlParser;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class WebPayImpl extends PayImpl {

	protected static final String TAG = "WebPayImpl";

	protected MyProgressDialog pDialog;

	public WebPayImpl(FragmentActivity context, int dId) {
		super(context, dId);
		mInputChecker = new LinearInputChecker();
		// One progress dialog is built per instance and reused by every result fetch.
		pDialog = MyProgressDialog.create(mFragActivity, RStringStr("m4399_rec_on_parsing_result"));
	}

	@Override
	public boolean transactor(PayOrder order, FragmentSwitcher switcher) {
		// Continues only when the base neither showed the maintenance dialog nor failed the order
		// check.
		if (!super.transactor(order, switcher)) {

			RequestParams params = orderToRequestParams(String.valueOf(mId), mOrder);
			PayRequest<String> request = new PayRequest<String>(mFragActivity, new UrlRequestTransactor(params),
					new PayRequest.OnPayRequestFinishedListener<String>() {

						@Override
						public void onRequestFinished(boolean success, int statusCode, String msg, String url) {
							if (success) {
								mPorder = StringUtils.extractSubstring(url, "order=", "&");
								payInWebView(mId, url);
							} else {
								showOrderError(msg);
							}
						}
					});
			request.request(FtnnRes.RStringStr("m4399_rec_on_processing"));
		}
		return true;
	}

	private void payInWebView(int id, String url) {
		// Whether the id is in PayCONST.CARD_SET is passed to the dialog factory.
		boolean isCardType = PayCONST.CARD_SET.contains(id);
		FtnnPayWebDialog payWebDialog = FtnnPayWebDialog.newInstance(isCardType, url);
		payWebDialog.setPayResultParser(mPayResulUrlParser);
		payWebDialog.show(mFragActivity.getSupportFragmentManager(), "PayWebDialog");
	}

	/**
	 * Field initialiser bound to this instance; the web dialog calls it with a captured URL or an
	 * abnormal end.
	 */
	PayResulUrlParser mPayResulUrlParser = new PayResulUrlParser() {

		@Override
		public void parseResultUrl(String url) {
			WebPayImpl.this.onCaptureAcDisplayUrl(url);
		}

		@Override
		public void onPayInWebAbnormal(int code, String msg) {
			// Uses the code and message supplied by the dialog, with an empty string as the extra
			// text.
			PayResult result = new PayResult(mId, code, msg, mPorder, "", PayResult.MARK_UNREUSABLE);
			onTransactionFinished(result, ResultMode.SHOW);
		}
	};

	/**
	 * url is final so the inner handler can pass it to parseResultUrl together with the reply.
	 */
	protected void onCaptureAcDisplayUrl(final String url) {
		FtnnLog.v(TAG, "WebPayImpl, onCaptureAcDisplayUrl: " + url);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// onStart shows and onFinish hides the progress dialog, so it brackets success and
				// both failure paths alike.
				pDialog.showDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				pDialog.hideDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				FtnnLog.v(TAG, "onCaptureAcDisplayUrl, onSuccess: [ statusCode=" + statusCode + ", response=" + response
						+ "]");
				// Unlike the SMS inquiry, a null JSON body is passed on as is, so subclasses
				// receive null here.
				WebPayImpl.this.parseResultUrl(url, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				FtnnLog.v(TAG, "onCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode + ", errorResponse="
						+ errorResponse + "]");
				onNetworkError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				FtnnLog.v(TAG, "onCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode + ", responseString="
						+ responseString + "]");
				onNetworkError();
			}

			/**
			 * parser exception or network failure
			 */
			private void onNetworkError() {
				int code = PayResult.faile_fetch_online_date;
				PayResult result = new PayResult(mId, code, PayResult.getCodeMsgs(mFragActivity, code), mPorder, null,
						PayResult.MARK_UNREUSABLE);
				onTransactionFinished(result, PayImpl.ResultMode.SHOW);
			}
		});
	}

	/**
	 * Subclass turns the captured URL and its JSON reply, which may be null, into a result.
	 */
	protected abstract void parseResultUrl(String url, JSONObject result);
}
