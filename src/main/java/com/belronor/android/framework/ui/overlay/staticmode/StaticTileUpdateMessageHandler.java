package com.belronor.android.framework.ui.overlay.staticmode;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.overlay.WSITiledOverlay;
import com.belronor.android.framework.ui.overlay.WeatherTileChangeListener;
import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;

import java.util.Map;

/**
 * The purpose of this Handler is to catch the messages that are sent from the
 * other objects that receive the tile imagery from the remote Web. Also it
 * contains the identifier of the latest generated request. It helps to
 * distinguish the old tile imagery(that came from the deprecated requests)
 * from the fresh ones.
 */
public class StaticTileUpdateMessageHandler extends Handler {

    private static final String TAG = StaticTileUpdateMessageHandler.class.getSimpleName();

    private int actualRequestId;

    private final Map<TileDescriptor, TileOverlayItem> tiles;

    private WeatherTileChangeListener tileChangeListener;

    private WSITiledOverlay overlay;
    
    public StaticTileUpdateMessageHandler(final WSITiledOverlay overlay,
	    final WeatherTileChangeListener tileChangeListener) {
	super();
	// Starting at 1 means the first generated id is 2. That keeps real request ids positive, so
	// checkRequestId can tell them from id-less messages.
	this.actualRequestId = 1;
	this.tiles = overlay.getTiles();
	this.tileChangeListener = tileChangeListener;
	this.overlay = overlay;
    }

    @Override
    public void handleMessage(Message msg) {
	// Every case below runs only for the current request or for messages with no id. Responses to
	// superseded requests fall through silently.
	int requestId = msg.arg1;
	if (!checkRequestId(requestId)) {
	    switch (msg.what) {
	    case -1:
	        if (ConfigInfo.DEBUG) {
	            Log.d(TAG, "handleMessage: FRAME_UPDATE_FAILED");
	            Log.w(TAG, String.format(
	                    "Failed to update all tiles for the request %d.",
	                    requestId));
	        }
	        notifyTileUpdateFailed();
		break;
	    case 1:
	        if (ConfigInfo.DEBUG) {
	            Log.d(TAG, "handleMessage: TILE_DRAWABLE_UPDATED");
	        }
	        try {
	            TileOverlayItem tileItem = ((TileOverlayItem)msg.obj);
	            TileDescriptor tileDescriptor = tileItem.getTileDescriptor();
	            // Let's perform the action if the received over-the-air tile 
	            // actually needed for the current Tile overlay
                if (tiles.containsKey(tileDescriptor)) {
                    // redraw the map to show the new combined tile.
                    overlay.invalidate();
                    tileChangeListener.onCurrentTileTimeChanged(tileItem.getTileTime());
                }
	        } catch (ClassCastException cce) {
	            Log.e(TAG, "Received a message with a wrong type of the object:", cce);
	        }
		break;
	    case 3:
	        if (ConfigInfo.DEBUG) {
	            Log.d(TAG, "handleMessage: ALL_TILES_UPDATED");
	        }
	        break;
	    case 4:
	        if (ConfigInfo.DEBUG) {
	            Log.d(TAG, "handleMessage: CACHED_TILES_UPDATED");
	        }
	        overlay.invalidate();
            // This message must carry a Long in obj. Any other type throws here, because this cast
            // is not guarded.
            Long time = (Long)msg.obj;
            tileChangeListener.onCurrentTileTimeChanged(time);
	        break;
	    case 5:
	        if (ConfigInfo.DEBUG) {
	            Log.d(TAG, "handleMessage: INVALIDATE_OVERLAY");
	        }
	        overlay.invalidate();
	    }
	}
    }

    /**
     * Checks whether a message belongs to an outdated request. Messages
     * without a request id (0 or less) are always accepted. The server
     * responds on all requests, but responses to requests other than the
     * actual one are not processed.
     * 
     * @param requestId the request id of the message
     * @return true if the message belongs to a request other than the actual
     *         one and must be ignored, false - otherwise.
     */
    protected boolean checkRequestId(final int requestId) {
	// Ids of 0 or less bypass the check, so messages without a request id, such as invalidation,
	// are always handled.
	return ((requestId > 0) && (getActualRequestId() != requestId));
    }

    protected void notifyTileUpdateFailed() {
	tileChangeListener.onTileUpdateFailed();
    }

    /**
     * Generate new ID for next tile request
     * 
     * @return id to use with next tile update
     */
    public int generateRequestId() {
	// Every call invalidates all earlier requests. Responses to them are then dropped by
	// checkRequestId.
	return ++this.actualRequestId;
    }

    public Map<TileDescriptor, TileOverlayItem> getTiles() {
        return tiles;
    }

    public int getActualRequestId() {
	return actualRequestId;
    }

    public void setActualRequestId(final int id) {
	this.actualRequestId = id;
    }

    public WeatherTileChangeListener getTileChangeListener() {
	return tileChangeListener;
    }

    public WSITiledOverlay getOverlay() {
        return overlay;
    }
}
