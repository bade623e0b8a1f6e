/*
 * Controller for a leaving flip: it leaves the view as it is at the start and hides it at the
 * middle hook.
 */
package cn.m4399.recharge.ui.animation.controller;

import android.view.View;

/**
 * 出场前半程显示，后半程隐藏
 */
public class FlipAnimLeftOutController extends FlipAnimationController{
	
	public FlipAnimLeftOutController(View rootView) {
		super(rootView);
	}

	@Override
	public void onFlipMiddle() {
		mRootView.setVisibility(View.INVISIBLE);
	}
}
