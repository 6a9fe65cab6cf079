/*
 * Wraps a duration in milliseconds, with conversions to and from seconds.
 */
package com.syvilio.oxbump.ergs.data;

public class Time {

    private long millis;

    public static Time fromMillis(long millis) {
        return new Time(millis);
    }

    public static Time fromSeconds(long seconds) {
        return new Time(1000 * seconds);
    }

    public Time() {
        this.millis = 0;
    }

    public Time(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }

    /**
     * Changes this instance in place, so every holder of a reference to it sees the new total.
     */
    public void add(Time other) {
        this.millis += other.millis;
    }

    /**
     * Divides by 1000 after a float cast, so 95500 ms gives 95.5.
     */
    public double getSeconds() {
        return ((float) millis / 1000);
    }
}
