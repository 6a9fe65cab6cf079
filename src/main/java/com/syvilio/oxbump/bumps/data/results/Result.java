/*
 * Contract for one result: an integer step and a hook that restyles a Paint.
 */
package com.syvilio.oxbump.bumps.data.results;

import android.graphics.Paint;

public interface Result {
    public int getStep();
    public Paint modifyPaint(Paint paint);
}
