/*
 * Picks the first-level fragment for ordinary payment types from the excess-support flag alone;
 * isHit is ignored and this factory declares no exception.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;

/**
 * 
 * 普通充值方式工厂类
 */
public class NormalFragmentFactory implements FragmentFactory{
	
	@Override
	public TypeFragment create(boolean isSupExcess, boolean isHit) {
		
		TypeFragment fragment = null;
		
		// Both branches assign a new fragment, so the returned value is never null.
		if(isSupExcess) {
			
			fragment = new NormalSupFragment();
			
		} else {
			
			fragment = new NormalUnsupFragment();
			
		}
		
		return fragment;
	}
}
