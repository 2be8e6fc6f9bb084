/*
 * Four display modes for the multi-spot map; unlike SingleSpotMapState it has no swisstopo mode.
 */
package ch.lanneto.android.types;

public enum SpotsMapState {

    MAP_MODE, SATELLITE_MODE, HYBRID_MODE, TERRAIN_MODE;
    
}
