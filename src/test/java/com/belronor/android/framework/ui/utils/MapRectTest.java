/*
 * Checks MapRect's bounding-box arithmetic on coordinates held as integer microdegrees. It covers
 * growing a union with correctBounds, turning a box whose longitudes run from -179 to 179 into one
 * that crosses the date line, and containment, centre and intersection across that line. It also
 * checks that spans are fractional.
 */
package com.belronor.android.framework.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapRectTest {

    /**
     * Takes degrees in left, top, right, bottom order and rounds each to microdegrees; for
     * example, -100 becomes -100000000.
     */
    private static MapRect rect(double left, double top, double right, double bottom) {
        final MapRect r = new MapRect();
        r.set((int) Math.round(left * 1E6), (int) Math.round(top * 1E6), (int) Math.round(right * 1E6),
                (int) Math.round(bottom * 1E6));
        return r;
    }

    @Test
    public void unionStartsEmptyAndABoxAcrossTheDateLineIsTurnedToCrossIt() {
        // A fresh MapRect acts as an empty union: if it merged the first box with zeros, the right
        // edge below would be 0 rather than -90.
        final MapRect union = new MapRect();
        union.correctBounds(rect(-100, 40, -90, 35));
        // This box is narrower but taller, so only the top and bottom grow: 45 and 30 come from
        // it, and -100 and -90 come from the first box.
        union.correctBounds(rect(-95, 45, -92, 30));
        assertEquals(rect(-100, 45, -90, 30).left, union.left);
        assertEquals(45000000, union.top);
        assertEquals(-90000000, union.right);
        assertEquals(30000000, union.bottom);

        // the bounds of a box whose points lie on both sides of 180°
        final MapRect box = rect(-179, -15, 179, -18);
        // Before this call the box spans 358° from -179 to 179. Afterwards its span is 2°, or
        // 2000000 microdegrees, running 179 to 180 to -179.
        box.checkForDateChangeMeridianCross();
        assertEquals(2000000, box.getLongitudeSpan(), 0);
        assertTrue(box.contains(new GeoPoint(-16000000, 180000000)));
        assertTrue(box.contains(new GeoPoint(-16000000, -179500000)));
        assertFalse(box.contains(new GeoPoint(-16000000, 0)));
        // The centre latitude is the midpoint of -15 and -18, which is -16.5, and the centre
        // longitude lands on 180 itself.
        assertEquals(new GeoPoint(-16500000, 180000000), box.getCenter());

        // a view east of the date line meets it, one over Africa or one south of it does not
        assertTrue(rect(-179.5, 0, -170, -30).intersects(box));
        assertTrue(box.intersects(rect(-179.5, 0, -170, -30)));
        assertFalse(rect(10, 0, 30, -30).intersects(box));
        // Longitudes 179 to 179.5 overlap the box, but latitudes -20 to -25 lie below its -15 to
        // -18, so the two do not meet.
        assertFalse(rect(178, -20, 179.5, -25).intersects(box));
        union.checkForDateChangeMeridianCross();
        assertEquals(-100000000, union.left);
    }

    @Test
    public void spansAreFractionalSoThatSmallRatiosCount() {
        final MapRect finger = rect(10, 20.0002, 10.0003, 20);
        assertEquals(200, finger.getLatitudeSpan(), 0);
        // 0.00078° is 780 microdegrees, and 780 / 200 = 3.9, a ratio that holds only because the
        // spans keep their fractions.
        assertEquals(3.9, rect(0, 0.00078, 0.001, 0).getLatitudeSpan() / finger.getLatitudeSpan(), 1E-9);
        assertEquals(300, finger.getLongitudeSpan(), 0);
    }
}
