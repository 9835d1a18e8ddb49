/*
 * Downloads one animation frame of a tile. The version index picks which tile time and URL the map
 * holder supplies, and the frame index picks the slot on the tile object that receives the image.
 * Bytes are checked, written to the cache and bound by file name, not as a decoded bitmap.
 */
package com.belronor.android.framework.wxdata.tiles;

import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

/**
 * A class that performs downloading and binding animation tiles.
 * 
 */
public class AnimationTileDownloadTask extends TileDownloadTask {

	/**
	 * The animation processor passes its loop frame index, which counts from the oldest tile,
	 * paired with version lastFrame minus frame.
	 */
	private int tileFrameIndex;

	private int tileVersionIndex;

	public AnimationTileDownloadTask(TileOverlayItem tileObject, TileUpdatingRequestProcessor requestProcessor,
			int tileFrameIndex, int tileVersionIndex) {
		super(tileObject, requestProcessor);
		this.tileFrameIndex = tileFrameIndex;
		this.tileVersionIndex = tileVersionIndex;
	}

	@Override
	protected void checkAndBindBitmap(TileOverlayItem tileObject, byte[] bytes, long time,
			TileCachingManager cacheManager) throws BitmapCorruptedException {
		// Rejecting before caching keeps corrupted bytes out of the file that the frame would
		// reference.
		if (!ServiceUtils.checkBitmap(bytes)) {
			throw new BitmapCorruptedException();
		}
		String fileName = cacheManager.putTileToCache(tileObject.getTileDescriptor(), bytes, time);
		TileBindingService.bindAnimationBitmap(tileObject, fileName, time, tileFrameIndex);
	}

	@Override
	protected String getDownloadUrl(TileDescriptor descriptor, WSITileMapHolder mapHolder) {
		return mapHolder.getTileRequestUrlForNextServer(descriptor.getX(), descriptor.getY(), descriptor.getZoomLevel(),
				tileVersionIndex);
	}

	@Override
	protected long getTileTime(WSITileMapHolder mapHolder) {
		return mapHolder.getTileTimeByVersionIndex(tileVersionIndex);
	}
}
