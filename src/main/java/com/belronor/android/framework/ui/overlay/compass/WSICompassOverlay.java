/*
 * Draws a marker at the current location and, when that location is the device's own mobile
 * location and the compass setting is on, a ring with a cone rotated to the orientation-sensor
 * heading. Location callbacks set curLocationGeoPoint and isOnMobileLocation and create the single
 * overlay item. Sensor callbacks update angle and request a redraw, and draw reads all three.
 * Tapping the item toggles the compass setting in UISettings, but only while on the mobile
 * location.
 */
package com.belronor.android.framework.ui.overlay.compass;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.ManagableOverlay;
import com.belronor.android.framework.ui.overlay.ZoomReaction;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.locations.Location;
import com.talvivan.android.weather.R;

public class WSICompassOverlay extends ManagableOverlay implements SensorEventListener,
                                                                   LocationChangeListener {

    private static final int COMPASS_CORRECTION_90 = 90;
    private static final int COMPASS_CORRECTION_180 = 180;
    private static final int COMPASS_CORRECTION_270 = 270;

    // Avoid redrawing overlay when angle changes not significantly
	private static final int MINIMUM_DEGREE_CHANGE = 5;

    private final LocationManager locationManager;
    private final UISettings uiSettings;

    private Bitmap ring;
    private Bitmap cone;
    private Drawable gpsLocationPin; 
    private Drawable currentLocationPin; 
    
    /**
     * These are reused on every draw so that no objects are allocated. pinLocation also keeps the
     * last projected pixel for draws that pass a matrix.
     */
    private Point pinLocation = new Point();
    private Matrix coneRotationMatrix = new Matrix();
    private float[] points = new float[2];

    private float halfConeWidth;
    private float halfConeHeight;

    private float halfRingWidth;
    private float halfRingHeight;

    /**
     * Last accepted azimuth in degrees from the orientation sensor, before the display-rotation
     * correction is applied.
     */
    private float angle;
    
    private Display display;

    private OverlayItem compassItem;
    private GeoPoint curLocationGeoPoint;

    /**
     * True when the current location is the device's mobile location; it selects the pin drawable
     * and gates both the compass drawing and the tap toggle.
     */
    private boolean isOnMobileLocation;

    public WSICompassOverlay(WSIMapView map, UISettings uiSettings, LocationManager locationManager) {
        super(map);
        this.uiSettings = uiSettings;
        this.locationManager = locationManager;
        init();
    }

    private void init() {
        Resources res = map.getResources();

        BitmapDrawable ringBitmapDrawable = (BitmapDrawable) res.getDrawable(R.drawable.compassring);
        ring = ringBitmapDrawable.getBitmap();

        BitmapDrawable coneBitmapDrawable = (BitmapDrawable) res.getDrawable(R.drawable.compasscone);
        cone = coneBitmapDrawable.getBitmap();
        
        gpsLocationPin = res.getDrawable(R.drawable.pinhead);
        currentLocationPin = res.getDrawable(R.drawable.currently_selected_location);
        
        display = ((android.view.WindowManager)map.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Half sizes let the bitmaps be placed and rotated about their centres.
        halfConeWidth = cone.getWidth() / 2f;
        halfConeHeight = cone.getHeight() / 2f;

        halfRingWidth = ring.getWidth() / 2f;
        halfRingHeight = ring.getHeight() / 2f;

        // Bounds are set around the origin so that drawAt at a pixel places the pin around that
        // pixel rather than hanging from it.
        gpsLocationPin.setBounds(-gpsLocationPin.getIntrinsicHeight() / 2,
                                 -gpsLocationPin.getIntrinsicWidth() / 2,
                                 gpsLocationPin.getIntrinsicHeight() / 2, 
                                 gpsLocationPin.getIntrinsicWidth() / 2);
        
        currentLocationPin.setBounds(-currentLocationPin.getIntrinsicHeight() / 2,
                                     -currentLocationPin.getIntrinsicWidth() / 2,
                                     currentLocationPin.getIntrinsicHeight() / 2, 
                                     currentLocationPin.getIntrinsicWidth() / 2);

    }

    /**
     * Zero until the first non-null location arrives; later null locations leave the item in
     * place.
     */
    public int size() {
        return (compassItem == null)? 0:1;
    }

    @Override
    protected OverlayItem createItem(int i) {
        return compassItem;
    }

    protected void initCompassItem(GeoPoint geo) {
        // The item is rebuilt only when the point changes, so repeated updates at the same spot
        // skip populate(), which refreshes the items the base overlay reads through size() and
        // createItem().
        if(compassItem == null || !compassItem.getPoint().equals(geo)) {
            compassItem = new OverlayItem(geo, null, null);
            populate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch(event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION: {
                // A reading is applied only when it differs by more than 5 degrees: from 10, a
                // reading of 14 is ignored and 16 is taken.
                if (Math.abs(angle - event.values[0]) > MINIMUM_DEGREE_CHANGE) {
					        angle = event.values[0];

					        // Do not invalidate if disabled
	                if (uiSettings.isCompassEnabled())
					        invalidate();
              }
						}
        }
    }

    @Override
    protected boolean onTap(int index) {
        boolean result = false;

        // Index 0 is the only item. Taps are consumed only on the mobile location; otherwise false
        // lets them fall through.
        if(index == 0 && isOnMobileLocation) {
            uiSettings.setCompassEnabled(!uiSettings.isCompassEnabled());
            invalidate();

            result = true;
        }

        return result;
    }

    @Override
    public ZoomReaction getActionOnZoom() {
        return ZoomReaction.STATIC;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, Matrix matrix, GeoPoint topLeftPoint, GeoPoint bottomRightPoint) {
        super.draw(canvas, map, matrix, topLeftPoint, bottomRightPoint);

        if (curLocationGeoPoint != null) {
            // Without a matrix the point is projected fresh. With one, the last projected
            // pinLocation is transformed instead, so a draw with a matrix relies on an earlier
            // draw without one having set pinLocation.
            if (matrix == null) {
                mapView.getProjection().toPixels(curLocationGeoPoint, pinLocation);
                points[0] = pinLocation.x;
                points[1] = pinLocation.y;
            } else {
                points[0] = pinLocation.x;
                points[1] = pinLocation.y;
                matrix.mapPoints(points);
            }

            if (isOnMobileLocation && uiSettings.isCompassEnabled()) {
                canvas.drawBitmap(ring, points[0] - halfRingWidth, points[1] - halfRingHeight, null);

                // Rotate about the cone's centre, then move that centre onto the pin pixel.
                // setRotate resets the matrix, so it must come before postTranslate.
                coneRotationMatrix.setRotate(getCorrectedAngle(), halfConeWidth, halfConeHeight);
                coneRotationMatrix.postTranslate(points[0] - halfConeWidth, points[1] - halfConeHeight);

                canvas.drawBitmap(cone, coneRotationMatrix, null);
            }

            // The pin is drawn last so it sits above the ring and cone.
            drawAt(canvas, isOnMobileLocation? gpsLocationPin : currentLocationPin, (int) points[0], (int) points[1]);
        }
    }

	/**
	 * When the display is rotated, we must account for the rotation.
	 */
	private float getCorrectedAngle() {
		float correctedAngle;

		// With angle 30 and the display at ROTATION_90, the cone is drawn at 120 degrees; sums
		// above 360 are passed through unchanged to the rotation.
		switch (display.getOrientation()) {
		case Surface.ROTATION_90:
			correctedAngle = angle + COMPASS_CORRECTION_90;
			break;
		case Surface.ROTATION_270:
			correctedAngle = angle + COMPASS_CORRECTION_270;
			break;
		case Surface.ROTATION_180:
			correctedAngle = angle + COMPASS_CORRECTION_180;
			break;
		default:
			correctedAngle = angle;
			break;
		}

		return correctedAngle;
    }

    @Override
    public void onCurrentLocationChanged(Location location) {
        if (location != null) {
            // Degrees are converted to microdegrees for GeoPoint, truncated toward zero:
            // 52.5123456 becomes 52512345.
            final int latitude = (int) (location.getLatitude() * 1E6);
            final int longitude = (int) (location.getLongitude() * 1E6);

            curLocationGeoPoint = new GeoPoint(latitude, longitude);
        	isOnMobileLocation = locationManager.isMobileLocationCurrent();
        	initCompassItem(curLocationGeoPoint);
        } else {
        	// A null location hides the pin and compass on the next draw, though the overlay item
        	// itself stays.
        	curLocationGeoPoint = null;
        	isOnMobileLocation = false;
        }
    }

    @Override
    public void onMobileLocationFailedObtain(boolean isCurrentLocation) {
        // Only failures for the current location clear the flag. That switches draw to the plain
        // pin and disables tap toggling.
        if(isCurrentLocation)
          isOnMobileLocation = false;
    }

    @Override
    public void onHomeLocationChanged() {
    }

    @Override
    public void onMobileLocationObtained(boolean isCurrentLocation) {
    }

    @Override
    public void onMobileLocationPreGet(boolean isCurrentLocation) {
    }

    @Override
    public void onZoomLevelChanged(MapView map) {
    }

    @Override
    public void onSizeChanged() {
    }
}
