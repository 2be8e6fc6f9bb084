/*
 * Describes the multi-row query over the route table. It reads per-route grade and pitch columns
 * with the spot id and orders rows by grade_id ascending by default.
 */
package ch.lanneto.android.data.queries;

import android.net.Uri;

import ch.lanneto.android.contentproviders.SpotContentProvider;

public interface SpotRoutesQuery {
    /**
     * The default sort algorithm.
     */
    public static final String DEFAULT_SORT_ORDER = "grade_id ASC";    
   
    public static final int QUERY_ID = 6;
    public static final String TABLE_NAME = "route";
    public static final Uri CONTENT_URI = Uri.parse("content://" + SpotContentProvider.getAuthority() + "/routes_for_spot");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lanneto.spot_routes";
    public static final String[] PROJECTION = {
			"spot_id",
			"grade_id",
			"single_pitch",
			"multi_pitch"
	};
    /**
     * These are positions in PROJECTION. Here the spot id comes first, unlike the other queries,
     * whose first column is _id.
     */
    public static final int SPOT_ID = 0;
    public static final int GRADE_ID = 1;
    public static final int SINGLE_PITCH = 2;
    public static final int MULTI_PITCH = 3;
}
