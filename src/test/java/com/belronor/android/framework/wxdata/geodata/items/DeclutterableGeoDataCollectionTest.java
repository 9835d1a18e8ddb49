/*
 * Tests zoom-level decluttering in EarthquakeCollection. It fills a collection, calls
 * prepareDecluttering, and then reads one list of shown quakes for each zoom level. With
 * decluttering on, close quakes appear at deeper levels in order of magnitude. ServiceUtils pixel
 * distances at each quake's own zoom level confirm the 64 px spacing. With decluttering off, every
 * level lists every quake.
 */
package com.belronor.android.framework.wxdata.geodata.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.EarthquakeCollection;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.google.android.maps.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class DeclutterableGeoDataCollectionTest {

    /**
     * Converts degrees to the integer microdegrees GeoPoint takes, truncating: 34.20 gives
     * 34200000 and -117.47 gives -117470000.
     */
    private static Earthquake quake(double lat, double lon, double magnitude) {
        Earthquake earthquake = new Earthquake();
        earthquake.setGeoPoint(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
        earthquake.setMagnitude((float) magnitude);
        earthquake.setDateIndex(1);
        return earthquake;
    }

    /**
     * Near objects are shown from deeper levels, the most important of them first; each level's list draws the most
     * important object last, and objects shown together on a level of one cluster don't overlap there.
     */
    @Test
    public void decluttersCloseObjectsByLevel() {
        // The flag turns decluttering on; the second test passes false and gets every quake on
        // every level.
        EarthquakeCollection collection = new EarthquakeCollection(true);
        Earthquake weak = quake(34.20, -117.47, 2.1);
        Earthquake strong = quake(34.21, -117.49, 4.6);
        Earthquake middle = quake(34.23, -117.50, 3.2);
        Earthquake far = quake(61.48, -150.10, 5.3);
        collection.add(weak);
        collection.add(strong);
        collection.add(middle);
        collection.add(far);
        // Must run after all adds and before the levels are read, because the per-level lists are
        // built from the collection as it is now.
        collection.prepareDecluttering();

        final List<List<Earthquake>> levels = collection.declutter.getGeoObjectsForAllZoomLevels();
        // Sixteen zoom levels, indexed 0 to 15.
        assertEquals(16, levels.size());
        // At the top level the three Californian quakes form one cluster, so only the strongest,
        // 4.6, shows beside the distant Alaskan one.
        assertEquals(List.of(strong, far), levels.get(0));
        assertEquals(4, levels.get(15).size());
        // At the deepest level all four show, and the largest magnitude, 5.3, is last so that it
        // is drawn on top.
        assertSame(far, levels.get(15).get(3));
        // the middle quake comes in at the first level where it is 64 px away from the strong one
        int level = middle.getZoomLevel();
        // A quake's zoom level is one above its list index, so middle first appears in the list at
        // level - 1 and is absent from the list before it.
        assertTrue(levels.get(level - 1).contains(middle) && !levels.get(level - 2).contains(middle));
        assertTrue(ServiceUtils.calculatePixelDistance(strong, middle) >= 64);
        // Pixel distance depends on the zoom level stored on the quake. One level higher it falls
        // under 64 px, which is why middle waits for this level. The next step restores the level.
        middle.setZoomLevel(level - 1);
        assertTrue(ServiceUtils.calculatePixelDistance(strong, middle) < 64);
        middle.setZoomLevel(level);
        assertTrue(ServiceUtils.calculatePixelDistance(strong, weak) >= 64 && ServiceUtils.calculatePixelDistance(middle, weak) >= 64);
    }

    @Test
    public void showsEverythingEverywhereWithoutDecluttering() {
        EarthquakeCollection collection = new EarthquakeCollection(false);
        collection.add(quake(34.20, -117.47, 2.1));
        collection.add(quake(34.21, -117.49, 4.6));
        collection.prepareDecluttering();

        for (List<Earthquake> level : collection.declutter.getGeoObjectsForAllZoomLevels()) {
            assertEquals(2, level.size());
            // Both lists come sorted by magnitude, with 4.6 last; a delta of 0 works because the
            // float stored is the float compared.
            assertEquals(4.6f, level.get(1).getMagnitude(), 0);
        }
    }
}
