/*
 * Builds one Restriction for each key in R.array.restriction_keys, reading its three strings from
 * resources that are named after the key.
 */
package com.syvilio.oxbump.utilities.data;

import android.content.Context;

import com.syvilio.oxbump.R;

import java.util.HashMap;
import java.util.Map;

public class RestrictionFactory {

    public static Map<String, Restriction> loadRestrictions(Context activity) {
        Map<String, Restriction> internal = new HashMap<>();
        String packageName = activity.getPackageName();

        String[] keys = activity.getResources().getStringArray(R.array.restriction_keys);

        for(String key : keys) {
            // For a key "k", the strings looked up are "k_time", "k_text" and "k_rule".
            // getIdentifier gives 0 when a name is missing, and getString(0) then throws
            // Resources.NotFoundException.
            int timeRes = activity.getResources().getIdentifier(key + "_time", "string", packageName);
            int textRes = activity.getResources().getIdentifier(key + "_text", "string", packageName);
            int ruleRes = activity.getResources().getIdentifier(key + "_rule", "string", packageName);

            String time = activity.getString(timeRes);
            String text = activity.getString(textRes);
            String rule = activity.getString(ruleRes);

            Restriction r = new Restriction(time, text, rule);
            // If a key appears twice, the later entry replaces the earlier one; a HashMap does not
            // keep the array's order.
            internal.put(key, r);
        }

        return internal;
    }

}
