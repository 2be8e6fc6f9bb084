/*
 * Builds and rebuilds the local SQLite store of spots, their routes and their sources from a
 * bundled XML resource. On first creation the tables and indexes are made, the parsed sources and
 * spots are written in a single transaction, and a preference flag marks the data as ready only at
 * the end. On a schema version change the favorite spot ids are saved into a field, every index
 * and table is dropped, creation runs again from the XML, and the saved ids are written back, so
 * extractFavorites must run before the drops and restoreFavorites after onCreate.
 */
package ch.lanneto.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ch.lanneto.android.R;
import ch.lanneto.android.database.tables.RouteTable;
import ch.lanneto.android.database.tables.SourceTable;
import ch.lanneto.android.database.tables.SpotSourceTable;
import ch.lanneto.android.database.tables.SpotTable;
import ch.lanneto.android.preferences.LanneToPreferences;
import ch.lanneto.android.xml.SpotXmlParser;
import ch.lanneto.android.xml.types.Route;
import ch.lanneto.android.xml.types.Source;
import ch.lanneto.android.xml.types.Spot;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final static String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "lanneto";

    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * discards all spot data except favorites and reloads it from the XML.
     */
    private static final int DATABASE_VERSION = 71;

    /**
     * Filled by extractFavorites and read by restoreFavorites within one onUpgrade call; it is
     * null until the first upgrade runs.
     */
    private List<Integer> favoriteSpotIds;
    private Context context;
    private LanneToPreferences applicationPreferences;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.applicationPreferences = LanneToPreferences.getInstance(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Cleared first so that, if parsing or an insert throws, the flag stays false and the data
        // is not reported as ready.
        applicationPreferences.setDatabaseInitialized(false);

        db.execSQL(SourceTable.CREATE);
        db.execSQL(SpotTable.CREATE);
        db.execSQL(RouteTable.CREATE);
        db.execSQL(SpotSourceTable.CREATE);

        db.execSQL(RouteTable.CREATE_INDEX);
        db.execSQL(SpotSourceTable.CREATE_INDEX);

        db.execSQL(SpotTable.CREATE_DISTANCE_INDEX);
        db.execSQL(SpotTable.CREATE_NAME_INDEX);
        db.execSQL(SpotTable.CREATE_ATTRIBUTES_INDEX);
        db.execSQL(SpotTable.CREATE_FAVORITE_INDEX);

        // The XML is read completely into the parser's lists before the transaction opens and any
        // row is written.
        SpotXmlParser parser = new SpotXmlParser();
        parser.parse(context, R.xml.swisscrags);

        // Sources, spots, links and routes are committed together; if anything throws before
        // setTransactionSuccessful, endTransaction rolls every insert back.
        try {
            db.beginTransaction();

            insertSourcesIntoDatabase(db, parser.getSources());
            insertSpotsIntoDatabase(db, parser.getSpots());

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        applicationPreferences.setDatabaseInitialized(true);
    }

    private void insertSourcesIntoDatabase(SQLiteDatabase db, List<Source> sources) {
        ContentValues values = new ContentValues();
        for(Source source : sources) {
            values.clear();
            values.put("_id", source.getId());
            values.put("author", source.getAuthor());
            values.put("publisher", source.getPublisher());
            values.put("title", source.getTitle());
            values.put("url", source.getUrl());
            values.put("online_topo_url", source.getOnlineTopoUrl());
            values.put("year", source.getYear());

            // insert returns -1 instead of throwing when a row is rejected, for example on a
            // duplicate _id, so that row is skipped and the transaction still commits.
            db.insert("source", null, values);
        }
    }

    private void insertSpotsIntoDatabase(SQLiteDatabase db, List<Spot> spots) {
        ContentValues values = new ContentValues();

        for(Spot spot : spots) {
            values.clear();

            // The spot's own id is written as _id and reused as spot_id in its link and route
            // rows, so the XML ids become the keys the other tables point to.
            long spotId = spot.getId();
            values.put("_id", spotId);
            values.put("name", spot.getName());
            values.put("altitude", spot.getAltitude());
            values.put("latitude", spot.getLatitude());
            values.put("longitude", spot.getLongitude());
            values.put("approach_time", spot.getApproachTime());
            values.put("exposition", spot.getExposition());
            // Boolean values are stored as 1 or 0, which is what the filters in
            // SpotSelectionBuilder compare against when they bind "1" or write "=1".
            values.put("kids_friendly", spot.isKidsFriendly());
            values.put("rain_free", spot.isRainFree());
            values.put("rating", spot.getRating());
            values.put("rock", spot.getRockId());
            values.put("region", spot.getRegion());
            values.put("online_topo_available", spot.isOnlineTopoAvailable());
            values.put("swissX", spot.getSwissX());
            values.put("swissY", spot.getSwissY());
            values.put("characterSport", spot.isCharacterSport());
            values.put("characterAlpineSport", spot.isCharacterAlpineSport());
            values.put("characterAdventure", spot.isCharacterAdventure());
            values.put("comment", spot.getComment());
            values.put("favorite", spot.isFavorite());
            values.put("distance", spot.getDistance());

            db.insert("spot", null, values);

            // One link row per source id of the spot; a spot with no source ids gets none.
            ContentValues sourceRefValues = new ContentValues();
            for(Integer sourceRef : spot.getSourceIds()) {
                sourceRefValues.clear();
                sourceRefValues.put("spot_id", spotId);
                sourceRefValues.put("source_id", sourceRef);

                db.insert("spot_source", null, sourceRefValues);
            }

            ContentValues routeValues = new ContentValues();
            for(Route route : spot.getRoutes()) {
                routeValues.clear();
                routeValues.put("spot_id", spotId);
                routeValues.put("grade_id", route.getGradeId());
                routeValues.put("single_pitch", route.getSinglePitch());
                routeValues.put("multi_pitch", route.getMultiPitch());

                db.insert("route", null, routeValues);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will replace all old data but saves favorites");

        // Cleared before the drops so the data counts as not ready while it is rebuilt; onCreate
        // sets it to true again on success.
        applicationPreferences.setDatabaseInitialized(false);

        // Must run before the spot table is dropped, since the favorite flags are read from it.
        extractFavorites(db);

        // Indexes go first, then the spot_source and route tables that hold spot_id and source_id
        // values, then the spot and source tables.
        db.execSQL(SpotSourceTable.DROP_INDEX);
        db.execSQL(RouteTable.DROP_INDEX);
        db.execSQL(SpotTable.DROP_ATTRIBUTES_INDEX);
        db.execSQL(SpotTable.DROP_DISTANCE_INDEX);
        db.execSQL(SpotTable.DROP_FAVORITE_INDEX);
        db.execSQL(SpotTable.DROP_NAME_INDEX);

        db.execSQL(SpotSourceTable.DROP);
        db.execSQL(RouteTable.DROP);
        db.execSQL(SpotTable.DROP);
        db.execSQL(SourceTable.DROP);

        // Recreates the schema and reloads every spot, with each favorite column taking the value
        // the XML gives it.
        onCreate(db);

        // An id that no longer exists in the new data matches no row, so that favorite is lost
        // without error.
        restoreFavorites(db);
    }

    private void extractFavorites(SQLiteDatabase db) {
        String[] columns = {"_id"};
        String selection = "favorite=?";
        String[] selectionArgs = {"1"};

        Cursor result = db.query("spot", columns, selection,  selectionArgs, null, null, null);

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and the list stays empty.
        result.moveToFirst();
        favoriteSpotIds = new ArrayList<Integer>();
        while(!result.isAfterLast()) {
            int idIndex = result.getColumnIndexOrThrow("_id");
            int currentSpotId = result.getInt(idIndex);

            favoriteSpotIds.add(currentSpotId);
            result.moveToNext();
        }
        result.close();
    }

    private void restoreFavorites(SQLiteDatabase db) {
        ContentValues contentVaules = new ContentValues();

        // Each saved id sets favorite to 1 on its spot row, overriding the value just loaded from
        // the XML.
        for(Integer currentSpotId : favoriteSpotIds) {
            contentVaules.put("favorite", "1");

            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(currentSpotId)};

            db.update("spot", contentVaules, selection, selectionArgs);
        }
    }
}
