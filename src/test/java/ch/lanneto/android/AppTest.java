/*
 * Base for Robolectric tests: each test begins with Host.start. The helpers launch an activity
 * through its start-up lifecycle, wait for the spot list to fill, find a spot's row by its name
 * text and read the next activity the app asked to start.
 */
package ch.lanneto.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.lanneto.android.ui.activities.SpotsList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A test that starts from a fresh process on the Host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = Host.start();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, with a visible window.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The spot list once loaded. */
    protected ListView launchSpotList() throws Exception {
        final ListView list = (ListView) launch(SpotsList.class, null).findViewById(android.R.id.list);
        // The list fills asynchronously, so this polls until the adapter exists and has rows,
        // failing after Host's timeout.
        Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The list's row for a spot, bound as the list binds it; null when not listed. */
    protected static View row(ListView list, String spotName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a fresh row each time; the
            // first row whose name matches wins.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.txt_spots_list_item_name).equals(spotName)) {
                return row;
            }
        }
        return null;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The activity that the app asked to start next. */
    protected Intent nextStarted() {
        // Takes the intent off the shadow's queue, so each call returns the next one, or null when
        // none is left.
        return shadowOf(app).getNextStartedActivity();
    }
}
