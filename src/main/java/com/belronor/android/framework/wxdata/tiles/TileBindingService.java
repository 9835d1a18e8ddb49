package com.belronor.android.framework.wxdata.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belronor.android.framework.settings.Polling;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A class that performs downloading tiles in the background and updating the tiles' images.
 * Receives a request from the UI and makes all downloading and updating asynchronously.
 * When a tile image is ready, it binds it with the tile object that was sent by the UI.
 * At the end, it notifies the UI that all tile images have been bound or sends a message 
 * if some errors occurred.
 * There is an additional message that sends to the UI at the binding of a single frame, such
 * messages can be used to update the time stamp.
 * The UI does not download any tiles images by itself, all downloading and updating is performed
 * here.
 * To perform all downloading in the background, one more thread is created inside the
 * TileBindingService. So the whole downloading process is fully asynchronous and only requires
 * requests from the UI.
 * In the animation mode, the tiles are downloaded frame by frame.
 * Before downloading, the TileBindingService always checks, if the requested tile is already 
 * presented in the cache, and if it is true, the tile will be bound without any
 * downloading attempts.
 * 
 */
public class TileBindingService {
	/** The constant value that can be used to distinguish static requests to the animation ones. */
	public static final int STATIC_TILE_FRAME = -1;

	/**
	 * The tag that can be used to distinguish the LogCat records related to this class.
	 */
	public static String TAG = TileBindingService.class.getSimpleName();

	private final RequestProcessingCoordinator downloadingCoordinator;

	private final TileCachingManager cacheManager;

	private final WSITileMapHolder tileMapHolder;

	private final WxDataSettings settings;

	private Thread downloadingCoordinatorExecutor;

	private PollingThread pollingTask;

	private TileUpdatingRequestProcessor request;

	private ThreadPoolExecutor workerThreadPool;

	private String activeLayerType;

	private String lastToken; // the last token value received from the server

	/**
	 * Class constructor. Creates a service using the inputted settings and context.
	 * 
	 * @param settings
	 *            the application settings, cannot be null.
	 * @param appContext
	 *            the application context, cannot be null.
	 */
	public TileBindingService(WxDataSettings settings, Context appContext) {
		this.settings = settings;
		downloadingCoordinator = new RequestProcessingCoordinator(this);
		cacheManager = new TileCachingManager(appContext);
		tileMapHolder = new WSITileMapHolder(settings);
	}

	/**
	 * Sets the new tile request to be processed.
	 * Also starts the corresponding threads if they were not started before and makes other required
	 * initializing operations.
	 * 
	 * @param request
	 *            the new tile request to process.
	 */
	public synchronized void updateActiveTiles(TileUpdatingRequestProcessor request) {
		String newLayerType = request.getLayerType();
		// don't reload polling if layer type not changed
		if (newLayerType != null && !newLayerType.equals(activeLayerType)) {
			activeLayerType = newLayerType;
			// Cached tiles belong to the previous layer, so the cache is emptied on every layer
			// change.
			cacheManager.cleanAll();
			boolean forceMapLoading = true;
			long newPollingPeriod = getPollingPeriod(newLayerType);
			// An existing polling thread is reused; maps are reloaded unless the period and token
			// are both unchanged.
			if (pollingTask != null && pollingTask.isAlive() && !pollingTask.isInterrupted()) {
				pollingTask.setPaused(false);
				if (pollingTask.getPollingPeriod() != newPollingPeriod) {
					pollingTask.reschedule(newPollingPeriod);
				} else if (!hasTokenChanged()) {
					forceMapLoading = false;
				}
			} else {
				pollingTask = new PollingThread(newPollingPeriod);
				pollingTask.start();
			}
			tileMapHolder.setActiveLayerType(newLayerType, forceMapLoading);
		} else if (hasTokenChanged()) {
			tileMapHolder.setActiveLayerType(newLayerType, true);
		}
		this.request = request;
		processLastRequest();
	}

	/**
	 * A missing polling entry or an interval of -1 gives 0, which makes the polling wait have no
	 * timeout.
	 */
	private long getPollingPeriod(String layerType) {
		Polling pollingInfo = settings.getPollingForLayerType(layerType);
		if (pollingInfo != null) {
			long period = pollingInfo.getPollingIntervalInMilliseconds();
			if (period != -1L) {
				return period;
			}
		}
		return 0L;
	}

	/**
	 * Restarts the processing of the last tile request in the current UI mode.
	 */
	public synchronized void restartLastRequestProcessing() {
		processLastRequest();
	}

	/**
	 * Updates the maps information (tile time values and urls) and the tiles themselves
	 * for the last tile request received in the current UI mode.
	 */
	synchronized void updateLastRequestTilesForPolling() {
		long oldLastTileTime = tileMapHolder.getLastTileTime();
		tileMapHolder.updateMapsFromServer();
		removeInactiveTilesIfCacheThresholdExceeded();
		// Only a newer last tile time triggers cache pruning and reprocessing.
		if (tileMapHolder.getLastTileTime() > oldLastTileTime) {
			cacheManager.dropOldTiles(tileMapHolder.getOldestTimeForLooping());
			if (ConfigInfo.DEBUG) {
				Log.i(TAG, "Polling: going to update the active tiles.");
			}
			processLastRequest();
		} else if (ConfigInfo.DEBUG) {
			Log.i(TAG, "Polling: no new tiles for update.");
		}
	}

	private void processLastRequest() {
		if (request != null) {
			int maxZoomLevel = tileMapHolder.getMaxZoomLevel();
			// -1 or a zoom above the holder's maximum drops the request and stops running work.
			if (maxZoomLevel == -1 || request.getZoomLevel() > maxZoomLevel) {
				request = null;
				if (downloadingCoordinator != null) {
					downloadingCoordinator.stopAllTasks();
				}
				return;
			}
			// The pool is recreated after releaseResources shut it down; it holds 10 worker
			// threads.
			if (workerThreadPool == null || workerThreadPool.isShutdown()) {
				workerThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
			}
			// A dead coordinator thread is replaced; a live one is only asked to restart, since it
			// reads the request itself.
			if (downloadingCoordinatorExecutor == null || !downloadingCoordinatorExecutor.isAlive()
					|| downloadingCoordinatorExecutor.isInterrupted()) {
				downloadingCoordinatorExecutor = new Thread(downloadingCoordinator,
						RequestProcessingCoordinator.class.getSimpleName());
				// Daemon so the coordinator does not keep the process alive.
				downloadingCoordinatorExecutor.setDaemon(true);
				downloadingCoordinatorExecutor.start();
			} else {
				downloadingCoordinator.restart();
			}
		}
	}

	TileUpdatingRequestProcessor getRequest() {
		return request;
	}

	TileCachingManager getCacheManager() {
		return cacheManager;
	}

	WSITileMapHolder getTileMapHolder() {
		return tileMapHolder;
	}

	ThreadPoolExecutor getWorkerThreadPool() {
		return workerThreadPool;
	}

	RequestProcessingCoordinator getDownloadingCoordinator() {
		return downloadingCoordinator;
	}

	/**
	 * Message codes sent to the UI: 1 static tile bound, 2 frame bound, 3 all bound, 4 cached
	 * tiles bound, -1 failure; arg1 is always the request id.
	 */
	static void bindStaticBitmap(int requestId, TileOverlayItem tileObject, Bitmap bitmap, long time,
			Handler uiMessageHandler) {
		tileObject.setStaticDrawable(new BitmapDrawable(bitmap), time);
		Message m = Message.obtain();
		m.what = 1;
		m.arg1 = requestId;
		m.obj = tileObject;
		// The handler may be null for cached binds; the other messages need a non-null handler.
		if (uiMessageHandler != null) {
			uiMessageHandler.sendMessage(m);
		}
	}

	static void bindAnimationBitmap(TileOverlayItem tileObject, String fileName, long time, int frameIndex) {
		tileObject.setLoopingFrameBytes(frameIndex, fileName, time);
	}

	static void onFrameBound(int requestId, int frameIndex, long tileTime, Handler uiMessageHandler) {
		Message m = Message.obtain();
		m.what = 2;
		m.arg1 = requestId;
		m.arg2 = frameIndex;
		m.obj = tileTime;
		uiMessageHandler.sendMessage(m);
	}

	static void onCachedTilesBound(int requestId, long tileTime, Handler uiMessageHandler) {
		Message m = Message.obtain();
		m.what = 4;
		m.arg1 = requestId;
		m.obj = tileTime;
		uiMessageHandler.sendMessage(m);
	}

	static void onAllBound(int requestId, long tileTime, Handler uiMessageHandler) {
		Message m = Message.obtain();
		m.what = 3;
		m.arg1 = requestId;
		m.obj = tileTime;
		uiMessageHandler.sendMessage(m);
	}

	static void onFrameUpdateFailed(int requestId, int frameIndex, Handler uiMessageHandler) {
		Message m = Message.obtain();
		m.what = -1;
		m.arg1 = requestId;
		m.arg2 = frameIndex;
		uiMessageHandler.sendMessage(m);
	}

	/**
	 * Stops all active threads like the downloading ones, the ones related to the polling and releases other resources.
	 */
	public synchronized void releaseResources(boolean forceCacheCleanup) {
		// Tasks are cancelled before the threads are interrupted so workers stop on the current
		// request.
		downloadingCoordinator.stopAllTasks();
		if (downloadingCoordinatorExecutor != null && downloadingCoordinatorExecutor.isAlive()
				&& !downloadingCoordinatorExecutor.isInterrupted()) {
			downloadingCoordinatorExecutor.interrupt();
		}
		if (pollingTask != null && pollingTask.isAlive() && !pollingTask.isInterrupted()) {
			pollingTask.interrupt();
		}
		if (workerThreadPool != null && !workerThreadPool.isShutdown()) {
			workerThreadPool.shutdownNow();
		}
		if (forceCacheCleanup) {
			cacheManager.cleanAll();
		}
		request = null;
		// polling has stopped, so the next request starts it again, even for the same layer
		activeLayerType = null;
	}

	/**
	 * Removes the cached tiles that are not used by the current request.
	 */
	public void removeInactiveCachedTiles() {
		// A null list is passed when no request is set.
		cacheManager.removeCachedTiles(request != null ? request.getTileObjects() : null);
	}

	/**
	 * Removes the cached tiles that are not used by the current request if the tile cache
	 * threshold is exceeded.
	 */
	void removeInactiveTilesIfCacheThresholdExceeded() {
		if (cacheManager.isCacheStorageThresholdExceeded()) {
			if (ConfigInfo.DEBUG) {
				Log.i(TAG, "The tile cache threshold exceeded. Starting the cleanup procedure.");
			}
			cacheManager.removeCachedTiles(request != null ? request.getTileObjects() : null);
		}
	}

	/**
	 * Sets the polling thread to the suspended state.
	 */
	public void suspendPolling() {
		if (pollingTask != null) {
			pollingTask.setPaused(true);
		}
	}

	/**
	 * Sets the polling thread to the resumed state.
	 */
	public void resumePolling() {
		if (pollingTask != null) {
			pollingTask.setPaused(false);
		}
	}

	/**
	 * Thread that periodically triggers the polling information update procedure.
	 */
	private class PollingThread extends Thread {
		private static final String POLLING_THREAD_NAME = "TilePollingTimer";

		private boolean isRescheduled;

		private boolean isPaused;

		private long pollingPeriod;

		/**
		 * Creates a polling thread task and sets its polling period.
		 * 
		 * @param pollingPeriod
		 *            the polling period in milliseconds.
		 */
		PollingThread(long pollingPeriod) {
			super(POLLING_THREAD_NAME);
			this.pollingPeriod = pollingPeriod;
		}

		synchronized void reschedule(long newPollingPeriod) {
			pollingPeriod = newPollingPeriod;
			isRescheduled = true;
			isPaused = false;
			notifyAll();
		}

		synchronized void setPaused(boolean isPaused) {
			this.isPaused = isPaused;
			if (ConfigInfo.DEBUG) {
				Log.d(PollingThread.class.getSimpleName(), isPaused ? "Set polling thread to the suspended state"
						: "Set polling thread to the resumed state");
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					synchronized (this) {
						// Woken early by reschedule; with a period of 0 it waits until notified or
						// interrupted.
						wait(pollingPeriod);
					}
					// A reschedule restarts the wait with the new period instead of polling at
					// once.
					if (isRescheduled) {
						isRescheduled = false;
						continue;
					}
					if (isPaused) {
						continue;
					}
					updateLastRequestTilesForPolling();
				}
			} catch (InterruptedException e) {
				return;
			}
		}

		long getPollingPeriod() {
			return pollingPeriod;
		}
	}

	private boolean hasTokenChanged() {
		try {
			String curToken = WSIServerConnector.getConnector().getToken(settings);
			if (curToken == null) {
				// token hasn't changed if we cannot get a new one
				return false;
			}
			// A first non-null token always counts as changed, since lastToken starts out null; a
			// connection error counts as unchanged.
			if (!curToken.equals(lastToken)) {
				lastToken = curToken;
				return true;
			}
		} catch (ConnectionException ce) {
			if (ConfigInfo.DEBUG) {
				Log.e(TAG, "Cannot get the latest token value", ce);
			}
		}
		return false;
	}
}
