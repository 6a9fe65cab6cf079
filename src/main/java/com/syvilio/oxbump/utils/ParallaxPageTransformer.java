package com.syvilio.oxbump.utils;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves a page's content at half the speed of the page itself while it scrolls.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    private static final float PARALLAX_FACTOR = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Pages off screen (|position| >= 1) are reset, so a settled page shows no offset.
        float offset = Math.abs(position) < 1 ? -position * page.getWidth() * PARALLAX_FACTOR : 0;

        // Only the direct children move. A page that is not a ViewGroup is left as it is. Example:
        // at position -0.5 on a 400px page, each child shifts by +100px.
        if (page instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) page;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setTranslationX(offset);
            }
        }
    }
}
