/*
 * Turns erg times, splits, distances and stroke rates into display strings. Every time is
 * formatted as mm:ss followed by tenths of a second.
 */
package com.syvilio.oxbump.utils;

import com.syvilio.oxbump.ergs.data.ErgInterval;
import com.syvilio.oxbump.ergs.data.ErgSet;
import com.syvilio.oxbump.ergs.data.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FormatterUtils {

    /**
     * Pattern mm:ss in UTC, then tenths of a second, so hours roll over; 3725400 ms gives
     * "02:05.4". The shared SimpleDateFormat is not thread-safe.
     */
    private static final DateFormat format = new SimpleDateFormat("mm:ss");

    static {
        // Formatting in UTC makes a duration counted from the epoch print without any local time
        // zone offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String formatTime(long time) {
        // The tenths are truncated, not rounded: 95999 ms gives "01:35.9".
        return format.format(new Date(time)) + "." + time % 1000 / 100;
    }

    private static long formatMinutes(long time) {
        return TimeUnit.MILLISECONDS.toMinutes(time);
    }

    private static long formatSeconds(long time) {
        // Seconds within the current minute: for 125000 ms this is 125 - 60 × 2 = 5.
        return TimeUnit.MILLISECONDS.toSeconds(time) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toMinutes(time));
    }

    private static long formatTenths(long time) {
        return (TimeUnit.MILLISECONDS.toMillis(time) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toSeconds(time))) / 100;
    }

    public static String formatSplit(ErgInterval interval) {
        // A split of 105000 ms gives "01:45.0 sec / 500m".
        return String.format("%1$s sec / 500m", formatTime(interval.getSplit()));
    }

    public static String formatDistanceAndStroke(ErgInterval interval) {
        // With a stroke rate of 0 or less, only the distance is shown: "2000m" instead of "2000m @
        // 24 str/min".
        return (interval.getStrokeRate() > 0) ?
                String.format("%1$dm @ %2$d str/min", interval.getDistance(), interval.getStrokeRate()) :
                interval.getDistance() + "m";
    }

    /**
     * The same format for a whole set, using its total distance and average stroke rate.
     */
    public static String formatDistanceAndStroke(ErgSet ergSet) {
        return (ergSet.getAverageStrokeRate() > 0) ?
                String.format("%1$dm @ %2$d str/min", ergSet.getTotalDistance(), ergSet.getAverageStrokeRate()) :
                ergSet.getTotalDistance() + "m";
    }

    public static String formatTime(Time time) {
        return formatTime(time.getMillis());
    }
}
