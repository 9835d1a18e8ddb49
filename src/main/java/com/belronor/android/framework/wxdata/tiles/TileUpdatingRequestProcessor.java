/*
 * Runs one batch of tile download tasks for a request and blocks until that batch ends. Subclasses
 * implement processTiles and queue tasks with addTask; executeActiveTasks then submits them to the
 * binding service's worker pool and waits on this object's monitor. Each task reports through
 * taskFinished, which removes it, records a failure and wakes the waiter. cancelAllTasks wakes the
 * waiter and marks the tasks canceled, and resetTasks clears the list and the flags before the
 * next batch.
 */
package com.belronor.android.framework.wxdata.tiles;

import android.os.Handler;
import android.util.Log;

import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.ui.utils.ApplicationFacilities;
import com.belronor.android.framework.ui.utils.ServerActivityObject;
import com.belronor.android.framework.wxdata.controller.helpers.UITileMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public abstract class TileUpdatingRequestProcessor {

    /**
     * Guarded by this object's lock; tasks leave the list through taskFinished.
     */
    private final List<TileDownloadTask> tasks = new ArrayList<>();

    /**
     * Set when any task finished canceled or was rejected, which makes executeActiveTasks return
     * false.
     */
    private boolean hasCancelledTasks;

    private boolean allTasksFinished;

    private boolean isRequestCancelled;

    private String layerType;
    private int zoomLevel;
    private List<TileOverlayItem> tileObjects;
    private Handler uiMessageHandler;
    private int requestId;
    private TileBindingService tileBindingService;

    public TileUpdatingRequestProcessor(int requestId,
                                        String layerType,
                                        int zoomLevel,
                                        List<TileOverlayItem> tileObjects,
                                        Handler uiHandler,
                                        TileBindingService bindingService) {
        this.requestId = requestId;
        this.layerType = layerType;
        this.zoomLevel = zoomLevel;
        this.tileObjects = tileObjects;
        this.uiMessageHandler = uiHandler;
        this.tileBindingService = bindingService;
    }

    public String getLayerType() {
        return layerType;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public List<TileOverlayItem> getTileObjects() {
        return tileObjects;
    }

    public int getRequestId() {
        return requestId;
    }

    public Handler getUiMessageHandler() {
        return uiMessageHandler;
    }

    public TileBindingService getTileBindingService() {
        return tileBindingService;
    }

    abstract void processTiles() throws InterruptedException;

    protected synchronized void addTask(TileDownloadTask task) {
        tasks.add(task);
    }

    /**
     * Not synchronized; it is called from within executeActiveTasks, which holds the lock.
     */
    protected boolean hasActiveTasks() {
        return !tasks.isEmpty();
    }

    protected synchronized boolean executeActiveTasks()
            throws InterruptedException {
        if (hasActiveTasks()) {
            // A copy is iterated because a rejected task's taskFinished removes it from tasks
            // during the loop.
            for (TileDownloadTask task : new ArrayList<>(tasks)) {
                try {
                    tileBindingService.getWorkerThreadPool().execute(task);
                } catch (RejectedExecutionException rejectEx) {
                    // A rejected task never runs, so it finishes here as cancelled; otherwise
                    // allTasksFinished could not become true for this batch.
                    hasCancelledTasks = true;
                    taskFinished(task);
                    Log.e(TileUpdatingRequestProcessor.class.getSimpleName(),
                            String.format("The thread executor rejected a downloading task for tile %s.", task.getTileItem().getTileDescriptor()));
                }
            }

            while (true) {
                if (isRequestCancelled()) {
                    return false;
                }

                if (allTasksFinished) {
                    // True only if no task in the batch was canceled or rejected.
                    return !hasCancelledTasks;
                } else {
                    // wait releases the monitor, so worker threads can enter taskFinished; the
                    // loop checks the flags again after every wake-up.
                    wait();
                }
            }
        }
        // With no tasks queued, the batch counts as succeeded straight away.
        return true;
    }

    protected synchronized void resetTasks() {
        if (!tasks.isEmpty()) {
            tasks.clear();
        }
        hasCancelledTasks = false;
        allTasksFinished = false;
        isRequestCancelled = false;
    }

    /**
     * notifyAll lets the waiting executeActiveTasks see the cancel and return false; each task is
     * also flagged for its own loop and passed to the pool's remove.
     */
    synchronized void cancelAllTasks() {
        isRequestCancelled = true;
        notifyAll();

        if (!allTasksFinished) {
            for (TileDownloadTask task : tasks) {
                task.setCanceled();
                getTileBindingService().getWorkerThreadPool().remove(task);
            }
        }
    }

    /**
     * Tasks not in the list are ignored, so a second report for the same task changes nothing.
     * With three tasks and one failure, the third call empties the list, sets allTasksFinished,
     * and executeActiveTasks returns false.
     */
    synchronized void taskFinished(TileDownloadTask task) {
        if (tasks.contains(task)) {
            if (task.isCanceled) {
                hasCancelledTasks = true;
            }

            tasks.remove(task);

            if (tasks.isEmpty()) {
                allTasksFinished = true;
            }
            notifyAll();
        }
    }

    /**
     * An interrupt flag on the calling thread also counts as a cancel.
     */
    boolean isRequestCancelled() {
        return isRequestCancelled || this.isInterrupted();
    }

    private boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    public boolean areAllTasksFinished() {
        return allTasksFinished;
    }

    /**
     * The start and stop calls both use TILE_DOWNLOADING, so subclasses should pair them around a
     * batch.
     */
    protected void startActivityIndicator() {
        ApplicationFacilities.getInstance().startServerActivityIndicator(
                ServerActivityObject.TILE_DOWNLOADING);
    }

    protected void stopActivityIndicator() {
        ApplicationFacilities.getInstance().stopServerActivityIndicator(
                ServerActivityObject.TILE_DOWNLOADING);
    }

    public abstract UITileMode getUiMode();

}
