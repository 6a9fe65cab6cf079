package com.jalnovia.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter over a Source, with a Binder that makes each row and maps list positions to source
 * positions; rows before source position 0 (a binder's headers) hold no item.
 */
public class SourceBinderAdapter<T> extends BaseAdapter {

	private final Source<T> mSource;
	private final Binder<T> mBinder;

	public SourceBinderAdapter(Source<T> source, Binder<T> binder) {
		mSource = source;
		mBinder = binder;
	}

	@Override
	public int getCount() {
		// The binder maps list position 0 to source position -n when n rows come first.
		return mSource.getCount() - mBinder.getSourcePosition(0);
	}

	@Override
	public T getItem(int position) {
		// Header rows map to negative source positions and get null, as do positions past the end
		// of the source.
		int sourcePosition = mBinder.getSourcePosition(position);
		return sourcePosition >= 0 && sourcePosition < mSource.getCount()
				? mSource.getAtPosition(sourcePosition)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they do not follow items when the source changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mBinder.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mBinder.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For header rows the binder gets a null item and must build the row from the position
		// alone.
		return mBinder.bindView(convertView, getItem(position), position);
	}
}
