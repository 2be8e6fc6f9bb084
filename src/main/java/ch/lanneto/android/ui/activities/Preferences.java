/*
 * Shows the settings screen built from R.xml.preferences, reports its start and stop to Google
 * Analytics, and takes the Up button back to the parent activity.
 */
package ch.lanneto.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.NavUtils;

import ch.lanneto.android.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * The settings screen: grading system and map zoom controls, stored in the default shared
 * preferences.
 */
public class Preferences extends SherlockPreferenceActivity {

    private static final String TAG = Preferences.class.getSimpleName();

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        // Tracking stops before super.onStop, the reverse of onStart, which tracks after
        // super.onStart.
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    /**
     * addPreferencesFromResource is deprecated on PreferenceActivity, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        // Makes the app icon act as Up; onOptionsItemSelected answers it.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes to the parent activity declared in the manifest and reports the item as
            // handled.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
