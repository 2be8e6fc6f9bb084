/*
 * Stand-in for a Google map camera update (Google Play services is not on these machines): the
 * bounds to fit, with a padding in pixels.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Holds only a bounds fit; the library's CameraUpdate also stands for moves to a point, zoom and
 * scroll changes.
 */
public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The position whose view of the given size holds the bounds inside the padding. */
    CameraPosition positionFor(int width, int height) {
        double westEast = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double southNorth = (Projection.mercatorY(bounds.northeast.latitude)
                - Projection.mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = log2((width - 2 * padding) / (Projection.TILE_SIZE * Math.max(westEast, 1e-9)));
        double zoomY = log2((height - 2 * padding) / (Projection.TILE_SIZE * Math.max(southNorth, 1e-9)));
        float zoom = (float) Math.max(2, Math.min(21, Math.min(zoomX, zoomY)));
        double centreY = (Projection.mercatorY(bounds.northeast.latitude)
                + Projection.mercatorY(bounds.southwest.latitude)) / 2;
        LatLng target = new LatLng(Projection.latitudeOf(centreY),
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        return new CameraPosition(target, zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
