/*
 * Holds current conditions as five strings, built by ConditionsFactory from the first five
 * response lines and carried through Parcels. Each field has a getter, and toString prints all
 * five on labelled lines.
 */
package com.syvilio.oxbump.conditions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NowConditions implements Parcelable {
    public static final Parcelable.Creator<NowConditions> CREATOR = new Parcelable.Creator<NowConditions>() {
        @Override
        public NowConditions createFromParcel(Parcel in) {
            return new NowConditions(in);
        }

        @Override
        public NowConditions[] newArray(int size) {
            return new NowConditions[size];
        }
    };

    public String getTemperature() {
        return mTemperature;
    }

    public String getWeather() {
        return mWeather;
    }

    public String getWind() {
        return mWind;
    }

    public String getTime() {
        return mTime;
    }

    /**
     * Declared after their getters; all are final and set once.
     */
    private final String mTemperature;
    private final String mWeather;
    private final String mWind;
    private final String mImageUrl;
    private final String mTime;

    public NowConditions(String temperature, String weather, String wind, String imageUrl, String time) {
        mTemperature = temperature;
        mWeather = weather;
        mWind = wind;
        mImageUrl = imageUrl;
        mTime = time;
    }

    /**
     * Reads in the same order writeToParcel writes, which is also the constructor's order.
     */
    private NowConditions(Parcel parcel) {
        mTemperature = parcel.readString();
        mWeather = parcel.readString();
        mWind = parcel.readString();
        mImageUrl = parcel.readString();
        mTime = parcel.readString();
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Gives five lines, from "Temperature: T" down to "Time: X", with the image URL on the fourth.
     */
    @Override
    public String toString() {
        return String.format("Temperature: %1$s\nWeather: %2$s\nWind: %3$s\nImage Url: %4$s\nTime: %5$s",
                mTemperature, mWeather, mWind, mImageUrl, mTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTemperature);
        dest.writeString(mWeather);
        dest.writeString(mWind);
        dest.writeString(mImageUrl);
        dest.writeString(mTime);
    }
}
