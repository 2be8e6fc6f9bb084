/*
 * Describes the single-row query for one source record: the content URI under the spot provider's
 * authority, the item MIME type, the table and the columns to read, with constants giving each
 * column's cursor position.
 */
package ch.lanneto.android.data.queries;

import android.net.Uri;

import ch.lanneto.android.contentproviders.SpotContentProvider;

public interface SourceDetailsQuery {
    /**
     * Columns from the source table.
     */
	public static final int QUERY_ID = 3;
	public static final Uri CONTENT_URI = Uri.parse("content://" + SpotContentProvider.getAuthority() + "/sources/#");
	public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.lanneto.source_detail";	
	public static final String TABLE_NAME = "source";
	public static final String[] PROJECTION = {
			"_id", 			
			"author",
			"title",
			"publisher",
			"year",
			"url",
			"online_topo_url"
	};
	/**
	 * Each index is the position of its column in PROJECTION, so reordering the array means
	 * renumbering these constants too.
	 */
	public static final int ID = 0;
    public static final int AUTHOR = 1;
    public static final int TITLE = 2;
    public static final int PUBLISHER = 3;
    public static final int YEAR = 4;
    public static final int URL = 5;
    public static final int ONLINE_TOPO_URL = 6;
}
