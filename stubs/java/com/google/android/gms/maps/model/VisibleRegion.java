/*
 * Stand-in for the Google maps VisibleRegion (Google Play services is not on these machines).
 */
package com.google.android.gms.maps.model;

/**
 * Holds only the bounds, no corners.
 */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
