/*
 * Refreshes spot weather from a remote XML feed on the IntentService worker thread. onHandleIntent
 * decides whether to act from the last update time and outcome in LanneToPreferences and from
 * whether WeatherHelper already holds spot weather. When an update is needed, it downloads the
 * feed into a private file (only if that file is missing or older than the update interval),
 * parses the file with WeatherXmlParser, hands each SpotWeather to WeatherHelper and notifies
 * observers of the spots URI. Success and failure are both recorded. A failure stores a backdated
 * time so the next attempt comes sooner, and shows a Toast posted through a Handler. The parser
 * field is set by readAndParseLocalWeatherFile and read by updateWeatherDataFromParsedContent, so
 * the two must run in that order.
 */
package ch.lanneto.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import ch.lanneto.android.LanneToConstants;
import ch.lanneto.android.R;
import ch.lanneto.android.data.WeatherHelper;
import ch.lanneto.android.data.queries.SpotsQuery;
import ch.lanneto.android.preferences.LanneToPreferences;
import ch.lanneto.android.types.SpotWeather;
import ch.lanneto.android.xml.WeatherXmlParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WeatherUpdateService extends IntentService {
    private static final String TAG = WeatherUpdateService.class.getSimpleName();
    private static final String WEATHER_BASE_URL = "http://www.alpine-routes.example/meteoData.xml";
    /**
     * openFileOutput, openFileInput and getFileStreamPath all resolve this name in the app's
     * private files directory.
     */
    private static final String LOCAL_WEATHER_FILENAME = "weatherData.xml";

    private WeatherHelper weatherHelper;
    private WeatherXmlParser weatherXmlParser;
    private LanneToPreferences applicationPreferences;

    /**
     * Built during field initialization, which runs on the main thread where the service is
     * constructed, so posted Runnables run there and can show a Toast.
     */
    private Handler handler = new Handler();

    public WeatherUpdateService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initWeatherHelper();
        initAppPreferences();
    }

    private void initWeatherHelper() {
        weatherHelper = WeatherHelper.getInstance();
    }

    private void initAppPreferences() {
        applicationPreferences = LanneToPreferences.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any exception from the first two steps skips the success bookkeeping, so the stored time
        // and flag are updated only after the parsed data reached WeatherHelper.
        if (isUpdateNecessary()) {
            try {
                getAndParseWeatherData();
                updateWeatherDataFromParsedContent();
                storeLastWeatherUpdateTime();
                storeLastUpdateAsSuccess();
            } catch (Exception e) {
                Log.e(TAG, "Exception during weather update: " + e.getMessage());
                storeLastWeatherUpdateTimeInFailureCase();
                storeLastUpdateAsFailure();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                getApplicationContext(),
                                R.string.weather_service_exception_message,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * With weather in memory, it updates only when the stored time is out of date. Without it, a
     * successful last attempt means update now, because the memory was emptied while the stored
     * time may still be recent. After a failure, it updates only once the backdated time has
     * expired.
     */
    private boolean isUpdateNecessary() {
        boolean result = false;
        if (isWeatherDataAlreadyAvailable()) {
            if (!isWeatherDataUpToDate()) {
                result = true;
            }
        } else {
            // No weather data available
            if (isLastWeatherUpdateSuccessful()) {
                result = true;
            } else {
                // Last update failed, only retry if data is not up to date
                if (!isWeatherDataUpToDate()) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void getAndParseWeatherData() {
        // A fresh local file is reused without network access, for example on a retry or after the
        // in-memory data was lost.
        if (!localWeatherFileExists() || !isLocalWeatherFileUpToDate()) {
            // Download and store new weather data
            downloadWeatherDataToLocalWeatherFile();
            // Not reached if the download throws, so the file time only moves forward after a
            // complete download.
            storeLocalWeatherUpdateTime();
        }
        // Read and parse the local weather data
        readAndParseLocalWeatherFile();
    }

    private void downloadWeatherDataToLocalWeatherFile() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet get = new HttpGet(WEATHER_BASE_URL);
        try {
            HttpResponse response = httpClient.execute(get);
            // An error answer is no weather data: it must neither replace the local file nor count
            // as a fresh download
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("Weather server answered " + response.getStatusLine());
            }
            InputStream is = response.getEntity().getContent();
            try {
                // MODE_PRIVATE replaces any existing file rather than appending to it.
                BufferedOutputStream bos = new BufferedOutputStream(openFileOutput(LOCAL_WEATHER_FILENAME, Context.MODE_PRIVATE));
                try {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ( (len = is.read(buffer)) != -1 ) {
                        bos.write(buffer, 0, len);
                    }
                    bos.flush();
                } finally {
                    bos.close();
                }
            } finally {
                is.close();
            }
        } catch (IOException e) {
            // Wrapped as unchecked so onHandleIntent's catch records the failure.
            throw new RuntimeException("Exception occured while retrieving weather data from the web", e);
        }
    }

    private void readAndParseLocalWeatherFile() {
        // A new parser on each run, so no spots from an earlier run are carried over.
        weatherXmlParser = new WeatherXmlParser();
        if (localWeatherFileExists()) {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(LOCAL_WEATHER_FILENAME)));
                try {
                    weatherXmlParser.parseAllData(br);
                } finally {
                    br.close();
                }
            } catch (IOException e) {
                throw new RuntimeException("Exception occured while reading weather data", e);
            }
        }
    }

    private boolean localWeatherFileExists() {
        File localWeatherFile = getFileStreamPath(LOCAL_WEATHER_FILENAME);
        return localWeatherFile.exists();
    }

    private void updateWeatherDataFromParsedContent() {
        List<SpotWeather> weatherData = weatherXmlParser.getWeatherData();
        for (SpotWeather spotWeather : weatherData) {
            weatherHelper.updateWeatherData(spotWeather);
        }
        // Set after all spots are updated, so the helper's timestamp matches the data just
        // applied.
        weatherHelper.setTimestamp(weatherXmlParser.getTimestamp());
        // The spot weather has changed and any registered cursor needs to be notified
        getContentResolver().notifyChange(SpotsQuery.CONTENT_URI, null);
    }

    private void storeLastWeatherUpdateTime() {
        applicationPreferences.setLastWeatherUpdateTime(System.currentTimeMillis());
    }

    private void storeLocalWeatherUpdateTime() {
        applicationPreferences.setLocalWeatherUpdateTime(System.currentTimeMillis());
    }

    /**
     * Example: a failure stores now − INTERVAL + RETRY. isWeatherDataUpToDate tests stored < later
     * − INTERVAL, which becomes true once later − now exceeds RETRY, so the data turns stale RETRY
     * milliseconds after the failure.
     */
    private void storeLastWeatherUpdateTimeInFailureCase() {
        // Backdate the update time so that the next retry happens after 15 minutes instead of two hours
        applicationPreferences.setLastWeatherUpdateTime(System.currentTimeMillis() - LanneToConstants.WEATHER_UPDATE_INTERVAL + LanneToConstants.WEATHER_UPDATE_ERROR_RETRY_INTERVAL);
    }

    /**
     * Compares the time of the last completed update, which differs from the local file's download
     * time checked below.
     */
    private boolean isWeatherDataUpToDate() {
        boolean result = false;
        long weatherTimestamp = applicationPreferences.getLastWeatherUpdateTime();
        // WEATHER_UPDATE_INTERVAL is two hours. A timestamp exactly at the limit still counts as
        // up to date.
        boolean timestampIsTooOld = weatherTimestamp < (System.currentTimeMillis() - LanneToConstants.WEATHER_UPDATE_INTERVAL);
        if (!timestampIsTooOld) {
            result = true;
        }
        return result;
    }

    /**
     * Uses the same limit on the download time. Backdating after a failure does not touch this
     * value, so a retry within the interval re-parses the cached file instead of downloading
     * again.
     */
    private boolean isLocalWeatherFileUpToDate() {
        boolean result = false;
        long localWeatherTimestamp = applicationPreferences.getLocalWeatherUpdateTime();
        boolean timestampIsTooOld = localWeatherTimestamp < (System.currentTimeMillis() - LanneToConstants.WEATHER_UPDATE_INTERVAL);
        if (!timestampIsTooOld) {
            result = true;
        }
        return result;
    }

    private boolean isWeatherDataAlreadyAvailable() {
        return weatherHelper.hasSpotWeather();
    }

    private boolean isLastWeatherUpdateSuccessful() {
        return applicationPreferences.isLastWeatherUpdateSuccessful();
    }

    private void storeLastUpdateAsSuccess() {
        applicationPreferences.setLastWeatherUpdateSuccessful(true);
    }

    private void storeLastUpdateAsFailure() {
        applicationPreferences.setLastWeatherUpdateSuccessful(false);
    }
}
