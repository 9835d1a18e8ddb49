/*
 * Base map overlay item that passes empty title and snippet strings to OverlayItem and returns its
 * single stored marker whatever state bitset is asked for.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

@SuppressWarnings("deprecation")
public class WSIOverlayItem extends OverlayItem {

    public WSIOverlayItem(GeoPoint geo) {
        super(geo, "", "");
    }

    @SuppressWarnings("unused")
    public Drawable getMarker(int stateBitset) {
        return mMarker;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [geo=(" + String.valueOf(mPoint) + ")"
               + ", marker=" + String.valueOf(mMarker) + "]";
    }

}
