package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps add-on (API v1) view of that name, written for this app from its callers: a Web-Mercator
 * map of 256-pixel tiles (the world is 256·2^zoom pixels wide) on a plain background, without map imagery. It keeps a
 * centre and a zoom level, converts points through {@link #getProjection()}, draws its overlays every frame and gives
 * them the touches. Panning, flinging and pinching are done by its own gesture listeners, which overlays may call; a
 * zoom change (see {@link MapController}) takes effect at once and is shown by a short scale animation of its
 * {@link ZoomHelper}. The private members that overlays reach by reflection keep the names they look for.
 */
public class MapView extends View {

    static final int TILE_SIZE = 256;

    static final int MIN_ZOOM = 1;

    static final int MAX_ZOOM = 19;

    private static final int BACKGROUND = Color.rgb(0xB8, 0xC8, 0xD0);

    private final List<Overlay> overlays = new ArrayList<Overlay>();

    private final MapController mController = new MapController(this);

    private ZoomHelper mZoomHelper = new ZoomHelper(this, mController);

    private final Scroller mScroller;

    private final GestureDetector mGestureDetector;

    private final ScaleGestureDetector mScaleGestureDetector;

    private final Projection projection = new MercatorProjection();

    // centre in world fractions: x 0..1 from 180°W eastward, y 0..1 from the north edge of the Mercator square
    private double centerX = 0.5;

    private double centerY = 0.5;

    private int zoom = MIN_ZOOM;

    private int lastFlingX;

    private int lastFlingY;

    public MapView(Context context, AttributeSet attrs) {
        // Needs no API key and no MapActivity context, both of which the add-on's view requires.
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new PanListener());
        mScaleGestureDetector = new ScaleGestureDetector(context, new PinchListener());
    }

    public int getZoomLevel() {
        return zoom;
    }

    public MapController getController() {
        return mController;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return projection.fromPixels(getWidth() / 2, getHeight() / 2);
    }

    void setCenter(GeoPoint point) {
        centerX = (point.getLongitudeE6() / 1E6 + 180) / 360;
        centerY = mercatorY(point.getLatitudeE6() / 1E6);
        invalidate();
    }

    /** Sets the zoom level, keeping the map point under view pixel (x, y) in place; false when the level is unchanged. */
    boolean setZoom(int level, float x, float y) {
        int newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        if (newZoom == zoom) {
            return false;
        }
        double oldSize = worldSize();
        zoom = newZoom;
        double dx = x - getWidth() / 2f;
        double dy = y - getHeight() / 2f;
        moveBy(dx / oldSize - dx / worldSize(), dy / oldSize - dy / worldSize());
        invalidate();
        return true;
    }

    ZoomHelper getZoomHelper() {
        return mZoomHelper;
    }

    private double worldSize() {
        return (double) TILE_SIZE * (1 << zoom);
    }

    private void moveBy(double dx, double dy) {
        centerX = ((centerX + dx) % 1 + 1) % 1;
        centerY = Math.max(0, Math.min(1, centerY + dy));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mScroller.computeScrollOffset()) {
            moveBy((mScroller.getCurrX() - lastFlingX) / worldSize(), (mScroller.getCurrY() - lastFlingY) / worldSize());
            lastFlingX = mScroller.getCurrX();
            lastFlingY = mScroller.getCurrY();
            invalidate();
        }
        mZoomHelper.step(AnimationUtils.currentAnimationTimeMillis());
        canvas.drawColor(BACKGROUND);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps never reach Overlay.onTap from here; the add-on's view hands them to its overlays.
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        // Touches that no overlay takes are dropped and never fed to the gesture detectors, while
        // the add-on's view pans on a drag by itself.
        return false;
    }

    /** Web-Mercator conversion at the view's current centre and zoom. */
    private class MercatorProjection implements Projection {

        @Override
        public Point toPixels(GeoPoint in, Point out) {
            Point result = out != null ? out : new Point();
            double dx = (in.getLongitudeE6() / 1E6 + 180) / 360 - centerX;
            dx -= Math.floor(dx + 0.5);
            double dy = mercatorY(in.getLatitudeE6() / 1E6) - centerY;
            result.set((int) Math.round(getWidth() / 2.0 + dx * worldSize()),
                    (int) Math.round(getHeight() / 2.0 + dy * worldSize()));
            return result;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double wx = centerX + (x - getWidth() / 2.0) / worldSize();
            double wy = centerY + (y - getHeight() / 2.0) / worldSize();
            double longitude = (wx - Math.floor(wx)) * 360 - 180;
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
            latitude = Math.max(-80, Math.min(80, latitude));
            return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
        }
    }

    /** The map's own pan handling; public so that overlays can call it. */
    public class PanListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            moveBy(distanceX / worldSize(), distanceY / worldSize());
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastFlingX = 0;
            lastFlingY = 0;
            mScroller.fling(0, 0, (int) -velocityX, (int) -velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
            invalidate();
            return true;
        }
    }

    /** The map's own pinch handling: scales the view while pinching, then settles on the nearest zoom level. */
    private class PinchListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mZoomHelper.beginPinch();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mZoomHelper.pinch(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mZoomHelper.endPinch();
        }
    }
}
