/*
 * A FrameLayout that adds no behaviour, with only the constructors used when inflating from XML
 * with attributes.
 */
package com.syvilio.oxbump.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZoomFrameLayout extends FrameLayout {
    public ZoomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
