/*
 * A Result with step 0 whose modifyPaint mutates and returns the caller's paint, making it red and
 * dashed with 10-on, 10-off intervals at phase 0.
 */
package com.syvilio.oxbump.bumps.data.results;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class UnrowedPreliminaryResult implements Result {
    @Override
    public int getStep() {
        return 0;
    }

    @Override
    public Paint modifyPaint(Paint paint) {
        paint.setColor(Color.RED);
        paint.setPathEffect(new DashPathEffect(new float[]{10,10}, 0));
        return paint;
    }
}
