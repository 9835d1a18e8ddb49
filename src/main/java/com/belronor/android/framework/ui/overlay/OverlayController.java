/*
 * Draws a list of overlays on top of a Google MapView and forwards touch gestures to the map's own
 * handlers. Overlays whose zoom reaction is SCALE are rendered into an offscreen bitmap that
 * covers the view plus a margin of a quarter of its width and height on each side; STATIC overlays
 * are drawn directly on every frame. Each draw call runs checkCacheStatus, which reads the scroll,
 * fling and scale flags set by the gesture callbacks and decides when to rebuild the bitmap
 * through prepareCache. The bitmap is then drawn either translated to follow panning or
 * transformed by the map's current zoom matrix. The constructor reads the map's private scroller,
 * gesture listener and zoom helper through reflection; if the first group cannot be read, draw
 * does nothing.
 */
package com.belronor.android.framework.ui.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Scroller;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.utils.MapRect;
import com.belronor.android.framework.ui.utils.MultitouchGestureDetector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as a single overlay on the map that composites the overlays it manages and consumes all
 * touch events for them.
 */
public class OverlayController extends AbstractItemizedOverlay {
    private static final String TAG = OverlayController.class.getSimpleName();

    private static final int DEBUG_ERASE_COLOR = 0x3000FF00;

    /**
     * Zero, a fully transparent color, is used to clear the cache before each rebuild; initDebug
     * replaces it when debug rendering is on.
     */
    private static int ERASE_COLOR = 0;

    /**
     * Latitude in microdegrees (80 degrees), compared with the cache's top-left latitude in
     * prepareCache and used to build geo80.
     */
    private static final int MAX_LATITUDE = 80000000;

    /**
     * Half the side of the square search area, in screen pixels, used when a tap hits no overlay
     * at its exact point: 25 gives a 50 by 50 pixel box.
     */
    public static final int TOUCH_PIXEL_RADIUS = 25;

    public static final int DOUBLE_FINGER_TAP_TIMEOUT = 300;

    /**
     * Order matters: cache and STATIC drawing go from first to last, so later overlays paint on
     * top, while tap dispatch goes from last to first.
     */
    private final List<ManagableOverlay> overlays = Collections
	    .synchronizedList(new ArrayList<ManagableOverlay>());

    /**
     * Horizontal margin of the cache, set to a quarter of the view width, so a 480 px wide view
     * gets 120 px on each side.
     */
    private float xoffset;

    private float yoffset;

    /**
     * Null until the view has a non-zero size and allocation succeeds; draw retries prepareCache
     * while it is null.
     */
    private Bitmap cacheBitmap;

    /**
     * Kept translated by (xoffset, yoffset), so overlays drawing at view coordinates land inside
     * the margin.
     */
    private Canvas cacheCanvas;

    protected WSIMapView map;

    protected int zoomLevel;

    /**
     * Geographic corners of the whole cached area, including the margins, captured at the last
     * prepareCache; panning and scaling are placed relative to them.
     */
    private GeoPoint topLeftPoint;

    private GeoPoint bottomRightPoint;

    /**
     * Set to a ninth of the map's pixel size on each zoom level change and used as the limit in
     * the prepareCache top-edge correction; it stays 0 until the first change.
     */
    private int lat10PixelSize;

    // scaling was canceled (e.g. after an OutOfMemoryError)
    public static final int CANCELED_ZOOM = 0;

    // map pinch to zoom scale factor animation type
    public static final int PINCH_TO_ZOOM = 1;

    // final point animation type
    public static final int ANIMATION_ZOOM = 2;

    // current scale type
    protected int scaleType = ANIMATION_ZOOM;

    // prevents double cache creation on first draw
    private boolean firstTime = true;

    /**
     * Set by invalidate and cleared by prepareCache; it also keeps invalidate from posting more
     * than one redraw before the cache is rebuilt.
     */
    private boolean requiresCacheUpdate;

    // flags whether initialization of the reflected map members failed
    private boolean minimumInitFailed;

    /**
     * When set, no pinch detector is created, so pinch events reach only the plain gesture
     * detector.
     */
    private boolean scaleInitFailed;

    // Scroller of the map's MapView to track
    // current fling status
    private Scroller mapScroller;

    /**
     * Pinch detector whose callbacks track scale state and forward to mapScaleGestureListener;
     * null if scale setup failed.
     */
    private ScaleGestureDetector scaleGestureDetector;

    protected ScaleGestureDetector.OnScaleGestureListener mapScaleGestureListener;

    /**
     * The map's internal gesture listener; onDownMethod, onScrollMethod and onFlingMethod are
     * invoked on it so the map still pans and flings.
     */
    protected Object mapGestureListener;

    protected Method mapOnScaleEndMethod;

    protected Method mapOnScaleBeginMethod;

    protected Method mapOnScaleMethod;

    private Field zoomHelperField;

    /**
     * The map's zoom helper; animSet and scaleTransformation are read from it, and it is replaced
     * by recreateZoomHelper after a memory failure.
     */
    private Object zoomHelper;

    private AnimationSet animSet;

    /**
     * The helper's last drawn scale; while scaling, its matrix is applied to the cached bitmap
     * instead of a plain translation.
     */
    private Transformation scaleTransformation;

    /**
     * Set when a scroll or press begins and, together with isScrollFinished (set on finger up),
     * marks a finished pan that triggers a cache rebuild.
     */
    protected boolean isScrollStarted;

    protected boolean isScrollFinished;

    /**
     * True when a finger went down while a fling was still running, so the fling was stopped by
     * touch rather than finishing on its own.
     */
    protected boolean isFlingInterrupted;

    protected boolean isFlinging;

    /**
     * True while the map's zoom animation or pinch transform is visibly applied; scroll, tap and
     * zoom handling is skipped while it or isScaling is set.
     */
    protected boolean scalingInProgress;

    protected boolean isScaling;

    private GestureDetector gestureDetector;

    protected Method onDownMethod;

    protected Method onScrollMethod;

    protected Method onFlingMethod;

    /**
     * Set on finger up after an interrupted fling, so the touch that stopped the fling is not also
     * delivered as a tap.
     */
    protected boolean ignoreNextTap;

    // helper var for determining whether Fling is possible
    protected boolean isFingerDown;

    /**
     * Screen position where the cached bitmap's top-left corner is drawn; it is recomputed from
     * topLeftPoint on every panning frame.
     */
    private Point topLeftPixel = new Point();

    private Matrix drawMatrix = new Matrix();

    private Context context;

    private Paint debugPaint;

    /**
     * Negative means not yet computed; getMinZoomLevel fills it in on first use.
     */
    private int minZoomLevel = -1;

    private final GeoPoint geo80 = new GeoPoint(MAX_LATITUDE, 0);
    /**
     * Scratch point reused by projection calls to avoid allocating one per frame or per tap.
     */
    private Point tmpPoint = new Point();

    /**
     * setup must run before initGestureDetectors, because the detector setup reads
     * scaleInitFailed, which setup sets.
     */
    public OverlayController(Context context, WSIMapView map) {
	this.context = context;
	this.map = map;
	zoomLevel = this.map.getZoomLevel();

	setup();
	initGestureDetectors();

	initDebug();
    }

    /**
     * In debug rendering mode, tints the cache clear color and prepares the paint used to mark the
     * cache origin.
     */
    private void initDebug() {
	if (ConfigInfo.DEBUG_RENDERING) {
	    ERASE_COLOR = DEBUG_ERASE_COLOR;

	    debugPaint = new Paint();
	    debugPaint.setStrokeWidth(5.0f);
	    debugPaint.setColor(Color.GREEN);
	    debugPaint.setTextSize(80);
	}

    }

    public void addOverlay(final ManagableOverlay overlay) {
	overlays.add(overlay);
    }

    /**
     * Inserting at a lower index draws the overlay beneath later ones and gives it a lower tap
     * priority.
     */
    public void addOverlay(final int location, final ManagableOverlay overlay) {
	overlays.add(location, overlay);
    }

    public void removeOverlay(final ManagableOverlay overlay) {
	overlays.remove(overlay);
    }

    /**
     * Nothing is drawn on the shadow pass. The scale matrix is passed only while a pinch or zoom
     * animation is active, which makes drawCache scale the cache instead of translating it.
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	if (minimumInitFailed || shadow)
	    return;

	checkCacheStatus();
	if (cacheBitmap == null) {
	    prepareCache();
	}

	final Matrix m = isScaling || scalingInProgress ? scaleTransformation
		.getMatrix() : null;
	drawCache(canvas, m);
    }

    /**
     * The first call always builds the cache. After that, scaling is checked first, and while it
     * reports activity panning is not checked at all, so pan flags are not consumed mid-zoom. A
     * pending invalidate wins over per-overlay redraw requests.
     */
    private void checkCacheStatus() {
	if (firstTime) {
	    prepareCache();
	    firstTime = false;
	} else if (!checkForScaling() && !checkForPanning()) {
	    // checking here because this change immediately requires cache
	    // invalidation
	    if (requiresCacheUpdate) {
		prepareCache();
	    } else {
		checkForUpdatesInOverlays();
	    }
	}
    }

    /**
     * One rebuild redraws every overlay, so it stops at the first overlay asking for redraw.
     * STATIC overlays are skipped because they are drawn directly each frame.
     */
    private boolean checkForUpdatesInOverlays() {
	for (ManagableOverlay o : overlays) {
	    if (o.requiresRedraw()
		    && o.getActionOnZoom() != ZoomReaction.STATIC) {
		prepareCache();
		return true;
	    }
	}

	return false;
    }

    /**
     * A null matrix means the map is panning or idle, so the cache is placed by translation only.
     */
    private void drawCache(Canvas canvas, Matrix scaleTrasformationMatrix) {
	final boolean pan = scaleTrasformationMatrix == null;

	drawDebugInfo(canvas);

	if (cacheBitmap != null) {
	    if (pan) {
		updateTopLeftPointPixels();

		// Longitude wraps, so the projected corner may be one world width away. The copy one world
		// width toward zero is tried and kept if it leaves the bitmap nearer its cached place.
		// Example: map size 1024, x 900, xoffset 120 gives newX -124, and |-124+120| = 4 beats
		// |900+120| = 1020, so -124 is used.
		int newX = topLeftPixel.x + (topLeftPixel.x >= 0 ? -map.getPixelMapSize() : map.getPixelMapSize());
		if(Math.abs(newX + xoffset) < Math.abs(topLeftPixel.x + xoffset)) {
	    	topLeftPixel.x = newX;
		}
		drawMatrix.setTranslate(topLeftPixel.x, topLeftPixel.y);
	    } else {
		drawMatrix.set(scaleTrasformationMatrix);
		// Carries the cached origin offset through the scale: mapRadius returns a non-negative
		// length, so the sign of topLeftPixel.x and topLeftPixel.y is restored by hand to keep the translation pointing
		// the same way after scaling.
		drawMatrix.postTranslate(topLeftPixel.x > 0 ? drawMatrix.mapRadius(topLeftPixel.x)
			: -drawMatrix.mapRadius(topLeftPixel.x), topLeftPixel.y > 0 ? drawMatrix
			.mapRadius(topLeftPixel.y) : -drawMatrix.mapRadius(topLeftPixel.y));
	    }

	    canvas.drawBitmap(cacheBitmap, drawMatrix, null);
	}

	// STATIC overlays are not cached, so they are drawn over the bitmap every frame. While scaling
	// they receive the matrix and the cached corners so they can follow the zoom.
	for (ManagableOverlay o : overlays) {
	    if (o.getActionOnZoom() == ZoomReaction.STATIC) {
		if (pan) {
		    o.draw(canvas, map, null, null, null);
		} else {
		    o.draw(canvas, map, scaleTrasformationMatrix, topLeftPoint,
			    bottomRightPoint);
		}
	    }
	}
    }

    private void drawDebugInfo(Canvas canvas) {
	if (ConfigInfo.DEBUG_RENDERING) {
	    canvas.drawPoint(topLeftPixel.x, topLeftPixel.y, debugPaint);
	}
    }

    /**
     * Rebuilds the bitmap from every SCALE overlay. The corners are taken from view pixels
     * (-xoffset, -yoffset) to (width + xoffset, height + yoffset), so a 480x800 view covers (-120,
     * -200) to (600, 1000).
     */
    void prepareCache() {
	if (ConfigInfo.DEBUG) {
	    Log.d(TAG, "prepareCache");
	}

	setupDrawCache();

	requiresCacheUpdate = false;

	topLeftPoint = map.getProjection().fromPixels((int) -xoffset,
		(int) -yoffset);
	bottomRightPoint = map.getProjection().fromPixels(
		(int) (map.getWidth() + xoffset),
		(int) (map.getHeight() + yoffset));

	// Still null when the view has no size or allocation failed; the corners are updated anyway so
	// panning uses fresh values.
	if (cacheBitmap != null) {
	    cacheBitmap.eraseColor(ERASE_COLOR);
	    int correction = 0;
	    // At the top latitude limit, the canvas is shifted up by however far the 80-degree line
	    // sits below lat10PixelSize. Example: lat10PixelSize 100, geo80 at y 50 and yoffset 200
	    // give 250, a correction of 150 pixels.
	    if (topLeftPoint.getLatitudeE6() == MAX_LATITUDE) {
		map.getProjection().toPixels(geo80, tmpPoint);

		int over80Offset = (int) (tmpPoint.y + yoffset);
		if (over80Offset > lat10PixelSize) {
		    correction = over80Offset - lat10PixelSize;
		    cacheCanvas.translate(0, -correction);
		}
	    }

	    for (ManagableOverlay overlay : overlays) {
		if (overlay.getActionOnZoom() == ZoomReaction.SCALE) {
		    overlay.draw(cacheCanvas, map, null, topLeftPoint,
			    bottomRightPoint);
		}
	    }

	    // The canvas outlives each rebuild, so the correction translation must be undone here or
	    // it would add up over later rebuilds.
	    cacheCanvas.translate(0, correction);

	}
    }

    /**
     * Allocates only when there is no bitmap, at 1.5 times the view size in each dimension:
     * 480x800 becomes 720x1200. On OutOfMemoryError the map handles the error and the bitmap stays
     * null, so a later draw tries again.
     */
    private void setupDrawCache() {
	if (cacheBitmap == null) {
	    try {
		final int w = map.getWidth();
		final int h = map.getHeight();

		if (w == 0 || h == 0) {
		    return;
		}

		xoffset = w * 0.25f;
		yoffset = h * 0.25f;
		cacheBitmap = Bitmap.createBitmap((int) (w + xoffset * 2),
			(int) (h + yoffset * 2), Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
		cacheCanvas.translate(xoffset, yoffset);
	    } catch (OutOfMemoryError oome) {
		map.processOutOfTileMemoryError(oome);
	    }
	}
    }

    /**
     * A pan is complete after a scroll whose finger has lifted, a fling whose scroller has
     * finished, or an interrupted fling once the finger is up. Completion clears the flags and
     * rebuilds once. The result is true while a pan is running or has just finished, so
     * checkCacheStatus skips its other checks.
     */
    private boolean checkForPanning() {
	boolean panComplete = (isScrollStarted && isScrollFinished)
		|| (isFlinging ? mapScroller.isFinished()
			: isFlingInterrupted && !isFingerDown);

	boolean running = (isScrollStarted && !isScrollFinished)
		|| (isFlinging && !mapScroller.isFinished());

	if (panComplete) {
	    isScrollStarted = false;
	    isScrollFinished = false;
	    isFlinging = false;
	    isFlingInterrupted = false;

	    prepareCache();
	}

	return panComplete || running;
    }

    /**
     * For a pinch, scaling counts as started once the helper's matrix is no longer identity. For
     * an animated zoom, it starts when the animation set has started, has not ended and holds
     * exactly one animation. When that animation ends, scaling is cleared before
     * checkZoomLevelChanged, which does nothing while scaling; the pan state is then reset and the
     * cache is rebuilt for the new zoom.
     */
    private boolean checkForScaling() {
	switch (scaleType) {
	case CANCELED_ZOOM:
	    scalingInProgress = false;
	    break;
	case PINCH_TO_ZOOM:
	    if (!scalingInProgress && !scaleTransformation.getMatrix().isIdentity()) {
		scalingInProgress = true;
	    }
	    break;
	case ANIMATION_ZOOM:
	    if (!scalingInProgress && animSet.hasStarted() && !animSet.hasEnded() && animSet.getAnimations().size() == 1) {
		scalingInProgress = true;
	    }
	    if (scalingInProgress && animSet.hasEnded()) {
		scalingInProgress = false;
		checkZoomLevelChanged(); // simulating redraw
		isScrollStarted = false;
		isScrollFinished = false;
		isFlingInterrupted = false;
		isFlinging = false;
		ignoreNextTap = false;
		prepareCache();
		return true;
	    }
	    break;
	}
	return (scalingInProgress || isScaling);
    }

    /**
     * Ignored while scaling so overlays are not notified mid-animation. Example: a pixel map size
     * of 2304 sets lat10PixelSize to 256.
     */
    public void checkZoomLevelChanged() {
	if (!scalingInProgress) {
	    if (zoomLevel != map.getZoomLevel()) {
		zoomLevel = map.getZoomLevel();
		map.onZoomLevelChanged();
		lat10PixelSize = (int) (map.getPixelMapSize() / 9.0);
		for (ManagableOverlay overlay : overlays) {
		    overlay.onZoomLevelChanged(this.map);
		}
	    }
	}
    }

    /**
     * Feeds both detectors, then settles state on finger up. Always returns true, so the map's own
     * touch handling receives events only through the reflected listener calls.
     */
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
	if (scaleGestureDetector != null) {
	    scaleGestureDetector.onTouchEvent(e);
	}
	gestureDetector.onTouchEvent(e);

	if (MotionEvent.ACTION_UP == e.getAction()) {
	    if (isScrollStarted) {
		isScrollFinished = true;
	    }
	    if (isFlingInterrupted) {
		ignoreNextTap = true;
	    }

	    isFingerDown = false;
	}

	return true;
    }

    private void initGestureDetectors() {

	// Not created when scale reflection failed, and not created twice.
	if (!scaleInitFailed && scaleGestureDetector == null) {
	    scaleGestureDetector = new MultitouchGestureDetector(context,
		    new MultitouchGestureDetector.OnMultitouchGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
			    if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onScale");
			    }
			    invokeMethod(mapOnScaleMethod, mapScaleGestureListener,
				    detector);
			    return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
			    if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onScaleBegin");
			    }
			    // A new pinch is refused while the previous zoom is still animating.
			    if (scalingInProgress) {
				return false;
			    }
			    zoomLevel = OverlayController.this.map
				    .getZoomLevel();
			    scaleType = PINCH_TO_ZOOM;
			    isScaling = true;
			    try {
				// An OutOfMemoryError raised inside the map's handler is rethrown by invokeMethod,
				// so it is caught here. The zoom helper is then rebuilt and the zoom is marked
				// canceled, and checkForScaling then clears its in-progress flag.
				invokeMethod(mapOnScaleBeginMethod,
					mapScaleGestureListener, detector);
			    } catch (OutOfMemoryError oome) {
				if (ConfigInfo.DEBUG) {
				    Log.e(TAG,
					    "onTouchEvent: OutOfMemoryError on scalling",
					    oome);
				}

				if (ConfigInfo.DEBUG_RENDERING) {
				    final Toast toast = Toast.makeText(context,
					    "OutOfMemoryError on scalling",
					    Toast.LENGTH_SHORT);
				    toast.setGravity(Gravity.TOP
					    | Gravity.LEFT, 0, 0);
				    toast.show();
				}
				map.processOutOfTileMemoryError(oome);
				recreateZoomHelper(); // just in case...
				scaleType = CANCELED_ZOOM;
			    }
			    return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			    if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onScaleEnd");
			    }
			    isScaling = false;
			    // The release normally turns the pinch into an animated zoom toward the final
			    // level, unless an earlier memory failure canceled it. The level is then raised to
			    // the minimum if the pinch went below it.
			    if (scaleType != CANCELED_ZOOM) {
				scaleType = ANIMATION_ZOOM;
			    }
			    invokeMethod(mapOnScaleEndMethod,
				    mapScaleGestureListener, detector);
			    if (map.getZoomLevel() < getMinZoomLevel()) {
				map.setZoomLevel(getMinZoomLevel());
			    }

			}

			@Override
			public void onDoubleFingerTap() {
			    if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onDoubleFingerTap");
			    }
			    zoomOutWithPostCorrection();
			}
		    });
	}

	if (gestureDetector == null) {
	    gestureDetector = new GestureDetector(context,
		    new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
			    if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onDown");
			    }
			    if (isScaling || scalingInProgress) {
				return true;
			    }

			    // A finger landing during a fling is remembered as an interruption so the release
			    // completes the pan and skips the next tap.
			    isFlingInterrupted = isFlinging;
			    isFlinging = false;
			    isScrollFinished = false;
			    isScrollStarted = false;
			    isFingerDown = true;

			    invokeMethod(onDownMethod, mapGestureListener,
				    event);
			    return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			    if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onScroll");
			    }
			    if (isScaling || scalingInProgress) {
				return true;
			    }
			    isScrollStarted = true;
			    isScrollFinished = false;
			    isFlingInterrupted = false;
			    isFlinging = false;
			    ignoreNextTap = false;
			    invokeMethod(onScrollMethod, mapGestureListener,
				    e1, e2, distanceX, distanceY);
			    return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
			    if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onSingleTapConfirmed");
			    }
			    if (isScaling || scalingInProgress) {
				return true;
			    }

			    if (ignoreNextTap) {
				ignoreNextTap = false;
			    } else {

				// Overlays get the exact geographic point first. If none accepts it, a square of
				// twice TOUCH_PIXEL_RADIUS pixels around the touch is converted to geographic
				// bounds and offered instead.
				GeoPoint touchPoint = map.getProjection()
				.fromPixels((int) e.getX(), (int) e.getY());
				if (!onTap(touchPoint, map)) {
				    map.getProjection().toPixels(touchPoint,
				    	    tmpPoint);
				    GeoPoint topLeftTouchPoint = map.getProjection()
				    	.fromPixels(tmpPoint.x - TOUCH_PIXEL_RADIUS,
				    		tmpPoint.y - TOUCH_PIXEL_RADIUS);
				    GeoPoint bottomRightTouchPoint = map.getProjection()
				    	.fromPixels(tmpPoint.x + TOUCH_PIXEL_RADIUS,
				    		tmpPoint.y + TOUCH_PIXEL_RADIUS);
				    MapRect touchBounds = new MapRect(topLeftTouchPoint,
				    		bottomRightTouchPoint);

				    onTap(touchBounds, map);
				}
			    }
			    return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
			    if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onDoubleTap");
			    }
			    if (isScaling || scalingInProgress) {
				return true;
			    }
			    zoomIn((int) e.getX(), (int) e.getY());
			    return true;
			}

			@Override
			public void onShowPress(MotionEvent event) {
			    if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onShowPress");
			    }
			    if (isScaling || scalingInProgress) {
				return;
			    }
			    // A press is treated as the start of a scroll, so releasing it counts as a
			    // completed pan and rebuilds the cache.
			    isScrollStarted = true;
			    isScrollFinished = false;
			    isFlingInterrupted = false;
			    isFlinging = false;
			    ignoreNextTap = false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			    if (ConfigInfo.DEBUG) {
				Log.d(TAG, "onFling");
			    }
			    if (isScaling || scalingInProgress) {
				return true;
			    }

			    // Clearing the scroll flags hands pan completion over to the scroller check in
			    // checkForPanning.
			    isScrollStarted = false;
			    isScrollFinished = false;
			    isFlinging = true;

			    invokeMethod(onFlingMethod, mapGestureListener, e1,
				    e2, velocityX, velocityY);
			    return true;
			}
		    });
	    gestureDetector.setIsLongpressEnabled(false);
	}
    }

    /**
     * Offers the point from the last-added overlay to the first and stops at the first one that
     * accepts it.
     */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
	for (int i = overlays.size() - 1; i >= 0; i--) {
	    if (overlays.get(i).onTap(p, mapView)) {
		return true;
	    }
	}
	return false;
    }

    public boolean onTap(MapRect bounds, MapView mapView) {
	for (int i = overlays.size() - 1; i >= 0; i--) {
	    if (overlays.get(i).onTap(bounds, mapView)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Recycles the bitmap; the next draw finds it null and builds a new one.
     */
    public void cleanCache() {
	if (ConfigInfo.DEBUG) {
	    Log.d(TAG, "cleanCache");
	}

	cacheCanvas = null;
	if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
	    cacheBitmap.recycle();
	    cacheBitmap = null;
	}
    }

    public void updateZoomLevel() {
	zoomLevel = map.getZoomLevel();
    }

    public OnClickListener getZoomIn() {
	return zoomIn;
    }

    public OnClickListener getZoomOut() {
	return zoomOut;
    }

    private OnClickListener zoomIn = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    zoomIn();
	}
    };

    private OnClickListener zoomOut = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    zoomOutWithPostCorrection();
	}
    };

    /**
     * Records the level before zooming so checkZoomLevelChanged detects the change once the
     * animation ends. Memory errors are handed to the map.
     */
    void zoomIn() {
	if (isScaling || scalingInProgress) {
	    return;
	}

	zoomLevel = map.getZoomLevel();
	try {
	    map.zoomIn();
	} catch (OutOfMemoryError oome) {
	    map.processOutOfTileMemoryError(oome);
	}
    }

    /**
     * Same as zoomIn, but passes the touch position to the map.
     */
    void zoomIn(int x, int y) {
	if (isScaling || scalingInProgress) {
	    return;
	}

	zoomLevel = map.getZoomLevel();
	try {
	    map.zoomInFixing(x, y);
	} catch (OutOfMemoryError oome) {
	    map.processOutOfTileMemoryError(oome);
	}
    }

    /**
     * Does nothing at or below the minimum level. Otherwise it zooms out one step and raises the
     * level again if it dropped below the minimum.
     */
    void zoomOutWithPostCorrection() {
	if (isScaling || scalingInProgress) {
	    return;
	}

	final int curMapZoomLevel = map.getZoomLevel();
	if (curMapZoomLevel > getMinZoomLevel()) {
	    zoomLevel = map.getZoomLevel();
	    try {
		map.zoomOut();
	    } catch (OutOfMemoryError oome) {
		map.processOutOfTileMemoryError(oome);
	    }
	    if (map.getZoomLevel() < getMinZoomLevel()) {
		map.setZoomLevel(getMinZoomLevel());
	    }
	}
    }

    /**
     * Two independent reflection blocks run here. A failure in the first, which includes the zoom
     * helper fields, sets minimumInitFailed and disables drawing. A failure in the second sets
     * scaleInitFailed and leaves pinch support off.
     */
    private void setup() {
	// This block obtains the map's internal scroller and gesture listener
	// via reflection
	try {
	    setupZoomHelperFields();
	    Field scrollerField = MapView.class.getDeclaredField("mScroller");
	    scrollerField.setAccessible(true);
	    mapScroller = (Scroller) scrollerField.get(map);

	    Field mapGestureDetectorField = MapView.class
		    .getDeclaredField("mGestureDetector");
	    mapGestureDetectorField.setAccessible(true);
	    Object mapGestureDetector = mapGestureDetectorField.get(map);

	    final Field listenerField = mapGestureDetector.getClass().getDeclaredField(
		    "mListener");
	    listenerField.setAccessible(true);
	    mapGestureListener = listenerField.get(mapGestureDetector);
	    final Class<? extends Object> mapGestureDetectorListenerClazz = mapGestureListener
		    .getClass();

	    onDownMethod = mapGestureDetectorListenerClazz.getDeclaredMethod(
		    "onDown", MotionEvent.class);
	    onFlingMethod = mapGestureDetectorListenerClazz.getDeclaredMethod(
		    "onFling", MotionEvent.class, MotionEvent.class,
		    float.class, float.class);
	    onScrollMethod = mapGestureDetectorListenerClazz.getDeclaredMethod(
		    "onScroll", MotionEvent.class, MotionEvent.class,
		    float.class, float.class);
	} catch (Exception e) {
	    Log.e(TAG, "setup: minimum initialization failed", e);
	    minimumInitFailed = true;
	}

	// This block obtains the intrinsic MapView's scale gesture detector
	// listener for later use
	try {
	    final Field mapScaleDetectorField = MapView.class
		    .getDeclaredField("mScaleGestureDetector");
	    mapScaleDetectorField.setAccessible(true);
	    Object mapScaleDetector = mapScaleDetectorField.get(map);
	    final Field mapScaleListenerField = mapScaleDetector.getClass()
		    .getDeclaredField("mListener");
	    mapScaleListenerField.setAccessible(true);
	    mapScaleGestureListener = (ScaleGestureDetector.OnScaleGestureListener) mapScaleListenerField
		    .get(mapScaleDetector);

	    final Class<?> scaleGestureListenerClazz = ScaleGestureDetector.OnScaleGestureListener.class;
	    final Class<?> scaleGestureDetectorClazz = ScaleGestureDetector.class;
	    mapOnScaleMethod = scaleGestureListenerClazz.getMethod("onScale",
		    scaleGestureDetectorClazz);
	    mapOnScaleBeginMethod = scaleGestureListenerClazz.getMethod(
		    "onScaleBegin", scaleGestureDetectorClazz);
	    mapOnScaleEndMethod = scaleGestureListenerClazz.getMethod(
		    "onScaleEnd", scaleGestureDetectorClazz);
	} catch (Exception e) {
	    Log.e(TAG, "setup: can't access required member", e);
	    scaleInitFailed = true;
	}
    }

    /**
     * The Field handle is cached, but the helper and its scale transformation and animation set
     * are read again on each call, so recreateZoomHelper can refresh them.
     */
    private void setupZoomHelperFields() throws SecurityException,
	    NoSuchFieldException, IllegalArgumentException,
	    IllegalAccessException {
	if (zoomHelperField == null) {
	    zoomHelperField = MapView.class.getDeclaredField("mZoomHelper");
	    zoomHelperField.setAccessible(true);
	}

	zoomHelper = zoomHelperField.get(map);
	final Field lastDrawnScaleField = zoomHelperField.getType().getDeclaredField(
		"mLastDrawnScale");
	lastDrawnScaleField.setAccessible(true);

	scaleTransformation = (Transformation) lastDrawnScaleField.get(zoomHelper);

	final Field animField = zoomHelperField.getType()
		.getDeclaredField("mAnimations");
	animField.setAccessible(true);

	animSet = (AnimationSet) animField.get(zoomHelper);
    }

    /**
     * Builds a new zoom helper from the map and its controller, installs it on the map and
     * refreshes the fields read from it. Failures are only logged.
     */
    private void recreateZoomHelper() {
	try {
	    final Field mapControllerField = MapView.class
		    .getDeclaredField("mController");
	    mapControllerField.setAccessible(true);

	    // just in case if something corrupted ZoomHelper
	    final Constructor<? extends Object> zoomHelperContructor = zoomHelperField
		    .getType().getDeclaredConstructor(MapView.class,
			    mapControllerField.getType());
	    zoomHelperContructor.setAccessible(true);
	    zoomHelper = zoomHelperContructor.newInstance(map,
		    mapControllerField.get(map));
	    zoomHelperField.set(map, zoomHelper);

	    setupZoomHelperFields();
	} catch (Exception e) {
	    Log.e(TAG, "recreateZoomHelper: unable to reinit map's ZoomHelper",
		    e);
	}
    }

    /**
     * A null method is skipped, and reflection errors and target exceptions are logged and
     * swallowed. The exception is an OutOfMemoryError from the target, which is unwrapped and
     * rethrown so callers can run their memory recovery.
     */
    protected void invokeMethod(Method method, Object receiver,
	    Object... methodParams) {

	if (method == null) {
	    if (ConfigInfo.DEBUG) {
		Log.e(TAG, "invokeMethod: the method is *null*. Skipping...");
	    }
	} else {
	    try {
		method.invoke(receiver, methodParams);
	    } catch (IllegalArgumentException e) {
		Log.e(TAG, "invokeMethod: wrong parameter for the method", e);
	    } catch (IllegalAccessException e) {
		Log.e(TAG, "invokeMethod: access denied to the method", e);
	    } catch (InvocationTargetException e) {
		if (e.getCause() instanceof OutOfMemoryError) {
		    throw (OutOfMemoryError) e.getCause();
		} else {
		    Log.e(TAG, "invokeMethod: error while executing method", e);
		}
	    }
	}

    }

    /**
     * Computed once, as the smallest level whose tile count in each direction covers the view.
     * Example: width 480 gives 480/256 = 1 in integer division, plus 1 makes 2 tiles, so level 1;
     * height 800 gives 3 plus 1 makes 4 tiles, so level 2. The larger value, 2, is used.
     */
    private int getMinZoomLevel() {
	if (minZoomLevel < 0) {
	    double xTiles = Math.ceil((map.getWidth()/256)) + 1;
	    double yTiles = Math.ceil((map.getHeight()/256)) + 1;

	    int minXZoomLevel = (int) Math.ceil(Math.log(xTiles)
		    / Math.log(2));

	    int minYZoomLevel = (int) Math.ceil(Math.log(yTiles)
		    / Math.log(2));

	    minZoomLevel = Math.max(minXZoomLevel, minYZoomLevel);
	}

	return minZoomLevel;
    }

    /**
     * Posts a redraw at most once until prepareCache clears the flag. The next draw then rebuilds
     * the cache, ahead of any per-overlay checks.
     */
    public void invalidate() {
	if (!requiresCacheUpdate) {
	    map.postInvalidate();
	    requiresCacheUpdate = true;
	}
    }

    public void removeAllOverlays() {
	overlays.clear();
    }

    /**
     * Drops the old bitmap and allocates one for the new size before marking the cache dirty, so
     * the next draw fills a bitmap of the right size.
     */
    public void onSizeChanged(int w, int h) {
	cleanCache();
	setupDrawCache();

	invalidate();

	for (ManagableOverlay o : overlays) {
	    o.onSizeChanged();
	}
    }

    protected void updateTopLeftPointPixels() {
	map.getProjection().toPixels(topLeftPoint, topLeftPixel);
    }

}
