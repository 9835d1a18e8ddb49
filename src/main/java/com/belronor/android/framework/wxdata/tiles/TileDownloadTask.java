/*
 * Downloads the image for one tile on a worker thread and hands it to a subclass for checking and
 * binding, retrying on failure. run reads the map holder and cache manager through the processor's
 * binding service, and on each attempt it gets the URL and the active layer type, loads the bytes
 * and then reads the tile time. A successful bind, or a failure that can no longer be retried,
 * ends in notifyTaskFinished, which reports to the processor through taskFinished. Subclasses
 * supply the URL, the time and the binding step.
 */
package com.belronor.android.framework.wxdata.tiles;

import android.util.Log;

import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

abstract class TileDownloadTask implements Runnable {

    private final TileOverlayItem tileObject;

    private boolean isFinished;

    /**
     * Volatile so that a cancel set from another thread is seen by the running loop.
     */
    volatile boolean isCanceled;

    private final TileUpdatingRequestProcessor requestProcessor;

    public TileDownloadTask(TileOverlayItem tileObject,
            TileUpdatingRequestProcessor requestProcessor) {
        this.tileObject = tileObject;
        this.requestProcessor = requestProcessor;
    }

    public TileOverlayItem getTileItem() {
        return tileObject;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled() {
        isCanceled = true;
    }

    /**
     * A failed finish also marks the task as canceled, which is how the processor comes to set
     * hasCancelledTasks.
     */
    private void notifyTaskFinished(boolean success) {
        isFinished = true;
        if (!success) {
            isCanceled = true;
        }
        getRequestProcessor().taskFinished(this);
    }

    /**
     * Implementation of the default algorithm for downloading a tile.
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // A task that was canceled before it started returns without calling notifyTaskFinished.
        if (!isCanceled()) {
            int retryNum = 0;
            TileDescriptor tileDescriptor = tileObject.getTileDescriptor();
            TileBindingService bindingService = requestProcessor.getTileBindingService();
            WSITileMapHolder mapHolder = bindingService.getTileMapHolder();
            TileCachingManager cacheMngr = bindingService.getCacheManager();
            // The loop is left only through a return; each attempt asks again for the URL and the
            // layer type, so a layer change between attempts is picked up.
            do {
                String tileUrl = getDownloadUrl(tileDescriptor, mapHolder);
                // Read before the download so the canceled branch can tell whether the layer
                // changed meanwhile.
                String prevMapType = mapHolder.getActiveLayerType();
                if (tileUrl == null) {
                    Log.d(TileDownloadTask.class.getSimpleName(),
                            "Could not get the tile download URL. The task was canceled.");
                    notifyTaskFinished(false);
                    return;
                }

                try {
                    byte[] img = WSIServerConnector.getConnector().loadBytes(
                            tileUrl);
                    long radarTime = getTileTime(mapHolder);
                    // This branch returns without notifying the processor; it caches the bytes
                    // only if checkBitmap accepts them and the layer type is the same as before
                    // the download.
                    if (this.isCanceled()) {
                        // A canceled task still caches a valid image if the layer has not changed
                        if (ServiceUtils.checkBitmap(img)
                                && prevMapType != null
                                && prevMapType.equals(mapHolder
                                        .getActiveLayerType())) {
                            cacheMngr.putTileToCache(tileDescriptor, img,
                                    radarTime);
                        }
                        return;
                    }
                    // A BitmapCorruptedException thrown here goes to the retry handling below.
                    checkAndBindBitmap(tileObject, img, radarTime, cacheMngr);
                    notifyTaskFinished(true);
                    return;

                } catch (BitmapCorruptedException eb) {
                    // One counter is shared by all three kinds of failure.
                    retryNum = retryNum + 1;
                    if (!canRetryDownloading(retryNum,
                            "The downloaded tile image is corrupted", eb)) {
                        return;
                    }
                } catch (ConnectionException conEx) {
                    retryNum = retryNum + 1;
                    if (!canRetryDownloading(retryNum, conEx.getMessage(), conEx)) {
                        return;
                    }
                } catch (OutOfMemoryError ome) {
                    System.gc();
                    retryNum = retryNum + 1;
                    if (!canRetryDownloading(retryNum,
                            "Memory limit has reached: " + ome.getMessage(),
                            ome)) {
                        return;
                    }
                }
                // A cancel between attempts stops the retries without notifying the processor.
                if (isCanceled()) {
                    return;
                }

            } while (true);
        }

    }

    /**
     * Failures 1 to 5 allow a retry; the sixth gives up and reports failure, so there are at most
     * six download attempts.
     */
    private boolean canRetryDownloading(int retryNum, String message,
            Throwable exception) {
        if (retryNum <= 5) {
            Log.d(TileDownloadTask.class.getSimpleName(), message
                    + ". Retrying...");
            return true;
        } else {
            Log.e(TileDownloadTask.class.getSimpleName(),
                    "Tile downloading was canceled due to the error: "
                            + message, exception);
            notifyTaskFinished(false);
            return false;
        }

    }

    public TileUpdatingRequestProcessor getRequestProcessor() {
        return requestProcessor;
    }

    protected abstract String getDownloadUrl(TileDescriptor tileDescriptor,
            WSITileMapHolder mapHolder);

    protected abstract long getTileTime(WSITileMapHolder mapHolder);

    protected abstract void checkAndBindBitmap(TileOverlayItem tile,
            byte[] img, long imgTime, TileCachingManager cacheMngr)
            throws BitmapCorruptedException;

}
