package ch.lanneto.android.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.widget.Toast;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SpotDetailsQuery;
import ch.lanneto.android.data.queries.SpotPositionsQuery;
import ch.lanneto.android.data.queries.SpotsQuery;
import ch.lanneto.android.database.DatabaseHelper;
import ch.lanneto.android.preferences.LanneToPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * Runs on the IntentService worker thread. Each intent with a position rewrites the stored
 * distance of every spot.
 */
public class SpotDistanceUpdateService extends IntentService {
    private static final String TAG = SpotDistanceUpdateService.class.getSimpleName();

    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";

    private DatabaseHelper dbHelper;
    private LanneToPreferences applicationPreferences;

    /**
     * Created when the service is constructed on the main thread, so the Toast posted through it
     * is shown on that thread.
     */
    private Handler handler = new Handler();

    public SpotDistanceUpdateService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initDbHelper();
        initAppPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        dbHelper.close();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both coordinates are required. If either is missing, nothing is updated and the last
        // location is not stored.
        if (intent.hasExtra(KEY_LATITUDE) && intent.hasExtra(KEY_LONGITUDE)) {
            double myLatitude = intent.getDoubleExtra(KEY_LATITUDE, 0);
            double myLongitude = intent.getDoubleExtra(KEY_LONGITUDE, 0);

            // Before the database is initialized, the intent is dropped completely, including the
            // last-location write.
            if (updateCanBePerformend()) {
                try {
                    // We do the distance update by updating all spot entries directly in the
                    // database with the new distance to the current position.
                    updateDistancesForSpots(myLatitude, myLongitude);
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.distance_service_exception_message,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // Always store the last update location
                    updateLastUpdateLocation(myLatitude, myLongitude);
                }
            }
        }
    }

    private boolean updateCanBePerformend() {
        // We can only perform the distance update, if the database is already initialized
        return applicationPreferences.isDatabaseInitialized();
    }

    private void initAppPreferences() {
        applicationPreferences = LanneToPreferences.getInstance(this);
    }

    private void initDbHelper() {
        dbHelper = new DatabaseHelper(this);
    }

    private void updateDistancesForSpots(final double myLatitude, final double myLongitude) {
        // Load the spot positions with a CursorLoader
        CursorLoader cursorLoader = new CursorLoader(this);
        cursorLoader.setUri(SpotPositionsQuery.CONTENT_URI);
        cursorLoader.setProjection(null);
        cursorLoader.setSelection(null);
        cursorLoader.setSelectionArgs(null);
        cursorLoader.setSortOrder(null);
        // Loaded and written here on the worker thread, while the service and its helper are
        // still open, so that onHandleIntent reports any failure
        writeDistanceToDatabase(myLatitude, myLongitude, cursorLoader.loadInBackground());
    }

    private void writeDistanceToDatabase(double myLatitude, double myLongitude, Cursor resultCursor) {
        // Get a writable database instance
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // On an empty cursor, isAfterLast is true at once. No rows change, but the commit and the
        // notifications still happen.
        resultCursor.moveToFirst();
        ContentValues contentValues = new ContentValues();
        try {
            // For performance reasons, buffer all updates and only write to disk once at the end
            db.beginTransaction();

            while (!resultCursor.isAfterLast()) {
                long currentId = resultCursor.getLong(SpotPositionsQuery.ID);
                float currentLatitude = resultCursor.getFloat(SpotPositionsQuery.LATITUDE);
                float currentLongitude = resultCursor.getFloat(SpotPositionsQuery.LONGITUDE);

                // The great-circle distance from the device to the spot, in metres, narrowed to
                // float.
                float distance = (float) SphericalUtil.computeDistanceBetween(new LatLng(myLatitude, myLongitude), new LatLng(currentLatitude, currentLongitude));

                contentValues.clear();
                contentValues.put("distance", distance);
                db.update("spot", contentValues, "_id=?", new String[] { String.valueOf(currentId) });

                resultCursor.moveToNext();
            }

            // The update finished successfully and is ready to be written to disk now
            db.setTransactionSuccessful();

        } finally {
            // The cursor is not needed anymore from this point
            resultCursor.close();
            // Without setTransactionSuccessful, for example after an exception in the loop, this
            // rolls back every update made in the loop.
            db.endTransaction();
        }

        // We have modified at least one row on the spot table and need to notify this to any
        // registered cursor
        getContentResolver().notifyChange(SpotsQuery.CONTENT_URI, null);
        getContentResolver().notifyChange(SpotPositionsQuery.CONTENT_URI, null);
        getContentResolver().notifyChange(SpotDetailsQuery.CONTENT_URI, null);
    }

    /**
     * The position is narrowed to float, and latitude and longitude are committed separately.
     */
    private void updateLastUpdateLocation(double latitude, double longitude) {
        applicationPreferences.setLastLocationUpdateLatitude((float) latitude);
        applicationPreferences.setLastLocationUpdateLongitude((float) longitude);
    }
}
