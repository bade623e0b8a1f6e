package cn.m4399.recharge.model.callback;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;

/**
 * Interface for switching fragment.
 */
public interface FragmentSwitcher {
    /**
     * switch a fragment to show up.
     * @param frag The fragment to be used to replace now fragment.
     */
    public void switchFragment(BaseFragment frag, int fragId);

    /**
     * Add a fragment to the scene tree.
     * @param frag The fragment to be added.
     */
    public void addResultFragment(PayResultFragment frag, int fragId);
}
