/*
 * Builds two view animations for the upload screens: a slide-down-and-fade hide for a progress
 * layout, and a cross-fade between two bitmaps in an ImageView. hideProgressBar only returns an
 * AnimatorSet, so the caller must start it. When that set ends or is cancelled, the listener hides
 * the layout and puts its position and alpha back. setTransitionView starts its own transition at
 * once.
 */
package com.sohu.sonmi.upload.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sohu.sonmi.upload.utils.UploadConstants;

/**
 *
 * 动画Utils
 *
 */
public class AnimateUtils {

	// 隐藏Progress条
	public static AnimatorSet hideProgressBar(final View layout) {
		// The slide distance is read from layout.getHeight() when the set is built, not when it
		// starts; a layout not yet measured reports 0, so it then only fades.
		final AnimatorSet hideAnimateSet = new AnimatorSet();
		hideAnimateSet.playTogether(
				ObjectAnimator.ofFloat(layout, "translationY", layout.getHeight()),
				ObjectAnimator.ofFloat(layout, "alpha", 0));
		// Both animators run together for 1000 ms, the slide down and the fade to alpha 0.
		hideAnimateSet.setDuration(1000);
		hideAnimateSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) { }

			@Override
			public void onAnimationEnd(Animator animation) {
				// GONE is set first, then translationY 0 and alpha 1 are restored over 1 ms, so
				// the hidden layout shows in its normal place the next time it is made VISIBLE.
				layout.setVisibility(View.GONE);
				AnimatorSet resetAnimationSet = new AnimatorSet();
				resetAnimationSet.playTogether(
						ObjectAnimator.ofFloat(layout, "translationY", 0),
						ObjectAnimator.ofFloat(layout, "alpha", 1));
				resetAnimationSet.setDuration(1);
				resetAnimationSet.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancelled hide does the same as a finished one, so the layout still ends
				// hidden and reset.
				layout.setVisibility(View.GONE);
				AnimatorSet resetAnimationSet = new AnimatorSet();
				resetAnimationSet.playTogether(
						ObjectAnimator.ofFloat(layout, "translationY", 0),
						ObjectAnimator.ofFloat(layout, "alpha", 1));
				resetAnimationSet.setDuration(1);
				resetAnimationSet.start();
			}
		});
		return hideAnimateSet;
	}

	/**
	 * Wraps both bitmaps in a two-layer TransitionDrawable and cross-fades from firstBitmap to
	 * secondBitmap over UploadConstants.DEFAULT_LOCAL_PHOTOS_TRANSITION_TIME milliseconds.
	 */
	public static void setTransitionView(Context context, ImageView imgView,
			Bitmap firstBitmap, Bitmap secondBitmap) {
		// 装载不同样式图片的数组
        Drawable[] array = new Drawable[2];
        // 装上原始状态的图片
        array[0] = new BitmapDrawable(context.getResources(), firstBitmap);
        // 装上过渡后的目标图片
        array[1] = new BitmapDrawable(context.getResources(), secondBitmap);
        // 创建一个TransitionDrawable来加载这个两个图片
        TransitionDrawable transitionDrawable = new TransitionDrawable(array);
        // 将这个图片加载到image view中
        imgView.setImageDrawable(transitionDrawable);
        // 开始过渡。参数：时间（毫秒）
        transitionDrawable.startTransition(UploadConstants.DEFAULT_LOCAL_PHOTOS_TRANSITION_TIME);
	}
}
