/*
 * Runs a mobile-carrier SMS payment through the SMSPaycode SDK after the order is placed.
 * onPlaceOrderSuccess configures the SDK singleton from the order reply and starts smsOrder with
 * this object as listener, and the SDK later reports back through onBillingFinish. Code 1001 with
 * a result map starts the order inquiry through inquiryInTimer, while any other code ends the
 * transaction with an unreusable PayResult that is shown to the user.
 */
package cn.m4399.recharge.control.payimpl.smspayimpl;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.control.payimpl.abs.ManSmsPayImpl;
import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.json.JSONObject;

import sms.purchasesdk.cartoon.OnSMSPaycodeListener;
import sms.purchasesdk.cartoon.SMSPaycode;

/**
 * 中国移动MM充值。调用中国移动 SMS SDK 实现。
 *
 */
public class CMPayImpl extends ManSmsPayImpl implements OnSMSPaycodeListener {
	protected static final String TAG = "CMPayImpl";

	/** 创建中国移动充值实现的工厂类 */
	public static class CMPayImplCreator implements PayImpl.PayImplCreator {

		/** 创建中国移动的充值实现 */
		@Override
		public PayImpl create(FragmentActivity fragActivity, int did) {
			return new CMPayImpl(fragActivity, did);
		}
	}

	/**
	 * Set only in onPlaceOrderSuccess, so it stays null until an order has been placed.
	 */
	public SMSPaycode mSMSPayCode;

	/** 创建移动充值实现类 */
	public CMPayImpl(FragmentActivity context, int did) {
		super(context, did);
	}

	/**
	 * 下单成功，在下单成功返回的消息中解析去除支付时需要的数据，开始调用移动的项目进行充值。
	 */
	@Override
	protected void onPlaceOrderSuccess(JSONObject json) {
		mSMSPayCode = SMSPaycode.getInstance();
		FtnnLog.v(TAG, "onPlaceOrderSuccess: " + json);
		mSMSPayCode.setAppInfo(json.optString("appid"), json.optString("appkey"));
		try {
			// Characters 2 through 17 of "order" (16 characters) go to smsOrder; a shorter value,
			// including the default "0", throws StringIndexOutOfBoundsException, which lands in
			// the catch and shows the toast.
			mSMSPayCode.smsOrder(mFragActivity, json.optString("paycode"), this, json.optString("order", "0")
					.substring(2, 18));
		} catch (Exception e) {
			e.printStackTrace();
			String errMsg = FtnnRes.RStringStr("m4399_rec_sms_yidong_smsorder_error") + ": " + e.getMessage();
			Toast.makeText(mFragActivity, errMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 中国移动的产品 SDK 回调
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onBillingFinish(int code, HashMap billingResult) {
		FtnnLog.v(TAG, "Billing finish: {code: " + code + ", billingResult: " + billingResult + "}");
		if (code == 1001) {// 计费的异步回调，返回结果是支付请求成功，校验结果
			// A 1001 callback with a null map is only logged above, and nothing further happens
			// here.
			if (billingResult != null) {
				FtnnLog.d(TAG, SMSPaycode.getDescription(code) + ", " + billingResult.toString());
				inquiryInTimer(); // 判断订单结果
			}
		} else {
			String warnMsg = RStringStr("m4399_rec_sms_hint_prefix") + mPayType.payField.unknownError;
			PayResult r = new PayResult(mId, code, SMSPaycode.getReason(code), mPorder, warnMsg,
					PayResult.MARK_UNREUSABLE);
			onTransactionFinished(r, PayImpl.ResultMode.SHOW);
		}
	}
}
