/*
 * Picks the single-card first-level fragment. A denomination hit always gives the hit page; a miss
 * gives the miss page only when excess payment is supported; a miss without that support throws
 * FragmentCreationExcepiton.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayException;
import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;

/**
 * 
 * 单卡充值工厂类
 */
public class SingleCardFragmentFactory implements FragmentFactory{

	@Override
	public TypeFragment create(boolean isSupExcess, boolean isHit) throws PayException.FragmentCreationExcepiton {
		TypeFragment fragment = null;
		if(isHit) {
			// 命中面额
			fragment = new SingleCardHitFragment();
		} else {
			// 未命中面额，仅在支持超额充值时可创建
			if(isSupExcess) {
				fragment = new SingleCardMissFragment();
			} else {
				// Only the (false, false) flag pair gets here, and both values are written into
				// the message.
				String msg = "Impossible to create such fragment: [ SMS, " + isSupExcess +", " + isHit +"]";
				throw new PayException.FragmentCreationExcepiton(msg);
			}
		}
		return fragment;
	}
}
