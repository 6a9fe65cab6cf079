/*
 * A Result with step 0 whose modifyPaint sets the caller's paint to alpha 153 of 255 (60% opaque),
 * dashes it 10 on, 10 off, and returns it.
 */
package com.syvilio.oxbump.bumps.data.results;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class UnrowedResult implements Result {
    @Override
    public int getStep() {
        return 0;
    }

    @Override
    public Paint modifyPaint(Paint paint) {
        paint.setAlpha(153);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        return paint;
    }
}
