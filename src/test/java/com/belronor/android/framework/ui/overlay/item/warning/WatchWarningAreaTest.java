package com.belronor.android.framework.ui.overlay.item.warning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belronor.android.framework.settings.helpers.WarningStyle;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.utils.MapRect;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBox;
import com.google.android.maps.GeoPoint;

@RunWith(RobolectricTestRunner.class)
public class WatchWarningAreaTest {

    private static GeoPoint point(double lat, double lon) {
        // GeoPoint takes microdegrees. Rounding stops the cast from truncating a product like 39.6
        // × 1E6 that lands just below the whole number.
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    private static WatchWarningArea area(double[][] ring, WSIMapView map) {
        WatchWarningBox box = new WatchWarningBox();
        box.setType("W");
        GeoPolygonArea polygon = new GeoPolygonArea();
        for (double[] p : ring) {
            polygon.addGeoPoint(point(p[0], p[1]));
        }
        box.setPolygon(polygon);
        // Hit tests pass a null map; only draw needs a laid-out view.
        return new WatchWarningArea(box, new WarningStyle(true, true, 0x80FF0000, 0xFFFF0000, 2), null, map);
    }

    /** A finger's region, half a degree wide, centred on the point. */
    private static MapRect finger(double lat, double lon) {
        // The points are top-left then bottom-right. finger(37.5, -77.5) covers 37.75..37.25°N and
        // 77.75..77.25°W.
        return new MapRect(point(lat + 0.25, lon - 0.25), point(lat - 0.25, lon + 0.25));
    }

    /**
     * An L-shaped area: the band 35..40N over 80..70W and the block 30..35N over 80..75W. Its notch (30..35N, 75..70W)
     * lies inside its bounds but outside the area.
     */
    @Test
    public void tapsInsideTheAreaOrOnItsEdgeHitIt() {
        WatchWarningArea area = area(new double[][] { { 40, -80 }, { 40, -70 }, { 35, -70 }, { 35, -75 }, { 30, -75 },
                { 30, -80 }, { 40, -80 } }, null);
        assertTrue(area.isTouched(finger(37.5, -77.5)));
        assertTrue(area.isTouched(finger(32.5, -78)));
        // This finger is centred on the inner edge at 35°N, so half of it lies in the band;
        // touching an edge counts as a hit.
        assertTrue(area.isTouched(finger(35, -72.5)));
        // This finger is centred in the notch, which is inside the area's bounds but outside the
        // area, so a bounds check alone would report a hit.
        assertFalse(area.isTouched(finger(32.5, -72.5)));
        assertFalse(area.isTouched(finger(45, -77)));
    }

    /** An area not much bigger than a finger is hit wherever its bounds are. */
    @Test
    public void smallAreasAreHitByTheirBounds() {
        WatchWarningArea area = area(new double[][] { { 40, -80 }, { 40, -79.5 }, { 39.5, -80 }, { 40, -80 } }, null);
        assertTrue(area.isTouched(finger(39.6, -79.6)));
        // This finger covers 40.75..41.25°N, clear of the triangle's top at 40°N.
        assertFalse(area.isTouched(finger(41, -79.6)));
    }

    /**
     * At the lowest zoom of a view nearly as wide as the world, an area across the world's seam (100°E, opposite the
     * view's centre at 80°W) is drawn in one piece at the view's right edge, not across the view.
     */
    @Test
    public void anAreaAcrossTheWorldsSeamIsDrawnInOnePiece() {
        WSIMapView map = new WSIMapView(RuntimeEnvironment.getApplication(), null);
        map.layout(0, 0, 1000, 500);
        map.getController().setZoom(2);
        map.getController().setCenter(point(0, -80));
        Bitmap frame = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        area(new double[][] { { 10, 90 }, { 10, 110 }, { -10, 110 }, { -10, 90 }, { 10, 90 } }, map)
                .draw(new Canvas(frame), 0, 0, 0);
        // Pixel (500, 250) is the view's centre at 0°N 80°W, far from the box. A new bitmap is all
        // zero, so any paint here means the area was drawn across the view.
        assertEquals(0, frame.getPixel(500, 250));
    }
}
