/*
 * Checks in Robolectric that launching the app reaches the main screen, and that the map there
 * shows exactly the bikes the server's store puts within its nearby radius of a fixed point. setUp
 * starts the server through AppHarness and keeps its store, so the expected bikes come from the
 * same data the app fetches. markerIds reads the bike numbers back from the map's markers;
 * StartApp also uses it.
 */
package com.jallelor.bluegogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.location.Location;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {

    private Store store;

    @Before
    public void startServer() throws Exception {
        store = AppHarness.start().getStore();
    }

    /** The bike numbers of the map's bike markers. */
    static Set<String> markerIds(BGMainActivity main) {
        // A sorted set, so two markers for one bike give one entry and order plays no part in the
        // final equality.
        Set<String> ids = new TreeSet<>();
        for (MapView map : AppHarness.findViews(main.getWindow().getDecorView(), MapView.class)) {
            for (Marker marker : map.getMap().getMapScreenMarkers()) {
                // Only markers carrying a MapManager.MarkerData count as bike markers; any other
                // marker on the map is skipped.
                if (marker.getObject() instanceof MapManager.MarkerData) {
                    ids.add(((MapManager.MarkerData) marker.getObject()).getId());
                }
            }
        }
        return ids;
    }

    @Test
    public void launcherOpensTheMainScreenWithTheNearbyBikes() throws Exception {
        BGMainActivity main = AppHarness.launchApp();
        Set<String> nearby = new TreeSet<>();
        float[] distance = new float[1];
        for (Store.Bike bike : store.getBikes()) {
            // distanceBetween writes the metres into distance[0], and the one-element array is
            // reused for each bike.
            Location.distanceBetween(22.547323, 114.060381, bike.latitude, bike.longitude, distance);
            if (bike.type == 0 && distance[0] <= store.getNearbyRadius()) {
                nearby.add(bike.no);
            }
        }
        // Makes sure the store's data puts at least one bike in range, so the last check compares
        // real markers.
        assertFalse(nearby.isEmpty());
        // Markers come from an answer that arrives after launch, so the test waits until any show
        // before comparing sets.
        AppHarness.await(() -> !markerIds(main).isEmpty());
        assertEquals(nearby, markerIds(main));
    }
}
