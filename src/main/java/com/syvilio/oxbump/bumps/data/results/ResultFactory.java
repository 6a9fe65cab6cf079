/*
 * Turns a result string into a Result, trying readings in order: a plain integer (sign allowed)
 * gives ValidResult; otherwise a string with asterisks is stripped of every asterisk and, if it
 * then parses, gives PreliminaryResult, else UnrowedPreliminaryResult; any other string gives
 * UnrowedResult.
 */
package com.syvilio.oxbump.bumps.data.results;

public class ResultFactory {
    public static Result fromString(String s) {
        try {
            int number = Integer.valueOf(s);
            return new ValidResult(number);
        } catch (NumberFormatException e) {
            // Only reached when the first parse failed, e.g. "2*" fails, becomes "2" and yields
            // PreliminaryResult(2).
            if (s.contains("*")) {
                s = removeAsterisk(s);
                try {
                    int number = Integer.valueOf(s) ;
                    return new PreliminaryResult(number);
                } catch (NumberFormatException ex) {
                    return new UnrowedPreliminaryResult();
                }
            } else {
                return new UnrowedResult();
            }
        }
    }

    private static String removeAsterisk(String s) {
        return s.replace("*", "");
    }


}
