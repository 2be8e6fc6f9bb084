/*
 * Each wait gates the next step: rows and weather must be in before the fix is sent, and the
 * distances must have changed before the screen is drawn, so the saved picture and the printed
 * rows show settled data.
 */
package ch.lanneto.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.lanneto.android.data.WeatherHelper;
import ch.lanneto.android.ui.activities.SpotsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does, under Robolectric as its host (see README): the launcher
 * activity opens and loads, a location arrives, then the screen is saved as
 * target/spots-list.png and the list's rows are printed. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = Host.start();
        ActivityController<SpotsList> controller = Robolectric.buildActivity(SpotsList.class).setup();
        final ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        // Waiting for the spot weather too keeps the weather icons in the picture.
        Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && WeatherHelper.getInstance().hasSpotWeather());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(46.948);
        here.setLongitude(7.447);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Row 0 no longer reading 0.0 shows the Bern fix has reached the list; before a fix the
        // distances read 0.0 km.
        Host.runUntil(() -> !((TextView) list.getChildAt(0).findViewById(R.id.txt_spots_list_item_distance)).getText().toString().startsWith("0.0"));
        // One more second of main-looper time lets pending image changes and redraws finish before
        // capture.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = controller.get().getWindow().getDecorView();
        // Under NATIVE graphics mode, drawing into this ARGB_8888 bitmap gives real pixels at the
        // decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory and the target folder must exist; PNG is
        // lossless, so the quality of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/spots-list.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ListAdapter adapter = list.getAdapter();
        System.out.println("Spots (" + adapter.getCount() + "), screen saved as target/spots-list.png:");
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built afresh from the adapter, so rows scrolled off screen are printed as
            // well.
            View row = adapter.getView(i, null, list);
            System.out.println(String.format("  %-20s %4s routes %10s",
                    text(row, R.id.txt_spots_list_item_name), text(row, R.id.txt_spots_list_item_routes_number),
                    text(row, R.id.txt_spots_list_item_distance)));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
