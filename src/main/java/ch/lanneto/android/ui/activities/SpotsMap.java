/*
 * Hosts the spot map: it first checks for Google Play services, then adds SpotsMapFragment as the
 * whole content, and it reports start and stop to Google Analytics.
 */
package ch.lanneto.android.ui.activities;

import android.os.Bundle;

import ch.lanneto.android.ui.fragments.SpotsMapFragment;
import ch.lanneto.android.util.GooglePlayUtil;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Hosts the map of the filtered spots; its menu and map modes come from SpotsMapFragment.
 */
public class SpotsMap extends SherlockFragmentActivity {

    private static final String TAG = SpotsMap.class.getSimpleName();

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        // Tracking stops before super.onStop, the reverse of onStart.
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map needs Google Play services; without them a dialog offers the download.
        GooglePlayUtil.checkForGooglePlayServices(this);

        // Only on a first creation; after recreation the fragment manager restores the fragment,
        // and adding it again would stack a second map.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SpotsMapFragment())
                    .commit();
        }
    }
}
