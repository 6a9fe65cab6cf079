/*
 * Maps each flag colour to a fixed string key, and returns null for any code FlagParser does not
 * recognise. Only yellow varies: when BumpApp.isOxBump is set, index 0 gives "iAmber" and any
 * other index gives "gAmber"; otherwise every index gives "cYellow".
 */
package com.syvilio.oxbump.conditions;

import com.syvilio.oxbump.BumpApp;

public class AssetFlagParser extends FlagParser<String> {
    @Override
    protected String getDefault() {
        return null;
    }

    @Override
    protected String getBlue(int flagIndex) {
        return "iBlue";
    }

    @Override
    protected String getRedYellow(int flagIndex) {
        return "cYelRed";
    }

    @Override
    protected String getGrey(int flagIndex) {
        return "Grey";
    }

    @Override
    protected String getRed(int flagIndex) {
        return "Red";
    }

    @Override
    protected String getYellow(int flagIndex) {
        return BumpApp.isOxBump ? (flagIndex == 0 ? "iAmber" : "gAmber") : "cYellow";
    }

    @Override
    protected String getGreen(int flagIndex) {
        return "Green";
    }
}
