/*
 * Five display modes for the single-spot map, including a swisstopo mode.
 */
package ch.lanneto.android.types;

public enum SingleSpotMapState {

    MAP_MODE, SATELLITE_MODE, HYBRID_MODE, TERRAIN_MODE, SWISSTOPO_MODE;
    
}
