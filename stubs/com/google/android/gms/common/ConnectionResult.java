/*
 * Stand-in for Google Play services maps, which a map renderer needs and which is not rebuilt here.
 * It keeps what the app hands it so a run can read it back, and draws nothing.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
