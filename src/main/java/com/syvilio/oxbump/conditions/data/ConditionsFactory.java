/*
 * Splits newline-separated response text into condition objects by fixed line positions;
 * getNowConditions needs at least five lines.
 */
package com.syvilio.oxbump.conditions.data;

import java.util.ArrayList;

public class ConditionsFactory {

    public static NowConditions getNowConditions(String conditionsString) {
        String[] lines = conditionsString.split("\\n");
        return new NowConditions(lines[0], lines[1], lines[2], lines[3], lines[4]);
    }

    public static DayConditionsList getDayConditions(String conditionsString) {
        String[] lines = conditionsString.split("\\n");

        ArrayList<DayConditions> days = new ArrayList<>();

        int offset = 0;
        for (int i = 0; i < 3; i ++) {
            offset = i * 8;
            days.add(new DayConditions(
                    lines[5 + offset],
                    lines[6 + offset],
                    lines[7 + offset],
                    lines[8 + offset],
                    lines[9 + offset],
                    lines[10 + offset],
                    lines[11 + offset],
                    lines[12 + offset]));
        }

        return new DayConditionsList(days, lines[offset + 13], lines[offset + 14]);
    }
}
