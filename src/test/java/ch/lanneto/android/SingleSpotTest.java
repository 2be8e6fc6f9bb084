/*
 * Drives the single spot screen through its five action-bar tabs (details, weather, routes, map,
 * sources) and its menu, using spot 1 of the bundled data. Each test starts with launchSpot, which
 * waits for the spot title so the spot row is known to be loaded. It then selects a tab with tab,
 * which waits until one of that tab's views exists before texts are read. Later steps check how
 * the screen follows outside changes: a direct database update announced by a content
 * notification, an orientation sensor event, and a favourite set from a second instance of the
 * same screen.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ch.lanneto.android.data.queries.SpotDetailsQuery;
import ch.lanneto.android.data.queries.SpotRoutesQuery;
import ch.lanneto.android.data.queries.WeatherOverviewQuery;
import ch.lanneto.android.data.WeatherHelper;
import ch.lanneto.android.database.DatabaseHelper;
import ch.lanneto.android.preferences.LanneToPreferences;
import ch.lanneto.android.preferences.SpotPreferences;
import ch.lanneto.android.types.Grade;
import ch.lanneto.android.ui.activities.Preferences;
import ch.lanneto.android.ui.activities.SingleSpot;
import ch.lanneto.android.ui.activities.SourceDetailsOffline;
import ch.lanneto.android.ui.activities.SourceDetailsOnline;
import ch.lanneto.android.ui.widgets.RotatingImageView;
import ch.lanneto.android.ui.widgets.RouteView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class SingleSpotTest extends AppTest {

    /** Falkenfluh, spot 1 of the bundled data. */
    private SingleSpot launchSpot() throws Exception {
        Intent intent = new Intent(app, SingleSpot.class).putExtra(SingleSpot.KEY_SPOT_ID, 1L);
        SingleSpot spot = launch(SingleSpot.class, intent);
        // Waiting for the title means the spot's details have been loaded, and every test here
        // relies on this before selecting a tab.
        Host.runUntil(() -> "Falkenfluh".equals(String.valueOf(spot.getSupportActionBar().getTitle())));
        return spot;
    }

    /**
     * Selecting a navigation item builds the tab's views later, so the method polls for viewId
     * before returning. It returns the activity's content root, so later lookups search the whole
     * screen rather than only the tab.
     */
    private View tab(SingleSpot spot, int position, int viewId) throws Exception {
        spot.getSupportActionBar().setSelectedNavigationItem(position);
        Host.runUntil(() -> spot.findViewById(viewId) != null);
        return spot.findViewById(android.R.id.content);
    }

    @Test
    public void detailsTabShowsTheSpot() throws Exception {
        View details = tab(launchSpot(), 0, R.id.single_spot_detail_rock_value);
        // The views exist before their data is bound, so the test also waits for the rock text to
        // become non-empty.
        Host.runUntil(() -> text(details, R.id.single_spot_detail_rock_value).length() > 0);

        assertEquals("10'", text(details, R.id.single_spot_detail_approach_value));
        assertEquals("S", text(details, R.id.single_spot_detail_exposition_value));
        assertEquals("520m", text(details, R.id.single_spot_detail_altitude_value));
        assertEquals("0.0km", text(details, R.id.single_spot_detail_distance_value));
        assertEquals("limestone", text(details, R.id.single_spot_detail_rock_value));
        assertEquals("no", text(details, R.id.single_spot_detail_rain_free_value));
        assertEquals("yes", text(details, R.id.single_spot_detail_kids_friendly_value));
        assertEquals("sport", text(details, R.id.single_spot_detail_character_value));
        assertEquals(View.VISIBLE, details.findViewById(R.id.single_spot_detail_comment_section).getVisibility());
        assertEquals("Short routes on compact limestone.", text(details, R.id.single_spot_detail_comment_text));
    }

    @Test
    public void weatherTabShowsNowAndFourDays() throws Exception {
        // The weather provider starts the update on the first query, as the list does.
        app.getContentResolver().query(Uri.withAppendedPath(WeatherOverviewQuery.CONTENT_URI, "1"), null, null, null, null).close();
        // Waiting here means the tab opened next reads weather that is already stored, instead of
        // racing the update.
        Host.runUntil(() -> WeatherHelper.getInstance().hasSpotWeather());
        View weather = tab(launchSpot(), 1, R.id.single_spot_detail_weather_current_temp);
        Host.runUntil(() -> text(weather, R.id.single_spot_detail_weather_current_temp).length() > 0);

        assertEquals("-2°C", text(weather, R.id.single_spot_detail_weather_current_temp));
        assertEquals("0.5mm", text(weather, R.id.single_spot_detail_weather_current_precipitation));
        assertEquals("6", text(weather, R.id.single_spot_detail_weather_current_wind_speed));
        // RotatingImageView reports its rotation in degrees, here 45 for the current wind.
        assertEquals(45, ((RotatingImageView) weather.findViewById(R.id.single_spot_detail_weather_current_wind_direction)).getDirection());
        // Only the start of the text is checked, so anything after the clock time does not matter.
        assertTrue(text(weather, R.id.single_spot_detail_weather_current_sunrise_time).startsWith("7:58"));
        assertTrue(text(weather, R.id.single_spot_detail_weather_timestamp).startsWith("Updated: "));
        View today = weather.findViewById(R.id.single_spot_detail_weather_today_layout);
        // The last layout holds today plus three days, so "Today" and the three following days
        // make the four days named in the test.
        View lastDay = weather.findViewById(R.id.single_spot_detail_weather_today_plus_3_layout);
        assertEquals("Today", text(today, R.id.single_spot_detail_weather_day_name));
        assertEquals("-5°C", text(today, R.id.single_spot_detail_weather_temp_min));
        assertEquals("3°C", text(today, R.id.single_spot_detail_weather_temp_max));
        assertEquals(90, ((RotatingImageView) today.findViewById(R.id.single_spot_detail_weather_wind_direction)).getDirection());
        assertEquals("6°C", text(lastDay, R.id.single_spot_detail_weather_temp_max));
        assertEquals(225, ((RotatingImageView) lastDay.findViewById(R.id.single_spot_detail_weather_wind_direction)).getDirection());
        assertNotNull(((android.widget.ImageView) lastDay.findViewById(R.id.single_spot_detail_weather_icon)).getDrawable());
    }

    @Test
    public void routesTabShowsOneBarPerGradeAndTheTotals() throws Exception {
        // With a lower bound of 6a, the selection header starts at 6a and the selection total
        // counts only rows from 6a upward.
        SpotPreferences.getInstance(app).setGradeLowerBoundId(Grade.GRADE_6a.getId());
        View routes = tab(launchSpot(), 2, R.id.single_spot_routes_detail);
        LinearLayout bars = (LinearLayout) routes.findViewById(R.id.single_spot_routes_detail);
        Host.runUntil(() -> bars.getChildCount() > 0);

        // 5a 4, 5c 8, 6a 12, 6b 9, 7a 3 single pitches
        assertEquals(5, bars.getChildCount());
        // Each row is a ViewGroup holding the grade label at child 0, the RouteView bar at child 1
        // and the count text at child 2.
        assertEquals("6a", ((TextView) ((ViewGroup) bars.getChildAt(2)).getChildAt(0)).getText().toString());
        assertEquals("12/0/12", ((TextView) ((ViewGroup) bars.getChildAt(2)).getChildAt(2)).getText().toString());
        assertEquals("6a - 9a", text(routes, R.id.single_spot_routes_stats_selection_header));
        // The selection total adds the rows from 6a upward: 12 + 9 + 3 = 24.
        assertEquals("24", text(routes, R.id.single_spot_routes_stats_selection_total));
        // The overall total adds every row: 4 + 8 + 12 + 9 + 3 = 36.
        assertEquals("36", text(routes, R.id.single_spot_routes_stats_all_total));
        assertEquals(View.VISIBLE, routes.findViewById(R.id.single_spot_routes_stats_all_total).getVisibility());

        // A bar starts below the top padding and keeps its whole height.
        RouteView bar = (RouteView) ((ViewGroup) bars.getChildAt(2)).getChildAt(1);
        // A spec of 0 means UNSPECIFIED for both axes, so the bar takes its own preferred size
        // before being drawn into an off-screen bitmap.
        bar.measure(0, 0);
        Bitmap drawn = Bitmap.createBitmap(bar.getMeasuredWidth(), bar.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // The pixel in the bottom row, one pixel inside the left padding, must be painted. This
        // shows the bar reaches the full measured height and is not cut by the top padding.
        assertTrue(Color.alpha(drawn.getPixel(bar.getPaddingLeft() + 1, bar.getMeasuredHeight() - 1)) > 0);

        // Changed routes replace the rows and totals.
        DatabaseHelper helper = new DatabaseHelper(app);
        // The route table is written directly and not through the provider, so the screen learns
        // of the change only through the notifyChange below.
        helper.getWritableDatabase().execSQL("update route set single_pitch=13 where spot_id=1 and grade_id=" + Grade.GRADE_6a.getId());
        helper.close();
        app.getContentResolver().notifyChange(Uri.withAppendedPath(SpotRoutesQuery.CONTENT_URI, "1"), null);
        // A total other than 36 means the reload has finished, and only then are the new figures
        // read.
        Host.runUntil(() -> !"36".equals(text(routes, R.id.single_spot_routes_stats_all_total)));
        // The count stays at five, which shows the rows were replaced and not appended.
        assertEquals(5, bars.getChildCount());
        // With 6a now at 13, the selection gives 13 + 9 + 3 = 25 and the overall total gives 4 + 8
        // + 13 + 9 + 3 = 37.
        assertEquals("25", text(routes, R.id.single_spot_routes_stats_selection_total));
        assertEquals("37", text(routes, R.id.single_spot_routes_stats_all_total));
    }

    @Test
    public void mapTabShowsTheSpotWithMapTypesCompassAndHeading() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is registered with the shadow manager, so the map tab has a sensor
        // to listen to and the later event reaches it.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        // The stored last location serves as the user's position for the map's framing and for the
        // heading computed below.
        LanneToPreferences.getInstance(app).setLastLocationUpdateLatitude(46.948f);
        LanneToPreferences.getInstance(app).setLastLocationUpdateLongitude(7.447f);
        View map = tab(launchSpot(), 3, R.id.single_spot_map_view);
        GoogleMap googleMap = ((MapView) map.findViewById(R.id.single_spot_map_view)).getMap();
        Host.runUntil(() -> googleMap.getMarkers().size() == 1);

        assertEquals("Falkenfluh", googleMap.getMarkers().get(0).getTitle());
        assertEquals(47.48, googleMap.getMarkers().get(0).getPosition().latitude, 0.001);
        assertEquals("0.0km", text(map, R.id.single_spot_map_distance));
        // Once rendered, the map frames the spot, the centre of Switzerland and the stored location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(47.1, googleMap.getCameraPosition().target.latitude, 0.3);
        assertTrue(googleMap.getCameraPosition().zoom > 5);

        Spinner mapTypes = (Spinner) map.findViewById(R.id.single_spot_map_view_selector);
        // Spinner position 1 is the satellite map. Position 4 below switches to the swisstopo web
        // view.
        mapTypes.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
        mapTypes.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.single_spot_map_swisstopo_view).getVisibility());
        assertFalse(googleMap.isMyLocationEnabled());
        assertTrue(shadowOf((WebView) map.findViewById(R.id.single_spot_map_swisstopo_view)).getLastLoadedUrl().contains("X=259000&Y=617000"));

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {90, 0, 0}).build());
        // An azimuth of 90 turns the compass by -90, so the compass counters the device rotation.
        assertEquals(-90, ((RotatingImageView) map.findViewById(R.id.single_spot_map_compass)).getDirection());
        // The heading from the stored location to the spot uses the same float coordinates. The
        // heading arrow is expected at that bearing minus the 90-degree azimuth.
        long bearing = Math.round(SphericalUtil.computeHeading(new LatLng(46.948f, 7.447f), new LatLng(47.48f, 7.73f)));
        assertEquals(bearing - 90, ((RotatingImageView) map.findViewById(R.id.single_spot_map_heading)).getDirection());
    }

    @Test
    public void sourcesTabListsOnlineAndOfflineSourcesThatOpenTheirScreens() throws Exception {
        // Position 4 is the sources tab, which holds the online and the offline lists.
        View sources = tab(launchSpot(), 4, R.id.single_spot_online_topos);
        LinearLayout online = (LinearLayout) sources.findViewById(R.id.single_spot_online_topos);
        LinearLayout offline = (LinearLayout) sources.findViewById(R.id.single_spot_offline_topos);
        Host.runUntil(() -> online.getChildCount() > 0 && offline.getChildCount() > 0);

        assertEquals("Jura Sport Topo", text(online.getChildAt(0), R.id.source_name));
        assertEquals("Kletterfuehrer Mittelland", text(offline.getChildAt(0), R.id.source_name));
        // Clicking a source name starts the matching detail screen, with the source id passed as
        // an extra.
        online.getChildAt(0).findViewById(R.id.source_name).performClick();
        Intent opened = nextStarted();
        assertEquals(SourceDetailsOnline.class.getName(), opened.getComponent().getClassName());
        assertEquals(1L, opened.getLongExtra(SourceDetailsOnline.KEY_SOURCE_ID, -1));
        offline.getChildAt(0).findViewById(R.id.source_name).performClick();
        assertEquals(SourceDetailsOffline.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void favouriteFromTheMenuIsStoredAndListedWithFavouritesOnly() throws Exception {
        SingleSpot spot = launchSpot();
        // The same spot opened once more, as from the map, is made a favourite there.
        SingleSpot again = launchSpot();
        // The menu click goes to the second instance only, so the first screen can change only by
        // reloading the stored flag.
        shadowOf(again).clickMenuItem(R.id.single_spot_menu_favorite);

        // Reading through the provider confirms that the flag was written to storage and not only
        // to the screen.
        Cursor stored = app.getContentResolver().query(Uri.withAppendedPath(SpotDetailsQuery.CONTENT_URI, "1"), null, null, null, null);
        stored.moveToFirst();
        assertEquals(1, stored.getInt(SpotDetailsQuery.FAVORITE));
        stored.close();
        // The first screen's menu follows the reloaded flag.
        Drawable.ConstantState selected = app.getResources().getDrawable(R.drawable.ic_bookmark_selected).getConstantState();
        // The private favoriteMenuItem field is read by reflection. The icons are compared through
        // their constant states because each drawable is a separate instance. The test waits
        // because the first screen reloads asynchronously.
        Host.runUntil(() -> selected.equals(ReflectionHelpers.<MenuItem>getField(spot, "favoriteMenuItem").getIcon().getConstantState()));

        SpotPreferences.getInstance(app).setFavoritesOnly(true);
        // With favourites only set, the list holds only Falkenfluh, the spot just marked.
        ListView list = launchSpotList();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(list, "Falkenfluh").findViewById(R.id.spots_list_item_favorite_icon).getVisibility());
    }

    @Test
    public void menuNavigatesRatesOpensSettingsAndAbout() throws Exception {
        SingleSpot spot = launchSpot();

        shadowOf(spot).clickMenuItem(R.id.single_spot_menu_navigation);
        // The navigation intent passes the spot's coordinates as the destination address.
        assertEquals("http://maps.google.com/maps?daddr=47.48,7.73", nextStarted().getDataString());
        shadowOf(spot).clickMenuItem(R.id.single_spot_menu_rating);
        assertEquals(app.getString(R.string.google_play_current_app), nextStarted().getDataString());
        shadowOf(spot).clickMenuItem(R.id.single_spot_menu_settings);
        assertEquals(Preferences.class.getName(), nextStarted().getComponent().getClassName());

        shadowOf(spot).clickMenuItem(R.id.single_spot_menu_about);
        // The about entry opens an AlertDialog, and its custom view is read through the shadow.
        View about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(text(about, R.id.about_dialog_text).contains("climbing spots"));
        about.findViewById(R.id.about_dialog_free_edition_text).performClick();
        assertEquals(app.getString(R.string.google_play_full_app), nextStarted().getDataString());
    }
}
