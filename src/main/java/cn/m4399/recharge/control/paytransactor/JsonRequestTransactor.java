/*
 * Requests order data from PayUrls.PayBaseUrl, unless another URL is given, and returns the reply
 * JSON unchanged; request failures are ignored here.
 */
package cn.m4399.recharge.control.paytransactor;

import cn.m4399.recharge.provider.PayUrls;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 充值订单请求事务处理。
 * <p>
 * 开始订单充值请求，获取第三方服务号会话。
 * <p>
 * 带 url 的请求数据。
 *
 */
public class JsonRequestTransactor extends PayReqestTransactor<JSONObject> {

	public JsonRequestTransactor(RequestParams params) {
		super(PayUrls.PayBaseUrl, params);
	}

	public JsonRequestTransactor(String requestUrl, RequestParams params) {
		super(requestUrl, params);
	}

	@Override
	public JSONObject onRequestNormal(JSONObject json) {
		return json;
	}

	@Override
	public void onRequestAbnormal(boolean isParsed, int code) {
	}
}
