/*
 * Chooses the flip animation for a fragment transition from whether the fragment is entering and
 * which transaction transit code it gets. Each case pairs a rotation range with a controller that
 * changes the root view's visibility. An entering view turns from 180 or -180 to 0 degrees, and a
 * leaving view turns from 0 to -180 or 180. On an open, the incoming view starts at 180 and the
 * outgoing one ends at -180; on a close, both signs swap.
 */
package cn.m4399.recharge.ui.animation;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.m4399.recharge.ui.animation.controller.FlipAnimLeftInController;
import cn.m4399.recharge.ui.animation.controller.FlipAnimLeftOutController;
import cn.m4399.recharge.ui.animation.controller.FlipAnimRightInController;
import cn.m4399.recharge.ui.animation.controller.FlipAnimRightOutController;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * Flip动画工厂，通过工厂给Flip对象注入动画控制器
 */
public class FlipAnimFactory {

	private final static String TAG = "FlipAnimFactory";
	
	/**
	 * 创建某动画对象
	 * 
	 * @param enter	是否是入场
	 * @param transit 入场或出场动画
	 * @param rootView 需要做动画的视图
	 * @return 某动画对象
	 */
	public static FlipAnimation createAnim(boolean enter, int transit, View rootView){
		FtnnLog.d(TAG, enter + ": " + transit + ": ");
		// Stays null for any transit other than OPEN or CLOSE, such as TRANSIT_NONE, so that case
		// gets no flip animation.
		FlipAnimation flipAnim = null;
		if(enter){ //入场动画
			if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN){ // 入场向右翻转
				flipAnim = new FlipAnimation(180, 0, new FlipAnimRightInController(rootView));
			}else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE){ //入场向左翻转
				flipAnim = new FlipAnimation(-180, 0, new FlipAnimLeftInController(rootView));
				
			}
		}else{ //出场动画
			if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN){ // 出场向右翻转
				flipAnim = new FlipAnimation(0, -180, new FlipAnimRightOutController(rootView));
				
			}else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE){ //出场向左翻转
				flipAnim = new FlipAnimation(0, 180, new FlipAnimLeftOutController(rootView));
			}
		}
		return flipAnim;
	}
}
