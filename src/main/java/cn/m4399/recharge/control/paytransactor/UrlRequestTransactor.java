/*
 * Requests PayUrls.PayBaseUrl and extracts the "url" field from the reply, ignoring request
 * failures.
 */
package cn.m4399.recharge.control.paytransactor;

import cn.m4399.recharge.provider.PayUrls;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 充值订单请求事务处理。
 * <p>
 * 开始订单充值请求，获取请求返回的 url。
 *
 */
public class UrlRequestTransactor extends PayReqestTransactor<String> {
	protected static final String TAG = "UrlRequestTransactor";

	public UrlRequestTransactor(RequestParams params) {
		super(PayUrls.PayBaseUrl, params);
	}

	@Override
	public String onRequestNormal(JSONObject json) {
		// A null reply gives null, while a reply without "url" gives optString's empty default
		// instead.
		return json != null ? json.optString("url") : null;
	}

	@Override
	public void onRequestAbnormal(boolean isParsed, int code) {
	}
}
