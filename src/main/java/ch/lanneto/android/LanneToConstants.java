/*
 * Holds shared timing and distance settings: weather refresh and retry intervals and location
 * update intervals, all in milliseconds, plus a minimum displacement in meters.
 */
package ch.lanneto.android;

public final class LanneToConstants {

    /**
     * 2 × 3,600,000 = 7,200,000 ms.
     */
    public static final long WEATHER_UPDATE_INTERVAL =  2 * (60*60*1000); /* 2 hours */

    public static final long WEATHER_UPDATE_ERROR_RETRY_INTERVAL =  15 * (60*1000); /* 15 Minutes */

    public static final long LOCATION_INTERVAL_IN_MILLISECONDS  =  15 * (60*1000);

    public static final long LOCATION_FASTEST_INTERVAL_IN_MILLISECONDS =  2 * (60*1000);

    public static final float SMALLEST_DISPLACEMENT_IN_METERS =  100.0f;
}
