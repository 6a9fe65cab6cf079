/*
 * Loads the HTML note for a flag at a given level from the app's assets.
 */
package com.syvilio.oxbump.utils;

import android.content.res.AssetManager;

import com.syvilio.oxbump.conditions.AssetFlagParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetParser {

    public static String getFlagNote(AssetManager assets, String flag, int level) {
        AssetFlagParser parser = new AssetFlagParser();
        // AssetFlagParser supplies the base of the file name; a result of "abc" opens
        // "abcNote.html".
        String fileName = String.format("%1$sNote.html", parser.getFlagItem(flag, level));

        String text = null;
        try {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];

            InputStream stream = assets.open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            int count;
            while((count = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, count);
            }
            reader.close();

            text = builder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }

}
