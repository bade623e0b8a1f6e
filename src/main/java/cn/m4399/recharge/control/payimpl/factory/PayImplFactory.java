package cn.m4399.recharge.control.payimpl.factory;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.control.payimpl.AliPayImpl;
import cn.m4399.recharge.control.payimpl.CardPayImpl;
import cn.m4399.recharge.control.payimpl.TenPayImpl;
import cn.m4399.recharge.control.payimpl.WyPayImpl;
import cn.m4399.recharge.control.payimpl.YoubiImpl;
import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.payimpl.smspayimpl.CMPayImpl;
import cn.m4399.recharge.control.payimpl.smspayimpl.SmsPayImpl;

/**
 * 充值方式的工厂类，快速创建充值实现。{@link PayImpl}
 *
 */
public class PayImplFactory {
	/** 每种充值方式对应的充值实现工厂类 */
	private static SparseArray<PayImpl.PayImplCreator> mPayImplTable = new SparseArray<PayImpl.PayImplCreator>();
	static {
		mPayImplTable.put(0, new YoubiImpl.YoubiImplCreator());
		mPayImplTable.put(71, new AliPayImpl.AliPayImplCreator());
		mPayImplTable.put(72, new CardPayImpl.CardImplCreator());
		mPayImplTable.put(73, new CardPayImpl.CardImplCreator());
		mPayImplTable.put(74, new CardPayImpl.CardImplCreator());
		mPayImplTable.put(75, new CardPayImpl.CardImplCreator());
		mPayImplTable.put(76, new TenPayImpl.TenPayImplCreator());
		mPayImplTable.put(77, new AliPayImpl.AliPayImplCreator());

		mPayImplTable.put(79, new SmsPayImpl.SmsPayImplCreator());
		mPayImplTable.put(80, new SmsPayImpl.SmsPayImplCreator());

		mPayImplTable.put(84, new CMPayImpl.CMPayImplCreator());
		mPayImplTable.put(222, new CardPayImpl.CardImplCreator());
		mPayImplTable.put(710, new WyPayImpl.WyPayImplCreator());
	}

	/**
	 * 由工厂类根据支付类型生产充值实现
	 * 
	 * @param context 当前的上下文
	 * @param payType 支付类型
	 * @return 具体支付方式的充值实现
	 */
	public static PayImpl createPayImpl(FragmentActivity context, int payType) {
		PayImpl.PayImplCreator creator = mPayImplTable.get(payType);
		PayImpl impl = creator.create(context, payType);
		return impl;
	}
}
