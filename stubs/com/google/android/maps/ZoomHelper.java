package com.google.android.maps;

import android.graphics.Matrix;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

/**
 * Part of the Google Maps add-on stand-in (see {@link MapView}): the scale that shows a zoom change. While a pinch
 * runs, {@code mLastDrawnScale} holds the pinch's matrix; a zoom change is then shown by the one scale animation in
 * {@code mAnimations}, from the view as it was drawn before the change to the view at the new level, whose matrix
 * {@code mLastDrawnScale} holds on each frame until the animation has ended.
 */
class ZoomHelper {

    private static final long ZOOM_DURATION = 300;

    private final MapView mMapView;

    private final Transformation mLastDrawnScale = new Transformation();

    private final AnimationSet mAnimations = new AnimationSet(false);

    private boolean animating;

    ZoomHelper(MapView mapView, MapController controller) {
        mMapView = mapView;
    }

    void animate(float fromScale, float toScale, float pivotX, float pivotY) {
        ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, pivotX, pivotY);
        animation.setDuration(ZOOM_DURATION);
        mAnimations.getAnimations().clear();
        mAnimations.addAnimation(animation);
        mAnimations.start();
        animation.start();
        animating = true;
        mMapView.invalidate();
    }

    /** Advances a running zoom animation to the frame time. */
    void step(long time) {
        if (animating) {
            animating = mAnimations.getTransformation(time, mLastDrawnScale);
            if (animating) {
                mMapView.invalidate();
            } else {
                mLastDrawnScale.clear();
            }
        }
    }

    void beginPinch() {
        mLastDrawnScale.clear();
    }

    void pinch(float scale, float focusX, float focusY) {
        mLastDrawnScale.getMatrix().postScale(scale, scale, focusX, focusY);
    }

    /** Settles a pinch on the nearest zoom level, about the point that the pinch scaled around. */
    void endPinch() {
        float[] m = new float[9];
        mLastDrawnScale.getMatrix().getValues(m);
        float scale = m[Matrix.MSCALE_X];
        int levels = Math.round((float) (Math.log(scale) / Math.log(2)));
        float pivotX = mMapView.getWidth() / 2f;
        float pivotY = mMapView.getHeight() / 2f;
        if (Math.abs(1 - scale) > 0.001f) {
            pivotX = m[Matrix.MTRANS_X] / (1 - scale);
            pivotY = m[Matrix.MTRANS_Y] / (1 - scale);
        }
        int zoom = mMapView.getZoomLevel();
        mMapView.setZoom(zoom + levels, pivotX, pivotY);
        float target = (float) Math.pow(2, mMapView.getZoomLevel() - zoom);
        animate(scale, target, pivotX, pivotY);
    }
}
