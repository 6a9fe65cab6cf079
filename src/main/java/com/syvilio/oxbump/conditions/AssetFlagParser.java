package com.syvilio.oxbump.conditions;

import com.syvilio.oxbump.BumpApp;

/**
 * Maps a flag code to a short asset-name string; unknown codes give null, so callers must handle a
 * missing name.
 */
public class AssetFlagParser extends FlagParser<String> {
    @Override
    protected String getDefault() {
        return null;
    }

    @Override
    protected String getBlue(int flagInt) {
        return "iBlue";
    }

    @Override
    protected String getRedYellow(int flagInt) {
        return "cYelRed";
    }

    @Override
    protected String getGrey(int flagInt) {
        return "Grey";
    }

    @Override
    protected String getRed(int flagInt) {
        return "Red";
    }

    @Override
    protected String getYellow(float flagInt) {
        // Only flag position 0 gives "iAmber" under OxBump; any other position gives "gAmber", and
        // other builds always use "cYellow".
        return BumpApp.isOxBump ? (flagInt == 0f ? "iAmber" : "gAmber") : "cYellow";
    }

    @Override
    protected String getGreen(int flagInt) {
        return "Green";
    }
}
