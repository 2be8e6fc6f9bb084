/*
 * Names the two link columns that join spots to sources.
 */
package ch.lanneto.android.database.tables;

public interface SpotSourceColumns
{
        static final String SPOT_ID   = "spot_id";
        static final String SOURCE_ID = "source_id";
}
