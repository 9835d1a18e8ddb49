package com.belronor.android.framework.ui.overlay;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

/**
 * Base of the app's map overlays: an itemized overlay with no items of its own. An item without a marker is hit by a
 * tap within {@link OverlayController#TOUCH_PIXEL_RADIUS} pixels of its point.
 */
public abstract class AbstractItemizedOverlay extends ItemizedOverlay<OverlayItem> {

    public AbstractItemizedOverlay() {
        super(createHitArea());
    }

    /**
     * Bounds from -r to r centre the transparent marker on the item's point, so an item with no
     * marker of its own is hit anywhere in a square 2r pixels wide.
     */
    private static Drawable createHitArea() {
        Drawable area = new ColorDrawable(Color.TRANSPARENT);
        int r = OverlayController.TOUCH_PIXEL_RADIUS;
        area.setBounds(-r, -r, r, r);
        return area;
    }

    @Override
    protected OverlayItem createItem(int i) {
        return null;
    }

    /**
     * No items of its own: subclasses draw and handle taps themselves.
     */
    @Override
    public int size() {
        return 0;
    }
}
