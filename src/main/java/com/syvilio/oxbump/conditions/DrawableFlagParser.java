/*
 * Maps each flag colour to the drawable that ConditionsFragment.setFlags shows for it, the same
 * image at every index. An unrecognised code falls back to R.drawable.flag_question, so the image
 * is always set.
 */
package com.syvilio.oxbump.conditions;

import com.syvilio.oxbump.R;

public class DrawableFlagParser extends FlagParser<Integer> {
    @Override
    protected Integer getDefault() {
        return R.drawable.flag_question;
    }

    @Override
    protected Integer getBlue(int flagIndex) {
        return R.drawable.flag_blue;
    }

    @Override
    protected Integer getRedYellow(int flagIndex) {
        return R.drawable.flag_red_yel;
    }

    @Override
    protected Integer getGrey(int flagIndex) {
        return R.drawable.flag_grey;
    }

    @Override
    protected Integer getRed(int flagIndex) {
        return R.drawable.flag_red;
    }

    @Override
    protected Integer getYellow(int flagIndex) {
        return R.drawable.flag_amber;
    }

    @Override
    protected Integer getGreen(int flagIndex) {
        return R.drawable.flag_green;
    }
}
