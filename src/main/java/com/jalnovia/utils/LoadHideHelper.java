package com.jalnovia.utils;

import android.view.View;

/**
 * Keeps a view hidden while its data loads, then fades it in.
 */
public class LoadHideHelper {

	private final View mView;

	public LoadHideHelper(View view) {
		mView = view;
		// INVISIBLE rather than GONE keeps the view's space in the layout while its data loads.
		mView.setVisibility(View.INVISIBLE);
	}

	public void show() {
		if (!AnimationFactory.viewIsShowing(mView)) {
			AnimationFactory.fadeScaleIn(mView);
		}
	}
}
