package com.google.android.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps add-on (API v1) class of that name: an overlay of items that a subclass supplies through
 * {@link #size()} and {@link #createItem(int)} and collects with {@link #populate()}. A tap on the map hits the item
 * whose marker (its own or the default one, with bounds around the item's point) contains the tapped pixel.
 * Written for this app from its callers.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    /**
     * Used only for tap hits; with no draw override no marker appears, unlike the add-on, which
     * draws each item's marker.
     */
    private final Drawable defaultMarker;

    private List<Item> items = new ArrayList<Item>();

    private final Point tapPoint = new Point();

    private final Point itemPoint = new Point();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        List<Item> created = new ArrayList<Item>();
        for (int i = 0; i < size(); i++) {
            created.add(createItem(i));
        }
        items = created;
    }

    /** Called for the item that a tap hit. */
    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Projection projection = mapView.getProjection();
        projection.toPixels(p, tapPoint);
        List<Item> current = items;
        for (int i = current.size() - 1; i >= 0; i--) {
            Item item = current.get(i);
            Drawable marker = item.getMarker(0) != null ? item.getMarker(0) : defaultMarker;
            if (marker == null) {
                continue;
            }
            projection.toPixels(item.getPoint(), itemPoint);
            Rect bounds = marker.getBounds();
            if (bounds.contains(tapPoint.x - itemPoint.x, tapPoint.y - itemPoint.y) && onTap(i)) {
                return true;
            }
        }
        return false;
    }
}
