/*
 * Chooses the first-level fragment for multi-card payment types from two flags. Excess support
 * wins regardless of a denomination hit; a hit alone gives the unsupported-excess page; with
 * neither flag it throws FragmentCreationExcepiton.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.model.PayException;
import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardUnsupFragment;

/**
 * 
 * 多卡充值工厂类
 */
public class MultiCardFragmentFactory implements FragmentFactory{

	@Override
	public TypeFragment create(boolean isSupExcess, boolean isHit) throws PayException.FragmentCreationExcepiton {
		TypeFragment fragment = null;
		if(isSupExcess) {
			// 支持超额充值
			fragment = new MultiCardMissFragment();
		} else {
			// 不支持超额充值，仅在命中面额时可创建
			if(isHit) {
				fragment = new MultiCardUnsupFragment();
			} else {
				// Reached only for the (false, false) pair; both flag values go into the message
				// so the log shows which combination was refused.
				String msg = "Impossible to create such fragment: [ MulitCard, " + isSupExcess +", " + isHit +"]";
				throw new PayException.FragmentCreationExcepiton(msg);
			}
		}
		return fragment;
	}
}
