/*
 * Shows the normal payment page for amounts that cannot be exceeded, inflating its own layout into
 * mRootView and then running the shared initPage setup.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * 普通充值方式, 不支持超额充值: 只显示订单金额, 不能修改
 */
public class NormalUnsupFragment extends TypeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(RLayout("m4399_rec_page_unsup_normal"), container, false);
        initPage();
        return mRootView;
    }
}
