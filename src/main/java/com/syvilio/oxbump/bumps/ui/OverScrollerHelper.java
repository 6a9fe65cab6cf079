/*
 * Turns touch input on the bumps view into scrolling: a gesture detector feeds downs, drags,
 * flings and taps into listener callbacks that move the view's current X and Y, divided by its
 * scale factor so movement is in content units. A fling is handed to an OverScroller, and the view
 * has to call computeScroll on each frame to copy the scroller's position back until it stops.
 * Four edge glows are drawn around the visible rectangle by drawEdgeEffectsUnclipped, which needs
 * setVisibleRect called first. Each change posts an invalidate for the next animation frame so the
 * view redraws.
 */
package com.syvilio.oxbump.bumps.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

/**
 * Handle touch event for BumpView
 */
public class OverScrollerHelper {
    /**
     * Bounds the edge glows are laid out against; it is read only while a glow is unfinished, so
     * it must be set before one is drawn.
     */
    private Rect mVisibleRect;

    private final EdgeEffectCompat mEdgeEffectLeft, mEdgeEffectTop;
    private final EdgeEffectCompat mEdgeEffectRight, mEdgeEffectBottom;
    private boolean mEdgeEffectLeftActive, mEdgeEffectTopActive;
    private boolean mEdgeEffectRightActive, mEdgeEffectBottomActive;
    private final OverScroller mScroller;
    private final BumpsView mBumpsView;
    private final GestureDetectorCompat mGestureDetector;

    GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            // A new touch stops any running fling and fades every glow, so the content holds still
            // under the finger.
            releaseEdgeEffects();
            mScroller.forceFinished(true);
            ViewCompat.postInvalidateOnAnimation(mBumpsView);
            // Returning true marks the down as handled, and onTouchEvent passes that back to its
            // caller.
            return true;
        }

        // The detector's distance is the old minus the new finger position in screen pixels;
        // dividing by the scale factor gives content units, e.g. 40 px at scale 2 moves the view
        // by 20, and the int cast drops any fraction.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Apply the scroll
            mBumpsView.setCurrX(mBumpsView.getCurrX() + (int) (distanceX / mBumpsView.getScaleFactor()));
            mBumpsView.setCurrY(mBumpsView.getCurrY() + (int) (distanceY / mBumpsView.getScaleFactor()));
            ViewCompat.postInvalidateOnAnimation(mBumpsView);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocities are negated because the scroll position moves opposite to the finger, and
            // they are scaled into content units like the drag distances.
            fling((int) -(velocityX / mBumpsView.getScaleFactor()), (int) -(velocityY / mBumpsView.getScaleFactor()));
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mBumpsView.onClick(e);
            return true;
        }
    };

    public OverScrollerHelper(BumpsView bumpsView, Context context) {
        // The listener field is initialised before the constructor body runs, so it is ready to
        // pass here.
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
        mBumpsView = bumpsView;
        mScroller = new OverScroller(context);

        mEdgeEffectLeft = new EdgeEffectCompat(context);
        mEdgeEffectTop = new EdgeEffectCompat(context);
        mEdgeEffectRight = new EdgeEffectCompat(context);
        mEdgeEffectBottom = new EdgeEffectCompat(context);
    }

    public void setVisibleRect(Rect visibleRect) {
        mVisibleRect = visibleRect;
    }

    /**
     * Draw the edge effects on the four bounds of the Canvas.
     *
     * @param canvas the canvas to draw in
     */
    void drawEdgeEffectsUnclipped(final Canvas canvas) {
        // The methods below rotate and translate the canvas as needed before drawing the glow,
        // since EdgeEffectCompat always draws a top-glow at 0,0.

        boolean needsInvalidate = false;

        // Each glow draws as a top glow at the origin, so the canvas is moved and turned to place
        // it on its edge, then restored so later drawing is unaffected.
        if (!mEdgeEffectTop.isFinished()) {
            final int restoreCount = canvas.save();
            canvas.translate(mVisibleRect.left, mVisibleRect.top);
            mEdgeEffectTop.setSize(mVisibleRect.width(), mVisibleRect.height());
            if (mEdgeEffectTop.draw(canvas)) {
                needsInvalidate = true;
            }
            canvas.restoreToCount(restoreCount);
        }

        if (!mEdgeEffectBottom.isFinished()) {
            final int restoreCount = canvas.save();
            // Translating by (2·left − right, bottom) and then turning 180° about (width, 0) maps
            // a glow point (x, y) to (right − x, bottom − y), so the glow lies along the bottom
            // edge and points up into the rectangle.
            canvas.translate(2 * mVisibleRect.left - mVisibleRect.right, mVisibleRect.bottom);
            canvas.rotate(180, mVisibleRect.width(), 0);
            mEdgeEffectBottom.setSize(mVisibleRect.width(), mVisibleRect.height());
            if (mEdgeEffectBottom.draw(canvas)) {
                needsInvalidate = true;
            }
            canvas.restoreToCount(restoreCount);
        }

        if (!mEdgeEffectLeft.isFinished()) {
            final int restoreCount = canvas.save();
            canvas.translate(mVisibleRect.left, mVisibleRect.bottom);
            // After the −90° turn a glow point (x, y) lands at (left + y, bottom − x), so the glow
            // runs up the left edge; its length is the height, hence the swapped setSize
            // arguments.
            canvas.rotate(-90, 0, 0);
            mEdgeEffectLeft.setSize(mVisibleRect.height(), mVisibleRect.width());
            if (mEdgeEffectLeft.draw(canvas)) {
                needsInvalidate = true;
            }
            canvas.restoreToCount(restoreCount);
        }

        if (!mEdgeEffectRight.isFinished()) {
            final int restoreCount = canvas.save();
            canvas.translate(mVisibleRect.right, mVisibleRect.top);
            // The 90° turn maps (x, y) to (right − y, top + x), so the glow runs down the right
            // edge and points inward.
            canvas.rotate(90, 0, 0);
            mEdgeEffectRight.setSize(mVisibleRect.height(), mVisibleRect.width());
            if (mEdgeEffectRight.draw(canvas)) {
                needsInvalidate = true;
            }
            canvas.restoreToCount(restoreCount);
        }

        // draw returns true while a glow is still animating, so another frame is requested until
        // every glow has finished.
        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(mBumpsView);
        }
    }

    /**
     * Pass all touch events to the gesture detector
     *
     * @param event the touch event
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Returns whether the detector handled the event, e.g. true for a down because onDown
        // returns true.
        return mGestureDetector.onTouchEvent(event);
    }

    void fling(int velocityX, int velocityY) {
        releaseEdgeEffects();

        // Current horizontal scroll position
        final int startX = mBumpsView.getCurrX();

        // Current vertical scroll position
        final int startY = mBumpsView.getCurrY();

        mScroller.forceFinished(true);
        // Any running animation is stopped first; the fling then starts from the view's position
        // and its end is kept within 0..drawWidth and 0..drawHeight.
        mScroller.fling(startX, startY, velocityX, velocityY, 0,
                mBumpsView.getDrawWidth(), 0, mBumpsView.getDrawHeight());
        ViewCompat.postInvalidateOnAnimation(mBumpsView);
    }

    /**
     * Updates the view's scroll position while a fling is in progress.
     */
    public void computeScroll() {
        boolean needsInvalidate = false;

        // While the scroller is still running, it keeps copying its current position into the
        // view and asks for the next frame.
        if (mScroller.computeScrollOffset()) {
            mBumpsView.setCurrX(mScroller.getCurrX());
            mBumpsView.setCurrY(mScroller.getCurrY());
            needsInvalidate = true;
        }

        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(mBumpsView);
        }
    }

    /**
     * Release all edge effects at once
     */
    void releaseEdgeEffects() {
        // onRelease lets each glow fade out over the frames that drawEdgeEffectsUnclipped draws
        // next.
        mEdgeEffectLeftActive = mEdgeEffectRightActive =
                mEdgeEffectTopActive = mEdgeEffectBottomActive = false;
        mEdgeEffectLeft.onRelease();
        mEdgeEffectTop.onRelease();
        mEdgeEffectRight.onRelease();
        mEdgeEffectBottom.onRelease();
    }

}
