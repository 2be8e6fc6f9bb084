/*
 * Builds the SQL for a link table that pairs spot ids with source ids, so one spot can list many
 * sources and one source can list many spots. The table has no primary key or unique constraint,
 * so duplicate pairs are accepted.
 */
package ch.lanneto.android.database.tables;

public final class SpotSourceTable
        implements SpotSourceColumns
{
        public static final String TABLENAME  = "spot_source";

        public static final String CREATE     = "create table " + TABLENAME + " (" + SPOT_ID + " integer not null" + ", "
                                                          + SOURCE_ID + " integer not null" + ");";

        public static final String DROP       = "drop table if exists " + TABLENAME;

        /**
         * Because spot_id is the leftmost column, SQLite can use this index for lookups by spot or
         * by both ids, but not by source_id alone.
         */
        public static final String CREATE_INDEX = "create index " + TABLENAME
                                                          + "_fks_index on " + TABLENAME + " (" + SPOT_ID + "," + SOURCE_ID + ");";

        public static final String DROP_INDEX = "drop index if exists " + TABLENAME + "_fks_index;";
}
