/*
 * Names the columns of a per-spot weather record: an update timestamp, the current conditions, and
 * forecasts for today and the next three days. Each forecast day repeats one shape: condition
 * code, minimum and maximum temperature, precipitation, wind speed, and wind direction both as
 * text and in degrees. Only the prefix changes from day to day. Sunrise, sunset and observation
 * time belong to the current conditions.
 */
package ch.lanneto.android.database.tables;

public interface WeatherColumns
{
        static final String ID                                               = "_id";
        /**
         * Ties each weather row to a spot id.
         */
        static final String SPOT_ID                                          = "spot_id";
        /**
         * The time of the last weather update for the row, kept apart from the observation time
         * further down.
         */
        static final String WEATHER_UPDATE_TIMESTAMP                         = "weather_update_timestamp";
        /**
         * The current conditions have a single temperature and a cloud cover, which the forecast
         * days lack.
         */
        static final String CURRENT_TEMP                                     = "current_temp";
        static final String CURRENT_CODE                                     = "current_code";
        static final String CURRENT_PRECIPITATION                            = "current_precipitation";
        static final String CURRENT_WIND_DIRECTION                           = "current_wind_direction";
        /**
         * Wind direction is stored twice, as text and in degrees, so either can be read without
         * converting the other.
         */
        static final String CURRENT_WIND_DIRECTION_DEGREES                   = "current_wind_direction_degrees";
        static final String CURRENT_WIND_SPEED                               = "current_wind_speed";
        static final String CURRENT_CLOUD_COVER                              = "current_cloud_cover";
        /**
         * Today's forecast carries a minimum and maximum temperature instead of a single value.
         */
        static final String TODAY_CODE                                       = "today_code";
        static final String TODAY_TEMP_MIN                                   = "today_temp_min";
        static final String TODAY_TEMP_MAX                                   = "today_temp_max";
        static final String TODAY_PRECIPITATION                              = "today_precipitation";
        static final String TODAY_WIND_DIRECTION                             = "today_wind_direction";
        static final String TODAY_WIND_DIRECTION_DEGREES                     = "today_wind_direction_degrees";
        static final String TODAY_WIND_SPEED                                 = "today_wind_speed";
        /**
         * The blocks for plus 1 to plus 3 use the same suffixes, so a column name for day n can be
         * built as "today_plus_" + n + suffix, for example "today_plus_2_wind_speed".
         */
        static final String TODAY_PLUS_1_CODE                                = "today_plus_1_code";
        static final String TODAY_PLUS_1_TEMP_MIN                            = "today_plus_1_temp_min";
        static final String TODAY_PLUS_1_TEMP_MAX                            = "today_plus_1_temp_max";
        static final String TODAY_PLUS_1_PRECIPITATION                       = "today_plus_1_precipitation";
        static final String TODAY_PLUS_1_WIND_SPEED                          = "today_plus_1_wind_speed";
        static final String TODAY_PLUS_1_WIND_DIRECTION                      = "today_plus_1_wind_direction";
        static final String TODAY_PLUS_1_WIND_DIRECTION_DEGREES              = "today_plus_1_wind_direction_degrees";
        static final String TODAY_PLUS_2_CODE                                = "today_plus_2_code";
        static final String TODAY_PLUS_2_TEMP_MIN                            = "today_plus_2_temp_min";
        static final String TODAY_PLUS_2_TEMP_MAX                            = "today_plus_2_temp_max";
        static final String TODAY_PLUS_2_PRECIPITATION                       = "today_plus_2_precipitation";
        static final String TODAY_PLUS_2_WIND_SPEED                          = "today_plus_2_wind_speed";
        static final String TODAY_PLUS_2_WIND_DIRECTION                      = "today_plus_2_wind_direction";
        static final String TODAY_PLUS_2_WIND_DIRECTION_DEGREES              = "today_plus_2_wind_direction_degrees";
        static final String TODAY_PLUS_3_CODE                                = "today_plus_3_code";
        static final String TODAY_PLUS_3_TEMP_MIN                            = "today_plus_3_temp_min";
        static final String TODAY_PLUS_3_TEMP_MAX                            = "today_plus_3_temp_max";
        static final String TODAY_PLUS_3_PRECIPITATION                       = "today_plus_3_precipitation";
        static final String TODAY_PLUS_3_WIND_SPEED                          = "today_plus_3_wind_speed";
        static final String TODAY_PLUS_3_WIND_DIRECTION                      = "today_plus_3_wind_direction";
        static final String TODAY_PLUS_3_WIND_DIRECTION_DEGREES              = "today_plus_3_wind_direction_degrees";
        /**
         * These three times describe the current observation; the column strings do not fix their
         * format.
         */
        static final String CURRENT_SUNRISE_TIME                             = "current_sunrise_time";
        static final String CURRENT_SUNSET_TIME                              = "current_sunset_time";
        static final String CURRENT_OBSERVATION_TIME                         = "current_observation_time";
}
