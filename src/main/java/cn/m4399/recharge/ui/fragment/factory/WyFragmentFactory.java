/*
 * Selects this payment type's first-level fragment from the excess-support flag only. isHit is
 * never read, so every call returns a new fragment and nothing is thrown.
 */
package cn.m4399.recharge.ui.fragment.factory;

import cn.m4399.recharge.ui.fragment.abs.FragmentFactory;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.WySupFragment;
import cn.m4399.recharge.ui.fragment.concrete.WyUnsupFragment;

/**
 * 
 * 网游点充值工厂类
 */
public class WyFragmentFactory implements FragmentFactory {

    @Override
    public TypeFragment create(boolean supportExcess, boolean isHit) {
        if (supportExcess) {
            return new WySupFragment();
        } else {
            return new WyUnsupFragment();
        }
    }

}
