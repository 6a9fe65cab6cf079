/*
 * Adapts a database cursor to Source: getCount reports its rows, and getAtPosition moves the
 * shared cursor to a row and builds an interval from it; setCursor swaps the cursor in place.
 */
package com.syvilio.oxbump.ergs.data;

import android.database.Cursor;

import com.jalnovia.utils.Source;

/**
 * Cursor-backed Source of intervals; a null cursor gives an empty source.
 */
public class IntervalCursorSource implements Source<ErgInterval> {

    private Cursor cursor;

    public IntervalCursorSource(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public ErgInterval getAtPosition(int position) {
        cursor.moveToPosition(position);
        return ErgInterval.fromCursor(cursor);
    }
}
