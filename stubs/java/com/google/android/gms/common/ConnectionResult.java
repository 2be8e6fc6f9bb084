/*
 * Stand-in for Google Play services' ConnectionResult (the Play services app is not on these
 * machines): the status codes that the project reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
