/*
 * Contract for building a TypeFragment from the isSupExcess and isHit flags; a failure raises
 * FragmentCreationExcepiton.
 */
package cn.m4399.recharge.ui.fragment.abs;

import cn.m4399.recharge.model.PayException;

public interface FragmentFactory {
	public TypeFragment create(boolean isSupExcess, boolean isHit)
			throws PayException.FragmentCreationExcepiton;
}
