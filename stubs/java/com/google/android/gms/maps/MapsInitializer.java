/*
 * Stand-in for the Google Maps initializer (Google Play services and its map renderer are not on
 * these machines): the stand-in map needs no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Sets up nothing and always returns SUCCESS.
 */
public final class MapsInitializer {

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
