/*
 * Downloads the single latest image of a tile for static mode, using the map holder's default URL
 * and its last tile time. The bytes are decoded, cached and bound to the tile object, and the
 * owning request's UI handler is notified.
 */
package com.belronor.android.framework.wxdata.tiles;

import android.graphics.Bitmap;

import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

/**
 * A class that performs downloading and binding only one static image per the tile object.
 * 
 */
public class StaticTileDownloadTask extends TileDownloadTask {

	public StaticTileDownloadTask(TileOverlayItem tileObject, TileUpdatingRequestProcessor requestProcessor) {
		super(tileObject, requestProcessor);
	}

	@Override
	protected void checkAndBindBitmap(TileOverlayItem tileObject, byte[] bytes, long time,
			TileCachingManager cacheManager) throws BitmapCorruptedException {
		Bitmap bitmap = ServiceUtils.getBitmapfromBytes(bytes);
		cacheManager.putTileToCache(tileObject.getTileDescriptor(), bytes, time);
		// Passing the request's handler makes each downloaded tile send a message with what 1 to
		// the UI, unlike the bind from cache in the processor, which passes null.
		TileBindingService.bindStaticBitmap(getRequestProcessor().getRequestId(), tileObject, bitmap, time,
				getRequestProcessor().getUiMessageHandler());
	}

	@Override
	protected String getDownloadUrl(TileDescriptor descriptor, WSITileMapHolder mapHolder) {
		return mapHolder.getTileRequestUrlForNextServer(descriptor.getX(), descriptor.getY(), descriptor.getZoomLevel());
	}

	@Override
	protected long getTileTime(WSITileMapHolder mapHolder) {
		return mapHolder.getLastTileTime();
	}
}
