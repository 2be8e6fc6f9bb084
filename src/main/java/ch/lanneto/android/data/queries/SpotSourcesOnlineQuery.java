/*
 * Describes the multi-row query for the sources linked to a spot through the spot_source link
 * table, sorted by source title, with constants for each column position.
 */
package ch.lanneto.android.data.queries;

import android.net.Uri;

import ch.lanneto.android.contentproviders.SpotContentProvider;

public interface SpotSourcesOnlineQuery {
	public static final int QUERY_ID = 7;
	public static final Uri CONTENT_URI = Uri.parse("content://" + SpotContentProvider.getAuthority() + "/online_sources_for_spot");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lanneto.spot_sources_online";
	public static final String TABLE_NAME = "source JOIN spot_source ON (spot_source.source_id=source._id)";
	public static final String DEFAULT_SORT_ORDER = "source.title ASC";
	public static final String[] PROJECTION = {
			"spot_source.spot_id",
			"source._id",
			"source.author",
			"source.title",
			"source.publisher",
			"source.year",
			"source.url",
			"source.online_topo_url"
	};
	/**
	 * SOURCE_ID is 1, not 0, because the link table's spot id leads the projection. Source columns
	 * therefore sit one position later than in SourceDetailsQuery: TITLE is 3 here but 2 there.
	 */
	public static final int SPOT_ID = 0;
	public static final int SOURCE_ID = 1;
	public static final int AUTHOR = 2;
	public static final int TITLE = 3;
	public static final int PUBLISHER = 4;
	public static final int YEAR = 5;
	public static final int URL = 6;
	public static final int ONLINE_TOPO_URL = 7;
}
