/*
 * Drives the spot list screen under Robolectric and checks what a user would see: the database
 * built on first start, a row bound with the served weather feed, the empty view, sorting,
 * distances rewritten by each location fix, the back-off after a failed feed download and the
 * menu's targets. Loaders, services and the feed work asynchronously, so every later state is
 * awaited with Host.runUntil rather than read at once. locate injects fixes through the shadow
 * LocationManager, and centrePixel reads the colour at an icon's centre once its image change has
 * had time to run.
 */
package ch.lanneto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import ch.lanneto.android.data.WeatherHelper;
import ch.lanneto.android.data.queries.SpotDetailsQuery;
import ch.lanneto.android.preferences.LanneToPreferences;
import ch.lanneto.android.preferences.SpotPreferences;
import ch.lanneto.android.services.SpotDistanceUpdateService;
import ch.lanneto.android.services.WeatherUpdateService;
import ch.lanneto.android.types.Region;
import ch.lanneto.android.ui.activities.Preferences;
import ch.lanneto.android.ui.activities.SpotFilter;
import ch.lanneto.android.ui.activities.SpotsList;
import ch.lanneto.android.ui.activities.SpotsMap;
import ch.lanneto.android.util.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

public class SpotsListTest extends AppTest {

    @Test
    public void firstStartBuildsTheDatabaseAndListsTheSpotsByName() throws Exception {
        ListView list = launchSpotList();

        assertTrue(LanneToPreferences.getInstance(app).isDatabaseInitialized());
        // Chironico Blocks has no character, which the default filter leaves out.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Albula Platten", text(list.getAdapter().getView(0, null, list), R.id.txt_spots_list_item_name));
    }

    @Test
    public void rowShowsRoutesDistanceRatingDayLabelsAndTheFeedsWeather() throws Exception {
        ListView list = launchSpotList();
        // The third row on the screen; once the feed is in, the list is told and binds it again.
        View row = list.getChildAt(2);
        assertEquals("Falkenfluh", text(row, R.id.txt_spots_list_item_name));
        ImageView currentWeather = (ImageView) row.findViewById(R.id.spots_list_item_weather_current_icon);
        // The feed gives Falkenfluh code 116 now: the cloud-and-sun icon.
        Host.runUntil(() -> currentWeather.getDrawable() != null && centrePixel(currentWeather) == 0xFFF0C060);

        assertEquals("36", text(row, R.id.txt_spots_list_item_routes_number));
        // No fix has been simulated in this test, and the row then reads 0.0 km.
        assertEquals("0.0 km", text(row, R.id.txt_spots_list_item_distance));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.spots_list_item_favorite_icon).getVisibility());
        assertNotNull(((ImageView) row.findViewById(R.id.spots_list_item_rating)).getDrawable());
        Calendar day = Calendar.getInstance();
        // The day labels follow the device clock through DateUtil, so the expected text is built
        // the same way instead of being fixed; adding one calendar day also rolls over month and
        // year ends.
        assertEquals(app.getString(DateUtil.getShortDayLabelResource(day)), text(row, R.id.spots_list_item_weather_today_text));
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(app.getString(DateUtil.getShortDayLabelResource(day)), text(row, R.id.spots_list_item_weather_tomorrow_text));
        // The feed fetched for this run is kept in the app's files folder under this name.
        assertTrue(new File(app.getFilesDir(), "weatherData.xml").exists());
    }

    @Test
    public void emptyViewShowsWhenNoSpotMatches() throws Exception {
        ListView list = launchSpotList();
        View emptyView = ((View) list.getParent()).findViewById(R.id.spots_list_empty_view);
        assertEquals(View.INVISIBLE, emptyView.getVisibility());

        // With every region excluded no spot passes the filter; the test only waits afterwards, so
        // the list must pick up the preference change by itself, without a relaunch.
        for (Region region : Region.values()) {
            SpotPreferences.getInstance(app).setExcludeRegion(region, true);
        }
        Host.runUntil(() -> list.getAdapter().getCount() == 0 && emptyView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void sortsByRoutesAndByDistance() throws Exception {
        ListView list = launchSpotList();
        Spinner sort = (Spinner) ((View) list.getParent().getParent()).findViewById(R.id.spots_list_sort_selector);

        // Position 1 orders by routes, which puts Kletterhalle Bern first.
        sort.setSelection(1);
        Host.runUntil(() -> "Kletterhalle Bern".equals(firstName(list)));

        // Position 2 orders by distance, so a fix is sent first; at 46.58, 9.83 Albula Platten is
        // the nearest spot and leads.
        locate(46.58, 9.83);
        sort.setSelection(2);
        Host.runUntil(() -> "Albula Platten".equals(firstName(list)));
    }

    @Test
    public void eachLocationRewritesTheDistancesAndIsStored() throws Exception {
        ListView list = launchSpotList();

        locate(46.948, 7.447);
        Host.runUntil(() -> "0.3 km".equals(text(row(list, "Kletterhalle Bern"), R.id.txt_spots_list_item_distance)));
        assertEquals("62.9 km", text(row(list, "Falkenfluh"), R.id.txt_spots_list_item_distance));
        // The fix is kept in preferences as floats, hence the 0.0001 tolerance against the doubles
        // that were sent.
        assertEquals(46.948f, LanneToPreferences.getInstance(app).getLastLocationUpdateLatitude(), 0.0001f);
        assertEquals(7.447f, LanneToPreferences.getInstance(app).getLastLocationUpdateLongitude(), 0.0001f);

        // The distances are written by the time onHandleIntent returns, before the service may end.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildIntentService(SpotDistanceUpdateService.class).create().get(),
                "onHandleIntent", ClassParameter.from(Intent.class, new Intent(app, SpotDistanceUpdateService.class)
                        .putExtra(SpotDistanceUpdateService.KEY_LATITUDE, 46.58).putExtra(SpotDistanceUpdateService.KEY_LONGITUDE, 9.83)));
        // Spot id 4 lies at that second fix, so its stored distance is expected near zero.
        Cursor albula = app.getContentResolver().query(Uri.withAppendedPath(SpotDetailsQuery.CONTENT_URI, "4"), null, null, null, null);
        albula.moveToFirst();
        assertEquals(0, albula.getFloat(SpotDetailsQuery.DISTANCE), 1000);
        albula.close();
    }

    @Test
    public void failedWeatherUpdateToastsAndBacksOffForFifteenMinutes() throws Exception {
        // A fresh empty folder is served in place of the feed's folder, so the weather download
        // finds nothing and fails.
        File emptyFolder = Files.createTempDirectory("no-feed").toFile();
        try {
            Host.serve(emptyFolder);
            launchSpotList();
            Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            Host.serve(new File("stubs/www"));
        }

        assertEquals(app.getString(R.string.weather_service_exception_message), ShadowToast.getTextOfLatestToast());
        LanneToPreferences preferences = LanneToPreferences.getInstance(app);
        assertFalse(preferences.isLastWeatherUpdateSuccessful());
        // The next update falls due at last update time + WEATHER_UPDATE_INTERVAL; for that to be
        // WEATHER_UPDATE_ERROR_RETRY_INTERVAL from now, within a minute, the failure must be
        // stored as if it had happened (interval − retry interval) ago.
        long retryIn = preferences.getLastWeatherUpdateTime() + LanneToConstants.WEATHER_UPDATE_INTERVAL - System.currentTimeMillis();
        assertEquals(LanneToConstants.WEATHER_UPDATE_ERROR_RETRY_INTERVAL, retryIn, 60000);
        assertFalse(WeatherHelper.getInstance().hasSpotWeather());

        // The retry downloads the feed again: the error answer was not kept as fresh data.
        preferences.setLastWeatherUpdateTime(System.currentTimeMillis() - LanneToConstants.WEATHER_UPDATE_INTERVAL - 60000);
        // A last update one minute older than the interval makes an update due; the started
        // service is then run before the check.
        app.startService(new Intent(app, WeatherUpdateService.class));
        Host.runStartedServices();
        assertTrue(WeatherHelper.getInstance().hasSpotWeather());
    }

    @Test
    public void listMenuOpensFilterMapAndSettings() throws Exception {
        // The list's context is the SpotsList activity itself, whose shadow can click options menu
        // items.
        SpotsList spotsList = (SpotsList) launchSpotList().getContext();
        int[] items = {R.id.spots_list_menu_filter, R.id.spots_list_menu_map, R.id.spots_list_menu_settings};
        Class<?>[] screens = {SpotFilter.class, SpotsMap.class, Preferences.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(spotsList).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    /**
     * Builds row 0 straight from the adapter, so it reflects the current order before the ListView
     * lays out again.
     */
    private String firstName(ListView list) {
        return text(list.getAdapter().getView(0, null, list), R.id.txt_spots_list_item_name);
    }

    /**
     * A network-provider fix stamped with the current time; simulateLocation hands it to the
     * listeners registered with the LocationManager.
     */
    private void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Idles the main looper half a second so a posted image change can run; for a
     * TransitionDrawable the bitmap comes from layer 1, the image faded in, not the one faded out.
     * Any other drawable than a bitmap fails with a ClassCastException.
     */
    static int centrePixel(ImageView view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Bitmap bitmap = view.getDrawable() instanceof TransitionDrawable
                ? ((BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1)).getBitmap()
                : ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
