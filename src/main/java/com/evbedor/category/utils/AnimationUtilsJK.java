package com.evbedor.category.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Helpers that start view animations and set visibility around them.
 */
public class AnimationUtilsJK extends AnimationUtils {
	
	/**
	 * 开始动画
	 * 
	 * @param aniID
	 *            动画ID
	 * @param animationView
	 *            需动画的View
	 * @param aniVISIBLE
	 *            <p>
	 *            {@link View#VISIBLE}(0x00000000) <br>
	 *            {@link View#INVISIBLE}(0x00000004)<br>
	 *            {@link View#GONE}(0x00000008)<br>
	 *            </p>
	 */
	public static void startAnimation(Context context, int aniID, View animationView, int aniVISIBLE,
			OnAnimationListener listener) throws Resources.NotFoundException {
		// Throws Resources.NotFoundException when aniID is not an animation resource.
		Animation animation = AnimationUtils.loadAnimation(context, aniID);
		startAnimation(context, animation, animationView, aniVISIBLE, listener);
	}
	
	/**
	 * Grows and fades the view in, then shrinks and fades it out while sliding it toward the
	 * parent's top-left corner.
	 */
	public static void playEntryExitAnimation(View view) {
		/**
		 * <table frame="void" rules="none" width="100%"> <tr>
		 * <td><b>Constant</b></td> <td><b>Value</b></td> <td><b>Description</b></td>
		 * </tr> <tr>
		 * <td><code>{@link #ABSOLUTE}</code></td> <td>0</td> <td>绝对值，表示多少像素</td>
		 * </tr> <tr>
		 * <td><code>{@link #RELATIVE_TO_SELF}</code></td> <td>1</td> <td>
		 * <p>
		 * 相对于自身，例如自身的宽度= 1.0
		 * </p>
		 * *</td> </tr> <tr>
		 * <td><code>{@link #RELATIVE_TO_PARENT}</code></td> <td>2</td> <td>
		 * <p>
		 * 相对于父视图，例如自身的宽度 = 1.0
		 * </p>
		 * </td> </tr> </table>
		 */
		
		view.setVisibility(View.VISIBLE);

		// These are the left and top offsets in the parent; translating by their negatives ends at
		// the parent's origin.
		int width = view.getLeft();
		int height = view.getTop();

		int duration = 600;
		int startOffset = 600;

		// true makes every child share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation move = new TranslateAnimation(
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, -width,
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, -height);
		AlphaAnimation alphaAn = new AlphaAnimation(0, 1);
		// The six-argument form takes the pivot in pixels, so scaling is about the point (2, 2)
		// near the view's top-left corner.
		ScaleAnimation scaleBigAn = new ScaleAnimation(0, 1, 0, 1, 2, 2);

		AlphaAnimation alphaAn2 = new AlphaAnimation(1, 0);
		ScaleAnimation scaleSmallAn2 = new ScaleAnimation(1, 0, 1, 0, 2, 2);

		move.setDuration(duration);
		scaleBigAn.setDuration(duration);
		alphaAn.setDuration(duration);

		scaleSmallAn2.setDuration(800);
		alphaAn2.setDuration(800);

		// Shrink, fade-out and move start at 600 ms, when the entry parts end; the exit parts run
		// 800 ms, the move 600, so the set lasts 1400 ms.
		scaleSmallAn2.setStartOffset(startOffset);
		alphaAn2.setStartOffset(startOffset);
		move.setStartOffset(startOffset);

		set.addAnimation(scaleBigAn); // 变大动画
		set.addAnimation(alphaAn); // 透明动画

		set.addAnimation(scaleSmallAn2); // 变小动画
		set.addAnimation(alphaAn2); // 透明动画

		set.addAnimation(move); // 位移动画

		view.startAnimation(set);
		view.setVisibility(View.GONE);
	}
	
	/**
	 * 开始动画
	 * 
	 * @param aniID
	 *            动画ID
	 * @param animationView
	 *            需动画的View
	 * @param aniVISIBLE
	 *            <p>
	 *            {@link View#VISIBLE}(0x00000000) <br>
	 *            {@link View#INVISIBLE}(0x00000004)<br>
	 *            {@link View#GONE}(0x00000008)<br>
	 *            </p>
	 */
	public static void startAnimation(Context context, int aniID, View animationView, int aniVISIBLE)
			throws Resources.NotFoundException {
		startAnimation(context, aniID, animationView, aniVISIBLE, null);
	}
	
	/**
	 * 开始动画
	 * 
	 * @param animationView
	 *            需动画的View
	 * @param aniVISIBLE
	 *            <p>
	 *            {@link View#VISIBLE}(0x00000000) <br>
	 *            {@link View#INVISIBLE}(0x00000004)<br>
	 *            {@link View#GONE}(0x00000008)<br>
	 *            </p>
	 */
	public static void startAnimation(Context context, Animation animation, View animationView,
			final int aniVISIBLE, final OnAnimationListener listener) throws Resources.NotFoundException {

		// Replaces any listener already set on the animation.
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if (listener != null) {
					listener.onStart(animation);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				if (listener != null) {
					listener.onRepeat(animation);
				}
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					listener.onEnd(animation);
				}
				// Hiding waits for the end so the exit animation stays visible; INVISIBLE is never
				// applied here.
				if (View.GONE == aniVISIBLE) {
					animationView.setVisibility(aniVISIBLE);
				}
			}
		});
		
		// Showing happens before start so the entry animation is visible; other values leave
		// visibility unchanged until the end.
		if (aniVISIBLE == View.VISIBLE) {
			animationView.setVisibility(aniVISIBLE);
		}
		animationView.startAnimation(animation);
	}
	
	/**
	 * Callbacks forwarded from Animation.AnimationListener; a null listener skips them.
	 */
	public interface OnAnimationListener {
		public void onStart(Animation animation);
		
		public void onRepeat(Animation animation);
		
		public void onEnd(Animation animation);
	}
	
}
