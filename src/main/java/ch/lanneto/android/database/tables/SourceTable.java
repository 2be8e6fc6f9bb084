/*
 * Builds the SQL for the source table. Author, publisher, title and year are required, while url
 * and online_topo_url may be null. The id is an integer primary key without autoincrement, so
 * explicit ids are kept on insert.
 */
package ch.lanneto.android.database.tables;

public final class SourceTable
        implements SourceColumns
{
        public static final String TABLENAME  = "source";

        public static final String CREATE     = "create table " + TABLENAME + " (" + ID + " integer primary key, "
                                                          + AUTHOR + " text not null, " + PUBLISHER + " text not null, " + TITLE
                                                          + " text not null, " + URL + " text, " + ONLINE_TOPO_URL + " text, "
                                                          + YEAR + " integer not null"
                                                          + ");";

        public static final String DROP       = "drop table if exists " + TABLENAME;
}
