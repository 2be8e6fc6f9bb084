/*
 * Describes the single-row weather detail query under the weather provider's authority. One row
 * holds a spot's current conditions plus forecasts for today and the next three days, and the
 * index constants name each column's cursor position. No table name is given here, unlike the spot
 * queries.
 */
package ch.lanneto.android.data.queries;

import android.net.Uri;

import ch.lanneto.android.contentproviders.WeatherContentProvider;

public interface WeatherDetailQuery {
	public static final Uri CONTENT_URI = Uri.parse("content://" + WeatherContentProvider.getAuthority() + "/weather_detail/#");
	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.lanneto.weather_detail";	
	public static final int QUERY_ID = 2;
	/**
	 * Layout: _id, spot_id and the update timestamp take positions 0 to 2. Ten current-condition
	 * columns follow (3 to 12), then four daily blocks of seven columns each, always in the same
	 * order: code, min and max temperature, precipitation, wind direction, wind direction in
	 * degrees and wind speed.
	 */
	public static final String[] PROJECTION = {
			"_id",
			"spot_id",
			"weather_update_timestamp",
			"current_code",
			"current_cloud_cover",
			"current_temp",
			"current_precipitation",
			"current_wind_direction",
			"current_wind_direction_degrees",
			"current_wind_speed",
			"current_observation_time",
			"current_sunrise_time",
			"current_sunset_time",
			"today_code",				
			"today_temp_min",
			"today_temp_max",
			"today_precipitation",
			"today_wind_direction",
			"today_wind_direction_degrees",
			"today_wind_speed",
			"today_plus_1_code",					
			"today_plus_1_temp_min",
			"today_plus_1_temp_max",
			"today_plus_1_precipitation",
			"today_plus_1_wind_direction",
			"today_plus_1_wind_direction_degrees",
			"today_plus_1_wind_speed",
			"today_plus_2_code",					
			"today_plus_2_temp_min",
			"today_plus_2_temp_max",
			"today_plus_2_precipitation",
			"today_plus_2_wind_direction",
			"today_plus_2_wind_direction_degrees",
			"today_plus_2_wind_speed",
			"today_plus_3_code",
			"today_plus_3_temp_min",
			"today_plus_3_temp_max",
			"today_plus_3_precipitation",
			"today_plus_3_wind_direction",
			"today_plus_3_wind_direction_degrees",
			"today_plus_3_wind_speed"
	};
	public static final int ID = 0;
	public static final int SPOT_ID = 1;
	public static final int WEATHER_UPDATE_TIMESTAMP = 2;
	/**
	 * The current block is wider than the daily ones. It has cloud cover and observation, sunrise
	 * and sunset times, but a single temperature instead of a min and max.
	 */
	public static final int CURRENT_CODE = 3;
	public static final int CURRENT_CLOUD_COVER = 4;
	public static final int CURRENT_TEMP = 5;
	public static final int CURRENT_PRECIPITATION = 6;
	public static final int CURRENT_WIND_DIRECTION = 7;
	public static final int CURRENT_WIND_DIRECTION_DEGREES = 8;
	public static final int CURRENT_WIND_SPEED = 9;
	public static final int CURRENT_OBSERVATION_TIME = 10;
	public static final int CURRENT_SUNRISE_TIME = 11;
	public static final int CURRENT_SUNSET_TIME = 12;
	/**
	 * Each daily block starts seven positions after the previous one, so the code for day n after
	 * today sits at 13 + 7n: TODAY_PLUS_2_CODE = 13 + 14 = 27. Each later field adds its offset
	 * within the block; wind speed is +6, so TODAY_PLUS_3_WIND_SPEED = 34 + 6 = 40.
	 */
	public static final int TODAY_CODE = 13;
	public static final int TODAY_TEMP_MIN = 14;
	public static final int TODAY_TEMP_MAX = 15;
	public static final int TODAY_PRECIPITATION = 16;
	public static final int TODAY_WIND_DIRECTION = 17;
	public static final int TODAY_WIND_DIRECTION_DEGREES = 18;
	public static final int TODAY_WIND_SPEED = 19;
	public static final int TODAY_PLUS_1_CODE = 20;
	public static final int TODAY_PLUS_1_TEMP_MIN = 21;
	public static final int TODAY_PLUS_1_TEMP_MAX = 22;
	public static final int TODAY_PLUS_1_PRECIPITATION = 23;
	public static final int TODAY_PLUS_1_WIND_DIRECTION = 24;
	public static final int TODAY_PLUS_1_WIND_DIRECTION_DEGREES = 25;
	public static final int TODAY_PLUS_1_WIND_SPEED = 26;
	public static final int TODAY_PLUS_2_CODE = 27;
	public static final int TODAY_PLUS_2_TEMP_MIN = 28;
	public static final int TODAY_PLUS_2_TEMP_MAX = 29;
	public static final int TODAY_PLUS_2_PRECIPITATION = 30;
	public static final int TODAY_PLUS_2_WIND_DIRECTION = 31;
	public static final int TODAY_PLUS_2_WIND_DIRECTION_DEGREES = 32;
	public static final int TODAY_PLUS_2_WIND_SPEED = 33;
	public static final int TODAY_PLUS_3_CODE = 34;
	public static final int TODAY_PLUS_3_TEMP_MIN = 35;
	public static final int TODAY_PLUS_3_TEMP_MAX = 36;
	public static final int TODAY_PLUS_3_PRECIPITATION = 37;
	public static final int TODAY_PLUS_3_WIND_DIRECTION = 38;
	public static final int TODAY_PLUS_3_WIND_DIRECTION_DEGREES = 39;
	public static final int TODAY_PLUS_3_WIND_SPEED = 40;
}
