/*
 * Runs a flip whose listener reports start and end to the FlipAnimationController, while
 * applyTransformation reports the midpoint once per run and turns the view by an angle
 * interpolated between the two degree values, pivoting on the centre that initialize records from
 * the view's size.
 */
package cn.m4399.recharge.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cn.m4399.recharge.ui.animation.controller.FlipAnimationController;

/**
 * 绕视图竖直中线翻转的动画, 在开始、一半和结束时通知控制器
 */
public class FlipAnimation extends Animation {

	private static final long DURATION = 400;

	private final float mFromDegrees;
	private final float mToDegrees;
	private final FlipAnimationController mController;
	private final Camera mCamera = new Camera();
	private float mCenterX;
	private float mCenterY;
	private boolean mMiddlePassed;

	public FlipAnimation(float fromDegrees, float toDegrees, FlipAnimationController controller) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mController = controller;
		setDuration(DURATION);
		setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Reset on each start so a reused animation reports the middle again.
				mMiddlePassed = false;
				mController.onFlipStart();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mController.onFlipEnd();
			}
		});
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2f;
		mCenterY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Fires at the first frame whose interpolated time reaches 0.5, which need not be exactly
		// 0.5.
		if (!mMiddlePassed && interpolatedTime >= 0.5f) {
			mMiddlePassed = true;
			mController.onFlipMiddle();
		}
		// From 0 to 90 degrees, time 0.5 gives 45 degrees.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore keep each frame's rotation from building on the previous one.
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the centre to the origin before the rotation and back after makes the view turn
		// about its centre instead of its left edge.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
