/*
 * Shows the recharge home page: order amount, priced subject, currency unit, role name and a grid
 * of payment icons. initConfig copies the current order, filters payment types and icons by its
 * amount, and builds the subject strategy. initPage then fills the views from those fields, so
 * initConfig must have run first. The grid adapter and the click listener both index mPayIcos with
 * valueAt, so a grid position maps to the same icon in both. Tapping an icon either shows a
 * maintenance dialog or hands the first usable subtype id to the fragment callback.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.control.strategy.subject.SubjectAssembler;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.provider.PayContext;
import cn.m4399.recharge.provider.PayIcoVector;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.provider.PayTypeVector;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.FtnnInstructDialog;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 
 * 充值首页面
 * 
 * @desc 加载充值列表和充值基本信息
 *
 */
public class MainFragment extends BaseFragment {
	// 调试用的tag
	protected static final String TAG = "MainFragment";
	
	private GridView mGridView;
	/**
	 * Copy of the global order taken in initConfig; every header text on this page reads from it.
	 */
	private PayOrder mOrder;
	// picView的id和充值方式的映射
	private SparseArray<PayIco> mPayIcos;
	// 定价策略
	private SubjectAssembler.SubjectStrategy mSubjectStrategy;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 加载界面
		mRootView = inflater.inflate(RLayout("m4399_rec_page_main"), container, false);

		// 设置界面
		initPage();
		// 统计充值首页显示次数
		PayRecord.addDisplayTimes();

		return mRootView;
	}
	
	@Override
	protected void initConfig() {
		// Works on a clone of the order, and both filters below take the money string of that
		// copy.
		mOrder = PayOrder.getOrder().clone();
		// 获取用户可选择的充值方式
		PayTypeVector.filter(mOrder.getMoney());
		// 过滤出同类充值方式，同时关闭含有层叠式充值方式
		mPayIcos = PayIcoVector.filter(mOrder.getMoney());
		
		// 实例化价格策略
		mSubjectStrategy = SubjectAssembler.newStrategy();
	}

	@Override
	protected void initPage() {
		// 生成充值列表
		createPayIcos();
		// 设置余额
        setSumInidicator();
        // 设置商品
        setSubject();
        // 设置货币单位
        setUnit();
        // 设置角色
        setRole();
	}
	
	/**
	 * <p>
	 * 描述：设置余额
	 * </p>
	 */
	private void setSumInidicator() {
        TextView sumText = (TextView) findViewById("sum");
        if (sumText != null) {
            sumText.setText(mOrder.getMoney());
        }
    }
	
	/**
	 * <p>
	 * 描述：设置商品，同时需要格式化
	 * </p>
	 */
	private void setSubject() {
        // The strategy turns the amount into subject text, which is passed as the single argument
        // to the m4399_rec_good_subject format string.
        String subject = mSubjectStrategy.assembleSubject(mOrder.getMoney());
        String subjectFmt = String.format(RStringStr("m4399_rec_good_subject"),
		        subject);
        TextView subjectText = (TextView) findViewById("subject");
        if (subjectText != null) {
            subjectText.setText(subjectFmt);
        }
    }
	
	/**
	 * <p>
	 * 描述：设置货币单位，RMB：元
	 * </p>
	 */
	private void setUnit() {
        TextView unitText = (TextView) findViewById("unit");
        if (unitText != null) {
            unitText.setText(RString("m4399_rec_unit_yuan"));
        }
    }
	
	/**
	 * <p>
	 * 描述：设置角色名称
	 * </p>
	 */
	private void setRole() {
	    TextView roleText = (TextView)findViewById("role_info");
	    if (roleText != null) {
	        roleText.setText(mOrder.getUname());
	    }
	}
	
	
	/**
	 * <p>
	 * 描述：生成对应面额充值方式列表
	 * </p>
	 */
	private void createPayIcos() {
		// Unlike the text views, the grid is used without a null check, so the layout must contain
		// payment_gridview.
		mGridView = (GridView) findViewById("payment_gridview");
		mGridView.setAdapter(new PaymentAdapter());
		
		mGridView.setOnItemClickListener(new PayItemClickedListener());
	}
	
	/**
	 * 
	 * 选择对应充值方式的响应类
	 * 
	 * @desc 初次选定充值方式
	 *
	 */
	private class PayItemClickedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 根据选择的充值方式，获取对应的payIco资源
			PayIco payIco = mPayIcos.valueAt(position);
			FtnnLog.d(TAG, payIco);
			
			// A channel under maintenance only shows its shutdown message and opens no payment
			// page.
			if(payIco.inMaintenance()){
				showMtMsg(payIco.shutdown);
				return;
			}
			// Subtypes are tried in order, and the first that exists, is visible and is not under
			// maintenance is opened. If none qualifies, the tap does nothing. For example,
			// subtypes [a, b] with a hidden and b usable opens b.
			for (Integer dId : payIco.subtype) {
				PayType payType = PayTypeVector.getPayType(dId);
				FtnnLog.d(TAG, dId + ": " + payType);
				if (payType != null && payType.visible && !payType.inMaintenance()) {
					// 根据充值方式跳转到对应的充值方式
					mFragmentCallback.gotoPayFragment(dId);
					return;
				}
			}
		}
	}
	
	/*
     * 显示充值渠道维护信息
     */
    private void showMtMsg(String msg) {
        // The title is the mt_title format filled with the channel string; the body is the icon's
        // shutdown text.
        FtnnInstructDialog shutDownDialog = new FtnnInstructDialog(
                getActivity());
        String mtTitle = String.format(RStringStr("m4399_rec_mt_title"),
                RStringStr("m4399_rec_mt_channel"));
        shutDownDialog.setTitle(mtTitle);
        // 设置数据
        shutDownDialog.setMessage(msg);
        shutDownDialog.show();
    }
	
	/**
	 * Serves mPayIcos in index order; item ids are simply the positions.
	 */
	private class PaymentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPayIcos.size();
		}

		@Override
		public Object getItem(int position) {
			return mPayIcos.valueAt(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = null;
			final PayIco payIco = mPayIcos.valueAt(position);
			// Rebinds a recycled row when one is given and inflates a new one otherwise, so
			// visibility, image, tag and text below are reset for every position.
			if (convertView == null) {
				item = LayoutInflater.from(getActivity()).inflate(
						RLayout("m4399_rec_item_payment"), null);
			} else{
				item = convertView;
			}
			
            // 是短信支付类型，且是短信支付类型第一次展示时，隐藏该项
            final boolean isSmsFirstShow = payIco.isSmsType && PayRecord.isFirstDiaplay();
            // INVISIBLE still takes up layout space, so the hidden SMS item leaves its cell empty
            // instead of removing it.
            item.setVisibility(isSmsFirstShow ? View.INVISIBLE : View.VISIBLE);

			// item_image
			final ImageView imageview = (ImageView) item
					.findViewById(RId("item_image"));
			imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The image loads asynchronously into the captured imageview. The row is cleared and
			// tagged with its icon, so a recycled row drops a late callback for its earlier icon.
			imageview.setImageDrawable(null);
			imageview.setTag(payIco);
			PayContext.getImageLoader().loadImage(
					payIco.iconUrl, 
					PayContext.getImageLoadOptions(),
					new SimpleImageLoadingListener(){

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// A null bitmap leaves the row blank. Whether the maintenance badge is
							// added depends on the icon's state at the moment loading finishes.
							if(loadedImage != null && imageview.getTag() == payIco){
								Drawable drawable = createComDrawable(payIco.inMaintenance(), loadedImage);
								imageview.setImageDrawable(drawable);
							}
						}
					});
			
			// text_item
			TextView text = (TextView) item.findViewById(RId("item_text"));
			text.setText(payIco.name);
			
			return item;
		}

	}
	
	/**
	 * Returns the icon bitmap alone for an open channel. For a channel under maintenance it
	 * returns a two-layer drawable, with the icon at index 0 and the maintenance subscript at
	 * index 1 drawn over it.
	 */
	private Drawable createComDrawable(Boolean inMaintenance,
			Bitmap bitmap) {
		// 前景是图片
		BitmapDrawable foreDrawable = new BitmapDrawable(getResources(), bitmap);
		if(!inMaintenance){
			return foreDrawable;
		}else{
			// 维护角标图片
			BitmapDrawable backDrawable = (BitmapDrawable) getResources().getDrawable(
					RDrawable("m4399_rec_mt_subscript"));
			// 创建装饰物数组
			Drawable[] drawables = new Drawable[2];
			// 有序序列，下标越大越上层
			drawables[0] = foreDrawable;
			drawables[1] = backDrawable;
			
			return new LayerDrawable(drawables);
		}
	}
}
