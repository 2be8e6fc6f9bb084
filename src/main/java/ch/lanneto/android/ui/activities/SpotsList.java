/*
 * Hosts the spot list and, only while resumed, listens for network-based location fixes, handing
 * each one to SpotDistanceUpdateService as latitude and longitude extras. Updates are requested in
 * onResume and removed in onPause, so the location manager calls this activity only while it is in
 * the foreground.
 */
package ch.lanneto.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import ch.lanneto.android.LanneToConstants;
import ch.lanneto.android.services.SpotDistanceUpdateService;
import ch.lanneto.android.ui.fragments.SpotsListFragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * The launcher: hosts the spot list, whose menu, sort spinner and list come from
 * SpotsListFragment. While the list is shown, each new location starts the distance update.
 */
public class SpotsList extends SherlockFragmentActivity implements LocationListener {

    private static final String TAG = SpotsList.class.getSimpleName();

    /**
     * Fetched once in onCreate and used by onResume and onPause.
     */
    private LocationManager locationManager;

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SpotsListFragment())
                    .commit();
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Network provider only, with the interval and minimum distance from LanneToConstants;
        // fixes come back to onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                LanneToConstants.LOCATION_INTERVAL_IN_MILLISECONDS,
                LanneToConstants.SMALLEST_DISPLACEMENT_IN_METERS, this);
    }

    @Override
    protected void onPause() {
        // Without this, fixes would keep starting the service while the activity is in the
        // background.
        locationManager.removeUpdates(this);
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(this, SpotDistanceUpdateService.class);
        intent.putExtra(SpotDistanceUpdateService.KEY_LATITUDE, location.getLatitude());
        intent.putExtra(SpotDistanceUpdateService.KEY_LONGITUDE, location.getLongitude());
        // Each fix starts the service anew, one intent per fix.
        startService(intent);
    }

    /**
     * Provider status changes are ignored; the empty bodies only satisfy LocationListener.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
