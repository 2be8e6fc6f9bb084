/*
 * Checks that changing the grading system and the map zoom-control preferences takes effect in
 * screens that are already open: a spot's routes tab and a map screen. It also checks a filter
 * screen launched after the change. The spot and the map are started first, so they are running
 * before the settings screen edits the values. The test then idles the main looper so the queued
 * change callbacks run, and waits for the routes tab to rebuild its rows.
 */
package ch.lanneto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.lanneto.android.preferences.SpotPreferences;
import ch.lanneto.android.types.Grade;
import ch.lanneto.android.ui.activities.Preferences;
import ch.lanneto.android.ui.activities.SingleSpot;
import ch.lanneto.android.ui.activities.SpotFilter;
import ch.lanneto.android.ui.activities.SpotsMap;

import com.google.android.gms.maps.MapView;

import org.junit.Test;

public class PreferencesTest extends AppTest {

    @SuppressWarnings("deprecation")
    @Test
    public void gradingSystemSwitchesTheGradeLabelsAndZoomControlsFollowTheCheckBox() throws Exception {
        // The lower bound of 6a gives the routes tab a fixed set of five grade rows, which can be
        // found again after the labels change.
        SpotPreferences.getInstance(app).setGradeLowerBoundId(Grade.GRADE_6a.getId());
        SingleSpot spot = launch(SingleSpot.class, new Intent(app, SingleSpot.class).putExtra(SingleSpot.KEY_SPOT_ID, 1L));
        spot.getSupportActionBar().setSelectedNavigationItem(2);
        // Waiting for all five rows ensures the tab's first load has finished before the
        // preference changes, so the later wait sees the rebuilt rows rather than the first ones.
        Host.runUntil(() -> spot.findViewById(R.id.single_spot_routes_detail) != null
                && ((LinearLayout) spot.findViewById(R.id.single_spot_routes_detail)).getChildCount() == 5);
        SpotsMap spotsMap = launch(SpotsMap.class, null);
        MapView map = (MapView) spotsMap.findViewById(R.id.spots_map_view);
        // Zoom controls start off, so the later assertTrue shows that the check box switched them
        // on in the map that was already running.
        assertFalse(map.getMap().getUiSettings().isZoomControlsEnabled());

        Preferences settings = launch(Preferences.class, null);
        ListPreference gradingSystem = (ListPreference) settings.findPreference(app.getString(R.string.key_prefs_grading_system));
        // "1" is the value before any change, so only the switch to "2" is observed.
        assertEquals("1", gradingSystem.getValue());
        gradingSystem.setValue("2");
        ((CheckBoxPreference) settings.findPreference(app.getString(R.string.key_prefs_show_map_zoom_control))).setChecked(true);
        // Preference change callbacks are queued on the main looper; without idling it, neither
        // the stored value nor the map would be updated yet.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.key_prefs_grading_system), null));
        assertTrue(map.getMap().getUiSettings().isZoomControlsEnabled());
        // The open routes tab rebuilds its rows with the new labels.
        LinearLayout bars = (LinearLayout) spot.findViewById(R.id.single_spot_routes_detail);
        // Child 2 is the third grade row, and its label text sits at child 0. Under grading system
        // "2" that label reads "VI+".
        Host.runUntil(() -> bars.getChildCount() == 5
                && "VI+".equals(((TextView) ((ViewGroup) bars.getChildAt(2)).getChildAt(0)).getText().toString()));
        // Relabelling changes only the texts, so the total over all grades stays at 36.
        assertEquals("36", text(spot.getWindow().getDecorView(), R.id.single_spot_routes_stats_all_total));
        View filter = launch(SpotFilter.class, null).getWindow().getDecorView();
        // The filter screen is launched after the change, so it formats its grade range with the
        // new system as well.
        assertEquals("VI+ - XI", text(filter, R.id.btn_filter_grades));
    }
}
