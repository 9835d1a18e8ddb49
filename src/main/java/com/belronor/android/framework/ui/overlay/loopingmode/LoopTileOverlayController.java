/*
 * Tile overlay controller for looping mode. A refresh asks the data layer for all animation frames
 * of the current layer's tiles at the current zoom. A layer change or tile-set change first pauses
 * the looping handler. The handler kept by the base class is cast to
 * LoopTileUpdateMessageHandller, so it must be of that type. cleanUp stops the loop after the base
 * cleanup.
 */
package com.belronor.android.framework.ui.overlay.loopingmode;

import android.util.Log;

import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.ui.overlay.staticmode.StaticTileOverlayController;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.wxdata.exceptions.WrongRequestParameterException;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;

import java.util.ArrayList;
import java.util.Map;

public class LoopTileOverlayController extends StaticTileOverlayController
{
	public LoopTileOverlayController(Map<TileDescriptor,TileOverlayItem> tiles,
		WSIMapView map, LoopTileUpdateMessageHandller handler, UISettings uiSettings)
	{
		super(tiles,map,handler,uiSettings);
	}
	
	@Override
	public void requestImageryUpdate() 
	{
		Layer layer = getLayer();
		
		if(layer != null)
		{
			try 
			{
				// The loop handler's generateRequestId pauses the scheduler before issuing the new
				// id. The tiles are passed as a new list copied from the map's values.
				getDataLayer().bindAnimationTiles(getHandler().generateRequestId(),
						layer.getUrl(),getMap().getZoomLevel(), new ArrayList<TileOverlayItem>(getTiles().values()), getHandler());
			} 
			catch (WrongRequestParameterException e) 
			{
				// A bad request is only logged; no frames are requested and the loop stays paused.
				Log.e("WSITiledOverlay", ":: requestImageryUpdate", e);
			}
		}    	
	}
	
	public void cleanUp()
	{
		super.cleanUp();
		getLoopingHandler().stopLooping();
	}
	
	public LoopTileUpdateMessageHandller getLoopingHandler()
	{
		// Throws ClassCastException if a handler of another type was stored through setHandler.
		return (LoopTileUpdateMessageHandller)getHandler();
	}
	
	public void setLoopingHandler(LoopTileUpdateMessageHandller loopingHandler)
	{
		setHandler(loopingHandler);
	}
	
	@Override
	public void setLayer(Layer layer)
	{
		// Pausing first means no further frames start over tiles being replaced, until a later
		// frame-ready or all-done message resumes the loop.
		getLoopingHandler().pauseForFrameDownload();
		super.setLayer(layer);
	}
	
	@Override
	protected void clearUnusedTiles(ArrayList<TileDescriptor> newTiles) 
	{
		getLoopingHandler().pauseForFrameDownload();
		super.clearUnusedTiles(newTiles);
	}
	
	
	
}
