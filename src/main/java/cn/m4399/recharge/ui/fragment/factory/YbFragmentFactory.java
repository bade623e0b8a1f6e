/*
 * Selects the first-level fragment for the YOUBI type registered in PayFragCreator by excess
 * support alone. The denomination-hit flag is ignored and no exception is declared.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.YbSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.YbUnsupFragment;

/**
 * 
 * 易币充值工厂类
 */
public class YbFragmentFactory implements FragmentFactory{

	@Override
	public TypeFragment create(boolean isSupExcess, boolean isHit) {
		TypeFragment fragment = null;
		if(isSupExcess) {
			// 支持超额充值
			fragment = new YbSupFragment();
		} else {
			// 不支持超额充值
			fragment = new YbUnsupFragment();
		}
		return fragment;
	}
}
