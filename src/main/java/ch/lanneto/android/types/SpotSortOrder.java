/*
 * SQL ORDER BY fragments for spot lists; NONE carries a null clause, and ROUTES sums columns, so
 * it needs a grouped query.
 */
package ch.lanneto.android.types;

public enum SpotSortOrder {

    NAME("spot.name COLLATE LOCALIZED ASC"), ROUTES("SUM(single_pitch + multi_pitch)  DESC"), DISTANCE("spot.distance ASC"), NONE(null);

    private String sortClause;

    SpotSortOrder(String sortClause) {
        this.sortClause = sortClause;
    }

    public String getSortClause() {
        return sortClause;
    }

}
