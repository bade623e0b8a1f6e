/*
 * Maps each PayCONST payment type to a creator object, filled once in a static initializer when
 * the class loads, and createPayImpl looks up the creator for a type and asks it to build the
 * PayImpl for the given activity. Several types share one creator class, each key getting its own
 * creator instance. The type is passed on to create, so a shared implementation can tell its
 * channels apart.
 */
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
import cn.m4399.recharge.provider.PayCONST;

/**
 * 充值方式的工厂类，快速创建充值实现。{@link PayImpl}
 *
 */
public class PayImplFactory {
	/** 每种充值方式对应的充值实现工厂类 */
	private static SparseArray<PayImpl.PayImplCreator> mPayImplTable = new SparseArray<PayImpl.PayImplCreator>();
	static {
		mPayImplTable.put(PayCONST.YOUBI, new YoubiImpl.YoubiImplCreator());
		mPayImplTable.put(PayCONST.ALI_WEB, new AliPayImpl.AliPayImplCreator());
		mPayImplTable.put(PayCONST.JUNKA, new CardPayImpl.CardImplCreator());
		mPayImplTable.put(PayCONST.YIDONGKA, new CardPayImpl.CardImplCreator());
		mPayImplTable.put(PayCONST.LIANTONGKA, new CardPayImpl.CardImplCreator());
		mPayImplTable.put(PayCONST.DIANXINKA, new CardPayImpl.CardImplCreator());
		mPayImplTable.put(PayCONST.TENPAY, new TenPayImpl.TenPayImplCreator());
		mPayImplTable.put(PayCONST.ALI_NATIVE, new AliPayImpl.AliPayImplCreator());

		mPayImplTable.put(PayCONST.SMS_DIANXIN, new SmsPayImpl.SmsPayImplCreator());
		mPayImplTable.put(PayCONST.SMS_LIANTONG, new SmsPayImpl.SmsPayImplCreator());

		mPayImplTable.put(PayCONST.SMS_YIDONG, new CMPayImpl.CMPayImplCreator());
		mPayImplTable.put(PayCONST.YIKATONG, new CardPayImpl.CardImplCreator());
		mPayImplTable.put(PayCONST.WANGYIN, new WyPayImpl.WyPayImplCreator());
	}

	/**
	 * 由工厂类根据支付类型生产充值实现
	 * 
	 * @param context 当前的上下文
	 * @param payType 支付类型
	 * @return 具体支付方式的充值实现
	 */
	public static PayImpl createPayImpl(FragmentActivity context, int payType) {
		// payType must be one of the registered keys, because SparseArray.get returns null for any
		// other value and the next call would then invoke create on null and throw
		// NullPointerException.
		PayImpl.PayImplCreator creator = mPayImplTable.get(payType);
		return creator.create(context, payType);
	}
}
