/*
 * Draws a hurricane on the map. After the parent draws the item, the forecast cone is filled and
 * then the track is stroked. Both go through one routine that projects geo points to screen
 * pixels. The paint, path and point are static and shared by every instance. Each drawing step
 * therefore sets the paint's style and colour itself, since the previous step left its own
 * settings.
 */
package com.belronor.android.framework.ui.overlay.item.hurricane;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.item.GeoObjectOverlayItem;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.Hurricane;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricaneForecastCone;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricaneTrack;

import java.util.ArrayList;

public class HurricaneItem extends GeoObjectOverlayItem<Hurricane> {

    private static final double HURRICANE_TRACK_LINE_WIDTH = 3.33;

    /**
     * Reused scratch objects: point receives each projected pixel, and path is rewound before
     * every shape.
     */
    private static final Point point = new Point();
    private static final Path path = new Path();

    private static final String TAG = HurricaneItem.class.getSimpleName();

    private static final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                            | Paint.DITHER_FLAG);

    private WSIMapView map;

    static {
        // The stroke width is converted from dip to pixels once, when the class loads, and then
        // applies to every item.
        trackPaint.setStrokeWidth(UnitsConvertor.convertDipToPx(HURRICANE_TRACK_LINE_WIDTH));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public HurricaneItem(Hurricane hurricane, Drawable marker, WSIMapView map) {
        super(hurricane, marker);
        this.map = map;
    }

    @Override
    public void draw(Canvas canvas, int zoomLevel, int startX, int startY) {
        super.draw(canvas, zoomLevel, startX, startY);
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "draw: hurricane = " + geoObject.getId() + " " + geoObject.getName());
        }

        // Cones are drawn before the track so the white track line lies on top of the filled cone.
        drawCones(canvas);
        drawTrack(canvas);
    }

    private void drawTrack(Canvas canvas) {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "drawTrack");
        }

        HurricaneTrack track = geoObject.getTrack();

        if (track != null) {
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setColor(Color.WHITE);
            drawHurricaneCoords(canvas, track.getGeoPoints());
        }
    }

    private void drawCones(Canvas canvas) {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "drawCones");
        }

        HurricaneForecastCone cone = geoObject.getForecastCone();

        if (cone != null) {
            trackPaint.setStyle(Paint.Style.FILL);
            trackPaint.setColor(cone.getColor());
            drawHurricaneCoords(canvas, cone.getGeoPoints());
        }

    }

    /**
     * Builds one path through the points in order and draws it with the paint as the caller left
     * it. A jump in x greater than 90% of the map's pixel width is treated as crossing the map's
     * horizontal wrap. The point is then shifted by whole map widths toward the previous point.
     */
    private void drawHurricaneCoords(Canvas canvas, ArrayList<? extends GeoPoint> track) {
        path.rewind();
        // The first point is never compared, so this starting x only fills preX on a pass where it
        // is ignored.
        point.x = 0;
        boolean first = true;
        for (GeoPoint geo : track) {
            int preX = point.x;
            map.getProjection().toPixels(geo, point);
            if (first) {
                first = false;
                path.moveTo(point.x, point.y);
            } else {
                int diff = Math.abs(point.x - preX);
                int mapSize = map.getPixelMapSize();
                int wrapThreshold = (int) (mapSize * 0.9);
                if (diff > wrapThreshold) {
                    // shift the point by whole map widths so the line does not wrap across the map
                    while (diff > wrapThreshold) {
                        // Moves the point one map width toward the previous point on each pass.
                        // For example, mapSize 1000, so the limit is 900, and a jump from 50 to 1020
                        // gives a diff of 970, so the point becomes 20.
                        point.x += point.x > preX ? -mapSize : mapSize;
                        // Each pass shifts x by a full map width, but the counter falls only by
                        // the threshold. With threshold 900 and mapSize 1000, a diff of 1950 runs
                        // two passes (1950, then 1050, then 150) and shifts 2000 pixels.
                        diff -= wrapThreshold;
                    }
                }
                path.lineTo(point.x, point.y);
            }
        }
        // An empty list leaves the path empty after the rewind, so nothing is drawn.
        canvas.drawPath(path, trackPaint);
    }

    @Override
    public String getDescription(Context ctx) {
        // No callout text, which matches supportsCallout returning false.
        return null;
    }

    @Override
    public boolean supportsCallout() {
        return false;
    }
}
