/*
 * Helpers for placing drawables and inner spaces centred inside a larger space.
 */
package com.syvilio.oxbump.utils;

import android.graphics.drawable.Drawable;

public class MeasureUtils {

    public static Drawable centreAroundPoint(int x, int y, Drawable image) {
        // Integer halving: a width of 25 gives a half of 12, so the bounds are 24 pixels wide. An
        // intrinsic size of -1 gives a half of 0.
        int width = image.getIntrinsicWidth() / 2;
        int height = image.getIntrinsicHeight() / 2;

        image.setBounds(x - width, y - height, x + width, y + height);
        return image;
    }

    public static float relativePositionOfInnerCentered(float space, float innerSpace) {
        // The offset of the inner space from the start: a space of 100 and an inner space of 60
        // give 20.
        return (space - innerSpace) / 2f;
    }

    static float positionOfInnerCentered(float space, float innerSpace) {
        // Adds the space itself to the centring offset: 100 and 60 give 100 + 20 = 120.
        return space + (space - innerSpace) / 2f;
    }

}
