/*
 * Reads the pinch span along each axis, using the per-axis getters on Honeycomb and later and
 * returning the single overall span for both X and Y on older releases.
 */
package com.syvilio.oxbump.bumps.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ScaleGestureDetector;

/**
 * Yet another compat helper
 */
public class ScaleGestureDetectorCompat {
    /**
     * Only static helpers, so there are no instances.
     */
    private ScaleGestureDetectorCompat() {

    }

    /**
     * TargetApi silences the lint warning for the newer call, which runs only after the runtime
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static float getCurrentSpanX(ScaleGestureDetector scaleGestureDetector) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? scaleGestureDetector.getCurrentSpanX()
                : scaleGestureDetector.getCurrentSpan();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static float getCurrentSpanY(ScaleGestureDetector scaleGestureDetector) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? scaleGestureDetector.getCurrentSpanY()
                : scaleGestureDetector.getCurrentSpan();
    }
}
