/*
 * Maps each flag colour to the string resource id of its name, which the flag clicker in
 * ConditionsFragment uses as a heading. An unknown code gives -1, which that caller treats as
 * having no name because it only accepts ids above zero.
 */
package com.syvilio.oxbump.conditions;

import com.syvilio.oxbump.R;

public class DescriptiveFlagParser extends FlagParser<Integer> {
    @Override
    protected Integer getDefault() {
        return -1;
    }

    @Override
    protected Integer getBlue(int flagIndex) {
        return R.string.blue_flag;
    }

    @Override
    protected Integer getRedYellow(int flagIndex) {
        return R.string.red_yellow_flag;
    }

    @Override
    protected Integer getGrey(int flagIndex) {
        return R.string.grey_flag;
    }

    @Override
    protected Integer getRed(int flagIndex) {
        return R.string.red_flag;
    }

    @Override
    protected Integer getYellow(int flagIndex) {
        // Every yellow code gives the same name, whatever flagIndex is.
        return R.string.yellow_flag;
    }

    @Override
    protected Integer getGreen(int flagIndex) {
        return R.string.green_flag;
    }
}
