/*
 * Holds one tweet as styled text converted from HTML, together with its date-time and URL strings.
 * It is carried through Parcels with its spans kept.
 */
package com.syvilio.oxbump.conditions.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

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

    /**
     * The HTML is parsed once here, so getTweet returns formatted text rather than markup. The
     * deprecated one-argument fromHtml is used, which is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    public TwitterItem(String tweet, String dateTime, String url) {
        mTweet = Html.fromHtml(tweet);
        mDateTime = dateTime;
        mUrl = url;
    }

    /**
     * Reads the tweet with CHAR_SEQUENCE_CREATOR, the reader paired with TextUtils.writeToParcel,
     * then the date-time and URL in the order they were written.
     */
    private TwitterItem(Parcel parcel) {
        mTweet = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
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
        // The styled text is written with its spans, so the Parcel constructor reads back the
        // same tweet.
        TextUtils.writeToParcel(mTweet, dest, flags);
        dest.writeString(mDateTime);
        dest.writeString(mUrl);
    }
}
