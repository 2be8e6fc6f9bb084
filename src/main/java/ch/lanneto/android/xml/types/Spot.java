/*
 * A mutable value object describing a spot, filled field by field through setters after the
 * no-argument constructor runs, plus two growable lists of routes and source ids. Nothing here
 * validates ranges or derives one field from another. Callers set scalar fields in any order,
 * append to the lists with addRoute and addSourceId, and read back through getters that hand out
 * the live lists.
 */
package ch.lanneto.android.xml.types;

import java.util.ArrayList;
import java.util.List;

public class Spot {

    private long id;
    private String name;
    private int altitude;
    private float latitude;
    private float longitude;
    private int approachTime;
    private String exposition;
    private boolean kidsFriendly;
    private boolean rainFree;
    private byte rating;
    private int rockId;
    private boolean characterSport;
    private boolean characterAlpineSport;
    private boolean characterAdventure;
    private String comment;
    /**
     * swissX and swissY are stored independently of latitude and longitude; nothing in this class
     * converts between the two pairs or keeps them consistent.
     */
    private long swissX;
    private	long swissY;
    private byte region;
    /**
     * The explicit false matches the default a boolean field would get anyway, so a spot reports
     * no online topo until the setter is called.
     */
    private boolean onlineTopoAvailable = false;
    private boolean favorite;
    /**
     * distance is only ever stored here, never computed from the coordinates, so it stays 0.0
     * until a caller sets it.
     */
    private float distance;
    /**
     * Both lists are created in the constructor and have no setter, so they are never null for a
     * constructed Spot.
     */
    private List<Route> routes;
    private List<Integer> sourceIds;

    public Spot() {
        // Creating the lists up front lets addSourceId and addRoute append straight away without a
        // null check on the list.
        sourceIds = new ArrayList<Integer>();
        routes = new ArrayList<Route>();
    }

    //setters / getters
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getApproachTime() {
        return approachTime;
    }

    public void setApproachTime(int approachTime) {
        this.approachTime = approachTime;
    }

    public String getExposition() {
        return exposition;
    }

    public void setExposition(String exposition) {
        this.exposition = exposition;
    }

    public boolean isKidsFriendly() {
        return kidsFriendly;
    }

    public void setKidsFriendly(boolean kidsFriendly) {
        this.kidsFriendly = kidsFriendly;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public boolean isRainFree() {
        return rainFree;
    }

    public void setRainFree(boolean rainFree) {
        this.rainFree = rainFree;
    }

    public byte getRating() {
        return rating;
    }

    public void setRating(byte rating) {
        this.rating = rating;
    }

    public int getRockId() {
        return rockId;
    }

    public void setRockId(int rockId) {
        this.rockId = rockId;
    }

    public boolean isCharacterSport() {
        return characterSport;
    }

    public void setCharacterSport(boolean characterSport) {
        this.characterSport = characterSport;
    }

    public boolean isCharacterAlpineSport() {
        return characterAlpineSport;
    }

    public void setCharacterAlpineSport(boolean characterAlpineSport) {
        this.characterAlpineSport = characterAlpineSport;
    }

    public boolean isCharacterAdventure() {
        return characterAdventure;
    }

    public void setCharacterAdventure(boolean characterAdventure) {
        this.characterAdventure = characterAdventure;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The live list is returned, not a copy, so a caller that adds or removes entries changes this
     * spot's sourceIds directly.
     */
    public List<Integer> getSourceIds() {
        return sourceIds;
    }

    /**
     * Unlike addRoute, this neither rejects null nor skips duplicates; adding 5 twice leaves [5,
     * 5] in the list.
     */
    public void addSourceId(Integer sourceId) {
        this.sourceIds.add(sourceId);
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public long getSwissX() {
        return swissX;
    }

    public void setSwissX(long swissX) {
        this.swissX = swissX;
    }

    public long getSwissY() {
        return swissY;
    }

    public void setSwissY(long swissY) {
        this.swissY = swissY;
    }

    public byte getRegion() {
        return region;
    }

    public void setRegion(byte region) {
        this.region = region;
    }

    public boolean isOnlineTopoAvailable() {
        return onlineTopoAvailable;
    }

    public void setOnlineTopoAvailable(boolean onlineTopoAvailable) {
        this.onlineTopoAvailable = onlineTopoAvailable;
    }

    /**
     * The live list is returned, so entries added through it bypass the null filter in addRoute.
     */
    public List<Route> getRoutes() {
        return routes;
    }

    public void addRoute(Route route) {
        // A null route is silently ignored rather than stored, so routes built only through this
        // method contain no null entries.
        if (route != null )  this.routes.add(route);
    }

    @Override
    public String toString() {
        // The lists are appended through their own toString, which prints each Route with
        // Route.toString, for example routes=[Route [gradeId=3, singlePitch=1, multiPitch=0]];
        // comment is printed after region and onlineTopoAvailable, not in declaration order.
        return "Spot [id=" + id +
                ", name=" + name +
                ", altitude=" + altitude +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", approachTime=" + approachTime +
                ", exposition=" + exposition +
                ", kidsFriendly=" + kidsFriendly +
                ", rainFree=" + rainFree +
                ", rating=" + rating +
                ", rockId=" + rockId +
                ", characterSport=" + characterSport +
                ", characterAlpineSport=" + characterAlpineSport +
                ", characterAdventure=" + characterAdventure +
                ", swissX=" + swissX +
                ", swissY=" + swissY +
                ", region=" + region +
                ", onlineTopoAvailable=" + onlineTopoAvailable +
                ", comment=" + comment +
                ", favorite=" + favorite +
                ", distance=" + distance +
                ", sourceIds=" + sourceIds + 
                ", routes=" + routes +
                "]";
    }
}
