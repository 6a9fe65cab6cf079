/*
 * Groups forecast days with the date and location of their update. It carries them through Parcels
 * by writing the two strings first and the typed list after.
 */
package com.syvilio.oxbump.conditions.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DayConditionsList implements Parcelable {

    public static final Parcelable.Creator<DayConditionsList> CREATOR = new Parcelable.Creator<DayConditionsList>() {
        @Override
        public DayConditionsList createFromParcel(Parcel in) {
            return new DayConditionsList(in);
        }

        @Override
        public DayConditionsList[] newArray(int size) {
            return new DayConditionsList[size];
        }
    };

    private final ArrayList<DayConditions> conditionsList;
    private final String updateDate;
    private final String updateLocation;

    public DayConditionsList(ArrayList<DayConditions> conditionsList, String updateDate, String updateLocation) {
        this.conditionsList = conditionsList;
        this.updateDate = updateDate;
        this.updateLocation = updateLocation;
    }

    /**
     * Reads the date, then the location, then the list, matching writeToParcel.
     */
    public DayConditionsList(Parcel in) {
        updateDate = in.readString();
        updateLocation = in.readString();
        conditionsList = new ArrayList<>();
        in.readTypedList(conditionsList, DayConditions.CREATOR);
    }

    /**
     * Throws IndexOutOfBoundsException for i outside 0 to size minus one.
     */
    public DayConditions get(int i) {
        return getConditionsList().get(i);
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<DayConditions> getConditionsList() {
        return conditionsList;
    }

    /**
     * With date D and location L this yields "Updated D at L"; a null field prints as "null".
     */
    public String getUpdateString() {
        return String.format("Updated %1$s at %2$s", updateDate, updateLocation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(updateDate);
        parcel.writeString(updateLocation);
        parcel.writeTypedList(conditionsList);
    }
}
