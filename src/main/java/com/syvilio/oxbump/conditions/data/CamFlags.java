/*
 * Holds one flag colour, two days each with a label and lighting-up and lighting-down times, and
 * an update time. It is built from eight response lines or restored from a Parcel. Only the colour
 * and the time are exposed through Flags; the per-day values are read with getLabel, getLightingUp
 * and getLightingDown.
 */
package com.syvilio.oxbump.conditions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CamFlags implements Flags {
    public static final Parcelable.Creator<CamFlags> CREATOR = new Parcelable.Creator<CamFlags>() {
        @Override
        public CamFlags createFromParcel(Parcel in) {
            return new CamFlags(in);
        }

        @Override
        public CamFlags[] newArray(int size) {
            return new CamFlags[size];
        }
    };

    private final String mColour;

    private final String mDayOne;
    private final String mUpOne;
    private final String mDownOne;

    private final String mDayTwo;
    private final String mUpTwo;
    private final String mDownTwo;

    private String mUpdatedTime;

    private CamFlags(String colour, String dayOne, String upOne, String downOne, String dayTwo, String upTwo, String downTwo, String updatedTime) {
        mColour = colour;
        mDayOne = dayOne;
        mUpOne = upOne;
        mDownOne = downOne;
        mDayTwo = dayTwo;
        mUpTwo = upTwo;
        mDownTwo = downTwo;
        mUpdatedTime = updatedTime;
    }

    /**
     * Reads fields in the order writeToParcel writes them; changing either order alone mixes the
     * values up.
     */
    public CamFlags(Parcel in) {
        mColour = in.readString();

        mDayOne = in.readString();
        mUpOne = in.readString();
        mDownOne = in.readString();

        mDayTwo = in.readString();
        mUpTwo = in.readString();
        mDownTwo = in.readString();

        mUpdatedTime = in.readString();
    }

    @Override
    public String[] getFlagColours() {
        // Returns a one-element array, where OxfordFlags returns two elements.
        return new String[]{mColour};
    }

    @Override
    public String getTime() {
        return mUpdatedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mColour);
        dest.writeString(mDayOne);
        dest.writeString(mUpOne);
        dest.writeString(mDownOne);
        dest.writeString(mDayTwo);
        dest.writeString(mUpTwo);
        dest.writeString(mDownTwo);
        dest.writeString(mUpdatedTime);
    }

    public static Flags fromString(String[] lines) {
        return new CamFlags(
                lines[0],
                lines[1], lines[3], lines[2],
                lines[4], lines[6], lines[5],
                lines[7]
        );
    }

    public String getLabel(int day) {
        // Any day other than 0, such as 1 or 5, returns day two's value; the same holds for the
        // two getters below.
        return day == 0 ? mDayOne : mDayTwo;
    }

    public String getLightingUp(int day) {
        return day == 0 ? mUpOne : mUpTwo;
    }

    public String getLightingDown(int day) {
        return day == 0 ? mDownOne : mDownTwo;
    }
}
