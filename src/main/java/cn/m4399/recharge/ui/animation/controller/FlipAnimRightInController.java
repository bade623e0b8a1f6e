/*
 * Uses the same hooks as the left-in controller: hidden on start, shown at the middle and
 * untouched at the end. Only the factory's angles differ.
 */
package cn.m4399.recharge.ui.animation.controller;

import android.view.View;

/**
 * 入场前半程隐藏，后半程显示
 */
public class FlipAnimRightInController  extends FlipAnimationController{
	
	public FlipAnimRightInController(View rootView) {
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
