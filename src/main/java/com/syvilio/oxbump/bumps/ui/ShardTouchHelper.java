package com.syvilio.oxbump.bumps.ui;

import android.view.MotionEvent;

import com.syvilio.oxbump.bumps.data.Boat;
import com.syvilio.oxbump.bumps.data.BumpsFactory;

/**
 * Work out if the user has tapped on a boat shard in the ui and if so, which one
 */
public class ShardTouchHelper {
    private static final int INVALID_COLUMN = -1;
    public static final String TAG = ShardTouchHelper.class.getSimpleName();

    private final BumpsView mBumpsView;

    public ShardTouchHelper(BumpsView bumpsView) {
        mBumpsView = bumpsView;
    }

    boolean onTouchEvent(MotionEvent event, float topOffset) {
        boolean handled = true;
        // Assuming only one touch event at a time...
        // Screen x is changed into content x using the current scroll position and the scale
        // factor. Only the first pointer is used.
        float eventX = mBumpsView.getCurrX() + event.getX(0) / mBumpsView.getScaleFactor();
        int column = touchIsInColumn(eventX);

        // And we have a touch point in a column
        if (event.getAction() == MotionEvent.ACTION_UP && column != INVALID_COLUMN) {
            // Select the boat at the touched position
            mBumpsView.setSelectedBoat(getBoatForTouch(column, event, topOffset), true);
            mBumpsView.invalidate();
        } else {
            handled = false;
        }
        return handled;
    }

    Boat getBoatForTouch(int column, MotionEvent event, float topOffset) {
        float eventY = mBumpsView.getCurrY() + event.getY(0) / mBumpsView.getScaleFactor();
        eventY -= topOffset;
        // The row is found by truncating content y divided by the chunk size. This assumes y is
        // non-negative and that the row exists in that column's SparseArray, which returns null
        // for a missing row.
        int rowIndexTouched = (int) (eventY / mBumpsView.getChunkSize());
        return mBumpsView.getStartOrder().get(column).get(rowIndexTouched);
    }

    int touchIsInColumn(float eventX) {
        // Check if the touch of finger hit an actual column
        for (int column = 1; column < mBumpsView.getColumnCount(); column += BumpsFactory.BUMPS_LENGTH) {
            boolean isInLeftBound = eventX > (float) column * mBumpsView.getChunkSize() - mBumpsView.getTouchSlop();
            boolean isInRightBound = eventX < (column + 1.0f) * mBumpsView.getChunkSize() + mBumpsView.getTouchSlop();

            if (isInLeftBound && isInRightBound) {
                return column;
            }
        }
        // Touch was not in a column
        return INVALID_COLUMN;
    }

}
