/*
 * Picks the SMS first-level fragment by the same rule as the single-card factory. A hit wins; a
 * miss needs excess support; a miss without it throws FragmentCreationExcepiton.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayException;
import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsMissFragment;

/**
 * 
 * 短信充值工厂类
 */
public class SmsFragmentFactory implements FragmentFactory{

	@Override
	public TypeFragment create(boolean isSupExcess, boolean isHit) throws PayException.FragmentCreationExcepiton {
		TypeFragment fragment = null;
		if(isHit) {
			// 命中面额
			fragment = new SmsHitFragment();
		} else {
			// 未命中面额，仅在支持超额充值时可创建
			if(isSupExcess) {
				fragment = new SmsMissFragment();
			} else {
				// Reached only when both flags are false; PayFragCreator logs this exception and
				// returns null.
				String msg = "Impossible to create such fragment: [ SMS, " + isSupExcess +", " + isHit +"]";
				throw new PayException.FragmentCreationExcepiton(msg);
			}
		}
		return fragment;
	}
}
