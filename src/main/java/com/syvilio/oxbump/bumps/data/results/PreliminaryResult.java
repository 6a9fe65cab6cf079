/*
 * A Result that holds a step fixed at construction; modifyPaint turns the caller's paint red in
 * place and returns that same object.
 */
package com.syvilio.oxbump.bumps.data.results;

import android.graphics.Color;
import android.graphics.Paint;

public class PreliminaryResult implements Result {
    private int step;

    public PreliminaryResult(int step) {
        this.step = step;
    }

    @Override
    public int getStep() {
        return step;
    }

    @Override
    public Paint modifyPaint(Paint paint) {
        paint.setColor(Color.RED);
        return paint;

    }
}
