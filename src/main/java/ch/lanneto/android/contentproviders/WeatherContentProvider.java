/*
 * Serves weather for one spot as an in-memory MatrixCursor built from the WeatherHelper singleton
 * rather than from a database. onCreate reads the authority from resources into a static field,
 * fetches the helper and preference singletons, then registers the overview and detail paths. For
 * each query, the spot id from the last path segment is looked up only if the last recorded update
 * falls within the refresh interval. Otherwise WeatherUpdateService is started and an empty cursor
 * with the right columns is returned. Insert, update and delete change nothing.
 */
package ch.lanneto.android.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.format.DateFormat;

import ch.lanneto.android.R;
import ch.lanneto.android.LanneToConstants;
import ch.lanneto.android.data.WeatherHelper;
import ch.lanneto.android.data.queries.WeatherDetailQuery;
import ch.lanneto.android.data.queries.WeatherOverviewQuery;
import ch.lanneto.android.preferences.LanneToPreferences;
import ch.lanneto.android.services.WeatherUpdateService;
import ch.lanneto.android.types.SpotWeather;

import java.util.Date;

public class WeatherContentProvider extends ContentProvider {

    private static final String TAG = WeatherContentProvider.class.getSimpleName();

    /**
     * Null until onCreate runs; the patterns are registered under it, so initAuthority must
     * precede initUriMatcher.
     */
    private static String authority;

    public static final String WEATHER_OVERVIEW_PATH = "weather_overview";
    public static final String WEATHER_DETAIL_PATH = "weather_detail";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int WEATHER_OVERVIEW_CODE = 100;
    private static final int WEATHER_DETAIL_CODE = 110;

    private WeatherHelper weatherHelper;
    private LanneToPreferences applicationPreferences;

    @Override
    public boolean onCreate() {
        initAuthority();
        initWeatherHelper();
        initAppPreferences();
        initUriMatcher();
        return true;
    }

    private void initAuthority() {
        authority = getContext().getResources().getString(R.string.weather_content_provider_authority);
    }

    private void initUriMatcher() {
        // Both paths need a numeric id segment, e.g. weather_overview/7; a bare weather_overview
        // does not match and query throws.
        URI_MATCHER.addURI(authority, WEATHER_OVERVIEW_PATH + "/#", WEATHER_OVERVIEW_CODE);
        URI_MATCHER.addURI(authority, WEATHER_DETAIL_PATH + "/#", WEATHER_DETAIL_CODE);
    }

    private void initWeatherHelper() {
        weatherHelper = WeatherHelper.getInstance();
    }

    private void initAppPreferences() {
        // Fetched with the provider's context; isWeatherDataUpToDate reads the last update time
        // from it on every query.
        applicationPreferences = LanneToPreferences.getInstance(getContext());
    }

    public static String getAuthority() {
        return authority;
    }

    /**
     * projection, selection, selectionArgs and sortOrder are all ignored; the column sets come
     * from WeatherOverviewQuery and WeatherDetailQuery.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor;

        switch (URI_MATCHER.match(uri)) {
            case WEATHER_OVERVIEW_CODE:
                String spotIdString = uri.getLastPathSegment();
                // '#' accepts any run of digits, so an id beyond the long range makes Long.valueOf
                // throw NumberFormatException.
                cursor = queryWeatherOverview(Long.valueOf(spotIdString));
                break;
            case WEATHER_DETAIL_CODE:
                spotIdString = uri.getLastPathSegment();
                cursor = queryWeatherDetail(Long.valueOf(spotIdString));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Returns either one row or none. The freshness check comes first, so stale data starts the
     * service even when the helper still holds this spot.
     */
    private MatrixCursor queryWeatherOverview(long spotId) {
        MatrixCursor cursor = new MatrixCursor(WeatherOverviewQuery.PROJECTION);

        if(isWeatherDataUpToDate() && weatherHelper.hasSpotWeatherForId(spotId)) {
            // We have up to date weather data. Return that to the content provider
            SpotWeather weather = weatherHelper.getSpotWeatherForId(spotId);
            fillWeatherOverviewInCursor(weather, cursor);
        } else {
            // There is no weather data for the given ID or the data is out of date, start service to update the data
            Intent serviceIntent = new Intent(getContext(), WeatherUpdateService.class);
            // The service is started on every miss, so each query made while data is stale sends
            // another start request.
            getContext().startService(serviceIntent);
        }

        // The empty cursor still carries the URI registration set in query, so a caller can
        // re-query when a change is signalled on that URI.
        return cursor;
    }

    /**
     * Values must follow the order of WeatherOverviewQuery.PROJECTION, and MatrixCursor.addRow
     * throws IllegalArgumentException if the six values do not match its column count. The
     * forecast list needs at least three entries, or get throws IndexOutOfBoundsException.
     */
    private void fillWeatherOverviewInCursor(SpotWeather spotWeather, MatrixCursor cursor){

        // The first column is always 0, so every row built here carries that same value.
        Object[] rowValues = new Object[] {
                0, spotWeather.getSpotId(), spotWeather.getCurrentWeather().getWeatherCode(),
                spotWeather.getForcast().get(0).getWeatherCode(),
                spotWeather.getForcast().get(1).getWeatherCode(),
                spotWeather.getForcast().get(2).getWeatherCode()
        };
        cursor.addRow(rowValues);
    }

    private MatrixCursor queryWeatherDetail(long spotId){
        MatrixCursor cursor = new MatrixCursor(WeatherDetailQuery.PROJECTION);

        if(isWeatherDataUpToDate() && weatherHelper.hasSpotWeatherForId(spotId)) {
            // We have up to date weather data. Return that to the content provider
            Date weatherTimestamp = weatherHelper.getTimestamp();
            SpotWeather weather = weatherHelper.getSpotWeatherForId(spotId);
            fillWeatherDetailInCursor(weather, weatherTimestamp, cursor);
        } else {
            // There is no weather data for the given ID or the data is out of date, start service to update the data
            Intent serviceIntent = new Intent(getContext(), WeatherUpdateService.class);
            getContext().startService(serviceIntent);
        }

        return cursor;
    }

    /**
     * Builds 41 values: 0, spot id and the formatted time, then ten current-weather fields, then
     * seven fields for each of forecasts 0 to 3. The forecast list therefore needs at least four
     * entries, and WeatherDetailQuery.PROJECTION must list 41 columns in this order.
     */
    private void fillWeatherDetailInCursor(SpotWeather spotWeather, Date weatherUpdateTimestamp, MatrixCursor cursor){
        // Joins the device's date format and time format for the same instant with a space, so the
        // text follows the user's locale and 12/24-hour setting.
        String formattedTimeStamp =
                (DateFormat.getDateFormat(getContext()).format(weatherUpdateTimestamp)) + " "
                + (DateFormat.getTimeFormat(getContext()).format(weatherUpdateTimestamp));

        Object[] rowData = new Object[] {0, spotWeather.getSpotId(),
                formattedTimeStamp,
                spotWeather.getCurrentWeather().getWeatherCode(),spotWeather.getCurrentWeather()
                .getCloudCover(), spotWeather.getCurrentWeather().getTemperature(), spotWeather
                .getCurrentWeather().getPrecipitation(), spotWeather.getCurrentWeather()
                .getWindDirectionCode(), spotWeather.getCurrentWeather().getWindDirectionDegree(),
                spotWeather.getCurrentWeather().getWindSpeed(), spotWeather.getCurrentWeather()
                .getObservationTime(), spotWeather.getCurrentWeather().getSunriseTime(),
                spotWeather.getCurrentWeather().getSunsetTime(),
                spotWeather.getForcast().get(0).getWeatherCode(), spotWeather.getForcast().get(0).getTemperatureMin(), spotWeather.getForcast().get(0).getTemperatureMax(), spotWeather.getForcast().get(0).getPrecipitation(), spotWeather.getForcast().get(0).getWindDirectionCode(), spotWeather.getForcast().get(0).getWindDirectionDegree(), spotWeather.getForcast().get(0).getWindSpeed(),
                spotWeather.getForcast().get(1).getWeatherCode(), spotWeather.getForcast().get(1).getTemperatureMin(), spotWeather.getForcast().get(1).getTemperatureMax(), spotWeather.getForcast().get(1).getPrecipitation(), spotWeather.getForcast().get(1).getWindDirectionCode(), spotWeather.getForcast().get(1).getWindDirectionDegree(), spotWeather.getForcast().get(1).getWindSpeed(),
                spotWeather.getForcast().get(2).getWeatherCode(), spotWeather.getForcast().get(2).getTemperatureMin(), spotWeather.getForcast().get(2).getTemperatureMax(), spotWeather.getForcast().get(2).getPrecipitation(), spotWeather.getForcast().get(2).getWindDirectionCode(), spotWeather.getForcast().get(2).getWindDirectionDegree(), spotWeather.getForcast().get(2).getWindSpeed(),
                spotWeather.getForcast().get(3).getWeatherCode(), spotWeather.getForcast().get(3).getTemperatureMin(), spotWeather.getForcast().get(3).getTemperatureMax(), spotWeather.getForcast().get(3).getPrecipitation(), spotWeather.getForcast().get(3).getWindDirectionCode(), spotWeather.getForcast().get(3).getWindDirectionDegree(), spotWeather.getForcast().get(3).getWindSpeed()};

        cursor.addRow(rowData);
    }

    /**
     * Reports zero updated rows and changes nothing for every URI.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Not accessible using the URI in this class
        return 0;
    }

    /**
     * Returns null for every URI; nothing is stored.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Not accessible using the URI in this class
        return null;
    }

    /**
     * Reports zero deleted rows for every URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Not accessible using the URI in this class
        return 0;
    }

    /**
     * Unknown URIs throw IllegalArgumentException, just as they do in query.
     */
    @Override
    public String getType(Uri uri) {
        String contentType;

        switch (URI_MATCHER.match(uri)) {
            case WEATHER_OVERVIEW_CODE:
                contentType = WeatherOverviewQuery.CONTENT_TYPE;
                break;
            case WEATHER_DETAIL_CODE:
                contentType = WeatherDetailQuery.CONTENT_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return contentType;
    }

    /**
     * Data counts as stale only when the stored update time is strictly earlier than now minus
     * WEATHER_UPDATE_INTERVAL (7,200,000 ms). With now at 10,000,000 ms, a stored time of
     * 2,800,000 equals the cutoff and is fresh, while 2,799,999 is stale.
     */
    private boolean isWeatherDataUpToDate() {
        boolean isDataUpToDate = false;

        long weatherUpdateTime = applicationPreferences.getLastWeatherUpdateTime();
        Date currentTime = new Date();

        boolean hasOutdatedTimestamp = weatherUpdateTime < (currentTime.getTime() - LanneToConstants.WEATHER_UPDATE_INTERVAL);

        if (!hasOutdatedTimestamp) {
            isDataUpToDate = true;
        }

        return isDataUpToDate;
    }
}
