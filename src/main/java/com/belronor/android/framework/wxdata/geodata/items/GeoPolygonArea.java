package com.belronor.android.framework.wxdata.geodata.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.ui.utils.MapRect;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of geographic points (a polygon, or a line for a subclass) and its bounds. Neighbouring areas share most of
 * their vertices, so while areas are read from parcels equal points are taken from a pool and shared; the reader frees
 * the pool with {@link #freePool()} once it is done.
 */
public class GeoPolygonArea implements Parcelable {

    /**
     * Static and shared by every instance and thread, hence the synchronized blocks. It keeps
     * growing until freePool is called.
     */
    private static final HashMap<Long, GeoPoint> pool = new HashMap<Long, GeoPoint>();

    private final ArrayList<GeoPoint> geoPoints;

    private MapRect bounds;

    public static final Parcelable.Creator<GeoPolygonArea> CREATOR = new Creator<GeoPolygonArea>() {

        @Override
        public GeoPolygonArea[] newArray(int size) {
            return new GeoPolygonArea[size];
        }

        @Override
        public GeoPolygonArea createFromParcel(Parcel source) {
            return new GeoPolygonArea(source);
        }
    };

    public GeoPolygonArea() {
        geoPoints = new ArrayList<GeoPoint>();
    }

    /**
     * Areas read from parcels may share GeoPoint instances through the pool. Bounds are not
     * parcelled; they are computed on first use.
     */
    private GeoPolygonArea(Parcel in) {
        final int size = in.readInt();
        geoPoints = new ArrayList<GeoPoint>(size);
        for (int i = 0; i < size; i++) {
            // The first int is latitude and the second longitude, as writeToParcel writes them.
            // Java evaluates the arguments left to right.
            geoPoints.add(getPooledPoint(in.readInt(), in.readInt()));
        }
    }

    public void addGeoPoint(GeoPoint point) {
        geoPoints.add(point);
        // Clears the cached bounds so the next getBounds takes the new point in.
        bounds = null;
    }

    public ArrayList<GeoPoint> getGeoPoints() {
        return geoPoints;
    }

    /**
     * @return the smallest rectangle that holds every point
     */
    public MapRect getBounds() {
        MapRect result = bounds;
        if (result == null) {
            // Each side starts at the opposite extreme, so the first point sets all four. Top is
            // the largest latitude, bottom the smallest.
            int left = Integer.MAX_VALUE, top = Integer.MIN_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE;
            for (GeoPoint p : geoPoints) {
                left = Math.min(left, p.getLongitudeE6());
                right = Math.max(right, p.getLongitudeE6());
                top = Math.max(top, p.getLatitudeE6());
                bottom = Math.min(bottom, p.getLatitudeE6());
            }
            result = new MapRect();
            // With no points the rectangle keeps a fresh MapRect's values; the extremes are never
            // stored.
            if (!geoPoints.isEmpty()) {
                result.set(left, top, right, bottom);
            }
            // Cached until addGeoPoint. Changes made through the list from getGeoPoints do not
            // clear it.
            bounds = result;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(geoPoints.size());
        for (GeoPoint p : geoPoints) {
            dest.writeInt(p.getLatitudeE6());
            dest.writeInt(p.getLongitudeE6());
        }
    }

    /**
     * Forgets the points shared while reading parcels.
     */
    public static void freePool() {
        // Points already handed out stay in their areas; only later reads stop sharing with them.
        synchronized (pool) {
            pool.clear();
        }
    }

    private static GeoPoint getPooledPoint(int latitudeE6, int longitudeE6) {
        // Latitude fills the high 32 bits. Longitude is masked so a negative value doesn't
        // sign-extend over them: latitude 1 with longitude -1 gives 0x00000001FFFFFFFF.
        final Long key = Long.valueOf(((long) latitudeE6 << 32) | (longitudeE6 & 0xffffffffL));
        synchronized (pool) {
            GeoPoint point = pool.get(key);
            if (point == null) {
                point = new GeoPoint(latitudeE6, longitudeE6);
                pool.put(key, point);
            }
            return point;
        }
    }
}
