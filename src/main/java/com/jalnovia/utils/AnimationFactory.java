package com.jalnovia.utils;

import android.view.View;

/**
 * Fades and scales views in and out; a view counts as showing while it is VISIBLE.
 */
public class AnimationFactory {

	private static final float HIDDEN_SCALE = 0.8f;

	/**
	 * INVISIBLE and GONE both count as hidden. A view that is fading out stays VISIBLE until its
	 * end action runs.
	 */
	public static boolean viewIsShowing(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	public static void fadeScaleIn(View view) {
		// Ends a running fade-out first, so its end action cannot hide the view again.
		view.animate().cancel();
		// The fade-in always starts from transparent at 0.8 scale, even if the view was already
		// partly shown.
		view.setAlpha(0f);
		view.setScaleX(HIDDEN_SCALE);
		view.setScaleY(HIDDEN_SCALE);
		view.setVisibility(View.VISIBLE);
		view.animate().alpha(1f).scaleX(1f).scaleY(1f);
	}

	public static void fadeScaleOut(View view) {
		fadeScaleOut(view, View.GONE);
	}

	/**
	 * The view takes the given visibility once the animation ends.
	 */
	public static void fadeScaleOut(final View view, final int endVisibility) {
		// The end action runs only if the animation ends. If fadeScaleIn cancels it, the
		// visibility is left unchanged.
		view.animate().alpha(0f).scaleX(HIDDEN_SCALE).scaleY(HIDDEN_SCALE).withEndAction(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(endVisibility);
			}
		});
	}

	public static void alphaIn(View view) {
		view.setAlpha(0f);
		view.animate().alpha(1f);
	}
}
