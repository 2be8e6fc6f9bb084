/*
 * Builds the SQL that creates and drops the spot table and its four indexes, using the SpotColumns
 * names. Every column except comment is not null, so an insert must supply all of them. Flags such
 * as kids_friendly and favorite are stored as integers, and distance is a real column. The CREATE
 * strings have no "if not exists" and fail on an existing object, while the DROP strings use "if
 * exists" and succeed when the object is absent. A rebuild therefore runs the drops before the
 * creates, and creates the indexes after the table.
 */
package ch.lanneto.android.database.tables;

public final class SpotTable
        implements SpotColumns
{
        public static final String TABLENAME  = "spot";

        /**
         * An integer primary key without autoincrement aliases the SQLite rowid: a supplied id is
         * kept, and a null id gets the next rowid.
         */
        public static final String CREATE     = "create table " + TABLENAME + " (" + ID + " integer primary key, "
                                                          + ALTITUDE + " integer not null, "
                                                          + APPROACH_TIME + " integer not null, " + EXPOSITION
                                                          + " text not null, " + KIDS_FRIENDLY + " integer not null, " + LATITUDE
                                                          + " real not null, " + LONGITUDE + " real not null, " + NAME
                                                          + " text not null, " + RAIN_FREE + " integer not null, " + RATING
                                                          + " integer not null, " + ROCK_ID + " integer not null, " + COMMENT
                                                          + " text, " + FAVORITE + " integer not null, " + REGION
                                                          + " integer not null, " + SWISS_X + " integer not null, " + SWISS_Y
                                                          + " integer not null, " + CHARACTER_SPORT
                                                          + " integer not null, " + CHARACTER_ALPINE_SPORT
                                                          + " integer not null, " + CHARACTER_ADVENTURE
                                                          + " integer not null, " + ONLINE_TOPO_AVAILABLE
                                                          + " integer not null, " + DISTANCE + " real not null);";

        public static final String DROP       = "drop table if exists " + TABLENAME;

        /**
         * The index is led by altitude, so SQLite can use it for filters that constrain altitude
         * first, then kids_friendly, rain_free and so on. It cannot serve a filter on region
         * alone.
         */
        public static final String CREATE_ATTRIBUTES_INDEX = "create index " + TABLENAME
                                                                           + "_attributes_index on " + TABLENAME + " (" + ALTITUDE
                                                                           + "," + KIDS_FRIENDLY + "," + RAIN_FREE + ","
                                                                           + REGION + "," + ONLINE_TOPO_AVAILABLE + ");";

        public static final String DROP_ATTRIBUTES_INDEX = "drop index if exists " + TABLENAME + "_attributes_index;";

        /**
         * A single-column index that serves filters on favorite.
         */
        public static final String CREATE_FAVORITE_INDEX = "create index " + TABLENAME
                                                                   + "_favorite_index on " + TABLENAME + " (" + FAVORITE + ");";

        public static final String DROP_FAVORITE_INDEX = "drop index if exists " + TABLENAME + "_favorite_index;";

        /**
         * Serves lookups and ordering by name.
         */
        public static final String CREATE_NAME_INDEX = "create index " + TABLENAME
                                                               + "_name_index on " + TABLENAME + " (" + NAME + ");";

        public static final String DROP_NAME_INDEX = "drop index if exists " + TABLENAME + "_name_index;";

        /**
         * The index name spot_distance_index is built from the DISTANCE constant, so renaming that
         * column renames the index. DROP_DISTANCE_INDEX uses the same pieces and stays in step.
         */
        public static final String CREATE_DISTANCE_INDEX = "create index " + TABLENAME + "_"
                                                                   + DISTANCE + "_index on " + TABLENAME + " (" + DISTANCE + ");";

        public static final String DROP_DISTANCE_INDEX = "drop index if exists " + TABLENAME + "_" + DISTANCE + "_index;";
}
