/*
 * Builds a centered loading dialog with a spinning image and a message, which neither a back press
 * nor an outside touch can cancel. create inflates the layout and sets the message, and the
 * animation restarts whenever window focus changes. showDialog and hideDialog act only when the
 * showing state differs, so a second call does nothing more.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 深色主题菊花
 */
public class MyProgressDialog extends Dialog {

	public static final String TAG = "MyProgressDialog";
	private Context mContext;

	/**
	 * The instance that create builds; each create replaces it, and the instance methods work on
	 * this.
	 */
	private static MyProgressDialog mDialog;

	private MyProgressDialog(Context context) {
		super(context);
		mContext = context;
	}

	private MyProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * 工厂方法创建对象
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            将要显示的消息
	 * @return
	 */
	public static MyProgressDialog create(Context context, String message) {
		// 获取主题
		mDialog = new MyProgressDialog(context, FtnnRes.RStyle("m4399RecProgressDialogStyle"));
		// The content must be set before setMessage, since setMessage looks up its text view in
		// this layout.
		mDialog.setContentView(FtnnRes.RLayout("m4399_dialog_progress"));
		
		// 设置要显示的消息
		mDialog.setMessage(message);
		mDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		
		return mDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView prgIv = (ImageView) findViewById(FtnnRes.RId("prg_iv"));
		Animation anim = AnimationUtils.loadAnimation(mContext,
				FtnnRes.R("m4399_rec_loading_anim", "anim"));
		// Runs on both gaining and losing focus and reloads the animation each time, so the
		// spinner restarts when the window regains focus.
		prgIv.startAnimation(anim);
	}

	/**
	 * @param message
	 */
	public MyProgressDialog setMessage(String message) {
		TextView msgTv = (TextView) findViewById(FtnnRes.RId("prg_message"));
		if (msgTv != null) {
			msgTv.setText(message);
		}
		
		// Returns this so calls can be chained; if the layout has no message view, the message is
		// left unchanged.
		return this;
	}

	/**
	 * 显示
	 */
	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	/**
	 * 隐藏
	 */
	public void hideDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
