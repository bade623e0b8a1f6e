/*
 * Holds the view that the flip controllers change and gives start, middle and end hooks that do
 * nothing unless a subclass overrides them.
 */
package cn.m4399.recharge.ui.animation.controller;

import android.view.View;

/**
 * Flip抽象动画控制器
 */
public abstract class FlipAnimationController {
	
	protected View mRootView;
	
	public FlipAnimationController(View rootView){
		mRootView = rootView;
	}
	
	/**
	 * 动画开始
	 */
	public void onFlipStart() {
	}
	
	/**
	 * 动画进行到一半
	 */
	public void onFlipMiddle() {
	}

	/**
	 * 动画结束
	 */
	public void onFlipEnd() {
	}
}
