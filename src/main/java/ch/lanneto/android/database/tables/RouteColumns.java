/*
 * Names the route table's columns as string constants for RouteTable and for queries.
 */
package ch.lanneto.android.database.tables;

public interface RouteColumns
{
        static final String ID                = "_id";
        static final String SPOT_ID           = "spot_id";
        static final String GRADE_ID          = "grade_id";
        static final String SINGLE_PITCH      = "single_pitch";
        static final String MULTI_PITCH       = "multi_pitch";
}
