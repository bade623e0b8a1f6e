/*
 * Base for the payment screens: it links each fragment to its host activity through
 * PayFragmentCallback, builds flip transitions from the root view, wires the cancel and hotline
 * controls and offers resource lookups by name. The lifecycle fixes the order: onAttach swaps in
 * the activity as the callback, onCreate then calls initConfig, and onActivityCreated calls
 * registerCallback. By then a subclass must have set mRootView, because findViewById and the flip
 * animations read it.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.control.strategy.subject.SubjectAssembler;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.animation.FlipAnimFactory;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.ui.widget.FtnnDialDialog;
import cn.m4399.recharge.ui.widget.FtnnInstructDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public abstract class BaseFragment extends Fragment {

	protected final static String TAG = "BaseFragment";

	/**
	 * 界面跳转回调
	 */
	public static interface PayFragmentCallback {

		int getFragId();

		void setFragId(int lastFrag);


		/**
		 * 回到主界面：返回主界面
		 */
		void backToMainFragment();

		/**
		 * 首次支付界面确定跳转
		 * 
		 * @param type
		 *            支付方式
		 */
		void gotoPayFragment(int type);

		void gotoCfmFragment(BaseFragment frag, int type);

		/**
		 * 将某界面直接入栈
		 * 
		 * @param resultFragment
		 *            结果/提示界面
		 */
		void pushResFragment(PayResultFragment resultFragment, int type);

		/**
		 * 界面切换
		 * 
		 * @param resultFragment
		 *            结果/提示界面
		 */
		void gotoResFragment(BaseFragment resultFragment, int type);
	}

	/** 界面变换回调接口 */
	protected PayFragmentCallback mFragmentCallback;

	/**
	 * 初始化回调
	 */
	{
	
		// A callback that does nothing is installed at construction, so calls made before onAttach
		// don't meet a null field; it reports fragment id 0.
		mFragmentCallback =  new PayFragmentCallback() {
			
			@Override
			public void setFragId(int fragId) {
			}
			
			@Override
			public int getFragId() {
				return 0;
			}
			
			@Override
			public void gotoResFragment(BaseFragment resultFragment, int type) {
				
			}
			
			@Override
			public void gotoPayFragment(int type) {
			}
			
			@Override
			public void gotoCfmFragment(BaseFragment frag, int type) {
			}
			
			@Override
			public void backToMainFragment() {
				
			}
			
			@Override
			public void pushResFragment(PayResultFragment resultFragment, int type) {
				
			}
		};
	}

	/** 当前fragment关联的根视图 */
	protected View mRootView;

	/** 当前用户订单对象 */
	protected PayOrder mOrder;

	/** 当前的商品策略 */
	protected SubjectAssembler.SubjectStrategy mSubjectStrategy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initConfig();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Replaces the default callback. An activity that doesn't implement
			// PayFragmentCallback fails here, and the cast error is thrown again with the
			// activity's text added.
			mFragmentCallback = (PayFragmentCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FragChangedListener");
		}
	}

	/**
	 * Called from onCreate, which comes after onAttach, so a subclass can already read getPayId
	 * from the host activity; the fragment's view is not created yet.
	 */
	protected abstract void initConfig();

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Android passes transit before enter, and the factory takes them in the other order.
		// Transits the factory doesn't handle give null, which leaves the choice to the fragment
		// manager.
		return FlipAnimFactory.createAnim(enter, transit, mRootView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the view exists, so the lookups in registerCallback can find controls in
		// mRootView.
		registerCallback();
	}

	/**
	 * 设置各控件的回调事件
	 */
	protected void registerCallback() {

		// Both controls are optional: a layout without sdk_cancel or sdk_telephone just gets no
		// listener. A subclass that overrides this method should call super to keep these two.
		LinearLayout cancelBtn = (LinearLayout) findViewById("sdk_cancel");
		if (cancelBtn != null) {
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCancelButtonClicked();
				}
			});
		}

		// 点击客服热线
		TextView phoneText = (TextView) findViewById("sdk_telephone");
		if (phoneText != null) {
			phoneText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView text = (TextView) v;
					// The number offered is whatever text the hotline view shows at click time,
					// such as the number setTelNumText puts there.
					String content = text.getText().toString();
					onTelNumTextClicked(content);
				}
			});
		}
	}

	/**
	 * 初始化关联界面,从 mOrder得到支付信息并设置相关的控件。
	 * 
	 * 可以在该方法中对控件注册监听
	 */
	protected abstract void initPage();

	/**
	 * 获得fragment对应的payType，该pay_type由Activity传递过来
	 * 
	 * @return payType
	 */
	public final int getPayId() {
		// Before onAttach this is the default callback's 0; afterwards it is whatever the activity
		// returns.
		return mFragmentCallback.getFragId();
	}

	/**
	 * 支付界面的取消按钮
	 */
	public void onCancelButtonClicked() {
		getActivity().finish();
	}

	/**
	 * 点击充值客服热线
	 * 
	 * @param telNum
	 *            热线
	 */
	protected void onTelNumTextClicked(final String telNum) {
		// Asks for confirmation first: only the positive button dials, and both buttons dismiss
		// the dialog.
		final FtnnDialDialog askDialog = new FtnnDialDialog(getActivity());
		askDialog.setTelNum(telNum);
		askDialog.setNegativeBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askDialog.dismiss();
			}
		});
		askDialog.setPositiveBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone(telNum);
				askDialog.dismiss();
			}
		});
		askDialog.show();
	}

	/**
	 * 拨打热线
	 * 
	 * @param tel
	 */
	private void callPhone(String tel) {
		// The number is appended as given after the tel: scheme. ACTION_CALL places the call
		// without a dialer step and needs the CALL_PHONE permission.
		Uri uri = Uri.parse("tel:" + tel);
		Intent it = new Intent(Intent.ACTION_CALL, uri); // 直接拨打
		it.setData(uri);
		startActivity(it);
	}

	/**
	 * 点击充值说明
	 * 
	 * @param title
	 *            充值说明标题
	 * @param message
	 *            充值说明内容
	 */
	protected void onInstructionTextClicked(String title, String message) {
		FtnnInstructDialog insDialog = new FtnnInstructDialog(getActivity());
		insDialog.setTitle(title);
		insDialog.setMessage(StringUtils.pucToSBC(message));
		insDialog.show();
	}

	/**
	 * 得到资源id
	 * 
	 * @param resName
	 * @param type
	 * @return resId
	 */
	public static int R(String resName, String type) {
		// Each typed helper below passes its type name here; for example, RId("goto_pay") asks
		// FtnnRes for the resource named goto_pay of type id.
		return FtnnRes.R(resName, type);
	}

	/**
	 * 得到资源中string的id
	 * 
	 * @param resName
	 * @return Rstring
	 */
	public static int RString(String resName) {
		return R(resName, "string");
	}

	public static String RStringStr(String resName) {
		// Unlike RString, which returns an int id, this returns a String obtained from FtnnRes.
		return FtnnRes.RStringStr(resName);
	}

	/**
	 * 得到资源中layout的id
	 * 
	 * @param resName
	 * @return R.layout.XXX
	 */
	public static int RLayout(String resName) {
		return R(resName, "layout");
	}

	/**
	 * 得到资源中Drawable的id
	 * 
	 * @param resName
	 * @return R.drawable.XXX
	 */
	public static int RDrawable(String resName) {
		return R(resName, "drawable");
	}

	/**
	 * 得到资源中layout中控件的id
	 * 
	 * @param resName
	 * @return R.id.XXX
	 */
	public static int RId(String resName) {
		return R(resName, "id");
	}

	/**
	 * 得到资源中color的id
	 * 
	 * @param resName
	 * @return R.color.XXX
	 */
	public static int RColor(String resName) {
		return R(resName, "color");
	}

	/**
	 * 得到资源中style的id
	 * 
	 * @param resName
	 * @return R.style.XXX
	 */
	public static int RStyle(String resName) {
		return R(resName, "style");
	}

	/**
	 * 根据对应的资源id，找到对应的控件
	 * 
	 * @param id
	 * @return
	 */
	protected View findViewById(String id) {
		// Looks the control up by resource name inside mRootView, so the root view must be set. An
		// id that isn't in the layout gives null, which callers check.
		return mRootView.findViewById(RId(id));
	}

	/**
	 * @param errcode
	 * @return 错误码的msg
	 */
	protected String getCodeMsg(int errcode) {
		return PayResult.getCodeMsgs(getActivity(), errcode);
	}
}
