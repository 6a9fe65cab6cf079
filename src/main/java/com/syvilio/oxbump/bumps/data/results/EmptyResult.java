/*
 * A Result with step 0 whose modifyPaint ignores the given paint and returns null.
 */
package com.syvilio.oxbump.bumps.data.results;

import android.graphics.Paint;

public class EmptyResult implements Result {
    @Override
    public int getStep() {
        return 0;
    }

    @Override
    public Paint modifyPaint(Paint paint) {
        return null;
    }
}
