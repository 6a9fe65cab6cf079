/*
 * A Result carrying a step set at construction whose modifyPaint hands back the caller's paint
 * unchanged, so default styling applies.
 */
package com.syvilio.oxbump.bumps.data.results;

import android.graphics.Paint;

public class ValidResult implements Result {
    private int step;

    public ValidResult(int step) {
        this.step = step;
    }

    @Override
    public int getStep() {
        return step;
    }

    @Override
    public Paint modifyPaint(Paint paint) {
        return paint;
    }
}
