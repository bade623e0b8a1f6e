/*
 * Queries PayUrls.YoubiBalanceUrl and reads the Youbi balance from the reply, falling back to
 * "0.00" when it is absent.
 */
package cn.m4399.recharge.control.paytransactor;

import cn.m4399.recharge.provider.PayUrls;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 游币余额请求事务处理。
 * <p>
 * 返回用户当前游币的余额。
 * 
 */
public class YoubiInquiryTransactor extends PayReqestTransactor<String> {
	public static final String DefaultYoubi = "0.00";

	/**
	 * 游币余额查询的事务处理构造函数
	 * 
	 * @param params
	 *            查询余额需要的请求参数
	 */
	public YoubiInquiryTransactor(RequestParams params) {
		super(PayUrls.YoubiBalanceUrl, params);
	}

	/**
	 * 解析用户的游币余额
	 */
	@Override
	public String onRequestNormal(JSONObject json) {
		// For example, {"amount":{"u_avallable_amount":"12.50"}} returns "12.50", while a reply
		// missing "amount" or that inner key returns DefaultYoubi.
		String youbi = DefaultYoubi;
		JSONObject amount = json.optJSONObject("amount");
		if (amount != null) {
			youbi = amount.optString("u_avallable_amount", DefaultYoubi);
		}
		return youbi;
	}

	@Override
	public void onRequestAbnormal(boolean isParsed, int code) {
	}
}
