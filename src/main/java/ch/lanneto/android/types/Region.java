/*
 * Seven regions, each with an id and a six-digit hex color code; the two lookups map an id or a
 * color string back to its region.
 */
package ch.lanneto.android.types;

public enum Region {

    BASEL(1, "FF00FF"), GENF(2, "0000FF"), ZUERICH(3, "FF0000"), GRAUBUENDEN(4, "00FF00"), MITTELLAND(5, "00FFFF"), TESSIN(6, "FFFFFF"), WALLIS(7, "FFFF00");

    private int id;
    private String hexColorCode;

    private Region(int id, String hexColorCode) {
        this.id = id;
        this.hexColorCode = hexColorCode;
    }

    public int getId() {
        return id;
    }

    public String getHexColorCode() {
        return hexColorCode;
    }

    public static Region getRegionById(int id) {
        for (Region region : Region.values()) {
            if (region.getId() == id) {
                return region;
            }
        }
        throw new RuntimeException("No region found for ID=" + id);
    }

    public static Region getRegionByHexColorCode(String hexColorCode) {
        for (Region region : Region.values()) {
            // Compares all six code characters, ignoring case, with the input's characters 2 to 7,
            // skipping its first two: "ffff0000" matches ZUERICH. Input shorter than eight
            // characters matches nothing and ends in the exception.
            if (region.getHexColorCode().regionMatches(true, 0, hexColorCode, 2, 6)) {
                return region;
            }
        }
        throw new RuntimeException("No region found for hex code=" + hexColorCode);
    }

}
