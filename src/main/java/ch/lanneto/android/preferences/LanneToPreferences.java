/*
 * Keeps the app's persistent settings (database-initialized flag, last known coordinates, a
 * generated identifier, weather update times and outcome) in one private SharedPreferences file,
 * mirrored in fields of a single shared instance. The first getInstance call reads every stored
 * value into the fields once. After that, getters return the cached fields, and setters change the
 * field and then write the same value with a synchronous commit. Every accessor is synchronized on
 * the instance, so a field and its stored value change together for all callers in the process.
 */
package ch.lanneto.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class LanneToPreferences {
    private static final String TAG = LanneToPreferences.class.getSimpleName();
    private static final String APP_PREFERENCES = "lanneto_app_preferences";
    /**
     * Created lazily under the class lock taken by getInstance, and kept for the life of the
     * process.
     */
    private static LanneToPreferences INSTANCE;

    // Local instance variables
    private boolean databaseInitialized;
    /**
     * Defaults to Float.MIN_VALUE when nothing is stored. That is the smallest positive float, not
     * a negative number, so code testing for "never set" must compare against Float.MIN_VALUE
     * exactly.
     */
    private float lastLocationUpdateLatitude;
    private float lastLocationUpdateLongitude;
    /**
     * Stays null until the first getUuid call creates and stores a value.
     */
    private String uuid;
    /**
     * Epoch milliseconds; a default of 0 is older than any interval, so a fresh install counts as
     * out of date.
     */
    private long lastWeatherUpdateTime;
    private boolean lastWeatherUpdateSuccessful;
    private long localWeatherUpdateTime;

    // Keys for the SharedPreferences
    private final String databaseInitializedKey = "databaseInitialized";
    private final String lastLocationUpdateLatitudeKey = "lastLocationUpdateLatitude";
    private final String lastLocationUpdateLongitudeKey = "lastLocationUpdateLongitude";
    private final String uuidKey = "uuid";
    private final String lastWeatherUpdateTimeKey = "lastWeatherUpdateTime";
    private final String lastWeatherUpdateSuccessfulKey = "lastWeatherUpdateSuccessful";
    private final String localWeatherUpdateTimeKey = "localWeatherUpdateTime";

    private SharedPreferences sharedPreferences;

    /**
     * Only the first caller's context is used, to open the preferences file; contexts passed later
     * are ignored.
     */
    public static synchronized LanneToPreferences getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LanneToPreferences(context);
        }
        return INSTANCE;
    }

    private LanneToPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        initFromSharedPreferences();
    }

    /**
     * Must run before any getter is used. The defaults (false, Float.MIN_VALUE, null, 0, true, 0)
     * stand for "never stored".
     */
    private void initFromSharedPreferences() {
        databaseInitialized = sharedPreferences.getBoolean(databaseInitializedKey, false);
        lastLocationUpdateLatitude = sharedPreferences.getFloat(lastLocationUpdateLatitudeKey, Float.MIN_VALUE);
        lastLocationUpdateLongitude = sharedPreferences.getFloat(lastLocationUpdateLongitudeKey, Float.MIN_VALUE);
        uuid = sharedPreferences.getString(uuidKey, null);
        lastWeatherUpdateTime = sharedPreferences.getLong(lastWeatherUpdateTimeKey, 0);
        // Defaults to true. In WeatherUpdateService, when no weather is held in memory, a true
        // flag triggers an update without checking the stored time, so the first run always
        // fetches.
        lastWeatherUpdateSuccessful = sharedPreferences.getBoolean(lastWeatherUpdateSuccessfulKey, true);
        localWeatherUpdateTime = sharedPreferences.getLong(localWeatherUpdateTimeKey, 0);
    }

    public synchronized boolean isDatabaseInitialized() {
        return databaseInitialized;
    }

    /**
     * commit writes to disk before returning, and the setters below follow the same pattern. Its
     * boolean result is ignored, so a failed write leaves the field changed while the file still
     * holds the old value until the next process start.
     */
    public synchronized void setDatabaseInitialized(boolean databaseInitialized) {
        this.databaseInitialized = databaseInitialized;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(databaseInitializedKey, databaseInitialized);
        editor.commit();
    }

    public synchronized float getLastLocationUpdateLatitude() {
        return lastLocationUpdateLatitude;
    }

    public synchronized void setLastLocationUpdateLatitude(float lastLocationUpdateLatitude) {
        this.lastLocationUpdateLatitude = lastLocationUpdateLatitude;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(lastLocationUpdateLatitudeKey, lastLocationUpdateLatitude);
        editor.commit();
    }

    public synchronized float getLastLocationUpdateLongitude() {
        return lastLocationUpdateLongitude;
    }

    public synchronized void setLastLocationUpdateLongitude(float lastLocationUpdateLongitude) {
        this.lastLocationUpdateLongitude = lastLocationUpdateLongitude;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(lastLocationUpdateLongitudeKey, lastLocationUpdateLongitude);
        editor.commit();
    }

    public synchronized String getUuid() {
        // Create a random UUID, if there is no stored UUID yet
        if (uuid == null) {
            // Generated once and persisted, so every later call, including after a restart,
            // returns the same string.
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(uuidKey, uuid);
            editor.commit();
        }
        return uuid;
    }

    public synchronized long getLastWeatherUpdateTime() {
        return lastWeatherUpdateTime;
    }

    public synchronized void setLastWeatherUpdateTime(long lastWeatherUpdateTime) {
        this.lastWeatherUpdateTime = lastWeatherUpdateTime;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(lastWeatherUpdateTimeKey, lastWeatherUpdateTime);
        editor.commit();
    }

    public synchronized boolean isLastWeatherUpdateSuccessful() {
        return lastWeatherUpdateSuccessful;
    }

    public synchronized void setLastWeatherUpdateSuccessful(boolean lastWeatherUpdateSuccessful) {
        this.lastWeatherUpdateSuccessful = lastWeatherUpdateSuccessful;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(lastWeatherUpdateSuccessfulKey, lastWeatherUpdateSuccessful);
        editor.commit();
    }

    public synchronized long getLocalWeatherUpdateTime() {
        return localWeatherUpdateTime;
    }

    public synchronized void setLocalWeatherUpdateTime(long localWeatherUpdateTime) {
        this.localWeatherUpdateTime = localWeatherUpdateTime;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(localWeatherUpdateTimeKey, localWeatherUpdateTime);
        editor.commit();
    }
}
