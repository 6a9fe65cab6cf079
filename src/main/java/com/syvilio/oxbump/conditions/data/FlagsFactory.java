/*
 * Splits a response into lines and parses it as Oxford or Cam flags, chosen by BumpApp.isOxBump.
 */
package com.syvilio.oxbump.conditions.data;

import com.syvilio.oxbump.BumpApp;

public class FlagsFactory {

    public static Flags fromString(String response) {
        String[] lines = response.split("\n");
        return BumpApp.isOxBump ? OxfordFlags.fromString(lines) : CamFlags.fromString(lines);
    }

}
