/*
 * One spot as an item for a clustered Google map: the clustering library reads getPosition, and
 * the spot name and id travel with the item. All three fields are set only in the constructors and
 * have no setters.
 */
package ch.lanneto.android.types;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class SpotMapItem implements ClusterItem {

    private LatLng position;
    private String spotName;
    private long spotId;

    public SpotMapItem(String name, long spotId, double lat, double lng) {
        this.spotName = name;
        this.spotId = spotId;
        position = new LatLng(lat, lng);
    }

    /**
     * Keeps the given LatLng reference instead of building a new one.
     */
    public SpotMapItem(String name, long spotId, LatLng currentPosition) {
        this.spotName = name;
        this.spotId = spotId;
        position = currentPosition;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public String getSpotName() {
        return spotName;
    }

    public long getSpotId() {
        return spotId;
    }

}
