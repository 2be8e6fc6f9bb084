/*
 * Describes the single-row query for one spot: a URI built from the spot provider's authority, the
 * item MIME type, the source table and twenty columns to read. Constants give each column's
 * position in the returned cursor.
 */
package ch.lanneto.android.data.queries;

import android.net.Uri;

import ch.lanneto.android.contentproviders.SpotContentProvider;

public interface SpotDetailsQuery {
    /**
     * Columns from the spots table.
     */
    public static final int QUERY_ID = 5;
    public static final Uri CONTENT_URI = Uri.parse("content://" + SpotContentProvider.getAuthority() + "/spots/#");
    public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.lanneto.spot_detail";
    public static final String TABLE_NAME = "spot";
    /**
     * Order matters here: a cursor built from this projection returns columns in this order, and
     * the index constants below rely on it.
     */
    public static final String[] PROJECTION = {
    	"_id",
		"name",
		"rating",
		"rock",
		"latitude",
		"longitude",
		"altitude",
		"approach_time",
		"comment",
		"exposition",
		"kids_friendly",
		"rain_free",
		"favorite",
		"distance",
		"swissX",
		"swissY",
		"online_topo_available",
		"characterSport",
		"characterAlpineSport",
		"characterAdventure"
    };
    /**
     * Indexes run from 0 to 19 without gaps, one per PROJECTION entry. Adding a column at the end
     * means adding index 20, while inserting one elsewhere shifts every later constant.
     */
    public static final int ID = 0;
    public static final int NAME = 1;
    public static final int RATING = 2;
    public static final int ROCK_ID = 3;
    public static final int LATITUDE = 4;
    public static final int LONGITUDE = 5;
    public static final int ALTITUDE = 6;
    public static final int APPROACH_TIME = 7;
    public static final int COMMENT = 8;
    public static final int EXPOSITION = 9;
    public static final int KIDS_FRIENDLY = 10;
    public static final int RAIN_FREE = 11;    
    public static final int FAVORITE = 12;
    public static final int DISTANCE = 13;
    public static final int SWISS_X = 14;
    public static final int SWISS_Y = 15;
    public static final int ONLINE_TOPO_AVAILABLE = 16;
    public static final int CHARACTER_SPORT = 17;
    public static final int CHARACTER_ALPINE_SPORT = 18;
    public static final int CHARACTER_ADVENTURE = 19;
}
