/*
 * Stand-in for the Google maps CameraPosition (Google Play services is not on these machines).
 */
package com.google.android.gms.maps.model;

/**
 * Has no tilt or bearing.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
