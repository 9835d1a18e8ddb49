/*
 * Tests WatchWarningBoxCollection through a Parcel, using marshalled bytes so that every read
 * starts from a fresh Parcel. The box helper builds boxes from flat microdegree pairs, and read
 * turns bytes back into a collection. The test checks that fields, order and vertices come back.
 * While GeoPolygonArea's pool is held, a vertex shared by two boxes is one GeoPoint instance after
 * reading. After freePool, later reads build new instances.
 */
package com.belronor.android.framework.wxdata.geodata.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Parcel;

import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBox;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;
import com.google.android.maps.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class GeoPolygonAreaTest {

    /**
     * latLonE6 holds latitude and longitude pairs in microdegrees; an odd count would make
     * latLonE6[i + 1] throw. The description joins type and subtype, so "A" and "TO" give "ATO".
     */
    private static WatchWarningBox box(String type, String subType, int... latLonE6) {
        WatchWarningBox box = new WatchWarningBox();
        box.setType(type);
        box.setSubType(subType);
        box.setDesc(type + subType);
        box.setActiveTime("06/01/2012 18:00:00");
        GeoPolygonArea polygon = new GeoPolygonArea();
        for (int i = 0; i < latLonE6.length; i += 2) {
            polygon.addGeoPoint(new GeoPoint(latLonE6[i], latLonE6[i + 1]));
        }
        box.setPolygon(polygon);
        return box;
    }

    /**
     * Unmarshalls into a new Parcel and rewinds it before reading; the collection's class loader
     * is passed so readParcelable can find its class. The parcel is recycled once the collection
     * is read.
     */
    private static WatchWarningBoxCollection read(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        WatchWarningBoxCollection collection = parcel.readParcelable(WatchWarningBoxCollection.class.getClassLoader());
        parcel.recycle();
        return collection;
    }

    /**
     * The boxes come back from the parcel bytes whole; neighbouring boxes share their common vertices while the pool
     * is held, and the pool once freed shares nothing with later reads.
     */
    @Test
    public void boxesSurviveTheParcelAndShareTheirVertices() {
        List<WatchWarningBox> boxes = new ArrayList<WatchWarningBox>();
        boxes.add(box("W", "SV", 40000000, -74000000, 41000000, -74000000, 41000000, -73000000, 40000000, -74000000));
        // This box starts at (41000000, -73000000), the first box's third vertex. That common
        // point is what the sharing check below relies on.
        boxes.add(box("A", "TO", 41000000, -73000000, 42000000, -73000000, 41000000, -72000000, 41000000, -73000000));
        WatchWarningBoxCollection collection = new WatchWarningBoxCollection();
        collection.add(boxes.get(0));
        collection.add(boxes.get(1));
        collection.setCategoryFeatureId("WatchWarningThunderstorm");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(collection, 0);
        // The bytes are kept so that the same data can be read twice, before and after the pool is
        // freed.
        byte[] bytes = parcel.marshall();
        parcel.recycle();

        WatchWarningBoxCollection copy = read(bytes);
        assertEquals(collection.getLastPollingTime(), copy.getLastPollingTime());
        assertEquals("WatchWarningThunderstorm", copy.getCategoryFeatureId());
        assertEquals(2, copy.getData().size());
        WatchWarningBox first = copy.getData().get(0), second = copy.getData().get(1);
        assertEquals("SV", first.getSubType());
        assertEquals("ATO", second.getDesc());
        // After reading, the first box still orders before the second.
        assertEquals(-1, first.compareTo(second));
        assertEquals(boxes.get(1).getPolygon().getGeoPoints(), second.getPolygon().getGeoPoints());
        // 41000000 is the lowest latitude among the second box's vertices.
        assertEquals(41000000, second.getPolygon().getBounds().bottom);
        // Same instance, not merely equal: the read resolved the common vertex to one pooled
        // GeoPoint.
        assertSame(first.getPolygon().getGeoPoints().get(2), second.getPolygon().getGeoPoints().get(0));

        GeoPolygonArea.freePool();
        WatchWarningBoxCollection again = read(bytes);
        // After freePool the new read shares no vertex object with the earlier copy.
        assertNotSame(first.getPolygon().getGeoPoints().get(2), again.getData().get(1).getPolygon().getGeoPoints().get(0));
    }
}
