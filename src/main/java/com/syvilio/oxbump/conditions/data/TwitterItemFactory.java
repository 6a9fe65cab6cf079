/*
 * Turns newline-separated text into tweets, three lines per item: text, date-time, URL.
 */
package com.syvilio.oxbump.conditions.data;

import java.util.ArrayList;

public class TwitterItemFactory {
    public static ArrayList<TwitterItem> fromString(String string) {
        String[] lines = string.split("\n");

        int numItems = lines.length / 3;
        ArrayList<TwitterItem> result = new ArrayList<>();

        for (int i = 0; i < numItems; i++ ) {
            result.add(new TwitterItem(lines[i * 3], lines[i * 3 + 1], lines[i * 3 + 2]));
        }

        return result;
    }
}
