package com.jalnovia.utils;

import android.view.View;

/**
 * Shows and hides a view that covers the screen: a menu item toggles it, and a tap on it or the
 * back key closes it.
 */
public class ViewCoverHelper implements View.OnClickListener {

	private final View mCoverView;

	public ViewCoverHelper(View coverView) {
		mCoverView = coverView;
	}

	/**
	 * Toggles the cover; always consumes the item.
	 */
	public boolean onCoverViewItemSelected() {
		// A cover that is still fading out counts as showing, so selecting the item again starts
		// another fade-out rather than a fade-in.
		if (AnimationFactory.viewIsShowing(mCoverView)) {
			AnimationFactory.fadeScaleOut(mCoverView);
		} else {
			AnimationFactory.fadeScaleIn(mCoverView);
		}
		return true;
	}

	/**
	 * Returns true when the press closed the cover.
	 */
	public boolean onBackPressed() {
		if (AnimationFactory.viewIsShowing(mCoverView)) {
			AnimationFactory.fadeScaleOut(mCoverView);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The cover's own tap closes it the same way the back key does. The result is not needed
		// here.
		onBackPressed();
	}
}
