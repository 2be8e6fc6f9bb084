/*
 * Checks the spot and weather content providers against the bundled data. It covers which URIs
 * answer and with how many rows, and that only updates to single spot rows take effect. It also
 * checks that a database upgrade reloads spots but keeps favourites, and when weather reads start
 * WeatherUpdateService, including the wait after a failed update.
 */
package ch.lanneto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ch.lanneto.android.data.WeatherHelper;
import ch.lanneto.android.data.queries.SourceDetailsQuery;
import ch.lanneto.android.data.queries.SpotDetailsQuery;
import ch.lanneto.android.data.queries.SpotPositionsQuery;
import ch.lanneto.android.data.queries.SpotRoutesQuery;
import ch.lanneto.android.data.queries.SpotSourcesOfflineQuery;
import ch.lanneto.android.data.queries.SpotSourcesOnlineQuery;
import ch.lanneto.android.data.queries.SpotsQuery;
import ch.lanneto.android.data.queries.WeatherDetailQuery;
import ch.lanneto.android.data.queries.WeatherOverviewQuery;
import ch.lanneto.android.database.DatabaseHelper;
import ch.lanneto.android.preferences.LanneToPreferences;
import ch.lanneto.android.services.WeatherUpdateService;

import org.junit.Test;

public class DataTest extends AppTest {

    private ContentResolver resolver() {
        return app.getContentResolver();
    }

    /**
     * Queries with no projection or selection, takes the row count and closes the cursor.
     */
    private int count(Uri uri) {
        Cursor cursor = resolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static Uri item(Uri base, long id) {
        return Uri.withAppendedPath(base, String.valueOf(id));
    }

    @Test
    public void spotProviderPathsAndTypes() {
        // Counts follow the bundled data: twelve spots, three route rows for spot 3, and one
        // source of each kind for spot 1; a missing id such as 99 gives an empty cursor, not an
        // error.
        assertEquals(12, count(SpotsQuery.CONTENT_URI));
        assertEquals(12, count(SpotPositionsQuery.CONTENT_URI));
        assertEquals(1, count(item(SpotDetailsQuery.CONTENT_URI, 3)));
        assertEquals(0, count(item(SpotDetailsQuery.CONTENT_URI, 99)));
        assertEquals(3, count(item(SpotRoutesQuery.CONTENT_URI, 3)));
        assertEquals(1, count(item(SpotSourcesOnlineQuery.CONTENT_URI, 1)));
        assertEquals(1, count(item(SpotSourcesOfflineQuery.CONTENT_URI, 1)));
        assertEquals(1, count(item(SourceDetailsQuery.CONTENT_URI, 2)));

        // Each path reports its own MIME type, the detail types included.
        assertEquals(SpotsQuery.CONTENT_TYPE, resolver().getType(SpotsQuery.CONTENT_URI));
        assertEquals(SpotDetailsQuery.CONTENT_TYPE, resolver().getType(item(SpotDetailsQuery.CONTENT_URI, 3)));
        assertEquals(SpotPositionsQuery.CONTENT_TYPE, resolver().getType(SpotPositionsQuery.CONTENT_URI));
        assertEquals(SourceDetailsQuery.CONTENT_TYPE, resolver().getType(item(SourceDetailsQuery.CONTENT_URI, 2)));
        assertEquals(WeatherDetailQuery.CONTENT_TYPE, resolver().getType(item(WeatherDetailQuery.CONTENT_URI, 2)));
        // A non-numeric id segment and the routes path without an id both match no pattern, so
        // query must throw IllegalArgumentException.
        for (Uri unknown : new Uri[] {Uri.withAppendedPath(SpotsQuery.CONTENT_URI, "x"),
                Uri.parse("content://" + app.getString(R.string.spot_content_provider_authority) + "/routes_for_spot")}) {
            try {
                resolver().query(unknown, null, null, null, null);
                fail(unknown.toString());
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void onlySpotRowsCanBeUpdated() {
        ContentValues favourite = new ContentValues();
        favourite.put("favorite", 1);
        // Update by id returns the rows changed: 1 for spot 2, 0 for the missing 99.
        assertEquals(1, resolver().update(item(SpotDetailsQuery.CONTENT_URI, 2), favourite, null, null));
        assertEquals(0, resolver().update(item(SpotDetailsQuery.CONTENT_URI, 99), favourite, null, null));
        // Insert answers null and delete 0; the unchanged count of twelve spots shows nothing was
        // removed.
        assertNull(resolver().insert(SpotsQuery.CONTENT_URI, favourite));
        assertEquals(0, resolver().delete(item(SpotDetailsQuery.CONTENT_URI, 2), null, null));
        assertEquals(12, count(SpotPositionsQuery.CONTENT_URI));
        try {
            // Updating the whole list URI throws instead of touching every row.
            resolver().update(SpotsQuery.CONTENT_URI, favourite, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void upgradeReloadsTheDataAndKeepsFavourites() {
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Spots 4 and 9 become favourites with a changed name before the upgrade.
        db.execSQL("update spot set favorite=1, name='old name' where _id in (4, 9)");

        // The upgrade runs inside a transaction marked successful, as SQLiteOpenHelper would run
        // it.
        db.beginTransaction();
        helper.onUpgrade(db, 70, 71);
        db.setTransactionSuccessful();
        db.endTransaction();

        Cursor favourites = db.rawQuery("select _id, name from spot where favorite=1 order by _id", null);
        // Both favourite flags survive, yet spot 4's name comes back from the bundled data, so the
        // upgrade rewrites spot rows while carrying favorite over.
        assertEquals(2, favourites.getCount());
        favourites.moveToFirst();
        assertEquals(4, favourites.getInt(0));
        assertEquals("Albula Platten", favourites.getString(1));
        favourites.close();
        // The upgrade leaves the initialized flag set.
        assertTrue(LanneToPreferences.getInstance(app).isDatabaseInitialized());
        helper.close();
    }

    @Test
    public void weatherIsServedWhileFreshAndStaleWeatherStartsTheUpdate() throws Exception {
        LanneToPreferences preferences = LanneToPreferences.getInstance(app);
        Uri spot1 = item(WeatherOverviewQuery.CONTENT_URI, 1);
        // No weather yet: an empty answer, and the update starts.
        assertEquals(0, count(spot1));
        // peek leaves the intent queued, so runStartedServices below still runs the update.
        assertEquals(WeatherUpdateService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        Host.runStartedServices();

        assertEquals(1, count(spot1));
        assertEquals(1, count(item(WeatherDetailQuery.CONTENT_URI, 1)));
        // Reading fresh weather starts no further update.
        assertNull(shadowOf(app).peekNextStartedService());
        // A spot without weather gives an empty cursor.
        assertEquals(0, count(item(WeatherOverviewQuery.CONTENT_URI, 99)));
        // Clears the queue so the next check sees only what the stale read starts.
        shadowOf(app).clearStartedServices();

        // Moves the last update one second past WEATHER_UPDATE_INTERVAL, making the stored weather
        // stale: the read is empty and starts the update again.
        preferences.setLastWeatherUpdateTime(System.currentTimeMillis() - LanneToConstants.WEATHER_UPDATE_INTERVAL - 1000);
        assertEquals(0, count(spot1));
        assertEquals(WeatherUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void failedUpdateIsRetriedOnlyAfterFifteenMinutes() throws Exception {
        LanneToPreferences preferences = LanneToPreferences.getInstance(app);
        preferences.setLastWeatherUpdateSuccessful(false);
        // After a failed update, an age of WEATHER_UPDATE_INTERVAL minus
        // WEATHER_UPDATE_ERROR_RETRY_INTERVAL plus one minute is still too soon, so the service
        // fetches nothing.
        preferences.setLastWeatherUpdateTime(System.currentTimeMillis() - LanneToConstants.WEATHER_UPDATE_INTERVAL
                + LanneToConstants.WEATHER_UPDATE_ERROR_RETRY_INTERVAL - 60000);
        // startService only queues the intent; runStartedServices then handles it.
        app.startService(new Intent(app, WeatherUpdateService.class));
        Host.runStartedServices();
        assertFalse(WeatherHelper.getInstance().hasSpotWeather());

        // At one minute past WEATHER_UPDATE_INTERVAL the service fetches the weather and records
        // success.
        preferences.setLastWeatherUpdateTime(System.currentTimeMillis() - LanneToConstants.WEATHER_UPDATE_INTERVAL - 60000);
        app.startService(new Intent(app, WeatherUpdateService.class));
        Host.runStartedServices();
        assertTrue(WeatherHelper.getInstance().hasSpotWeather());
        assertTrue(preferences.isLastWeatherUpdateSuccessful());
    }
}
