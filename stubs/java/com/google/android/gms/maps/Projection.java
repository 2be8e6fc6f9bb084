/*
 * Stand-in for a Google map projection (Google Play services is not on these machines): the
 * visible region of the map's view at its camera position, in Web Mercator.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Offers only the visible region, worked from camera target, zoom and view size with no tilt or
 * bearing, and its longitudes are not wrapped at 180.
 */
public final class Projection {

    static final double TILE_SIZE = 256;

    private final CameraPosition position;
    private final int width;
    private final int height;

    Projection(CameraPosition position, int width, int height) {
        this.position = position;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double worldSize = TILE_SIZE * Math.pow(2, position.zoom);
        double halfWidthDegrees = width / 2.0 / worldSize * 360;
        double halfHeightRadians = height / 2.0 / worldSize * 2 * Math.PI;
        double centreY = mercatorY(position.target.latitude);
        LatLng southwest = new LatLng(latitudeOf(centreY - halfHeightRadians),
                position.target.longitude - halfWidthDegrees);
        LatLng northeast = new LatLng(latitudeOf(centreY + halfHeightRadians),
                position.target.longitude + halfWidthDegrees);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    static double mercatorY(double latitude) {
        double radians = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
    }
}
