/*
 * Contract for binding an item into a View, with view-type and source-position mapping per
 * position.
 */
package com.jalnovia.utils;

import android.view.View;

public interface Binder<T> {

	public View bindView(View view, T object, int sourcePosition);

	public int getViewTypeCount();

	public int getItemViewType(int position);

	public int getSourcePosition(int position);
}
