/*
 * Checks the spot map screen against the map classes under stubs: launchMap stores a Bern
 * location, sets up the activity and keeps its GoogleMap and controller in fields the helpers
 * read, so it must run first in every test. render advances the main looper in 200 ms steps until
 * a condition holds, letting posted camera moves and cluster drawing happen. The second test
 * reaches the cluster renderer by reflection and calls getBucket and getClusterText with fake
 * clusters.
 */
package ch.lanneto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import ch.lanneto.android.preferences.LanneToPreferences;
import ch.lanneto.android.preferences.SpotPreferences;
import ch.lanneto.android.types.Region;
import ch.lanneto.android.types.SpotMapItem;
import ch.lanneto.android.ui.activities.SingleSpot;
import ch.lanneto.android.ui.activities.SpotsMap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

/** On a phone-sized screen, where Switzerland's spots stand apart on the map. */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SpotsMapTest extends AppTest {

    private GoogleMap map;
    private ActivityController<SpotsMap> controller;

    /**
     * Markers without a title are skipped, so the counts below are of titled spot markers only.
     */
    private List<String> spotMarkers() {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle() != null) {
                titles.add(marker.getTitle());
            }
        }
        return titles;
    }

    private SpotsMap launchMap() throws Exception {
        // A location in Bern, so the map frames Switzerland.
        LanneToPreferences.getInstance(app).setLastLocationUpdateLatitude(46.948f);
        LanneToPreferences.getInstance(app).setLastLocationUpdateLongitude(7.447f);
        controller = Robolectric.buildActivity(SpotsMap.class).setup();
        SpotsMap spotsMap = controller.get();
        map = ((MapView) spotsMap.findViewById(R.id.spots_map_view)).getMap();
        return spotsMap;
    }

    /** Lets the map render and the clusters be drawn. */
    private void render(BooleanSupplier done) throws Exception {
        Host.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return done.getAsBoolean();
        });
    }

    @Test
    public void mapShowsTheFilteredSpotsAndAnInfoWindowOpensTheSpot() throws Exception {
        SpotsMap spotsMap = launchMap();
        // The three Zurich and Basel spots sit apart from the others; Ponte Brolla and Chironico
        // are in Ticino, where only Ponte Brolla has a character.
        render(() -> spotMarkers().size() == 11);
        assertTrue(!spotMarkers().contains("Chironico Blocks"));

        // The loop keeps the last Falkenfluh marker; if there were none, null would be passed to
        // clickInfoWindow.
        Marker falkenfluh = null;
        for (Marker marker : map.getMarkers()) {
            if ("Falkenfluh".equals(marker.getTitle())) {
                falkenfluh = marker;
            }
        }
        map.clickInfoWindow(falkenfluh);
        Intent opened = nextStarted();
        assertEquals(SingleSpot.class.getName(), opened.getComponent().getClassName());
        // Falkenfluh's spot id is 1; -1 is the default for a missing extra, so it cannot pass by
        // chance.
        assertEquals(1L, opened.getLongExtra(SingleSpot.KEY_SPOT_ID, -1));

        ((Spinner) spotsMap.findViewById(R.id.spots_map_view_selector)).setSelection(3);
        // Idling delivers the spinner's selection, and position 3 gives the terrain map type.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertTrue(map.isMyLocationEnabled());

        // The filter takes Ticino out, and the map follows at once.
        SpotPreferences.getInstance(app).setExcludeRegion(Region.TESSIN, true);
        // There is no relaunch: the map's markers follow the preference change, down to 10 titled
        // ones.
        render(() -> spotMarkers().size() == 10 && !spotMarkers().contains("Ponte Brolla"));
    }

    @Test
    public void clusterBucketsAndTheirTexts() throws Exception {
        SpotsMap spotsMap = launchMap();
        render(() -> !map.getMarkers().isEmpty());
        Object fragment = spotsMap.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Both fields are looked up by name up the class chain, so a rename in the fragment or in
        // the cluster manager breaks this test.
        Object clusterManager = field(fragment, "clusterManager");
        Object renderer = field(clusterManager, "mRenderer");
        Method bucket = renderer.getClass().getDeclaredMethod("getBucket", Cluster.class);
        Method clusterText = renderer.getClass().getDeclaredMethod("getClusterText", int.class);
        bucket.setAccessible(true);
        clusterText.setAccessible(true);

        // Pairs of cluster size and expected bucket: 3, 5 and 10 keep their value, 7 falls to 5,
        // 250 to 200 and 1500 to 1000.
        int[][] sizes = {{3, 3}, {5, 5}, {7, 5}, {10, 10}, {250, 200}, {1500, 1000}};
        for (int[] size : sizes) {
            assertEquals("size " + size[0], size[1], bucket.invoke(renderer, cluster(size[0])));
        }
        assertEquals("4", clusterText.invoke(renderer, 4));
        // 4 prints as is, while 200, a bucket, reads 200+.
        assertEquals("200+", clusterText.invoke(renderer, 200));
    }

    /**
     * Starts at the runtime class and climbs superclasses until one declares the field; if none
     * does, getSuperclass returns null past Object and the loop ends with a NullPointerException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    /**
     * A cluster that answers only its size; position and items are null, so it fits only code that
     * reads getSize.
     */
    private static Cluster<SpotMapItem> cluster(final int size) {
        return new Cluster<SpotMapItem>() {
            public LatLng getPosition() {
                return null;
            }

            public Collection<SpotMapItem> getItems() {
                return null;
            }

            public int getSize() {
                return size;
            }
        };
    }
}
