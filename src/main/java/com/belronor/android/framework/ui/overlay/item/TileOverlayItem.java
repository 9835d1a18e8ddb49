package com.belronor.android.framework.ui.overlay.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.belronor.android.framework.settings.LayerTransparency;
import com.belronor.android.framework.ui.overlay.BitmapRecycler;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// subsequent class is used as common wxTile but taken into account its lifetime
@SuppressWarnings("deprecation")
public class TileOverlayItem extends WSIOverlayItem {

    public static final int DEFAULT_EDGE_SIZE = 256;

    public static String TAG = TileOverlayItem.class.getSimpleName();

    private Rect bounds = new Rect();

    private TileDescriptor tileDescriptor;
    private long tileTime = 0;
    private LayerTransparency transparency;
    private BitmapDrawable prepared;
    private int preparedIndex;

    private boolean cleanedForRemoval;
    private List<Pair<Long, String>> tileFiles;
    private Field geoField;

    public TileOverlayItem(GeoPoint geo, TileDescriptor td, LayerTransparency transparency) {
        super(geo);
        tileDescriptor = td;
        this.transparency = transparency;
        setupGeoField();
    }

    public static Drawable tileBound(Drawable tile, int edgeSize) {
        if (tile != null) {
            tile.setBounds(0, 0, edgeSize, edgeSize);
        }
        return tile;
    }

    public TileDescriptor getTileDescriptor() {
        return tileDescriptor;
    }

    @Override
    public void setMarker(Drawable tile) {
        if (tile != null) {
            tile.setAlpha(transparency.getTransparencyValueActual());
            tile.setBounds(bounds);
        }
        mMarker = tile;
    }

    @Override
    public String toString() {
        return "Tile [desc=" + tileDescriptor + ", geo=(" + String.valueOf(mPoint) + ")"
               + ", marker=" + String.valueOf(mMarker) + "]";
    }

    /**
     * Timestamp of this tile in GMT
     * (UNIX time - milliseconds since Jan 1, 1970).
     *
     * Returns 0 if no tile time has been set.
     */
    public long getTileTime() {
        // TODO is it appropriate to return the tile time for the static tile?
        return tileTime;
    }

    /*
     * Static (basemap) tile management.
     */

    /**
    * Sets a drawable and tile time for this item. Recycles an old drawable, if any.
    *
    * @param drawable a drawable to bind
    * @param tileTime tile time
    */
   public synchronized void setStaticDrawable(BitmapDrawable drawable, long tileTime) {
        // Once the item is cleared for removal, the incoming drawable is never shown, so its
        // bitmap is handed straight to the recycler.
        if (cleanedForRemoval) {
            recycleDrawable(drawable);
        } else {
            Drawable old = getMarker(0);
            // The marker is swapped before the old bitmap is recycled, so a draw on another thread
            // never picks up a bitmap already queued for recycling.
            setMarker(drawable);//draw atomically
            this.tileTime = tileTime;
            recycleDrawable(old);//must be atomically locked because when item removed we don't need to use recycled bitmap
        }
    }

    /*
     * Animation tile management.
     */

    public synchronized void setLoopingFrameBytes(int index, String file, long tileTime) {
        if (!cleanedForRemoval) {
            if (tileFiles == null) {
                tileFiles = new ArrayList<Pair<Long, String>>();
            }
            // cache union of tile time and its file
            Pair<Long, String> tileFile = new Pair<Long, String>(tileTime, file);
            // Frames are stored by index. An index equal to the size appends, and a smaller index
            // replaces the frame there.
            if (index == tileFiles.size()) {
                tileFiles.add(tileFile);
            } else if (index < tileFiles.size()) {
                tileFiles.set(index, tileFile);
            } else {
                // Gaps are filled with null entries. For example, size 2 and index 5 adds nulls at
                // 2, 3 and 4, then the frame at 5. Readers treat a null entry as a missing frame.
                for (int i = tileFiles.size(); i < index; i++) {
                    tileFiles.add(i, null);
                }
                tileFiles.add(index, tileFile);
            }
        }
    }

    /**
     * Creates a tile bitmap from the cached tile file, and prepares it for binding.
     *
     * This method is a thread-safe method. It can be called from any thread.
     *
     * Tile access is synchronized.
     *
     * @param ctx a context for bitmap creation
     * @param index tile index
     */
    public synchronized void prepareForBinding(Context ctx, int index) {
        // An out-of-range index or a cleared list leaves any previously prepared drawable
        // untouched.
        if (tileFiles != null && index < tileFiles.size()) {
            if (cleanedForRemoval) {
                return;
            }
            // a drawable prepared before and never bound is recycled as it is replaced
            recyclePrepared();
            preparedIndex = index;

            Pair<Long, String> params = (index < tileFiles.size()) ? tileFiles.get(index) : null;
            if (params != null) {
                Bitmap bmp = ServiceUtils.getBitmapFromFileErrorFree(ctx, params.second);
                if (bmp != null) {
                    prepared = new BitmapDrawable(ctx.getResources(), bmp);
                    return;
                } else {
                    Log.e(TAG, "Cannot get the tile bitmap from the internal storage file '" + params.second + "'.");
                }
            } else {
                Log.e(TAG, "Failed to prepare a tile for binding: the file for index " + String.valueOf(index) + " is null.");
            }
            // Reached only on failure, so a later bind of this index sets a null marker.
            prepared = null;
        }
    }

    /**
     * Sets a new tile bitmap and tile time for this item using the new drawable. Recycles an old one,
     * if any.
     *
     * Both tiles and times are synchronized.
     *
     * @param index index of frame which values are used
     */
    public synchronized void bindFrameDrawable(int index) {
        // The bitmap built by prepareForBinding is bound here. A bind that comes after the next
        // frame was already prepared is skipped, so no frame shows another frame's bitmap.
        if (tileFiles == null || index >= tileFiles.size() || index != preparedIndex) {
            return;
        }

        if (!cleanedForRemoval) {
            Pair<Long, String> contents = (index < tileFiles.size()) ? tileFiles.get(index) : null;

            if (contents != null) {
                Drawable old = getMarker(0);
                // Ownership of the prepared drawable moves to the marker. Clearing it below keeps
                // recyclePrepared from recycling a bitmap that is now on screen.
                setMarker(prepared);

                // take the tile time of the bound frame
                tileTime = tileFiles.get(index).first.longValue();

                prepared = null;
                recycleDrawable(old);
            } else {
                recyclePrepared();
                Log.e(TAG, "Failed to bind a tile bitmap to a frame: the file for index " + String.valueOf(index) + " is null.");
            }
        }
    }

    /**
     * Clears everything, recycles cached drawables leaving the object empty.
     *
     * Adding new drawables after clearing is a way to reuse the object.
     */
    public synchronized void clearImagery(boolean andCachedData) {
        // clean current draw for cleaning imagery data
        Drawable old = getMarker(0);
        // The marker is cleared before recycling so other threads never use the recycled instance.
        setMarker(null);//other threads would use non-recycled instance
        recycleDrawable(old);

        if (tileFiles != null) {
            if (andCachedData) {
                // Dropping the list, rather than clearing it, together with cleanedForRemoval
                // makes every later frame call a no-op.
                tileFiles = null;
            } else {
                if (!tileFiles.isEmpty()) {
                    tileFiles.clear();
                }
            }

            // clean prepared for cleaning imagery data
            recyclePrepared();
        }
        // Calling this with false re-enables the item after a removal clean.
        cleanedForRemoval = andCachedData;
    }

    public LayerTransparency getTransparency() {
        return transparency;
    }

    public void setTransparency(LayerTransparency transparency) {
        this.transparency = transparency;
    }

    public synchronized long getFrameTime(int index) {
        if (tileFiles != null && (index < tileFiles.size())) {
            Pair<Long, String> contents = tileFiles.get(index);
            // Returns 0 for a missing or null frame, the same value as an unset tile time.
            return (contents != null && contents.first != null) ? contents.first.longValue() : 0;
        }
        return 0;
    }

    /**
     * Removes cached frames after the specified index. Indices will be recreated as the frames are
     * re-added.
     *
     * @param fromIndex index of frame from which frames would be removed.
     *                  Removing current frame is a bad idea.
     */
    public synchronized void removeFramesAfter(int fromIndex) {
        if (tileFiles == null || tileFiles.isEmpty()) {
            return;
        }

        // Keeps indices 0 through fromIndex. A negative fromIndex empties the list.
        for (int i = tileFiles.size() - 1; i > fromIndex; i--) {
            tileFiles.remove(i);
        }
    }

    public boolean isDrawableSet() {
        return getMarker(0) != null;
    }

    /*
     * Overlay setters and other helpers
     */

    public void setGeoPoint(GeoPoint geo) {
        // A null geo skips this check and is written through the field.
        if (geo != null && geo.equals(mPoint)) {
            return;
        }

       try {
           // The point lives in the map library's private field, so it is set by reflection. If
           // setupGeoField failed, geoField is null and this call throws NullPointerException.
           geoField.set(this, geo);
       } catch (IllegalArgumentException e) {
           Log.e(TAG, "setupGeoField: can't access geo field", e);
       } catch (IllegalAccessException e) {
           Log.e(TAG, "setupGeoField: can't access geo field", e);
       }
    }

    public void setBounds(int x, int y, int edgeX, int edgeY) {
        bounds.set(x, y, edgeX, edgeY);
        // The rectangle is shared with the marker by reference, and setMarker applies it to every
        // new marker too.
        if (mMarker != null) {
            mMarker.setBounds(bounds);
        }
    }

    private void setupGeoField() {
        try {
            geoField = OverlayItem.class.getDeclaredField("mPoint");
            geoField.setAccessible(true);
        } catch (SecurityException e) {
            Log.e(TAG, "setupGeoField: can't access geo field", e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "setupGeoField: can't access geo field", e);
        }
    }

    private static void recycleDrawable(Drawable drawable) {
        // Only bitmap-backed drawables are recycled. Any other drawable is left alone.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapRecycler.getRecycler().scheduleRecycling(((BitmapDrawable)drawable).getBitmap());
        }
    }

    private void recyclePrepared() {
        if (prepared != null) {
            BitmapRecycler.getRecycler().scheduleRecycling(prepared.getBitmap());
            prepared = null;
        }
    }

}
