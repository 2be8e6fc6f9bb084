/*
 * Describes the spot list query. It joins each spot to its routes, groups the joined rows back
 * into one row per spot and sums the routes' pitch columns, so each spot row carries totals. The
 * sort order, grouping, projection and index constants must agree, both for the SQL to be valid
 * and for cursor reads to hit the right columns.
 */
package ch.lanneto.android.data.queries;

import android.net.Uri;

import ch.lanneto.android.contentproviders.SpotContentProvider;

public interface SpotsQuery {
    /**
     * The default sort algorithm.
     */
	public static final String DEFAULT_SORT_ORDER = "spot.name COLLATE LOCALIZED ASC";	
    /**
     * Lists every non-aggregated spot column that PROJECTION selects, so each group is exactly one
     * spot. A spot column added to PROJECTION belongs here too.
     */
    public static final String GROUP_BY_CLAUSE = "spot._id, " +
            				                	 "spot.name, " +
            				                	 "spot.rating, " +
            				                	 "spot.latitude, " +
            				                	 "spot.longitude, " +
            				                	 "spot.favorite, " +
            				                	 "spot.distance, " +
            				                	 "spot.online_topo_available, " +
            				                	 "spot.region, " +
            				                	 "spot.characterSport, " +
            				                	 "spot.characterAlpineSport, " +
            				                	 "spot.characterAdventure";
    
	/**
	 * Columns from the spots table joined with the routes table
	 */
	public static final int QUERY_ID = 4;
	public static final Uri CONTENT_URI = Uri.parse("content://" + SpotContentProvider.getAuthority() + "/spots");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lanneto.spots";
	public static final String TABLE_NAME = "spot JOIN route ON (spot._id = route.spot_id)";	
	/**
	 * Plain columns are aliased to unqualified names so the cursor exposes them without the table
	 * prefix. The two SUMs add up a spot's routes: three routes with single_pitch 1, 0 and 1 give
	 * single_pitch 2. The inner join drops spots that have no route rows.
	 */
	public static final String[] PROJECTION = { 
			"spot._id AS _id",
			"spot.name AS name",
			"spot.rating AS rating",
			"spot.latitude AS latitude",
			"spot.longitude AS longitude",
			"spot.favorite AS favorite",
			"spot.distance AS distance",
			"spot.region AS region",
			"spot.characterSport AS characterSport",
			"spot.characterAlpineSport AS characterAlpineSport",
			"spot.characterAdventure AS characterAdventure",
			"spot.online_topo_available AS online_topo_available",
			"SUM(route.single_pitch) AS single_pitch",
			"SUM(route.multi_pitch) AS multi_pitch"
	};	    
    
    public static final int ID = 0;
    public static final int NAME = 1;
    public static final int RATING = 2;
    public static final int LATITUDE = 3;
    public static final int LONGITUDE = 4;
    public static final int FAVORITE = 5;
    public static final int DISTANCE = 6;
    public static final int REGION = 7;
    public static final int CHARACTER_SPORT = 8;
    public static final int CHARACTER_ALPINE_SPORT = 9;
    public static final int CHARACTER_ADVENTURE = 10;
    public static final int ONLINE_TOPO_AVAILABLE = 11;
    public static final int SINGLE_PITCH = 12;
    public static final int MULTI_PITCH = 13;
}
