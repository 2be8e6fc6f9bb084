/*
 * Builds the SQL that creates and drops the route table and its spot_id index from the
 * RouteColumns names. Each route needs a spot id and a grade id, and its pitch counts are
 * optional. The CREATE strings fail if the object already exists, so a rebuild runs the DROP
 * strings first.
 */
package ch.lanneto.android.database.tables;

public class RouteTable
        implements RouteColumns
{
        public static final String TABLENAME  = "route";

        /**
         * With autoincrement, SQLite never reuses the id of a deleted row.
         */
        public static final String CREATE     = "create table " + TABLENAME + " (" + ID + " integer primary key autoincrement, " + SPOT_ID
                                                          + " integer not null, " + GRADE_ID + " integer not null, " + SINGLE_PITCH
                                                          + " integer, " + MULTI_PITCH + " integer);";

        public static final String DROP       = "drop table if exists " + TABLENAME;

        /**
         * Gives the index the name route_spot_id_index, and DROP_INDEX must build the same name.
         */
        public static final String CREATE_INDEX = "create index " + TABLENAME + "_"
                                                          + SPOT_ID + "_index on " + TABLENAME + " (" + SPOT_ID
                                                          + ");";

        public static final String DROP_INDEX = "drop index if exists " + TABLENAME + "_" + SPOT_ID + "_index;";
}
