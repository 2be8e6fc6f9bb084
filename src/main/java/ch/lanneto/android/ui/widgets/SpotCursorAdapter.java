/*
 * Fills the rows of a spot list. newView inflates the row through SimpleCursorAdapter with empty
 * column mappings and caches the child views in a ViewHolder stored as the view tag. bindView then
 * fills every field itself from the cursor, read at the SpotsQuery column indexes. For each bound
 * row it also sets today's and tomorrow's short day labels and runs a separate content provider
 * query for that spot's weather codes, which it hands to the ImageLoader for the three weather
 * icons.
 */
package ch.lanneto.android.ui.widgets;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SpotsQuery;
import ch.lanneto.android.data.queries.WeatherOverviewQuery;
import ch.lanneto.android.util.ConversionUtil;
import ch.lanneto.android.util.DateUtil;
import ch.lanneto.android.util.ImageLoader;
import ch.lanneto.android.util.WeatherUtil;

import java.util.Calendar;

/**
 * Binds spot list rows from a cursor whose columns are read by the SpotsQuery indexes.
 */
public class SpotCursorAdapter extends SimpleCursorAdapter {

	private static final String TAG = SpotCursorAdapter.class.getSimpleName();

	protected static class ViewHolder {
		TextView spotName;
		TextView spotRoutesNumber;
		TextView spotDistance;
		ImageView spotFavoriteIcon;
		ImageView weatherCurrentIcon;
		ImageView weatherTodayIcon;
		TextView weatherTodayLabel;	
		ImageView weatherTomorrowIcon;
		TextView weatherTomorrowLabel; 
		ImageView spotRating;		
	}

	/**
	 * Appended after the formatted number, giving for example "12.3 km".
	 */
	private static String KM_SUFFIX = " km";

	private Context context;

	private ImageLoader imageLoader;

	public SpotCursorAdapter(Context context, int layout, ImageLoader imageLoader) {
		// Starts with no cursor and empty from/to arrays, so the base class maps no columns and
		// bindView does all binding.
		super(context, layout, null, new String[] {}, new int[] {}, 0);
		this.context = context;
		this.imageLoader = imageLoader;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder viewHolder = new ViewHolder();
		// The lookups run once per inflated row; bindView reads them back from the tag instead of
		// searching the view tree on each bind.
		viewHolder.spotName = (TextView) view.findViewById(R.id.txt_spots_list_item_name);
		viewHolder.spotRoutesNumber  = (TextView) view.findViewById(R.id.txt_spots_list_item_routes_number);
		viewHolder.spotDistance  = (TextView) view.findViewById(R.id.txt_spots_list_item_distance);
		viewHolder.spotFavoriteIcon  = (ImageView) view.findViewById(R.id.spots_list_item_favorite_icon);
		viewHolder.weatherCurrentIcon = (ImageView) view.findViewById(R.id.spots_list_item_weather_current_icon);
		viewHolder.weatherTodayIcon = (ImageView) view.findViewById(R.id.spots_list_item_weather_today_icon);
		viewHolder.weatherTodayLabel = (TextView) view.findViewById(R.id.spots_list_item_weather_today_text);
		viewHolder.weatherTomorrowIcon = (ImageView) view.findViewById(R.id.spots_list_item_weather_tomorrow_icon);
		viewHolder.weatherTomorrowLabel = (TextView) view.findViewById(R.id.spots_list_item_weather_tomorrow_text);
		viewHolder.spotRating = (ImageView) view.findViewById(R.id.spots_list_item_rating);
		
		view.setTag(viewHolder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Depends on newView having stored a ViewHolder as the tag of this row.
		ViewHolder viewHolder = (ViewHolder) view.getTag();	
		long spotId = cursor.getLong(SpotsQuery.ID);
		bindSpotData(cursor, viewHolder);
		bindWeatherLabels(viewHolder);
		bindWeatherIcons(viewHolder, spotId);		
	}

	private void bindSpotData(Cursor cursor, ViewHolder viewHolder) {
		viewHolder.spotName.setText(cursor.getString(SpotsQuery.NAME));
		// The shown count is the sum of both kinds, for example 12 single and 3 multi pitch routes
		// show "15".
		int numberOfRoutes = cursor.getInt(SpotsQuery.SINGLE_PITCH) + cursor.getInt(SpotsQuery.MULTI_PITCH);
		viewHolder.spotRoutesNumber.setText(String.valueOf(numberOfRoutes));
		boolean isFavorite = ConversionUtil.getBooleanValueFromInt(cursor.getInt(SpotsQuery.FAVORITE));
		if (isFavorite) {
			viewHolder.spotFavoriteIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not a
			// spot is a favourite.
			viewHolder.spotFavoriteIcon.setVisibility(View.INVISIBLE);
		}
		// The distance is divided by 1000 and shown with one decimal. For example, 12345 becomes
		// "12.3 km".
		String distance = ConversionUtil.getFormattedDistanceTextFromFloat(cursor.getFloat(SpotsQuery.DISTANCE) / 1000);
		viewHolder.spotDistance.setText(distance + KM_SUFFIX);
		short spotRating = cursor.getShort(SpotsQuery.RATING); 
		// Only ratings 1 to 3 are accepted; 0 or any other value throws and stops binding this
		// row.
		switch (spotRating) {
		case 1:
			viewHolder.spotRating.setImageResource(R.drawable.rating_1star);
			break;
		case 2:
			viewHolder.spotRating.setImageResource(R.drawable.rating_2stars);
			break;
		case 3:
			viewHolder.spotRating.setImageResource(R.drawable.rating_3stars);
			break;
		default:
			throw new RuntimeException("Invalid rating for spot " + viewHolder.spotName.getText() + " found: " + spotRating);
		}
	}

	private void bindWeatherLabels(ViewHolder viewHolder) {
		// Uses the current date at bind time. Adding one day rolls over month and year ends, for
		// example from 31 January to 1 February.
		Calendar cal = Calendar.getInstance();
		viewHolder.weatherTodayLabel.setText(DateUtil.getShortDayLabelResource(cal));
		cal.add(Calendar.DAY_OF_MONTH, 1);
		viewHolder.weatherTomorrowLabel.setText(DateUtil.getShortDayLabelResource(cal));
	}

	private void bindWeatherIcons(ViewHolder viewHolder, long spotId) {
		// Appends the spot id as a path segment, so spot 42 queries CONTENT_URI followed by "/42".
		Uri uri = Uri.withAppendedPath(WeatherOverviewQuery.CONTENT_URI, String.valueOf(spotId));
		Cursor resultCursor = context.getContentResolver().query(uri,	WeatherOverviewQuery.PROJECTION, null, null, null);
		// Only the first result row is read, and the columns are looked up by name.
		// getColumnIndexOrThrow throws if a column is missing from the projection.
		if (resultCursor.moveToFirst()) {
			int currentWeatherCodeIndex = resultCursor.getColumnIndexOrThrow("current_code");
			int todayWeatherCodeIndex = resultCursor.getColumnIndexOrThrow("today_code");
			int todayPlus1WeatherCodeIndex = resultCursor.getColumnIndexOrThrow("today_plus_1_code");
			imageLoader.loadImage(resultCursor.getInt(currentWeatherCodeIndex), viewHolder.weatherCurrentIcon);				
			imageLoader.loadImage(resultCursor.getInt(todayWeatherCodeIndex), viewHolder.weatherTodayIcon);
			imageLoader.loadImage(resultCursor.getInt(todayPlus1WeatherCodeIndex), viewHolder.weatherTomorrowIcon);
		} else {
			// With no weather row, all three icons get WEATHER_NOT_AVAILABLE_CODE, which
			// WeatherUtil maps to its not-available drawable.
			imageLoader.loadImage(WeatherUtil.WEATHER_NOT_AVAILABLE_CODE, viewHolder.weatherCurrentIcon);				
			imageLoader.loadImage(WeatherUtil.WEATHER_NOT_AVAILABLE_CODE, viewHolder.weatherTodayIcon);
			imageLoader.loadImage(WeatherUtil.WEATHER_NOT_AVAILABLE_CODE, viewHolder.weatherTomorrowIcon);
		}
		// Closed after either branch, because a new cursor is opened for every bound row.
		resultCursor.close();
	}
}
