/*
 * Stand-in for Google Play services maps, which a map renderer needs and which is not rebuilt here.
 * It keeps what the app hands it so a run can read it back, and draws nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public static int initialize(Context context) {
        // Always SUCCESS here, while the real call can report missing services.
        return ConnectionResult.SUCCESS;
    }
}
