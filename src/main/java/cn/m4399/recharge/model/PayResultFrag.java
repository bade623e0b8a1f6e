/*
 * Pairs a PayResultFragment with an int id; the constructor routes both through the setters, and
 * neither value is checked, so a null fragment or any id is kept as given.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.ui.fragment.other.PayResultFragment;

/**
 * Fragment with id.
 */
public final class PayResultFrag {
    private int id;
    private PayResultFragment fragment;

    public PayResultFrag(PayResultFragment frag, int tid) {
        setId(tid);
        setFragment(frag);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PayResultFragment getFragment() {
        return fragment;
    }

    public void setFragment(PayResultFragment fragment) {
        this.fragment = fragment;
    }
}
