/*
 * Brings every visible tile of a static request up to the latest tile time in one pass. Tiles
 * already showing that time are skipped, cached ones are bound at once, and the rest are queued as
 * download tasks that run together afterwards. The UI handler then gets a cached-tiles message if
 * any tile came from cache, followed by either an all-bound message or a failure for frame 0.
 */
package com.belronor.android.framework.wxdata.tiles;

import android.graphics.Bitmap;
import android.os.Handler;

import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.wxdata.controller.helpers.UITileMode;

import java.util.List;

/**
 * A class that performs tiles downloading and updating processes for the tile request
 * that was set in the static mode.
 * 
 */
public class StaticTileUpdatingRequestProcessor extends TileUpdatingRequestProcessor {

	public StaticTileUpdatingRequestProcessor(int requestId, String type, int zoomLevel,
			List<TileOverlayItem> tileObjects, Handler uiMessageHandler, TileBindingService tileBindingService) {
		super(requestId, type, zoomLevel, tileObjects, uiMessageHandler, tileBindingService);
	}

	@Override
	public UITileMode getUiMode() {
		return UITileMode.STATIC;
	}

	@Override
	void processTiles() throws InterruptedException {
		boolean hasCachedTiles = false;
		resetTasks();
		long tileTime = getTileBindingService().getTileMapHolder().getLastTileTime();
		for (TileOverlayItem tileObject : getTileObjects()) {
			if (tileObject == null) {
				continue;
			}
			// A cancelled request returns without messages; the coordinator then takes the newer
			// request.
			if (isRequestCancelled()) {
				return;
			}
			if (tileObject.isDrawableSet() && tileObject.getTileTime() == tileTime) {
				continue;
			}
			TileDescriptor tileDescriptor = tileObject.getTileDescriptor();
			Bitmap bitmap = getTileBindingService().getCacheManager().getTileBitmap(tileDescriptor, tileTime);
			if (bitmap != null) {
				// Null handler: cached binds send no per-tile message, and the single
				// onCachedTilesBound below covers them.
				TileBindingService.bindStaticBitmap(getRequestId(), tileObject, bitmap, tileTime, null);
				hasCachedTiles = true;
				continue;
			}
			addTask(new StaticTileDownloadTask(tileObject, this));
		}
		if (hasCachedTiles) {
			TileBindingService.onCachedTilesBound(getRequestId(), tileTime, getUiMessageHandler());
		}
		if (hasActiveTasks()) {
			startActivityIndicator();
			if (executeActiveTasks()) {
				stopActivityIndicator();
				TileBindingService.onAllBound(getRequestId(), tileTime, getUiMessageHandler());
			} else if (!isRequestCancelled()) {
				stopActivityIndicator();
				TileBindingService.onFrameUpdateFailed(getRequestId(), 0, getUiMessageHandler());
			}
		} else {
			stopActivityIndicator();
			TileBindingService.onAllBound(getRequestId(), tileTime, getUiMessageHandler());
		}
	}
}
