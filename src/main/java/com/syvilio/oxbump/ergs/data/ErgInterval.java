/*
 * Holds one interval of an erg set and converts it between three forms: a provider cursor row
 * (fromCursor), ContentValues for insertion under a given set id (toContentValues) and a Parcel.
 * Split and time are held as Time objects. In the provider, the time column is whole milliseconds
 * while the split column is seconds with a fraction. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.syvilio.oxbump.ergs.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One piece of an erg set. Splits are stored in seconds but parcelled in millis; times use
 * millis in both.
 */
public class ErgInterval implements Parcelable {

    public int distance;
    public int strokeRate;
    public Time split = new Time();
    public Time time = new Time();
    /**
     * next and setId are filled only from a cursor or a parcel; toContentValues takes the set id
     * as a parameter instead of reading this field.
     */
    private int next;
    private long setId;

    /**
     * Required by the Parcelable contract; Android uses it to rebuild instances, including those
     * inside ErgSet's typed list.
     */
    public static final Parcelable.Creator<ErgInterval> CREATOR =
            new Parcelable.Creator<ErgInterval>() {

                @Override
                public ErgInterval createFromParcel(Parcel parcel) {
                    return new ErgInterval(parcel);
                }

                @Override
                public ErgInterval[] newArray(int size) {
                    return new ErgInterval[size];
                }
            };

    /**
     * Field order must match writeToParcel exactly; a mismatch would shift every later read.
     */
    private ErgInterval(Parcel parcel) {
        distance = parcel.readInt();
        strokeRate = parcel.readInt();
        split = Time.fromMillis(parcel.readLong());
        time = Time.fromMillis(parcel.readLong());
        next = parcel.readInt();
        setId = parcel.readLong();
    }

    /**
     * Columns are looked up by name, and getColumnIndex returns -1 for a missing one, so the query
     * must include all six columns read here.
     */
    public static ErgInterval fromCursor(Cursor cursor) {
        ErgInterval interval = new ErgInterval();
        interval.distance = cursor.getInt(cursor.getColumnIndex(ErgProvider.Intervals.COLUMN_DISTANCE));
        interval.strokeRate = cursor.getInt(cursor.getColumnIndex(ErgProvider.Intervals.COLUMN_RATE));
        // The split column holds seconds, so it is scaled up here: 95.5 in the row becomes 95500 ms.
        interval.split = Time.fromMillis(Math.round(1000 * cursor.getDouble(cursor.getColumnIndex(ErgProvider.Intervals.COLUMN_SPLIT))));
        // Time is stored already in milliseconds, so it is read as a long without scaling.
        interval.time = Time.fromMillis(cursor.getLong(cursor.getColumnIndex(ErgProvider.Intervals.COLUMN_TIME)));
        interval.next = cursor.getInt(cursor.getColumnIndex(ErgProvider.Intervals.COLUMN_NEXT));
        interval.setId = cursor.getLong(cursor.getColumnIndex(ErgProvider.Intervals.COLUMN_SET));
        return interval;
    }

    /**
     * Fields start at zero with 0 ms Time objects, which fromCursor then overwrites.
     */
    public ErgInterval() {}

    public int getDistance() {
        return distance;
    }

    public int getStrokeRate() {
        return strokeRate;
    }

    public Time getSplit() {
        return split;
    }

    public Time getTime() {
        return time;
    }

    /**
     * ErgSet.intervalsToContentValues calls this with the same id for every interval of a set.
     */
    public static ContentValues toContentValues(long setId, ErgInterval interval) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ErgProvider.Intervals.COLUMN_DISTANCE, interval.getDistance());
        contentValues.put(ErgProvider.Intervals.COLUMN_RATE, interval.getStrokeRate());
        // getSeconds() returns a double, so a 95500 ms split stores 95.5.
        contentValues.put(ErgProvider.Intervals.COLUMN_SPLIT, interval.getSplit().getSeconds());
        // Time goes in as milliseconds, matching how fromCursor reads it back.
        contentValues.put(ErgProvider.Intervals.COLUMN_TIME, interval.getTime().getMillis());
        contentValues.put(ErgProvider.Intervals.COLUMN_SET, setId);
        return contentValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(distance);
        parcel.writeInt(strokeRate);
        parcel.writeLong(split.getMillis());
        parcel.writeLong(time.getMillis());
        parcel.writeInt(next);
        parcel.writeLong(setId);
    }
}
