/*
 * Describes the multi-row query that reads the sources linked to a spot through the spot_source
 * link table, sorted by title. Its table, sort order and projection match those of
 * SpotSourcesOnlineQuery; the URI, MIME type and query id differ.
 */
package ch.lanneto.android.data.queries;

import android.net.Uri;

import ch.lanneto.android.contentproviders.SpotContentProvider;

public interface SpotSourcesOfflineQuery {
	public static final int QUERY_ID = 8;
	public static final Uri CONTENT_URI = Uri.parse("content://" + SpotContentProvider.getAuthority() + "/offline_sources_for_spot");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lanneto.spot_sources_offline";
	public static final String TABLE_NAME = "source JOIN spot_source ON (spot_source.source_id=source._id)";
	public static final String DEFAULT_SORT_ORDER = "source.title ASC";
	/**
	 * Columns are table-qualified so that each name resolves to one table of the join. The index
	 * constants below count from spot_source.spot_id at 0.
	 */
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
	public static final int SPOT_ID = 0;
	public static final int SOURCE_ID = 1;
	public static final int AUTHOR = 2;
	public static final int TITLE = 3;
	public static final int PUBLISHER = 4;
	public static final int YEAR = 5;
	public static final int URL = 6;
}
