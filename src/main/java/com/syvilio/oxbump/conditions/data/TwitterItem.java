package com.syvilio.oxbump.conditions.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

/**
 * A tweet held as styled text from its HTML, with its date and link kept as plain strings.
 */
public class TwitterItem implements Parcelable {
    public static final Parcelable.Creator<TwitterItem> CREATOR = new Parcelable.Creator<TwitterItem>() {
        @Override
        public TwitterItem createFromParcel(Parcel in) {
            return new TwitterItem(in);
        }

        @Override
        public TwitterItem[] newArray(int size) {
            return new TwitterItem[size];
        }
    };

    private final CharSequence mTweet;
    private final String mDateTime;
    private final String mUrl;

    @SuppressWarnings("deprecation")
    public TwitterItem(String tweet, String dateTime, String url) {
        // HTML is parsed once at construction so the styled text is ready for display.
        mTweet = Html.fromHtml(tweet);
        mDateTime = dateTime;
        mUrl = url;
    }

    @SuppressWarnings("deprecation")
    private TwitterItem(Parcel parcel) {
        mTweet = Html.fromHtml(parcel.readString());
        mDateTime = parcel.readString();
        mUrl = parcel.readString();
    }

    public String getDateTime() {
        return mDateTime;
    }

    public String getUrl() {
        return mUrl;
    }

    public CharSequence getTweet() {
        return mTweet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the plain text is written, so markup and links are lost; the Parcel constructor
        // parses this text as HTML again.
        dest.writeString(mTweet.toString());
        dest.writeString(mDateTime);
        dest.writeString(mUrl);
    }
}
