package com.syvilio.oxbump.bumps.ui;

import android.view.ScaleGestureDetector;

public class PinchZoomScaleDetector implements ScaleGestureDetector.OnScaleGestureListener {
    public interface OnScaledListener {
        /**
         * Called when scaling, and the scale has changed.
         * @param scaleFactor The new scale factor.
         */
        void onScaled(float scaleFactor, float pivotX, float pivotY);
    }

    private float scaleFactor = 1f;
    private boolean scale;
    private final OnScaledListener listener;

    private final static float MIN_SCALE_FACTOR = 0.5f;
    private final static float MAX_SCALE_FACTOR = 2.0f;

    public PinchZoomScaleDetector(OnScaledListener listener) {
        this.listener = listener;
    }

    /**
     * Whether or not scaling should happen.
     *
     * This allows us to leverage the {@link android.view.ScaleGestureDetector} without having to reimplement it
     * entirely, while still being able to turn scaling off.
     */
    public void setShouldScale(boolean shouldScale) {
        scale = shouldScale;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // The scale compounds across gesture events and is clamped to between 0.5x and 2x after
        // every step.
        scaleFactor *= scaleGestureDetector.getScaleFactor();
        scaleFactor = Math.max(scaleFactor, MIN_SCALE_FACTOR);
        scaleFactor = Math.min(scaleFactor, MAX_SCALE_FACTOR);
        listener.onScaled(scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return scale;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }
}
