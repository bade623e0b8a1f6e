/*
 * Maps each payment type id to a factory and builds the first-level fragment for the current
 * order. create reads the global excess-support setting and checks whether the order amount hits
 * one of the type's denominations. It then passes both flags to the factory registered for the id.
 * Several ids share one factory kind: for example, the three phone-card ids all use
 * MultiCardFragmentFactory and the three SMS ids use SmsFragmentFactory.
 */
package cn.m4399.recharge.ui.fragment.factory;

import android.content.Context;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayException;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * 
 * 充值方式创建类
 * 
 * @desc 构建对应充值方式的第一级fragment
 */
public class PayFragCreator {

    // 充值方式id到对应工厂类的映射
    public static SparseArray<FragmentFactory> sFragFactory = null;
    // 调试用的tag
    protected static final String TAG = "PayFragCreator";

    static {
        // Filled once at class load; an id not put here makes sFragFactory.get return null in
        // create.
        sFragFactory = new SparseArray<FragmentFactory>();
        sFragFactory.put(PayCONST.YOUBI, new YbFragmentFactory());
        sFragFactory.put(PayCONST.ALI_NATIVE, new NormalFragmentFactory());
        sFragFactory
                .put(PayCONST.JUNKA, new SingleCardFragmentFactory());
        sFragFactory
                .put(PayCONST.YIDONGKA, new MultiCardFragmentFactory());
        sFragFactory.put(PayCONST.LIANTONGKA,
                new MultiCardFragmentFactory());
        sFragFactory.put(PayCONST.DIANXINKA,
                new MultiCardFragmentFactory());
        sFragFactory.put(PayCONST.TENPAY,
                new NormalFragmentFactory());
        sFragFactory.put(PayCONST.SMS_LIANTONG,
                new SmsFragmentFactory());
        sFragFactory.put(PayCONST.SMS_DIANXIN,
                new SmsFragmentFactory());
        sFragFactory.put(PayCONST.SMS_YIDONG,
                new SmsFragmentFactory());
        sFragFactory.put(PayCONST.YIKATONG,
                new SingleCardFragmentFactory());
        sFragFactory.put(PayCONST.WANGYIN, 
                new WyFragmentFactory());
    }
	

	/**
	 * 构建fragment
	 * @desc	简单的工厂模式，以内部逻辑的方式构建
	 * 
	 * @param typeId:	传入充值方式id
	 * @return
	 */
	public static TypeFragment create(final int typeId , Context c) {
		boolean isSupExcess = 
		        RechargeSettings.getSettings().isSupportExcess();
		
		String money = PayOrder.getOrder().getMoney();
		PayType payType = PayTypeVector.getPayType(typeId);
		// isHit depends on the order's money string at the moment of the call, so the order amount
		// must be set before create runs.
		boolean isHit = payType.isHit(money);
		
		FragmentFactory ffFactory = sFragFactory.get(typeId);
		
		TypeFragment frag = null;
		// A factory that refuses the flag pair is only logged here, and the caller then receives
		// null. For example, a single-card type whose amount misses every denomination, with
		// excess unsupported, returns null.
		try{
			frag = ffFactory.create(isSupExcess, isHit);
		} catch(PayException.FragmentCreationExcepiton e) {
			e.printStackTrace();
		}
		
		return frag;
	}
}
