/*
 * Holds one restriction entry: its time, its description and its rule label. The list row shows
 * all three, and the rule label also names the raw rule file to open.
 */
package com.syvilio.oxbump.utilities.data;

public class Restriction {

    private final String mTime;
    private final String mText;
    private final String mRule;

    public Restriction(String time, String text, String rule) {
        mTime = time;
        mText = text;
        mRule = rule;
    }

    public String getText() {
        return mText;
    }

    public String getRule() {
        return mRule;
    }

    public String getTime() {
        return mTime;
    }

}
