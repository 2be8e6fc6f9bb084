/*
 * Serves read-only cursors over spot, route, source and position data from a local SQLite
 * database, plus one update path for a single spot row. onCreate must run first: it stores the
 * authority string from resources in a static field, creates the DatabaseHelper and registers
 * every path with the shared UriMatcher. Each query call matches the URI to a code and dispatches
 * to a helper that builds an SQLiteQueryBuilder against the table and fixed column list of the
 * matching query class. The result is then registered for change notifications on the requested
 * URI. getType uses the same codes to return each query class's content type.
 */
package ch.lanneto.android.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SourceDetailsQuery;
import ch.lanneto.android.data.queries.SpotDetailsQuery;
import ch.lanneto.android.data.queries.SpotPositionsQuery;
import ch.lanneto.android.data.queries.SpotRoutesQuery;
import ch.lanneto.android.data.queries.SpotSourcesOfflineQuery;
import ch.lanneto.android.data.queries.SpotSourcesOnlineQuery;
import ch.lanneto.android.data.queries.SpotsQuery;
import ch.lanneto.android.database.DatabaseHelper;
import ch.lanneto.android.database.SpotSelectionBuilder;

public class SpotContentProvider extends ContentProvider {

    private static final String TAG = SpotContentProvider.class.getSimpleName();

    /**
     * Static so getAuthority can be called without a provider instance; it is null until onCreate
     * has run, and every URI pattern is registered under this value.
     */
    private static String authority;

    public static final String SPOTS_PATH = "spots";
    public static final String SPOT_ROUTES_PATH = "routes_for_spot";
    public static final String SPOT_SOURCES_ONLINE_PATH = "online_sources_for_spot";
    public static final String SPOT_SOURCES_OFFLINE_PATH = "offline_sources_for_spot";
    public static final String SOURCES_PATH = "sources";
    public static final String SPOT_POSITIONS_PATH = "spot_positions";

    /**
     * Shared by query, update and getType; match returns NO_MATCH (-1) for any URI not registered
     * in initUriMatcher, and those methods turn that into IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int SPOTS_CODE = 100;
    private static final int SPOT_DETAILS_CODE = 110;
    private static final int SPOT_ROUTES_CODE = 120;
    private static final int SPOT_SOURCES_ONLINE_CODE = 130;
    private static final int SPOT_SOURCES_OFFLINE_CODE = 135;
    private static final int SOURCE_DETAILS_CODE = 140;
    private static final int SPOT_POSITIONS_CODE = 150;

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        initAuthority();
        initDatabaseHelper();
        // Runs after initAuthority because the patterns are registered under the authority read
        // there; in the other order they would be registered under a null authority.
        initUriMatcher();
        return true;
    }

    private void initAuthority() {
        authority = getContext().getResources().getString(R.string.spot_content_provider_authority);
    }

    private void initDatabaseHelper() {
        databaseHelper = new DatabaseHelper(getContext());
    }

    private void initUriMatcher() {
        URI_MATCHER.addURI(authority, SPOTS_PATH, SPOTS_CODE);
        // '#' matches one numeric segment, so spots/42 maps to SPOT_DETAILS_CODE and 42 becomes
        // the row id, while spots/abc matches nothing and query throws.
        URI_MATCHER.addURI(authority, SPOTS_PATH + "/#", SPOT_DETAILS_CODE);
        URI_MATCHER.addURI(authority, SPOT_ROUTES_PATH + "/#", SPOT_ROUTES_CODE);
        URI_MATCHER.addURI(authority, SPOT_SOURCES_ONLINE_PATH + "/#", SPOT_SOURCES_ONLINE_CODE);
        URI_MATCHER.addURI(authority, SPOT_SOURCES_OFFLINE_PATH + "/#", SPOT_SOURCES_OFFLINE_CODE);
        URI_MATCHER.addURI(authority, SOURCES_PATH + "/#", SOURCE_DETAILS_CODE);
        // Registered without an id segment; callers narrow the rows through the selection
        // arguments passed to query.
        URI_MATCHER.addURI(authority, SPOT_POSITIONS_PATH, SPOT_POSITIONS_CODE);
    }

    public static String getAuthority() {
        return authority;
    }

    /**
     * The caller's projection is ignored everywhere, because columns come from each query class's
     * PROJECTION. selection and selectionArgs are used only for the spots and spot positions URIs,
     * and sortOrder only for spots; the id-based paths build their own selection from the last
     * path segment.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        Cursor cursor;

        switch (URI_MATCHER.match(uri)) {
        case SPOTS_CODE:
            cursor = querySpots(selection, selectionArgs, sortOrder);
            break;
        case SPOT_DETAILS_CODE:
            // The segment is bound as a string argument; the '#' pattern has already ensured it is
            // all digits.
            String spotIdString = uri.getLastPathSegment();
            cursor = querySpotDetails(spotIdString);
            break;
        case SPOT_ROUTES_CODE:
            spotIdString = uri.getLastPathSegment();
            cursor = querySpotRoutes(spotIdString);
            break;
        case SPOT_SOURCES_ONLINE_CODE:
            spotIdString = uri.getLastPathSegment();
            cursor = querySpotSources(spotIdString, true);
            break;
        case SPOT_SOURCES_OFFLINE_CODE:
            spotIdString = uri.getLastPathSegment();
            cursor = querySpotSources(spotIdString, false);
            break;
        case SOURCE_DETAILS_CODE:
            String sourceIdString = uri.getLastPathSegment();
            cursor = querySourceDetails(sourceIdString);
            break;
        case SPOT_POSITIONS_CODE:
            cursor = querySpotPositions(selection, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Applies the caller's filter and order on top of SpotsQuery's fixed columns and GROUP BY
     * clause, with no HAVING clause.
     */
    private Cursor querySpots(String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SpotsQuery.TABLE_NAME);

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        return queryBuilder.query(db, SpotsQuery.PROJECTION,
                selection, selectionArgs,
                SpotsQuery.GROUP_BY_CLAUSE, null, sortOrder);
    }

    private Cursor querySpotPositions(String selection, String[] selectionArgs) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SpotPositionsQuery.TABLE_NAME);
        // DISTINCT collapses identical result rows into one; no sort order is applied, so row
        // order is whatever SQLite returns.
        queryBuilder.setDistinct(true);

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        return queryBuilder.query(db, SpotPositionsQuery.PROJECTION,
                selection, selectionArgs,
                null, null, null);
    }

    private Cursor querySpotDetails(String spotIdString) {
        String selection = "_id=?";
        String[] selectionArgs = {spotIdString};

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SpotDetailsQuery.TABLE_NAME);

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        return queryBuilder.query(db, SpotDetailsQuery.PROJECTION,
                selection, selectionArgs,
                null, null, null);
    }

    private Cursor querySpotRoutes(String spotIdString) {
        // Routes are filtered by their spot_id column, not by _id, and returned in
        // SpotRoutesQuery's default order.
        String selection = "spot_id=?";
        String[] selectionArgs = {spotIdString};

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SpotRoutesQuery.TABLE_NAME);

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        return queryBuilder.query(db, SpotRoutesQuery.PROJECTION,
                selection, selectionArgs,
                null, null, SpotRoutesQuery.DEFAULT_SORT_ORDER);
    }

    /**
     * Online and offline lists share the spot_id filter. They differ in the table, column list and
     * sort order of their query class and in the online_topo_url test: inequality against the
     * bound second value for online, equality for offline.
     */
    private Cursor querySpotSources(String spotIdStrig, boolean onlineMedia) {

        Cursor cursor;
        // The builder collects each clause together with its bound value; getSelection and
        // getSelectionArgs then hand both to the query builder.
        SpotSelectionBuilder selectionBuilder = new SpotSelectionBuilder();
        if (onlineMedia) {
            selectionBuilder.append("spot_id=?", spotIdStrig);
            selectionBuilder.append("online_topo_url!=?", "");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(SpotSourcesOnlineQuery.TABLE_NAME);

            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            cursor = queryBuilder.query(db, SpotSourcesOnlineQuery.PROJECTION,
                                selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(),
                                null, null, SpotSourcesOnlineQuery.DEFAULT_SORT_ORDER);
        } else {
            selectionBuilder.append("spot_id=?", spotIdStrig);
            selectionBuilder.append("online_topo_url=?", "");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(SpotSourcesOfflineQuery.TABLE_NAME);

            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            cursor = queryBuilder.query(db, SpotSourcesOfflineQuery.PROJECTION,
                                selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(),
                                null, null, SpotSourcesOfflineQuery.DEFAULT_SORT_ORDER);
        }
        return cursor;
    }

    /**
     * Looks up one source by _id taken from the last path segment of sources/#.
     */
    private Cursor querySourceDetails(String sourceIdString) {
        String selection = "_id=?";
        String[] selectionArgs = {sourceIdString};

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(SourceDetailsQuery.TABLE_NAME);

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        return queryBuilder.query(db, SourceDetailsQuery.PROJECTION,
                selection, selectionArgs,
                null, null, null);
    }

    /**
     * Returns null for every URI, so a ContentResolver.insert caller gets no row URI and nothing
     * is stored.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Not available for this ContentProvider
        return null;
    }

    /**
     * Reports zero deleted rows for every URI without touching the database.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Not available for this ContentProvider
        return 0;
    }

    /**
     * Only a single spot URI such as spots/42 is writable; the spots list and every other path
     * throw IllegalArgumentException.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
        case SPOT_DETAILS_CODE:
            String spotIdString = uri.getLastPathSegment();
            return updateSpotDetail(spotIdString, contentValues);
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Writes the caller's ContentValues straight to the spot table for the row whose _id matches.
     * The result is the number of rows changed, which is 0 when no spot has that id. Unlike the
     * query helpers, this opens a writable database.
     */
    private int updateSpotDetail(String spotIdString, ContentValues values) {
        String selection = "_id=?";
        String[] selectionArgs = {spotIdString};
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        return db.update("spot", values, selection, selectionArgs);
    }


    /**
     * Uses the same match codes as query, so every readable URI has a content type and anything
     * else throws.
     */
    @Override
    public String getType(Uri uri) {
        String contentType;

        switch (URI_MATCHER.match(uri)) {
        case SPOTS_CODE:
            contentType = SpotsQuery.CONTENT_TYPE;
            break;
        case SPOT_DETAILS_CODE:
            contentType = SpotDetailsQuery.CONTENT_TYPE;
            break;
        case SPOT_ROUTES_CODE:
            contentType = SpotRoutesQuery.CONTENT_TYPE;
            break;
        case SPOT_SOURCES_ONLINE_CODE:
            contentType = SpotSourcesOnlineQuery.CONTENT_TYPE;
            break;
        case SPOT_SOURCES_OFFLINE_CODE:
            contentType = SpotSourcesOfflineQuery.CONTENT_TYPE;
            break;
        case SOURCE_DETAILS_CODE:
            contentType = SourceDetailsQuery.CONTENT_TYPE;
            break;
        case SPOT_POSITIONS_CODE:
            contentType = SpotPositionsQuery.CONTENT_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return contentType;
    }
}
