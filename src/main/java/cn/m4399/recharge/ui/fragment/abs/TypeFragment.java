/*
 * Base for a single payment-method screen. It resolves the method's PayType and PayImpl from the
 * id the activity reports and fills the amount, subject, unit, role, hotline and instruction views
 * from the order and the method's fields. When the pay button is pressed, it hands the order to
 * PayImpl. initConfig, run from onCreate, must finish before initPage or any click, because those
 * read mPayType, mOrder and mSubjectStrategy. Only setSubject sets mSubject, so the pay button
 * relies on initPage or onOrderChanged having run.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.payimpl.factory.PayImplFactory;
import cn.m4399.recharge.control.strategy.subject.SubjectAssembler;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.FragmentSwitcher;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 一个充值方式的fragment的基类，提供默认的金额、商品描述、联系电话等控件的获取方法提供了默认的付费活动,
 * 用户可以复写方法以实现对应的付费功能
 * 
 * 
 */
public abstract class TypeFragment extends BaseFragment {

	protected final static String TAG = "TypeFragment";

	/** 商品描述 */
	protected String mSubject;
	/** 充值币种 */
	protected String mUnit;
	/** 充值实体*/
	protected PayType mPayType;
	/**充值渠道 */
	protected int mId;
	/** 充值实现*/
	protected PayImpl mPayImpl;
	
	/**
	 * 设置各空件的回调事件
	 */
	protected void registerCallback() {
		// Calls the base first so the cancel and hotline listeners stay in place, then adds the
		// method-switch, pay and instruction controls, each only if the layout has it.
		super.registerCallback();

		// 选择充值方式
		LinearLayout btn = (LinearLayout) findViewById("other_type");
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		}

		// 确定充值
		Button payBtn = (Button) findViewById("goto_pay");
		if (payBtn != null) {
			payBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPayButtonClicked();
				}
			});
		}

		// 请按照说明操作
		TextView insuText = (TextView) findViewById("sdk_instruction");
		if (insuText != null) {
			insuText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads mPayType at click time, so the dialog shows the method's intro under
					// its insTitle.
					String message = mPayType.payField.intro;
					onInstructionTextClicked(mPayType.payField.insTitle, message);
				}
			});
		}
	}

	protected void initConfig(){
		// The id comes from the activity through the callback that onAttach has already installed.
		// mPayType must resolve before its unit is read.
		mId = getPayId();
		mPayType = PayTypeVector.getPayType(mId);
		// 通过工厂创建
		mPayImpl = PayImplFactory.createPayImpl(getActivity(), mId);
		mUnit = mPayType.payField.unit;
		mSubjectStrategy = SubjectAssembler.newStrategy();
		mOrder = PayOrder.getOrder().clone();
	}

	/**
	 * 初始化关联界面,从 mOrder得到支付信息并设置相关的控件。
	 * 
	 * 可以在该方法中对控件注册监听
	 */
	protected void initPage() {
		// setSubject runs after setSumInidicator; both read the order's money, and setSubject also
		// stores mSubject for the pay button.
		setTitle();
		setSumInidicator();
		setSubject();
		setUnit();
		setRole();
		setTelNumText();
		setInsText();
	}

	/**
	 * 设置标题
	 */
	protected void setTitle() {
		TextView titleText = (TextView) findViewById("sdk_title");
		if (titleText != null) {
			titleText.setText(mPayType.payField.title);
		}
	}

	/**
	 * 设置支付金额
	 */
	protected void setSumInidicator() {
		// 初始化显示总值
		TextView sumText = (TextView) mRootView.findViewById(RId("sum"));
		if (sumText != null) {
			sumText.setText(mOrder.getMoney());
		}
	}

	/**
	 * 设置商品描述
	 */
	protected void setSubject() {
		// The strategy builds the subject from the current money, and the result goes into the
		// m4399_rec_good_subject format. mSubject keeps the unformatted text that later goes into
		// the order.
		mSubject = mSubjectStrategy.assembleSubject(mOrder.getMoney());
		String subjectFormat = String.format(
				RStringStr("m4399_rec_good_subject"), mSubject);
		TextView subjectText = (TextView) mRootView.findViewById(RId("subject"));
		if (subjectText != null) {
			subjectText.setText(subjectFormat);
		}
	}

	/**
	 * 设置支付币种
	 */
	protected void setUnit() {
		mUnit = mPayType.payField.unit;
		TextView unitText = (TextView) findViewById("unit");
		if (unitText != null) {
			unitText.setText(mUnit);
		}
	}

	/**
	 * 设置用户名称
	 */
	protected void setRole() {
		TextView roleText = (TextView) findViewById("role_info");
		if (roleText != null) {
			roleText.setText(mOrder.getUname());
		}
	}

	/**
	 * 设置客服热线
	 */
	public void setTelNumText() {
		// 设置充值热线
		TextView telephoneText = (TextView) findViewById("sdk_telephone");
		// Unlike the other setters, this one also skips a null mPayType. ORing in
		// UNDERLINE_TEXT_FLAG keeps the view's other paint flags.
		if (telephoneText != null && mPayType != null) {
			telephoneText.setPaintFlags(telephoneText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			telephoneText.setText(mPayType.payField.telNum);
		}
	}

	/**
	 * 设置充值说明
	 */
	protected void setInsText() {
		// 设置充值说明
		TextView instructText = (TextView) findViewById("sdk_instruction");
		if (instructText != null) {
			instructText.setPaintFlags(instructText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			String instructContent = mPayType.payField.insLink;
			// An empty insLink leaves the layout's own text in place, while the underline is
			// applied either way.
			if (!StringUtils.isEmpty(instructContent)) {
				instructText.setText(instructContent);
			}
		}
	}

	/**
	 * 订单金额变化后刷新金额和商品描述
	 */
	protected void onOrderChanged(String money) {
		// The order is updated first so both refreshes read the new amount, and mSubject matches
		// it before the next pay click.
		mOrder.setMoney(money);
		setSumInidicator();
		setSubject();
	}

	/**
	 * 点击确认支付按钮
	 */
	protected void onPayButtonClicked() {
		// Copies the latest subject into the order before payment starts. With no PayImpl for this
		// id, the click does nothing more.
		mOrder.setSubject(mSubject);
	
		if (mPayImpl != null) {
			mPayImpl.transactor(mOrder, new FragmentSwitcher() {
				
				// Result screens from the payment are routed to the activity: switchFragment goes
				// to gotoResFragment and addResultFragment goes to pushResFragment.
				@Override
				public void switchFragment(BaseFragment resultFragment, int type) {
					mFragmentCallback.gotoResFragment(resultFragment, type);
				}
				
				@Override
				public void addResultFragment(PayResultFragment resultFragment, int type) {
					mFragmentCallback.pushResFragment(resultFragment, type);
				}
			});
		}
	}
	
	/**
	 * The item button shown for an adapter position of the grid, or null when that item is off
	 * screen: getChildAt counts only visible children, so the first visible position is taken off.
	 * An item off screen is cleared when it is bound again.
	 */
	protected Button findShownItemButton(ViewGroup grid, int position) {
		// For example, position 12 with first visible position 8 reads child 4. The grid must be a
		// GridView, or the cast fails.
		View item = grid.getChildAt(position - ((GridView) grid).getFirstVisiblePosition());
		return item == null ? null : (Button) item.findViewById(RId("rmd_item"));
	}
}
