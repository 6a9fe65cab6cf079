/*
 * Holds one forecast day as eight strings, built from consecutive response lines by
 * ConditionsFactory and carried inside a DayConditionsList through Parcels. The fields are final
 * once set. NextDaysFragment reads them and parses the high and low temperatures as whole Celsius
 * numbers.
 */
package com.syvilio.oxbump.conditions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DayConditions implements Parcelable {

    public static final Parcelable.Creator<DayConditions> CREATOR = new Parcelable.Creator<DayConditions>() {
        @Override
        public DayConditions createFromParcel(Parcel in) {
            return new DayConditions(in);
        }

        @Override
        public DayConditions[] newArray(int size) {
            return new DayConditions[size];
        }
    };

    private final String mDay;
    private final String mImageUrl;
    /**
     * Kept as text; NextDaysFragment converts it with Integer.valueOf, so only whole numbers
     * display.
     */
    private final String mHighTemp;
    private final String mLowTemp;
    private final String mWindDirection;
    private final String mWindSpeed;
    private final String mSunrise;
    private final String mSunset;

    /**
     * Parameter order matches the line order ConditionsFactory reads: day, image URL, high, low,
     * wind direction, wind speed, sunrise, sunset.
     */
    public DayConditions(String day, String imageUrl, String highTemp, String lowTemp, String windDirection, String windSpeed, String sunrise, String sunset) {
        mDay = day;
        mImageUrl = imageUrl;
        mHighTemp = highTemp;
        mLowTemp = lowTemp;
        mWindDirection = windDirection;
        mWindSpeed = windSpeed;
        mSunrise = sunrise;
        mSunset = sunset;
    }

    /**
     * Reads the eight strings in the exact order writeToParcel writes them. A field added to one
     * must be added at the same place in the other.
     */
    private DayConditions(Parcel parcel) {
        mDay = parcel.readString();
        mImageUrl = parcel.readString();
        mHighTemp = parcel.readString();
        mLowTemp = parcel.readString();
        mWindDirection = parcel.readString();
        mWindSpeed = parcel.readString();
        mSunrise = parcel.readString();
        mSunset = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDay);
        dest.writeString(mImageUrl);
        dest.writeString(mHighTemp);
        dest.writeString(mLowTemp);
        dest.writeString(mWindDirection);
        dest.writeString(mWindSpeed);
        dest.writeString(mSunrise);
        dest.writeString(mSunset);
    }

    public String getDay() {
        return mDay;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getHighTemp() {
        return mHighTemp;
    }

    public String getLowTemp() {
        return mLowTemp;
    }

    public String getWindDirection() {
        return mWindDirection;
    }

    public String getWindSpeed() {
        return mWindSpeed;
    }

    public String getSunrise() {
        return mSunrise;
    }

    public String getSunset() {
        return mSunset;
    }
}
