/*
 * Pays by sending the order SMS through the system SmsManager and watching its sent-status
 * broadcast. onPlaceOrderSuccess registers a receiver and shows a progress dialog before sending.
 * The receiver posts SEND_SMS_FINISHED to mHandler, which unregisters it and, on success,
 * schedules mTimerTask for 3 seconds. The task posts SMS_TIMER_RUN_OUT, so the handler stops the
 * timer, hides the dialog and starts inquirySmsResult; a failed send hides the dialog and shows an
 * error toast instead.
 */
package cn.m4399.recharge.control.payimpl.smspayimpl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.widget.Toast;

import cn.m4399.recharge.control.payimpl.abs.ManSmsPayImpl;
import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 短信充值。调用手机系统发送短信的方法，向下单返回的号码发送充值短信。
 * 
 */
public class SmsPayImpl extends ManSmsPayImpl {
	protected static final String TAG = "SmsPayImpl";

	/** 创建短信充值实现的工厂类 */
	public static class SmsPayImplCreator implements PayImpl.PayImplCreator {

		/** 创建短信充值实现 */
		@Override
		public PayImpl create(FragmentActivity fragActivity, int did) {
			return new SmsPayImpl(fragActivity, did);
		}
	}

	// 消息类型
	private static final int SEND_SMS_FINISHED = 1;
	private static final int SMS_TIMER_RUN_OUT = 2;
	/**
	 * Equal to Activity.RESULT_OK, so a successful send keeps the same code through the receiver,
	 * and the handler compares arg1 against it.
	 */
	private static final int SMS_SEND_OK = Activity.RESULT_OK; // no SmsManager error code

	private PendingIntent mSentPI;
	private BroadcastReceiver mSendReceiver;
	private MyProgressDialog mDialog;

	/** 短信发送消息处理 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_SMS_FINISHED:
				unregisterSMSReceiver();
				if (msg.arg1 == SMS_SEND_OK) {
					// 延迟 3s
					mTimer = new Timer();
					mTimer.schedule(mTimerTask, 3000);
				} else {
					mDialog.hideDialog();
					FtnnToast.showToast(mFragActivity, RStringStr("m4399_rec_sms_send_error"), 2000);
				}
				break;
			case SMS_TIMER_RUN_OUT:
				mTimer.cancel(); // its one task has run
				mDialog.hideDialog();
				inquirySmsResult(); // 短信发送成功，轮询订单
				break;
			default:
				break;
			}

			return false;
		}
	});

	/** 时间触发器 */
	private Timer mTimer;
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer's background thread, so it only posts a message and leaves the
			// dialog and inquiry work to mHandler.
			mHandler.sendEmptyMessage(SMS_TIMER_RUN_OUT);
		}
	};

	/** 创建短信充值实现类 */
	public SmsPayImpl(FragmentActivity context, int did) {
		super(context, did);
	}

	/**
	 * 下单成功，在下单成功返回的消息中解析去除支付时需要的数据，开始调用系统发送短信充值。
	 */
	@Override
	protected void onPlaceOrderSuccess(JSONObject json) {
		registerSMSReceiver();
		SmsManager sm = SmsManager.getDefault();
		mDialog = MyProgressDialog.create(mFragActivity, RStringStr("m4399_rec_on_recharging"));
		mDialog.showDialog();
		try {
			// mSentPI carries the sent-status result back to the receiver registered just before;
			// no delivery-report intent is requested.
			sm.sendTextMessage(json.optString("phone_num"), null, json.optString("order_msg"), mSentPI, null);
		} catch (Exception ex) {
			// After a send exception no sent broadcast is expected, so the dialog and the receiver
			// registration are undone here rather than in the handler.
			mDialog.hideDialog();
			unregisterSMSReceiver();
			Toast.makeText(mFragActivity, RStringStr("m4399_rec_result_send_sms_failed"), Toast.LENGTH_SHORT).show();
			FtnnLog.w(TAG, "An error occured when send sms, maybe system intercept it: " + ex.getMessage());
		}
	}

	/**
	 * 注册短信发送广播
	 */
	private void registerSMSReceiver() {
		Intent intent = new Intent("SENT_SMS_ACTION");
		mSentPI = PendingIntent.getBroadcast(mFragActivity, 0, intent, 0);

		mSendReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int result;
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					result = SMS_SEND_OK;
					break;
				default:
					// Any non-OK code, such as an SmsManager error code, is passed through
					// unchanged as arg1.
					result = getResultCode();
					break;
				}
				Message msg = mHandler.obtainMessage(SEND_SMS_FINISHED, result, 0);
				msg.sendToTarget();
			}
		};
		// 注册发送广播
		IntentFilter sendFilter = new IntentFilter("SENT_SMS_ACTION");
		mFragActivity.registerReceiver(mSendReceiver, sendFilter);
	}

	/**
	 * 销毁短信发送广播
	 */
	private void unregisterSMSReceiver() {
		if (mSendReceiver != null) {
			mFragActivity.unregisterReceiver(mSendReceiver);
		}
	}
}
