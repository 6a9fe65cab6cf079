/*
 * Models one erg session with its summary figures and the intervals it contains. It converts the
 * session between a provider cursor row, ContentValues and a Parcel. fromCursorRow fills only the
 * summary columns; intervals are added afterwards through addIntervals, and
 * intervalsToContentValues turns them into rows tagged with a set id. The Parcel path carries both
 * the summary and the intervals, which is how ViewErgSetFragment receives a set through its
 * arguments. Times and splits are held as Time values in milliseconds.
 */
package com.syvilio.oxbump.ergs.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ErgSet implements Parcelable {

    /**
     * One formatter is shared by all instances; it prints day, short month name and two-digit year
     * in the default locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");

    public static final Parcelable.Creator<ErgSet> CREATOR =
        new Parcelable.Creator<ErgSet>() {

            @Override
            public ErgSet createFromParcel(Parcel parcel) {
                return new ErgSet(parcel);
            }

            @Override
            public ErgSet[] newArray(int size) {
                return new ErgSet[size];
            }
        };

    public int averageStrokeRate;
    public String interval;
    public String note;
    public Time averageSplit = new Time();
    public int totalDistance;
    public Time totalTime = new Time();
    public Date date;
    /**
     * Set only from the cursor's _id or from a parcel; a set built with the no-argument
     * constructor keeps 0.
     */
    private int id;

    /**
     * A HashSet whose iteration order is unspecified. ErgInterval does not override equals, so two
     * intervals with equal values are both kept.
     */
    private final Set<ErgInterval> intervals = new HashSet<ErgInterval>();


    public ErgSet() {

    }

    /**
     * Reads fields in the order writeToParcel writes them; the date is rebuilt from its epoch
     * millisecond value.
     */
    public ErgSet(Parcel parcel) {
        note = parcel.readString();
        averageStrokeRate = parcel.readInt();
        averageSplit = Time.fromMillis(parcel.readLong());
        totalDistance = parcel.readInt();
        totalTime = Time.fromMillis(parcel.readLong());
        interval = parcel.readString();
        date = new Date(parcel.readLong());
        id = parcel.readInt();
        // createTypedArrayList rebuilds each interval through ErgInterval.CREATOR.
        intervals.addAll(parcel.createTypedArrayList(ErgInterval.CREATOR));
    }

    public static ErgSet fromCursorRow(Cursor cursor) {
        ErgSet record = new ErgSet();
        record.id = cursor.getInt(cursor.getColumnIndex(ErgProvider.Set._ID));
        // The date column holds epoch milliseconds.
        record.date = new Date(cursor.getLong(cursor.getColumnIndex(ErgProvider.Set.COLUMN_DATE)));
        record.averageStrokeRate = cursor.getInt(cursor.getColumnIndex(ErgProvider.Set.COLUMN_RATE));
        record.totalTime = Time.fromMillis(cursor.getLong(cursor.getColumnIndex(ErgProvider.Set.COLUMN_TIME)));
        record.interval = cursor.getString(cursor.getColumnIndex(ErgProvider.Set.COLUMN_INTERVAL));
        record.totalDistance = cursor.getInt(cursor.getColumnIndex(ErgProvider.Set.COLUMN_DISTANCE));
        // Split is stored in seconds with their fraction; 107.5 becomes 107500 ms.
        record.averageSplit = Time.fromMillis(Math.round(1000 * cursor.getDouble(cursor.getColumnIndex(ErgProvider.Set.COLUMN_SPLIT))));
        record.note = cursor.getString(cursor.getColumnIndex(ErgProvider.Set.COLUMN_NOTES));

        return record;
    }

    /**
     * A set counts as valid only when it has a date, which toContentValues, getFormattedDate and
     * writeToParcel all dereference.
     */
    public static boolean isValidSet(ErgSet record) {
        return record.getDate() != null;
    }

    public String getNote() {
        return note;
    }

    public int getAverageStrokeRate() {
        return averageStrokeRate;
    }

    public String getInterval() {
        return interval;
    }

    public Time getAverageSplit() {
        return averageSplit;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public Time getTotalTime() {
        return totalTime;
    }

    public String getFormattedDate() {
        return ErgSet.dateFormat.format(date);
    }

    public int getId() {
        return id;
    }

    /**
     * Only the date, distance, notes, rate, split and time columns are filled; intervals go to
     * their own table through intervalsToContentValues.
     */
    public static ContentValues toContentValues(ErgSet erg) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ErgProvider.Set.COLUMN_DATE, erg.getDate().getTime());
        contentValues.put(ErgProvider.Set.COLUMN_DISTANCE, erg.getTotalDistance());
        contentValues.put(ErgProvider.Set.COLUMN_NOTES, erg.getNote());
        contentValues.put(ErgProvider.Set.COLUMN_RATE, erg.getAverageStrokeRate());
        contentValues.put(ErgProvider.Set.COLUMN_SPLIT, erg.getAverageSplit().getSeconds());
        contentValues.put(ErgProvider.Set.COLUMN_TIME, erg.getTotalTime().getMillis());
        return contentValues;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Returns the live set rather than a copy, so a caller's changes show up in this ErgSet.
     */
    public Set<ErgInterval> getIntervals() {
        return intervals;
    }

    public void addIntervals(List<ErgInterval> intervals) {
        this.intervals.addAll(intervals);
    }

    /**
     * Builds one ContentValues per interval, in the set's iteration order, each tagged with the
     * given id; no intervals gives an empty array.
     */
    public ContentValues[] intervalsToContentValues(long id) {
        ContentValues[] contentValues = new ContentValues[intervals.size()];
        int i = 0;
        for (ErgInterval interval : intervals) {
            contentValues[i] = ErgInterval.toContentValues(id, interval);
            i++;
        }
        return contentValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeTypedList needs a List, so the HashSet is copied first.
        List<ErgInterval> list = new ArrayList<ErgInterval>(intervals);
        parcel.writeString(note);
        parcel.writeInt(averageStrokeRate);
        parcel.writeLong(averageSplit.getMillis());
        parcel.writeInt(totalDistance);
        parcel.writeLong(totalTime.getMillis());
        parcel.writeString(interval);
        // date must be non-null here, the same condition isValidSet checks.
        parcel.writeLong(date.getTime());
        parcel.writeInt(id);
        parcel.writeTypedList(list);
    }
}
