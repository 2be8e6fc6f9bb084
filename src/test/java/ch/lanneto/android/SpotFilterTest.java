/*
 * Tests the spot filter screen: its check boxes, the region map dialog, the grade, altitude and
 * character dialogs, and the favourites-only switch. Dialogs are opened through open, which clicks
 * the control's parent view, idles the main looper and takes the latest AlertDialog. ok presses
 * the neutral button and idles again. Each change is read back from SpotPreferences, and the first
 * test also shows that an already launched spot list follows the change without a relaunch.
 */
package ch.lanneto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import ch.lanneto.android.preferences.SpotPreferences;
import ch.lanneto.android.types.Altitude;
import ch.lanneto.android.types.Grade;
import ch.lanneto.android.types.Region;
import ch.lanneto.android.ui.activities.SpotFilter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class SpotFilterTest extends AppTest {

    private SpotPreferences preferences() {
        return SpotPreferences.getInstance(app);
    }

    /**
     * The click goes to the control's parent view. Idling then lets the dialog be shown before it
     * is fetched.
     */
    private AlertDialog open(SpotFilter filter, int buttonId) {
        ((View) filter.findViewById(buttonId).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The neutral button confirms the dialog, and idling runs what its click queued.
     */
    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterChangesReachTheListAtOnce() throws Exception {
        ListView list = launchSpotList();
        SpotFilter filter = launch(SpotFilter.class, null);

        ((View) filter.findViewById(R.id.cb_filter_kids_friendly).getParent()).performClick();
        // The click toggles the check box and stores the preference at once, with no confirm step.
        assertTrue(((CheckBox) filter.findViewById(R.id.cb_filter_kids_friendly)).isChecked());
        assertTrue(preferences().isKidsFriendly());
        // Kids friendly with a character: Falkenfluh, Laegern Grat, Ponte Brolla, Kletterhalle Bern
        Host.runUntil(() -> list.getAdapter().getCount() == 4);

        AlertDialog regions = open(filter, R.id.ic_filter_region);
        View map = regions.findViewById(R.id.region_layers);
        // A tap at (20, 120) lies in Geneva's area of the colour codes; Ticino's is at (160, 130).
        tap(map, 160, 130);
        assertTrue(preferences().isExcludedRegion(Region.TESSIN));
        assertFalse(preferences().isExcludedRegion(Region.GENF));
        // Excluding Ticino removes Ponte Brolla, so the four kids-friendly spots drop to three.
        Host.runUntil(() -> list.getAdapter().getCount() == 3 && row(list, "Ponte Brolla") == null);
        ok(regions);
        // With only part of the regions excluded, the region icon becomes the half-full drawable,
        // compared through its constant state.
        assertEquals(filter.getResources().getDrawable(R.drawable.ic_switzerland_half_full).getConstantState(),
                ((android.widget.ImageView) filter.findViewById(R.id.ic_filter_region)).getDrawable().getConstantState());
    }

    @Test
    public void regionSelectNoneAndAllAndTapsOutsideTheRegions() throws Exception {
        SpotFilter filter = launch(SpotFilter.class, null);
        AlertDialog regions = open(filter, R.id.ic_filter_region);

        regions.findViewById(R.id.region_selector_dialog_select_none_button).performClick();
        for (Region region : Region.values()) {
            assertTrue(preferences().isExcludedRegion(region));
        }
        // After select none, a tap on Geneva's area includes that region again, so each tap
        // toggles one region.
        tap(regions.findViewById(R.id.region_layers), 20, 120);
        assertFalse(preferences().isExcludedRegion(Region.GENF));
        // Outside the bitmap: ignored.
        tap(regions.findViewById(R.id.region_layers), 900, 900);
        regions.findViewById(R.id.region_selector_dialog_select_all_button).performClick();
        for (Region region : Region.values()) {
            assertFalse(preferences().isExcludedRegion(region));
        }
    }

    @Test
    public void gradeAndAltitudeDialogsStoreTheirRangeAndShowIt() throws Exception {
        SpotFilter filter = launch(SpotFilter.class, null);
        assertEquals("all grades", text(filter.getWindow().getDecorView(), R.id.btn_filter_grades));

        AlertDialog grades = open(filter, R.id.btn_filter_grades);
        Spinner lower = (Spinner) grades.findViewById(R.id.grade_selector_dialog_lower_bound_spinner);
        Spinner upper = (Spinner) grades.findViewById(R.id.grade_selector_dialog_upper_bound_spinner);
        // The upper bound is set first, to position 5, and then the lower bound is moved to 8,
        // past it. The upper bound follows to 8, so both stored ids are 7b and the button shows
        // the single grade.
        upper.setSelection(5);
        lower.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        // The lower bound passed the upper one, which follows it up.
        assertEquals(8, upper.getSelectedItemPosition());
        ok(grades);
        assertEquals(Grade.GRADE_7b.getId(), preferences().getGradeLowerBoundId());
        assertEquals(Grade.GRADE_7b.getId(), preferences().getGradeUpperBoundId());
        assertEquals("7b", text(filter.getWindow().getDecorView(), R.id.btn_filter_grades));

        AlertDialog altitudes = open(filter, R.id.btn_filter_altitude);
        ((Spinner) altitudes.findViewById(R.id.altitude_selector_dialog_lower_bound_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ok(altitudes);
        assertEquals(Altitude.ALTITUDE_1000.getId(), preferences().getAltitudeLowerBoundId());
        assertEquals(">1000m", text(filter.getWindow().getDecorView(), R.id.btn_filter_altitude));
    }

    @Test
    public void characterDialogAndFavouritesOnly() throws Exception {
        SpotFilter filter = launch(SpotFilter.class, null);

        AlertDialog characters = open(filter, R.id.btn_filter_character);
        ((View) characters.findViewById(R.id.cb_character_sport).getParent()).performClick();
        assertTrue(preferences().isCharacterSport());
        ok(characters);
        assertFalse(preferences().isCharacterSport());
        // The character button lists only the characters that are still selected, joined by
        // commas.
        assertEquals("alpine, adventure", text(filter.getWindow().getDecorView(), R.id.btn_filter_character));

        filter.findViewById(R.id.cb_filter_favorites_only).performClick();
        assertTrue(preferences().isFavoritesOnly());
        SpotFilter reopened = launch(SpotFilter.class, null);
        View properties = reopened.findViewById(R.id.spot_preferences_property_container);
        // When favourites only is set, a new launch hides the property container at once.
        assertEquals(View.GONE, properties.getVisibility());
        // Unchecked again, the hidden properties fade back in.
        reopened.findViewById(R.id.cb_filter_favorites_only).performClick();
        // Two seconds of clock time let the fade-in animation finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, properties.getVisibility());
    }

    /**
     * Only an ACTION_DOWN is sent, which is enough for the region map to react. The event is
     * recycled after dispatch.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }
}
