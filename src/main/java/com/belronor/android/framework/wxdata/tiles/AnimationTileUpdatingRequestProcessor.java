package com.belronor.android.framework.wxdata.tiles;

import android.os.Handler;

import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.ui.utils.ApplicationFacilities;
import com.belronor.android.framework.ui.utils.ServerActivityObject;
import com.belronor.android.framework.wxdata.controller.helpers.UITileMode;

import java.util.List;

/**
 * A class that performs tiles downloading and updating processes for the tile request
 * that was set in the animation mode.
 * 
 */
public class AnimationTileUpdatingRequestProcessor extends TileUpdatingRequestProcessor {

	public AnimationTileUpdatingRequestProcessor(int requestId, String type, int zoomLevel,
			List<TileOverlayItem> tileObjects, Handler uiMessageHandler, TileBindingService tileBindingService) {
		super(requestId, type, zoomLevel, tileObjects, uiMessageHandler, tileBindingService);
	}

	@Override
	public UITileMode getUiMode() {
		return UITileMode.ANIMATION;
	}

	@Override
	void processTiles() throws InterruptedException {
		long frameTileTime = 0;
		// Frames run 0..lastFrame; a holder with no looping frames gives -1 and the request fails
		// at frame 0.
		int lastFrame = getTileBindingService().getTileMapHolder().getMaxFramesForLooping() - 1;
		if (lastFrame >= 0) {
			WSITileMapHolder tileMapHolder = getTileBindingService().getTileMapHolder();
			TileCachingManager cm = getTileBindingService().getCacheManager();
			startActivityIndicator();
			// call tile processing for each frame starting from the frame with the oldest tiles
			for (int frameIndex = 0; frameIndex <= lastFrame; frameIndex++) {
				// Each frame gets a fresh task batch, so downloads for one frame finish before the
				// next frame starts.
				resetTasks();
				// the tile map arrays are sorted from newest to oldest
				int tileVersionIndex = lastFrame - frameIndex;
				// take the tile time that corresponds to the current tile version
				frameTileTime = tileMapHolder.getTileTimeByVersionIndex(tileVersionIndex);
				// process all visible tiles
				for (TileOverlayItem tileObject : getTileObjects()) {
					if (tileObject == null) {
						continue;
					}
					// Cancellation is checked per tile so a restart stops quickly; no frame or
					// failure message is sent then.
					if (isRequestCancelled()) {
						ApplicationFacilities.getInstance().stopServerActivityIndicator(
								ServerActivityObject.TILE_DOWNLOADING);
						return;
					}
					// get time of the tile that was previously bound to the tile object at this frame
					long oldTileTime = tileObject.getFrameTime(frameIndex);
					// check whether it already corresponds to the new tile time
					if (oldTileTime == frameTileTime) {
						continue;
					}
					// drop the frames beyond the last looping frame
					tileObject.removeFramesAfter(lastFrame);
					TileDescriptor tileDescriptor = tileObject.getTileDescriptor();
					String fileName = cm.getTileFile(tileDescriptor, frameTileTime);
					// A cache hit binds at once on this thread without a download task.
					if (fileName != null && cm.containsCachedData(fileName)) {
						TileBindingService.bindAnimationBitmap(tileObject, fileName, frameTileTime, frameIndex);
						continue;
					}
					addTask(new AnimationTileDownloadTask(tileObject, this, frameIndex, tileVersionIndex));
				}
				// On failure the rest of the frames are skipped; the failure is reported only when
				// the request was not cancelled.
				if (!executeActiveTasks()) {
					if (!isRequestCancelled()) {
						stopActivityIndicator();
						TileBindingService.onFrameUpdateFailed(getRequestId(), frameIndex, getUiMessageHandler());
					}
					return;
				}
				TileBindingService.onFrameBound(getRequestId(), frameIndex, frameTileTime, getUiMessageHandler());
			}
			// frameTileTime here is the time of the last frame processed, which is the newest
			// version.
			TileBindingService.onAllBound(getRequestId(), frameTileTime, getUiMessageHandler());
			stopActivityIndicator();
		} else {
			TileBindingService.onFrameUpdateFailed(getRequestId(), 0, getUiMessageHandler());
		}
	}
}
