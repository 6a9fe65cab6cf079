/*
 * Stand-in for Google Play services maps, which a map renderer needs and which is not rebuilt here.
 * It keeps what the app hands it so a run can read it back, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current);
}
