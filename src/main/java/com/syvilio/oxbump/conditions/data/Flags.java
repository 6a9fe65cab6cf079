/*
 * Parcelable flag data exposing flag colours and an update time.
 */
package com.syvilio.oxbump.conditions.data;

import android.os.Parcelable;

public interface Flags extends Parcelable {

    public String[] getFlagColours();

    public String getTime();
}
