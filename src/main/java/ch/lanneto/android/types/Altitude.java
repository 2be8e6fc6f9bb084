/*
 * Seven fixed altitude bands, each with a stable numeric id, a display label that toString
 * returns, and a numeric value matching the label; the open top band uses 2501.
 */
package ch.lanneto.android.types;

public enum Altitude {

    ALTITUDE_0(1, "0m", 0), ALTITUDE_500(2, "500m", 500), ALTITUDE_1000(3, "1000m", 1000), ALTITUDE_1500(4, "1500m", 1500), ALTITUDE_2000(5, "2000m", 2000), ALTITUDE_2500(6, "2500m", 2500), ALTITUDE_ABOVE_2500(
            7, ">2500m", 2501);

    private int id;
    private String label;
    private int value;

    private Altitude(int id, String label, int value) {
        this.id = id;
        this.label = label;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return this.getLabel();
    }

    /**
     * Linear scan over values() by id, not ordinal; ids run 1 to 7, so 0 or 8 throws a
     * RuntimeException instead of returning null.
     */
    public static Altitude getAltitudeById(int id) {
        for (Altitude altitude : Altitude.values()) {
            if (altitude.getId() == id) {
                return altitude;
            }
        }
        throw new RuntimeException("No altitude found for ID=" + id);
    }

}
