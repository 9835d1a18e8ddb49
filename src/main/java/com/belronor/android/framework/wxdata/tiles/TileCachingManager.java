/*
 * Keeps downloaded tile images as files in the app's private storage and records, for each tile
 * descriptor, the times for which a file was written. putTileToCache writes the bytes and then
 * records the time, and getTileFile, getTileBitmap and getTileBytes only resolve a file for a
 * descriptor and time pair that was recorded. Every file name starts with "_t_", which cleanAll
 * uses to find files on disk and which the storage threshold passes to getUsedSize. dropOldTiles
 * prunes by time and removeCachedTiles prunes by the set of active tiles, and both delete the
 * files and the map entries together.
 */
package com.belronor.android.framework.wxdata.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileCachingManager {

    private static final String IMG_FILE_EXT = ".png";

    private final Context appContext;

    /**
     * Initial capacity of a new tile's time list.
     */
    private static final int LOOPING_MODE_APPROX_TILES = 12;

    /**
     * Keys are matched through TileDescriptor's equals and hashCode; each list holds no duplicate
     * times because updateTileCacheGenerations checks contains before adding.
     */
    private final Map<TileDescriptor, ArrayList<Long>> cache = new HashMap<TileDescriptor, ArrayList<Long>>();

    public TileCachingManager(Context context) {
        this.appContext = context;
    }

    /**
     * True once any time has been recorded for the tile, whatever the time.
     */
    public synchronized boolean isInCache(TileDescriptor tile) {
        return (cache.containsKey(tile));
    }

    /**
     * Returns null for a null tile or an unrecorded time; otherwise it returns the computed name
     * without checking that the file is still on disk.
     */
    synchronized String getTileFile(TileDescriptor tile, long time) {
        if (tile == null) {
            return null;
        }

        String filePath = null;
        List<Long> times = cache.get(tile);
        if (null != times && times.contains(time)) {
            filePath = getFileName(tile, time);
        }

        return filePath;
    }

    /**
     * Not synchronized itself: only the name lookup holds the lock, and the file is read after the
     * lock is released.
     */
    Bitmap getTileBitmap(TileDescriptor tile, long time) {
        return ServiceUtils.getBitmapFromFileErrorFree(appContext,
                getTileFile(tile, time));
    }

    byte[] getTileBytes(TileDescriptor tile, long time) {
        String fileName = getTileFile(tile, time);
        return ServiceUtils.readBytesErrorFree(appContext, fileName);
    }

    /**
     * Reads the whole file just to test whether it is present, and never consults the map.
     */
    boolean containsCachedData(String fileName) {
        byte[] bytes = ServiceUtils.readBytesErrorFree(appContext, fileName);
        return (bytes != null);
    }

    public synchronized String putTileToCache(TileDescriptor tileDescriptor,
            byte[] imageFile, long time) {
        if (tileDescriptor == null || imageFile == null) {
            return null;
        }
        try {
            String fileName = getFileName(tileDescriptor, time);
            ServiceUtils.writeBytes(appContext, imageFile, fileName);

            // The time is recorded only after writeBytes returns, so a failed write leaves the map
            // unchanged and the method returns null.
            updateTileCacheGenerations(tileDescriptor, time);

            return fileName;
        } catch (Throwable t) {
            Log.e(TileCachingManager.class.getSimpleName(),
                    "Failed to write a new image file: " + t);
        }
        return null;
    }

    private void updateTileCacheGenerations(TileDescriptor tileDescriptor,
            long time) {
        ArrayList<Long> tileVersions = cache.get(tileDescriptor);
        if (tileVersions == null) {
            tileVersions = new ArrayList<Long>(LOOPING_MODE_APPROX_TILES);
            tileVersions.add(time);
            cache.put(tileDescriptor, tileVersions);
        } else if (!tileVersions.contains(time)) {
            tileVersions.add(time);
        }
    }

    /**
     * For x=3, y=5, zoom 7 and time 1000 this gives "_t_3_5_7_1000.png"; the prefix must match the
     * one used in cleanAll and in the threshold check.
     */
    private String getFileName(TileDescriptor tileDescriptor, long time) {
        return "_t_" + tileDescriptor.getX() + "_"
                + tileDescriptor.getY() + "_"
                + tileDescriptor.getZoomLevel() + "_" + time + IMG_FILE_EXT;
    }

    /**
     * Not synchronized; it is called only from removeCachedTiles, which already holds the lock.
     */
    private void removeCachedTile(TileDescriptor tileDescriptor) {
        ArrayList<Long> tileVersions = cache.get(tileDescriptor);
        if (tileVersions != null) {
            for (Long time : tileVersions) {
                String fileName = getFileName(tileDescriptor, time);
                ServiceUtils.deleteFile(appContext, fileName);
            }
            tileVersions.clear();
            cache.remove(tileDescriptor);
        }
    }

    /**
     * Zero means there is nothing to drop. Only strictly earlier times are removed: with times
     * [100, 200, 300] and previousTime 200, only 100 is deleted.
     */
    synchronized void dropOldTiles(long previousTime) {
        if (previousTime == 0)
            return;

        List<TileDescriptor> tilesToRemove = new ArrayList<TileDescriptor>();
        List<Long> oldGenerations = new ArrayList<Long>();
        // Removals from the list and the map are deferred until after the loops, because changing
        // a collection while iterating over it would throw ConcurrentModificationException.
        for (TileDescriptor tileDescriptor : cache.keySet()) {
            ArrayList<Long> tileVersions = cache.get(tileDescriptor);
            if (tileVersions != null) {
                for (Long time : tileVersions) {
                    if (time < previousTime) {
                        oldGenerations.add(time);
                        String fileName = getFileName(tileDescriptor, time);
                        ServiceUtils.deleteFile(appContext, fileName);
                    }
                }

                if (!oldGenerations.isEmpty()) {
                    for (Long oldTime : oldGenerations) {
                        // oldTime is a Long, so this calls remove(Object) and removes by value,
                        // not by index.
                        tileVersions.remove(oldTime);
                    }
                    if (tileVersions.isEmpty()) {
                        tilesToRemove.add(tileDescriptor);
                    }
                    oldGenerations.clear();
                }
            }
        }

        for (TileDescriptor tileDescriptor : tilesToRemove) {
            cache.remove(tileDescriptor);
        }

    }

    /**
     * Keeps only the tiles whose descriptors appear among activeTiles; a null or empty list clears
     * everything, files included.
     */
    public synchronized void removeCachedTiles(List<TileOverlayItem> activeTiles) {
        if (cache.isEmpty()) {
            return;
        }

        if (activeTiles == null || activeTiles.isEmpty()) {
            cleanAll();
            return;
        }

        List<TileDescriptor> activeTileDescriptors = new ArrayList<TileDescriptor>(
                activeTiles.size());
        for (TileOverlayItem activeTile : activeTiles) {
            activeTileDescriptors.add(activeTile.getTileDescriptor());
        }

        // The key set is copied because removeCachedTile removes entries from the map inside this
        // loop.
        List<TileDescriptor> cachedTileDescriptors = new ArrayList<TileDescriptor>(
                cache.keySet());
        for (TileDescriptor tileDescriptor : cachedTileDescriptors) {
            if (!activeTileDescriptors.contains(tileDescriptor)) {
                removeCachedTile(tileDescriptor);
            }
        }

    }

    /**
     * Deletes every prefixed file the app holds, including files that are not recorded in the map.
     */
    public synchronized void cleanAll() {
        cache.clear();
        final String[] cachedFiles = appContext.fileList();
        for (final String fileName : cachedFiles) {
            if (fileName.startsWith("_t_")) {
                ServiceUtils.deleteFile(appContext, fileName);
            }
        }
    }

    /**
     * Not synchronized, and the size is compared strictly: exactly 20971520 bytes is not over the
     * limit.
     */
    public boolean isCacheStorageThresholdExceeded() {
        long usedSpace = ServiceUtils.getUsedSize(appContext, "_t_");
        // 20 MB limit for cached tile files
        return usedSpace > 20971520L;
    }

}
