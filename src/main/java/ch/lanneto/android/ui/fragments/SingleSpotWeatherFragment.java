/*
 * Shows the weather for one spot: current conditions plus today and the next three days, with
 * temperatures, precipitation, wind speed and direction, icons, sunrise/sunset and an update time.
 * onCreate fixes the spot id and builds an icon loader, onCreateView caches every view, and
 * onActivityCreated starts a CursorLoader on the spot's content URI. When the cursor arrives,
 * onLoadFinished moves it to its first row and a chain of setters copies columns from that single
 * row into the cached views. Icons are decoded from weather codes on demand through the loader's
 * cache, so the views must exist before any cursor is delivered.
 */
package ch.lanneto.android.ui.fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.WeatherDetailQuery;
import ch.lanneto.android.ui.activities.SingleSpot;
import ch.lanneto.android.ui.widgets.RotatingImageView;
import ch.lanneto.android.util.DateUtil;
import ch.lanneto.android.util.ImageLoader;
import ch.lanneto.android.util.WeatherUtil;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own loader callback, so the loader id checks in the three callbacks keep other ids
 * from touching the views.
 */
public class SingleSpotWeatherFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = SingleSpotWeatherFragment.class.getSimpleName();

    /**
     * Bundle key under which the spot id survives recreation; written in onSaveInstanceState and
     * read first in onCreate.
     */
    private static final String KEY_SPOT_ID = "spotId";

    // suffixes used for temperature and precipitation values
    private static final String TEMPERATURE_SUFFIX = "°C";
    private static final String PRECIPITATION_SUFFIX = "mm";

    private ImageLoader imageLoader;    // ImageLoader - used to load the weather icon images

    /**
     * Spot whose row is queried; appended to the content URI in onCreateLoader, so it must be set
     * before the loader starts.
     */
    private long spotId;

    /**
     * The view fields stay null until findViews runs from onCreateView, and the setters write to
     * them, so no cursor may be bound before the view exists.
     */
    private ImageView todayIcon, todayPlus1Icon, todayPlus2Icon, todayPlus3Icon, currentIcon;
    private RotatingImageView currentWindDirection, todayWindDirection, todayPlus1WindDirection, todayPlus2WindDirection, todayPlus3WindDirection;
    private TextView todayLabel, todayPlus1Label, todayPlus2Label, todayPlus3Label;
    private TextView currentTemp, todayTempMin, todayTempMax, todayPlus1TempMin, todayPlus1TempMax, todayPlus2TempMin, todayPlus2TempMax, todayPlus3TempMin, todayPlus3TempMax;
    private TextView currentPrecipitation, todayPrecipitation, todayPlus1Precipitation, todayPlus2Precipitation, todayPlus3Precipitation;
    private TextView currentWindSpeed, todayWindSpeed, todayPlus1WindSpeed, todayPlus2WindSpeed, todayPlus3WindSpeed;
    private TextView sunrise, sunset;
    private TextView weatherTimestamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the host activity, so a recreated fragment keeps the spot it
        // showed; otherwise the host must be a SingleSpot or the cast throws.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SPOT_ID)) {
            spotId = savedInstanceState.getLong(KEY_SPOT_ID);
        } else {
            spotId = ((SingleSpot) getActivity()).getSpotId();
        }

        // initiate the image loader
        imageLoader = new ImageLoader(getActivity(), getLargestScreenDimension()) {
            @Override
            protected Bitmap processBitmap(Object data) {
                // The loader receives the weather code that setWeatherIcons passes as an int,
                // autoboxed, so the cast back to Integer holds for every loadImage call here.
                return loadWeatherIcon((Integer) data, getImageSize());
            }
        };
        imageLoader.setImageFadeIn(false);
        // The cache is attached through the activity's fragment manager.
        imageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);
    }

    /**
     * Returns the longer side of the default display in pixels, whatever the orientation; for a
     * 1080 x 1920 screen it gives 1920 in both portrait and landscape.
     */
    private int getLargestScreenDimension() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        return height > width ? height : width;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the id under the same key onCreate checks, closing the round trip across
        // configuration changes.
        outState.putLong(KEY_SPOT_ID, spotId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.single_spot_weather_tab, container, false);
        // Views are looked up once here and kept in fields, so the cursor setters never search the
        // hierarchy.
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views already exist here, and initLoader reuses a running loader across
        // configuration changes, so its last cursor is delivered again.
        getLoaderManager().initLoader(WeatherDetailQuery.QUERY_ID, null, this);
    }

    /**
     * Each of the four day blocks includes the same child ids, so the day views are looked up
     * inside their own RelativeLayout rather than from the root, which would return the first
     * match every time.
     */
    private void findViews(View rootView) {

        // find the views for the current weather
        currentIcon = (ImageView) rootView.findViewById(R.id.single_spot_detail_weather_current_icon);
        currentTemp = (TextView) rootView.findViewById(R.id.single_spot_detail_weather_current_temp);
        currentPrecipitation = (TextView) rootView.findViewById(R.id.single_spot_detail_weather_current_precipitation);
        currentWindSpeed = (TextView) rootView.findViewById(R.id.single_spot_detail_weather_current_wind_speed);
        currentWindDirection = (RotatingImageView) rootView.findViewById(R.id.single_spot_detail_weather_current_wind_direction);

        // find the layout for today and the next three days
        RelativeLayout todayLayout = (RelativeLayout) rootView.findViewById(R.id.single_spot_detail_weather_today_layout);
        // A missing day layout would make this lookup throw a NullPointerException, since the
        // layout result is used without a check.
        todayLabel = (TextView) todayLayout.findViewById(R.id.single_spot_detail_weather_day_name);
        todayIcon = (ImageView) todayLayout.findViewById(R.id.single_spot_detail_weather_icon);
        todayTempMin = (TextView) todayLayout.findViewById(R.id.single_spot_detail_weather_temp_min);
        todayTempMax = (TextView) todayLayout.findViewById(R.id.single_spot_detail_weather_temp_max);
        todayPrecipitation = (TextView) todayLayout.findViewById(R.id.single_spot_detail_weather_precipitation);
        todayWindSpeed = (TextView) todayLayout.findViewById(R.id.single_spot_detail_weather_wind_speed);
        todayWindDirection = (RotatingImageView) todayLayout.findViewById(R.id.single_spot_detail_weather_wind_direction);

        RelativeLayout todayPlus1Layout = (RelativeLayout) rootView.findViewById(R.id.single_spot_detail_weather_today_plus_1_layout);
        todayPlus1Label = (TextView) todayPlus1Layout.findViewById(R.id.single_spot_detail_weather_day_name);
        todayPlus1Icon = (ImageView) todayPlus1Layout.findViewById(R.id.single_spot_detail_weather_icon);
        todayPlus1TempMin = (TextView) todayPlus1Layout.findViewById(R.id.single_spot_detail_weather_temp_min);
        todayPlus1TempMax = (TextView) todayPlus1Layout.findViewById(R.id.single_spot_detail_weather_temp_max);
        todayPlus1Precipitation = (TextView) todayPlus1Layout.findViewById(R.id.single_spot_detail_weather_precipitation);
        todayPlus1WindSpeed = (TextView) todayPlus1Layout.findViewById(R.id.single_spot_detail_weather_wind_speed);
        todayPlus1WindDirection = (RotatingImageView) todayPlus1Layout.findViewById(R.id.single_spot_detail_weather_wind_direction);

        RelativeLayout todayPlus2Layout = (RelativeLayout) rootView.findViewById(R.id.single_spot_detail_weather_today_plus_2_layout);
        todayPlus2Label = (TextView) todayPlus2Layout.findViewById(R.id.single_spot_detail_weather_day_name);
        todayPlus2Icon = (ImageView) todayPlus2Layout.findViewById(R.id.single_spot_detail_weather_icon);
        todayPlus2TempMin = (TextView) todayPlus2Layout.findViewById(R.id.single_spot_detail_weather_temp_min);
        todayPlus2TempMax = (TextView) todayPlus2Layout.findViewById(R.id.single_spot_detail_weather_temp_max);
        todayPlus2Precipitation = (TextView) todayPlus2Layout.findViewById(R.id.single_spot_detail_weather_precipitation);
        todayPlus2WindSpeed = (TextView) todayPlus2Layout.findViewById(R.id.single_spot_detail_weather_wind_speed);
        todayPlus2WindDirection = (RotatingImageView) todayPlus2Layout.findViewById(R.id.single_spot_detail_weather_wind_direction);

        RelativeLayout todayPlus3Layout = (RelativeLayout) rootView.findViewById(R.id.single_spot_detail_weather_today_plus_3_layout);
        todayPlus3Label = (TextView) todayPlus3Layout.findViewById(R.id.single_spot_detail_weather_day_name);
        todayPlus3Icon = (ImageView) todayPlus3Layout.findViewById(R.id.single_spot_detail_weather_icon);
        todayPlus3TempMin = (TextView) todayPlus3Layout.findViewById(R.id.single_spot_detail_weather_temp_min);
        todayPlus3TempMax = (TextView) todayPlus3Layout.findViewById(R.id.single_spot_detail_weather_temp_max);
        todayPlus3Precipitation = (TextView) todayPlus3Layout.findViewById(R.id.single_spot_detail_weather_precipitation);
        todayPlus3WindSpeed = (TextView) todayPlus3Layout.findViewById(R.id.single_spot_detail_weather_wind_speed);
        todayPlus3WindDirection = (RotatingImageView) todayPlus3Layout.findViewById(R.id.single_spot_detail_weather_wind_direction);

        // The timestamp and sun times sit directly under the root, outside the day blocks.
        weatherTimestamp = (TextView) rootView.findViewById(R.id.single_spot_detail_weather_timestamp);

        sunrise = (TextView) rootView.findViewById(R.id.single_spot_detail_weather_current_sunrise_time);
        sunset = (TextView) rootView.findViewById(R.id.single_spot_detail_weather_current_sunset_time);
    }

    /**
     * Runs as the image loader's processBitmap, decoding the drawable that WeatherUtil maps to the
     * weather code.
     */
    private Bitmap loadWeatherIcon(int weatherCode, int imageSize) {

        // Resources are only reachable while attached, so a request that finishes after the
        // fragment is detached yields null instead of a bitmap.
        if (!isAdded() || getActivity() == null) {
            return null;
        }

        return BitmapFactory.decodeResource(getResources(), WeatherUtil.getWeatherImageResourceForCode(weatherCode));
    }

    /**
     * A null cursor leaves every view as it was.
     */
    private void setSpotWeather(Cursor resultCursor) {
        if (resultCursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so each setter below
            // skips its work; the day labels are the only views still updated.
            resultCursor.moveToFirst();
            // Labels come from the clock, not the cursor, so they are written even when no data
            // row exists.
            setWeatherLabels();
            setWeatherIcons(resultCursor);
            setWeatherTemperatures(resultCursor);
            setWeatherPrecipitations(resultCursor);
            setWeatherWindSpeeds(resultCursor);
            setWeatherWindDirections(resultCursor);
            setSunriseSunset(resultCursor);
        }
    }

    private void setWeatherLabels() {
        todayLabel.setText(R.string.today);
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so the labels stay right on the last day of
        // a month; on a Friday the three labels are for Saturday, Sunday and Monday.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // The int overload of setText treats the value from DateUtil as a string resource id.
        todayPlus1Label.setText(DateUtil.getShortDayLabelResource(cal));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        todayPlus2Label.setText(DateUtil.getShortDayLabelResource(cal));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        todayPlus3Label.setText(DateUtil.getShortDayLabelResource(cal));
    }

    // the column indices below refer to WeatherDetailQuery.PROJECTION
    private void setWeatherIcons(Cursor resultCursor) {
        // Every setter repeats this check, so each one is a no-op on an empty result and none
        // relies on another having run.
        if (!resultCursor.isAfterLast()) {
            // Loading goes through the image loader, so processBitmap decodes each code's icon and
            // the cache can serve repeated codes.
            imageLoader.loadImage(resultCursor.getInt(WeatherDetailQuery.CURRENT_CODE), currentIcon);
            imageLoader.loadImage(resultCursor.getInt(WeatherDetailQuery.TODAY_CODE), todayIcon);
            imageLoader.loadImage(resultCursor.getInt(WeatherDetailQuery.TODAY_PLUS_1_CODE), todayPlus1Icon);
            imageLoader.loadImage(resultCursor.getInt(WeatherDetailQuery.TODAY_PLUS_2_CODE), todayPlus2Icon);
            imageLoader.loadImage(resultCursor.getInt(WeatherDetailQuery.TODAY_PLUS_3_CODE), todayPlus3Icon);
        }
    }

    private void setWeatherTemperatures(Cursor resultCursor) {
        if (!resultCursor.isAfterLast()) {
            // Values are read as short and shown as whole numbers with the Celsius suffix, so -3
            // becomes -3°C.
            currentTemp.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.CURRENT_TEMP)) + TEMPERATURE_SUFFIX);
            todayTempMin.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_TEMP_MIN)) + TEMPERATURE_SUFFIX);
            todayTempMax.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_TEMP_MAX)) + TEMPERATURE_SUFFIX);
            todayPlus1TempMin.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_1_TEMP_MIN)) + TEMPERATURE_SUFFIX);
            todayPlus1TempMax.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_1_TEMP_MAX)) + TEMPERATURE_SUFFIX);
            todayPlus2TempMin.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_2_TEMP_MIN)) + TEMPERATURE_SUFFIX);
            todayPlus2TempMax.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_2_TEMP_MAX)) + TEMPERATURE_SUFFIX);
            todayPlus3TempMin.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_3_TEMP_MIN)) + TEMPERATURE_SUFFIX);
            todayPlus3TempMax.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_3_TEMP_MAX)) + TEMPERATURE_SUFFIX);
        }
    }

    private void setWeatherPrecipitations(Cursor resultCursor) {
        if (!resultCursor.isAfterLast()) {
            // Only the current precipitation gets the mm suffix; the day values below show the
            // bare float, so 1.5 reads 1.5mm here and 1.5 in the day blocks.
            currentPrecipitation.setText(String.valueOf(resultCursor.getFloat(WeatherDetailQuery.CURRENT_PRECIPITATION)) + PRECIPITATION_SUFFIX);
            todayPrecipitation.setText(String.valueOf(resultCursor.getFloat(WeatherDetailQuery.TODAY_PRECIPITATION)));
            todayPlus1Precipitation.setText(String.valueOf(resultCursor.getFloat(WeatherDetailQuery.TODAY_PLUS_1_PRECIPITATION)));
            todayPlus2Precipitation.setText(String.valueOf(resultCursor.getFloat(WeatherDetailQuery.TODAY_PLUS_2_PRECIPITATION)));
            todayPlus3Precipitation.setText(String.valueOf(resultCursor.getFloat(WeatherDetailQuery.TODAY_PLUS_3_PRECIPITATION)));
        }
    }

    private void setWeatherWindSpeeds(Cursor resultCursor) {
        if (!resultCursor.isAfterLast()) {
            // Wind speeds are shown as plain whole numbers with no unit added in code.
            currentWindSpeed.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.CURRENT_WIND_SPEED)));
            todayWindSpeed.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_WIND_SPEED)));
            todayPlus1WindSpeed.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_1_WIND_SPEED)));
            todayPlus2WindSpeed.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_2_WIND_SPEED)));
            todayPlus3WindSpeed.setText(String.valueOf(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_3_WIND_SPEED)));
        }
    }

    private void setWeatherWindDirections(Cursor resultCursor) {
        if (!resultCursor.isAfterLast()) {
            // The stored angle in degrees goes straight to the rotating arrow view.
            currentWindDirection.setDirection(resultCursor.getShort(WeatherDetailQuery.CURRENT_WIND_DIRECTION_DEGREES));
            todayWindDirection.setDirection(resultCursor.getShort(WeatherDetailQuery.TODAY_WIND_DIRECTION_DEGREES));
            todayPlus1WindDirection.setDirection(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_1_WIND_DIRECTION_DEGREES));
            todayPlus2WindDirection.setDirection(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_2_WIND_DIRECTION_DEGREES));
            todayPlus3WindDirection.setDirection(resultCursor.getShort(WeatherDetailQuery.TODAY_PLUS_3_WIND_DIRECTION_DEGREES));
        }
    }

    private void setSunriseSunset(Cursor resultCursor) {
        if (!resultCursor.isAfterLast()) {
            // The columns hold 24-hour HH:mm text; parsing then reformatting with the device's
            // time format shows 06:45 as 6:45 AM on a 12-hour device and 06:45 on a 24-hour one.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Date sunriseTime;
            try {
                // Both times share one try block, so if the sunrise text fails to parse, the
                // sunset is not set either.
                sunriseTime = dateFormat.parse(resultCursor.getString(WeatherDetailQuery.CURRENT_SUNRISE_TIME));
                sunrise.setText(DateFormat.getTimeFormat(getActivity()).format(sunriseTime));
                sunriseTime = dateFormat.parse(resultCursor.getString(WeatherDetailQuery.CURRENT_SUNSET_TIME));
                sunset.setText(DateFormat.getTimeFormat(getActivity()).format(sunriseTime));
            } catch (ParseException e) {
                // A parse failure is only logged; the views keep their earlier text.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    private void setWeatherTimestamp(Cursor resultCursor) {
        // Also guards against null because it is called directly from the loader callbacks, not
        // through setSpotWeather.
        if (resultCursor != null && !resultCursor.isAfterLast()) {
            // The timestamp is shown as stored, without date formatting.
            String weatherUpdateTimestamp = resultCursor.getString(WeatherDetailQuery.WEATHER_UPDATE_TIMESTAMP);
            // The raw timestamp string fills the format argument of the weather_updated string
            // resource.
            weatherTimestamp.setText(getResources().getString(R.string.weather_updated, weatherUpdateTimestamp));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id is logged and yields no loader.
        Loader<Cursor> loader = null;
        // Only the weather query id builds a loader; any other id is logged and null is returned.
        if (id == WeatherDetailQuery.QUERY_ID) {
            // The spot id is appended as the last path segment, so spot 42 queries the content URI
            // followed by /42, with no selection, arguments or sort order.
            Uri spotDetailUri = Uri.withAppendedPath(WeatherDetailQuery.CONTENT_URI, String.valueOf(spotId));
            loader = new CursorLoader(getActivity(), spotDetailUri, WeatherDetailQuery.PROJECTION, null, null, null);
        } else {
            Log.e(TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only this loader feeds this fragment; the timestamp is set after the other fields so it
        // sees the cursor already on its first row.
        if (loader.getId() == WeatherDetailQuery.QUERY_ID) {
            // setSpotWeather must run first because it moves the cursor to its first row, which
            // setWeatherTimestamp then reads.
            setSpotWeather(data);
            setWeatherTimestamp(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null makes both setters return at once, so after a reset the last values stay on
        // screen and no reference to the old cursor is read again.
        if (loader.getId() == WeatherDetailQuery.QUERY_ID) {
            setSpotWeather(null);
            setWeatherTimestamp(null);
        }
    }
}
