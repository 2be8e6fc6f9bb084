/*
 * Names the spot table's columns: id, position as latitude/longitude and swissX/swissY, altitude,
 * approach time, exposition, rating, region, comment, distance and integer filter flags. Some
 * constants differ from their strings, such as ROCK_ID mapping to "rock", and several strings are
 * camelCase. Queries should therefore use these constants rather than typed names.
 */
package ch.lanneto.android.database.tables;

public interface SpotColumns
{
        /**
         * "_id" is the column name that Android cursor adapters expect.
         */
        static final String ID                  = "_id";
        static final String ALTITUDE            = "altitude";
        static final String APPROACH_TIME       = "approach_time";
        static final String EXPOSITION          = "exposition";
        static final String KIDS_FRIENDLY       = "kids_friendly";
        static final String LATITUDE            = "latitude";
        static final String LONGITUDE           = "longitude";
        static final String NAME                = "name";
        static final String RAIN_FREE           = "rain_free";
        static final String RATING              = "rating";
        static final String ROCK_ID             = "rock";
        static final String COMMENT             = "comment";
        static final String FAVORITE            = "favorite";
        static final String REGION              = "region";
        static final String SWISS_X             = "swissX";
        static final String SWISS_Y             = "swissY";
        static final String CHARACTER_SPORT     = "characterSport";
        static final String CHARACTER_ALPINE_SPORT  = "characterAlpineSport";
        static final String CHARACTER_ADVENTURE = "characterAdventure";
        static final String ONLINE_TOPO_AVAILABLE = "online_topo_available";
        static final String DISTANCE            = "distance";
}
