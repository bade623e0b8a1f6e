/*
 * Controller for an entering flip: it hides the view when the flip starts, shows it again at the
 * middle hook and does nothing at the end.
 */
package cn.m4399.recharge.ui.animation.controller;

import android.view.View;

/**
 * 入场前半程隐藏，后半程显示
 */
public class FlipAnimLeftInController  extends FlipAnimationController{

	public FlipAnimLeftInController(View rootView) {
		super(rootView);
	}

	@Override
	public void onFlipStart() {
		mRootView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onFlipMiddle() {
		mRootView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onFlipEnd() {
		
	}

}
