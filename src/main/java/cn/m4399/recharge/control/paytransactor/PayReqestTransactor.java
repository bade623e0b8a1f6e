package cn.m4399.recharge.control.paytransactor;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 充值请求处理事务，每种支付涉及到的处理事务行为均在 {@link #onRequestNormal} 里面实现。
 * <p>
 * 请求参数处理，对返回内容进行解析获取信息。
 * 
 */
public abstract class PayReqestTransactor<Type> {
	/**
	 * Type is what onRequestNormal turns the response into: the raw JSONObject, a url String or a
	 * balance String in the subclasses. Protected, so subclasses may replace url and params.
	 */
	protected String mRequestUrl;
	protected RequestParams mRequestParams;

	/**
	 * 充值请求参数构造函数
	 * 
	 * @param requestUrl
	 *            请求地址
	 * @param params
	 *            请求参数表
	 */
	public PayReqestTransactor(String requestUrl, RequestParams params) {
		// Neither argument is checked; nulls are stored as given.
		mRequestUrl = requestUrl;
		mRequestParams = params;
	}

	/**
	 * 获取当前请求地址
	 * 
	 * @return 请求地址
	 */
	public String getUrl() {
		return mRequestUrl;
	}

	/**
	 * 请求时传递的参数列表
	 * 
	 * @return 请求参数列表
	 */
	public RequestParams getParams() {
		return mRequestParams;
	}

	/**
	 * 请求获取成功时回调此接口。
	 * 
	 * @param json
	 *            请求返回的数据
	 * @return 请求结果解析后的结果
	 */
	public abstract Type onRequestNormal(JSONObject json);

	/**
	 * 请求失败时的回调
	 * 
	 * @param isParsed
	 *            是解析结束还是异常
	 * @param code
	 *            请求返回的错误码
	 */
	public abstract void onRequestAbnormal(boolean isParsed, int code);
}
