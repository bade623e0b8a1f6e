/*
 * Shows a user's Youbi balance inside an inflated layout. A spinning image plays from construction
 * until a result arrives, then a centered text view shows either the styled balance or a grey
 * failure message. startInquiry sends uid, token and game_union through a PayRequest driven by
 * YoubiInquiryTransactor. Its callback formats the outcome, toasts the server message on failure,
 * and then passes the result to the caller's listener. initContentView builds the content
 * FrameLayout, spinner and result view once, and every later call shares them; setInquiryPrefix
 * and setInquirySuffix fill optional label views around the result.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.recharge.control.paytransactor.YoubiInquiryTransactor;
import cn.m4399.recharge.provider.PayRequest;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 悠币查询条
 * 
 */
public class InquiryBar extends FrameLayout {

	/** log tag */
	protected static final String TAG = "InquiryBar";

	/**
	 * 悠币查询回调监听
	 * 
	 */
	public interface OnInquiryFinihsedListener {
		/**
		 * @param success 是否成功
		 * @param msg 结果消息
		 * @param youbiBalance 悠币余额
		 */
		void onInquiryFinished(boolean success, String msg, String youbiBalance);
	}

	private ImageView mRotateImage;
	private TextView mPrefixText;
	private TextView mSuffixText;
	private TextView mResultText;
	// 用于悠币查询动画
	private FrameLayout mFramelayout;
	// 正文默认字号
	private float mTextSize = 18f;

	/**
	 * Each constructor runs initContentView, so the bar is fully built whether it is created in
	 * code or inflated from XML.
	 */
	public InquiryBar(Context context) {
		super(context);
		initContentView(context);
	}

	public InquiryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView(context);
	}

	public InquiryBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContentView(context);
	}

	/**
	 * 初始化控件
	 * 
	 * @param context 上下文
	 */
	private void initContentView(Context context) {
		// 加载布局文件
		LayoutInflater.from(context).inflate(FtnnRes.RLayout("m4399_inquiry_bar"), this);
		
		// 动画效果 图像
		mRotateImage = new ImageView(getContext());
		mRotateImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mRotateImage.setImageResource(FtnnRes.RDrawable("m4399_small_circle"));

		// 全局控件
		mFramelayout = (FrameLayout) findViewById(FtnnRes.RId("content"));
		// The spinner is added before the result text, so the FrameLayout draws the result above
		// it; its animation starts right away and runs until showInquiryResult clears it.
		mFramelayout.addView(mRotateImage);

		// 加载动画效果
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				FtnnRes.RAnim("m4399_rec_loading_anim"));
		mRotateImage.startAnimation(anim);
		
		// 前缀后缀字符
		mPrefixText = (TextView) findViewById(FtnnRes.RId("content_prefix"));
		mSuffixText = (TextView) findViewById(FtnnRes.RId("content_suffix"));

		/**
		 * 默认字号
		 */
		if (mPrefixText != null)
			mTextSize = mPrefixText.getTextSize();

		// Must follow the mFramelayout lookup, because initResultText adds its view to that
		// layout. By now mTextSize holds the prefix size in pixels, or 18 when no prefix view
		// exists.
		initResultText();
	}

	/**
	 * 初始化悠币余额
	 */
	private void initResultText() {
		// 服务器查询的悠币余额
		mResultText = new TextView(getContext());
		mResultText.setGravity(Gravity.CENTER);
		
		// Hidden until a result is shown, so only the spinner is visible while loading.
		mResultText.setVisibility(View.GONE);
		
		mFramelayout.addView(mResultText);
	}

	/**
	 * 查询悠币余额
	 *  
	 * @param listener
	 */
	public void startInquiry(String uid, String accessToken, String game_union, 
			final OnInquiryFinihsedListener listener) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", accessToken);
		params.put("game_union", game_union);
		
		// 投递请求
		PayRequest<String> request = new PayRequest<String>(getContext(), 
				new YoubiInquiryTransactor(params),
				new PayRequest.OnPayRequestFinishedListener<String>() {

					@Override
					public void onRequestFinished(boolean isSuccessful,
							int resultCode, String message, String youbiBalance) {
						// 设置悠币文本
						if (isSuccessful)
							setYoubiText(youbiBalance);
						else {
							setErrorText();
							// 反馈服务器消息
							Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
						}

						// Runs after the view is updated, on either outcome; listener must not be
						// null, since it is called without a check.
						listener.onInquiryFinished(isSuccessful, message, youbiBalance);
					}

				});

		// The two mode constants are combined with a bitwise OR and sent with the fetching-message
		// string resource.
		request.request(PayRequest.REQUEST_MODE_SILENT | PayRequest.REQUEST_MODE_PRELOAD, 
				FtnnRes.RStringStr("m4399_rec_fetching_youbi_balance"));
	}

	/**
	 * 设置悠币余额
	 * 
	 * @param youbiString
	 */
	private void setYoubiText(String youbiString) {
		// 悠币余额格式化
		SpannableStringBuilder youbiFmt = StringUtils
				.sectionFormat(
						youbiString,
						"%1s",
						new CharacterStyle[] {
						// 悠币数量样式
						new ForegroundColorSpan(0xFFFF7F17),
						new StyleSpan(Typeface.BOLD),
						// FontSizeSpan要用像素单位才能其作用！
						new AbsoluteSizeSpan((int) mTextSize) });
		//悠币显示结果
		showInquiryResult(youbiFmt);
	}

	/**
	 * 悠币显示错误
	 */
	private void setErrorText() {
		// 悠币余额格式化 
		SpannableStringBuilder eMsg = StringUtils.sectionFormat(
						FtnnRes.RStringStr("m4399_rec_inquiry_fail"),
						"%1s",
						// 错误文本样式
						new CharacterStyle[] { new ForegroundColorSpan(0xFF999999) });
		
		// Failure hides the prefix and suffix so the message stands alone; a later
		// setInquiryPrefix or setInquirySuffix makes them visible again.
		if (mPrefixText != null)
			mPrefixText.setVisibility(View.GONE);
		if (mSuffixText != null)
			mSuffixText.setVisibility(View.GONE);
		
		// 显示错误提示
		showInquiryResult(eMsg);
	}
	
	/**
	 * 显示悠币查询结果
	 * 
	 */
	private void showInquiryResult(SpannableStringBuilder result) {
		// 隐藏加载动画
		mRotateImage.clearAnimation();
		// The spinner is stopped and removed from layout, so a later result only replaces the
		// text.
		mRotateImage.setVisibility(View.GONE);
		
		// 修改查询结果参数
        if (mResultText != null) {
            // The cast holds because initResultText added mResultText to a FrameLayout, which
            // gives it FrameLayout.LayoutParams.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mResultText.getLayoutParams();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            lp.setMargins(0, 0, 0, 0);
            mResultText.setLayoutParams(lp);
            // 显示查询结果
            mResultText.setVisibility(View.VISIBLE);
            mResultText.setText(result);
            // The base size is 11 sp, but the balance keeps the pixel size of the AbsoluteSizeSpan
            // built in setYoubiText, for example 18 px when there is no prefix view.
            mResultText.setTextSize(11F);
        }
	}

	// ----------------------------------
	//             外部接口
	// ----------------------------------
	/**
	 * 设置前缀
	 * 
	 * @param prefix
	 */
	public void setInquiryPrefix(String prefix) {
		if (mPrefixText != null) {
			mPrefixText.setVisibility(View.VISIBLE);
			mPrefixText.setText(prefix);
		}
	}

	/**
	 * 设置后缀
	 * 
	 * @param suffix
	 */
	public void setInquirySuffix(String suffix) {
		if (mSuffixText != null) {
			mSuffixText.setVisibility(View.VISIBLE);
			mSuffixText.setText(suffix);
		}
	}

	/**
	 * 设置悠币余额
	 * 
	 * @param youbiBalance
	 */
	public void setYoubiBalance(String youbiBalance) {
		// Shows a known balance without a request, taking the same path as a successful inquiry,
		// which also stops the spinner.
		setYoubiText(youbiBalance);
	}
	
}
