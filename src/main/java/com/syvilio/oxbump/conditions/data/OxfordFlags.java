/*
 * Holds two flag colour strings, Isis then Godstow, and an update time. They are read from the
 * first three response lines or restored from a Parcel.
 */
package com.syvilio.oxbump.conditions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class OxfordFlags implements Flags {

    public static final Parcelable.Creator<OxfordFlags> CREATOR = new Parcelable.Creator<OxfordFlags>() {
        @Override
        public OxfordFlags createFromParcel(Parcel in) {
            return new OxfordFlags(in);
        }

        @Override
        public OxfordFlags[] newArray(int size) {
            return new OxfordFlags[size];
        }
    };

    private final String mIsis;
    private final String mGodstow;
    private final String mTime;

    private OxfordFlags(String isis, String godstow, String time) {
        mIsis = isis;
        mGodstow = godstow;
        mTime = time;
    }

    /**
     * Reads in writeToParcel's order: Isis, Godstow, time.
     */
    private OxfordFlags(Parcel in) {
        mIsis = in.readString();
        mGodstow = in.readString();
        mTime = in.readString();
    }

    public static OxfordFlags fromString(String[] lines) {
        // Needs at least three lines; any further lines are ignored.
        return new OxfordFlags(lines[0], lines[1], lines[2]);
    }

    @Override
    public String[] getFlagColours() {
        // Always returns two entries in this order, unlike the single entry from CamFlags, so
        // callers must not assume a fixed length.
        return new String[]{
                mIsis,
                mGodstow
        };
    }

    @Override
    public String getTime() {
        return mTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIsis);
        dest.writeString(mGodstow);
        dest.writeString(mTime);
    }
}
