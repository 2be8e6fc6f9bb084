/*
 * Names the source table's columns, which hold a reference's author, publisher, title, links and
 * year.
 */
package ch.lanneto.android.database.tables;

public interface SourceColumns
{
        static final String ID                = "_id";
        static final String AUTHOR            = "author";
        static final String PUBLISHER         = "publisher";
        static final String TITLE             = "title";
        static final String URL               = "url";
        static final String ONLINE_TOPO_URL   = "online_topo_url";
        static final String YEAR              = "year";
}
