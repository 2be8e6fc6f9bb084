/*
 * Describes the multi-row query that reads spot names, coordinates and distance from spots joined
 * to their routes.
 */
package ch.lanneto.android.data.queries;

import android.net.Uri;

import ch.lanneto.android.contentproviders.SpotContentProvider;

public interface SpotPositionsQuery {
	/**
	 * Positions from the spots table joined with the routes table
	 */
	public static final int QUERY_ID = 8;
	public static final Uri CONTENT_URI = Uri.parse("content://" + SpotContentProvider.getAuthority() + "/spot_positions");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lanneto.spot_positions";	
	public static final String TABLE_NAME = "spot JOIN route ON (spot._id = route.spot_id)";	
	
	/**
	 * The id is qualified and aliased because two tables are named in TABLE_NAME, and the alias
	 * gives the cursor a plain _id column. Because this is an inner join, a spot without routes
	 * yields no row.
	 */
	public static final String[] PROJECTION = {
			"spot._id AS _id",
			"name",
			"latitude",
			"longitude",
			"distance"
	};
    	
    public static final int ID = 0;
    public static final int NAME = 1;
    public static final int LATITUDE = 2;
    public static final int LONGITUDE = 3;
    public static final int DISTANCE = 4;
}
