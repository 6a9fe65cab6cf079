/*
 * Stand-in for Google Play services maps, which a map renderer needs and which is not rebuilt here.
 * It keeps what the app hands it so a run can read it back, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return position;
            }
        };
    }

    /** Moves the target and keeps the current zoom. */
    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                float zoom = current == null ? 0 : current.zoom;
                return CameraPosition.builder().target(target).zoom(zoom).build();
            }
        };
    }
}
