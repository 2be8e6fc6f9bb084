/*
 * Holds one fixed map coordinate, latitude 46.8 and longitude 8.23.
 */
package ch.lanneto.android.util;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtil {

	public static final LatLng CENTER_OF_SWITZERLAND = new LatLng(46.8, 8.23);
}
