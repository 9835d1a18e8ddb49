/*
 * Turns weather geo objects delivered through the GeoDataUpdateListener callbacks into overlay
 * items, draws the visible ones on the map canvas, and requests a callout when a touch region hits
 * them. Each onUpdate method ignores an argument that is the very same reference as before. It
 * builds its item lists on the side, swaps them in, and requests a delayed invalidate only when
 * checkNeedsInvalidate or checkNeedsWWInvalidate reports a possible visible change. draw refills
 * onScreenItems on every pass and onTap reads that list, so taps match only items drawn by the
 * latest draw. Earthquakes and storm cells arrive as one list per zoom level, and the list for the
 * current zoom, capped at 15, is the one drawn and resized.
 */
package com.belronor.android.framework.ui.overlay.geodata;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.helpers.WarningStyle;
import com.belronor.android.framework.settings.helpers.WarningTypeSelector;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.ManagableOverlay;
import com.belronor.android.framework.ui.overlay.ZoomReaction;
import com.belronor.android.framework.ui.overlay.item.EarthquakeItem;
import com.belronor.android.framework.ui.overlay.item.EarthquakeItemCollection;
import com.belronor.android.framework.ui.overlay.item.GeoObjectOverlayItem;
import com.belronor.android.framework.ui.overlay.item.GeoOverlayItemCollection;
import com.belronor.android.framework.ui.overlay.item.StormCellItem;
import com.belronor.android.framework.ui.overlay.item.StormCellItemCollection;
import com.belronor.android.framework.ui.overlay.item.hurricane.HurricaneItem;
import com.belronor.android.framework.ui.overlay.item.hurricane.HurricanePositionItem;
import com.belronor.android.framework.ui.overlay.item.hurricane.HurricanePositionItemCollection;
import com.belronor.android.framework.ui.overlay.item.warning.WatchWarningArea;
import com.belronor.android.framework.ui.overlay.item.warning.WatchWarningCollection;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.MapRect;
import com.belronor.android.framework.ui.utils.Navigator;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.controller.helpers.GeoDataUpdateListener;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.Hurricane;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricanePosition;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCell;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBox;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.weather.utils.settings.SettingsAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GeoDataOverlay extends ManagableOverlay implements GeoDataUpdateListener {
    private static final String TAG = GeoDataOverlay.class.getSimpleName();

    // Bounding box line styling
    private static final float BB_DASH_LINE_FACTOR_A = 0.47f;
    /**
     * Together with factor A this gives a dash of (0.47·z − 0.44)·z pixels at zoom z, and the gap
     * is that dash times 0.5; see getDashInterval.
     */
    private static final float BB_DASH_LINE_FACTOR_B = -0.44f;
    private static final float BB_DASH_LINE_GAP_COEF = 0.5f;
    /**
     * Stroke width is 0.75 per zoom level, clamped to the range 2 to 5: zoom 2 gives 1.5, raised
     * to 2, and zoom 10 gives 7.5, cut to 5.
     */
    private static final float BB_STROKE_LINE_FACTOR = 0.75f;
    private static final float BB_STROKE_LINE_MIN_THICK = 2;
    private static final float BB_STROKE_LINE_MAX_THICK = 5;

    // Delay passed to invalidate() after the data has been updated
    private static final int INVALIDATE_DELAY_MILLIS = 200;
    

    
    // Initial capacity of the on-screen items list
    private static final int SUPPOSED_ARRAY_SIZE = 30;
                                                        



	
    /**
     * Items painted by the latest draw pass, in painting order: watch/warning areas first, then
     * earthquakes, storm cells, hurricanes and hurricane positions. Only onTap reads it; items
     * without a location are drawn but never added, so they can never be tapped.
     */
    private ArrayList<GeoObjectOverlayItem<? extends GeoObject>> onScreenItems;
    

    /**
     * Common resources, particularly used to get drawables for icons and cones in them 
     */
    private Resources res;

    /**
     * Union of the polygon bounds of every drawable watch/warning box, or null when there is no
     * collection or no box has a drawable style; in that case drawWatchWarningBoxes draws nothing.
     */
    private MapRect actualBoundingBox;

    /**
     * Bounds of the visible part of the map
     */
    private MapRect screenBounds = new MapRect();
    
    /**
     * Points in screen pixels
     */
    private float[] mappedPoints;
    
    /**
     * Points in screen pixels, used for Projection.toPixels() method
     */
    private Point startPoint;
    
    /**
     * Point in screen pixels, used for debug drawing
     */
    private Point tmpPoint;
    
    /**
     * A paint used for drawing bounding box for weather warning overlay item
     */
    private Paint wwBoundingPaint;

    /**
     * Source of the WarningStyle for each warning type and subtype; a box whose style is not
     * drawable gets no area at all.
     */
    private UISettings uiSettings;
    
    /**
     * Last region passed to onTap; read only by the debug outline drawing of watch/warning bounds.
     */
    private MapRect lastTouchRegion;

  /**
   * Static, so shared by every instance; holds the start time of the current draw for the debug
   * timing log.
   */
  private static long timing;
  /**
   * Counts draw calls across all instances; it is incremented on every draw but reported only in
   * the debug log.
   */
  private static long renderCount = 0;
    
    // Source lists of data objects; they help to determine whether a new data array is set.    
    private List<List<Earthquake>> earthquakes;
    /**
     * The outer list index is the zoom level, as for earthquakes. These references are compared
     * only with ==, so a list changed in place and passed again is ignored.
     */
    private List<List<StormCell>> stormCells;
    private List<Hurricane> hurricanes;
    private WatchWarningBoxCollection watchWarnings;

    /**
     * One item list per zoom level. An earthquake present on several levels maps to one shared
     * EarthquakeItem, and draw indexes this list with getZoomLevelForDecluttering, so it needs an
     * entry for every level it may be asked for.
     */
    private ArrayList<ArrayList<EarthquakeItem>> earthquakeItems;

    /**
     * Same layout and sharing as earthquakeItems; resizing the cones of one level's items also
     * resizes those same objects wherever else they appear.
     */
    private ArrayList<ArrayList<StormCellItem>> stormCellItems;
    /**
     * List of hurricane centers
     */
    private ArrayList<HurricaneItem> hurricaneItems;
    /**
     * List of all historical hurricane positions
     */
    private ArrayList<HurricanePositionItem> hurricanPostionItems;

    /**
     * List of the separate polygons
     */
    private ArrayList<WatchWarningArea> watchWarningAreas;
    
    
	/**
	 * Receives the callout request that onTap builds from the touched items.
	 */
	private Navigator navigator;

    /**
     * Sets bounds centered on (0, 0) from the intrinsic size and returns the same drawable for
     * chaining. A 32×24 icon gets (-16, -12, 16, 12); with odd sizes integer division drops the
     * remainder, so a width of 31 spans -15 to 15.
     */
    public static Drawable applyDefaultBounds(Drawable drawable) {
        // Centering the drawable bounds around the origin
        drawable.setBounds(-drawable.getIntrinsicWidth()/2, -drawable.getIntrinsicHeight()/2,
        		drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2);
        return drawable;
    }
    
    
    /**
     * Scratch objects are created once here and reused on every draw, so the drawing loop does not
     * allocate per item. init runs last because it needs wwBoundingPaint already created and reads
     * the zoom from the map held by the superclass. pixelsPerKm stays at -1 until the first zoom
     * change or storm cell update.
     */
    public GeoDataOverlay(WSIMapView mapView, Resources res, SettingsAccessor uiSettings, Navigator navigator) {
    	super(mapView);
        
		onScreenItems = new ArrayList<GeoObjectOverlayItem<? extends GeoObject>>(SUPPOSED_ARRAY_SIZE);
		
        mappedPoints = new float[2];

        this.startPoint = new Point();
        this.tmpPoint = new Point();
        this.res = res;
        this.uiSettings = uiSettings;
        this.wwBoundingPaint = new Paint();
        this.navigator = navigator;
        this.init();
    }

    /**
     * Makes the warning bounding paint an outline and sizes its stroke and dashes for the zoom
     * current at construction.
     */
    private void init() {
    	wwBoundingPaint.setStyle(Paint.Style.STROKE);
    	updateWWboundingPaint(map.getZoomLevel());
    }
    
	@Override
	public void draw(Canvas canvas, MapView mapView, Matrix matrix, GeoPoint upperLeftPoint, GeoPoint bottomRightPoint) {
		super.draw(canvas, mapView, matrix, upperLeftPoint, bottomRightPoint);

		// Emptied before any drawing so onTap cannot match items from an earlier frame that are
		// now off screen.
		onScreenItems.clear();

      timing = System.currentTimeMillis();
      int count = 0;
        
	    // Warning areas are painted first, so the point markers drawn after them land on top.
	    if(null != watchWarningAreas) {
	        int loccount = drawWatchWarningBoxes(canvas, mapView, matrix, upperLeftPoint, bottomRightPoint, watchWarningAreas);
	        count += loccount;
	        
	        if (ConfigInfo.DEBUG) {
	            Log.i(TAG, "drawItems: type = " + WatchWarningArea.class.getSimpleName() + "; count = " 
	                                + loccount + " of " + watchWarningAreas.size());
	        }
	    }
		
		// One level is chosen for both earthquakes and storm cells, so both come from the same
		// zoom entry; only that entry is drawn.
		int declutteringZoomLevel = getZoomLevelForDecluttering(mapView.getZoomLevel());
		
		if (null != earthquakeItems) {
		    int loccount = drawItems(canvas, mapView, matrix, upperLeftPoint, bottomRightPoint, earthquakeItems.get(declutteringZoomLevel));
		    count += loccount;
		    
		    if (ConfigInfo.DEBUG) {
		         Log.d(TAG, "drawItems: type = " 
		                            + Earthquake.class.getSimpleName() + "; count = " 
		                            + loccount + " of " + earthquakeItems.size());
		    }
		}
	      
		if (null != stormCellItems) {
		    int loccount = drawItems(canvas, mapView, matrix, upperLeftPoint, bottomRightPoint, stormCellItems.get(declutteringZoomLevel));

		    count += loccount;
		    if (ConfigInfo.DEBUG) {
		        Log.d(TAG, "drawItems: type = " + StormCell.class.getSimpleName() + "; count = " + loccount + " of " + stormCellItems.size());
		    }
		}
		
		if (null != hurricaneItems) {
		    // Hurricanes and their past positions are not split by zoom level, so the full lists
		    // are drawn at every zoom.
		    int loccount = drawItems(canvas, mapView, matrix, upperLeftPoint, bottomRightPoint, hurricaneItems);
		    count += loccount;
		    if (ConfigInfo.DEBUG) {
		        Log.d(TAG, "drawItems: type = " + Hurricane.class.getSimpleName() + "; count = " + loccount + " of " + hurricaneItems.size());
		    }
		}
		if (null != hurricanPostionItems) {
		    int loccount = drawItems(canvas, mapView, matrix, upperLeftPoint, bottomRightPoint, hurricanPostionItems);
		    count += loccount;
		    if (ConfigInfo.DEBUG) {
		        Log.d(TAG, "drawItems: type = " + HurricanePosition.class.getSimpleName() + "; count = " + loccount + " of " + hurricanPostionItems.size());
		    }
		}

		++renderCount;
		
		if (ConfigInfo.DEBUG) {
		    long renderTime = System.currentTimeMillis() - timing;
		    Log.i(TAG, "draw items = " +  count + "; time = " + renderTime + "." + " Total number of draws is " + renderCount);
		}
      
	  }

	/**
	 * Returns the zoom level used to pick the pre-decluttered set of markers.
	 * The result never exceeds 15.
	 */
	private int getZoomLevelForDecluttering(int zoomLevel) {
		// Equals min(zoomLevel, 15): zoom 18 gives min(19, 16) − 1 = 15, and zoom 7 gives min(8,
		// 16) − 1 = 7. There is no lower clamp, so the caller's zoom must already be at least 0 to
		// be a valid index.
		return Math.min(zoomLevel + 1, 16) - 1;
	}

	@Override
	public ZoomReaction getActionOnZoom() {
		return ZoomReaction.SCALE;
	}

	@Override
    public void onZoomLevelChanged(MapView map) {
	    // Read once and used for both zoom-dependent states: the storm cell cones in the current
	    // level list and the stroke and dash pattern of the bounding paint.
	    int zoomLevel = map.getZoomLevel();

	    updateConeSizes(zoomLevel);

	    updateWWboundingPaint(zoomLevel);
	}

    /**
     * A new DashPathEffect is built on each call because its intervals are fixed at construction.
     * At zoom 10 the dash is (0.47·10 − 0.44)·10 = 42.6 pixels and the gap 21.3, with phase 0.
     */
    private void updateWWboundingPaint(int zoomLevel) {
        // update bounding box paint
	    // Updating paint strock width
	    wwBoundingPaint.setStrokeWidth(getLineStrockWidth(zoomLevel));
	    
	    // Updating paint dash interval
	    DashPathEffect pe = new DashPathEffect(new float[]{ 
	                getDashInterval(zoomLevel, 1), 
	                getDashInterval(zoomLevel, BB_DASH_LINE_GAP_COEF)}, 0);
	    wwBoundingPaint.setPathEffect(pe);
    }
	
	
    /**
     * Scale handed to storm cell cones; stays -1 until updateConeSizes first runs.
     */
    private float pixelsPerKm = -1;
    

    /**
     * Only items of the current decluttering level are resized. Items found only on other levels
     * keep their old size until the zoom reaches their level or new data arrives; both paths call
     * this method again.
     */
    private void updateConeSizes(int zoomLevel) {
        this.pixelsPerKm = ServiceUtils.getPixelsPerKm(zoomLevel);

        // Updating cone sizes of current storm cells only
        if (stormCellItems != null) {
            for (StormCellItem item : stormCellItems.get(getZoomLevelForDecluttering(zoomLevel))) {
                item.updateConeSize(pixelsPerKm);
            }
        }
    }
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Point taps are never consumed here; callouts come only from the touch-region variant
		// below.
		return false;
	}
    
	/**
	 * Returns true in case the touch has led to showing a callout for the touched items
	 */
	@Override
	public boolean onTap(MapRect touchRegion, MapView mapView) {
		// Stored only for the debug outline drawn in drawWatchWarningBoxes.
		this.lastTouchRegion = touchRegion;
		
		
		// Getting all items in tap region
		LinkedList<GeoObjectOverlayItem<? extends GeoObject>> touchedItems = new LinkedList<GeoObjectOverlayItem<? extends GeoObject>>();
		// Starting threshold is the squared half latitude span of the region, compared against
		// squaredDistanceTo; with a span of 2000 it is 1,000,000, and an item must be closer than
		// that to rank as nearest.
		double minDistance = Math.pow( touchRegion.getLatitudeSpan()/2, 2);
		
		// Items nearer to the center of touchRegion than all previous ones are put to the front
		
		GeoPoint center = touchRegion.getCenter();
		// An item closer than every earlier winner goes to the front, so after the loop the front
		// holds the nearest such item: A at half the threshold, then B at a quarter, gives [B, A].
		// An item that does not beat the minimum, including one at infinite distance, is appended
		// only if isTouched reports a hit.
		for (GeoObjectOverlayItem<? extends GeoObject> item : onScreenItems) {
		    if (item.supportsCallout()){
		        double distance = item.squaredDistanceTo(center);
                if (distance < minDistance && distance != Double.POSITIVE_INFINITY) {
                    minDistance = distance;
                    touchedItems.add(0, item);
                } else if (item.isTouched(touchRegion)) {
                    touchedItems.add(item);
		        }
		    }
		}

		// If touch region intersected with some geo objects,
		// only items of the type of the first one are kept
		if (touchedItems.isEmpty()) {
		    // No callout-capable item was hit, so the tap is left unconsumed.
		    return false;
		} else {
		    // The front item decides the callout type: it is the nearest item below the threshold,
		    // or, if none beat it, the first touched one in painting order.
		    GeoObjectOverlayItem<? extends GeoObject> touchedItem = touchedItems.getFirst();
		    
		    // Keeping only the touched hurricane position
		    if (touchedItem instanceof HurricanePositionItem) {
                // A hurricane position is shown alone, even when other positions were also
                // touched.
                touchedItems.clear();
                touchedItems.add(touchedItem);
            // Keeping items of only one type
            } else {
    		    // Others stay only if they are instances of the front item's runtime class, so a
    		    // tap covering an earthquake and a storm cell shows only the front one's type.
    		    for (Iterator<GeoObjectOverlayItem<? extends GeoObject>> iter = touchedItems.iterator(); iter.hasNext();){
    		        GeoObjectOverlayItem<? extends GeoObject> item = iter.next();
    		        if (!touchedItem.getClass().isInstance(item)) {
    		            iter.remove();
    		        }
    		    }
            }

		    if (touchedItems.isEmpty()) {
		        return false;
		    } else {
		        // The map is positioned from the front item and the touch center before the
		        // callout is requested.
		        touchedItem.positionMap(map, center);

	            // An item type outside the four handled in getGeoCalloutType throws
	            // UnsupportedOperationException here.
	            GeoOverlayItemCollection<? extends GeoObjectOverlayItem<?>> collection = getGeoCalloutType(touchedItems);

	            // The navigator shows the callout
	            Bundle params = new Bundle(1);
                // The collection travels in the bundle under the geo_callout_geo_object key for
                // the navigator to show.
                params.putSerializable("geo_callout_geo_object", collection);
                navigator.navigateTo(1003, params);

		        return true;
		    }
		}
	}
	
    /**
     * Picks the collection class from the first item only and casts the whole list to it; the
     * unchecked cast holds because onTap has already filtered the list to that item's class. An
     * empty list fails on get(0).
     */
    private GeoOverlayItemCollection<? extends GeoObjectOverlayItem<?>>
                getGeoCalloutType(List<? extends GeoObjectOverlayItem<?>> items) {
        GeoOverlayItemCollection<? extends GeoObjectOverlayItem<?>> collection;
        GeoObjectOverlayItem<?> item = items.get(0);

        if(item instanceof WatchWarningArea){
            collection = new WatchWarningCollection((List<WatchWarningArea>) items);
        } else if(item instanceof EarthquakeItem){
            collection = new EarthquakeItemCollection((List<EarthquakeItem>) items);
        } else if(item instanceof HurricanePositionItem){
            collection = new HurricanePositionItemCollection((List<HurricanePositionItem>) items);
        } else if (item instanceof StormCellItem) {
            collection = new StormCellItemCollection((List<StormCellItem>) items);
        } else {
            throw new UnsupportedOperationException(item.getClass().getName() + " doesn't support the geo callout feature");
        }

        return collection;
    }


//-----------------------------------------------------------------------------------
//   updating data
//-----------------------------------------------------------------------------------
    @Override
    public void onUpdateHurricanes(List<Hurricane> hurricanes) {
        // Identity check only: the same list passed again, even after being changed in place, is
        // ignored, and so is a second null in a row.
        if (this.hurricanes == hurricanes) {
            if (ConfigInfo.DEBUG) {
                Log.w(TAG, "onUpdateHurricanes: ignoring update as new data is the same as old");
            }
            return;
        }

        this.hurricanes = hurricanes;

        // Decided before the fields change, because it compares the old items with the new source
        // data.
        boolean requriesInvalidate = checkNeedsInvalidate(this.hurricaneItems, hurricanes);

        if (hurricanes == null){
            this.hurricaneItems = null;
            this.hurricanPostionItems = null;
        } else {
            ArrayList<HurricaneItem> hurricItems = new ArrayList<HurricaneItem> (hurricanes.size());
            ArrayList<HurricanePositionItem> hurricPosItems = new ArrayList<HurricanePositionItem>(hurricanes.size()*10);

            for (Hurricane hur : hurricanes) {
                // Each hurricane yields one center item plus one marker per historical position,
                // whose icon is centered by applyDefaultBounds.
                hurricItems.add(new HurricaneItem(hur, null, map));
                for (HurricanePosition pos : hur.getPositions()) {
                    hurricPosItems.add(new HurricanePositionItem(pos,
                            applyDefaultBounds(res.getDrawable(HurricanePositionItem.getMarkerResId(pos)))));
                }
            }
            
            // Replacing lists with new data fully initialized
            this.hurricaneItems = hurricItems;
            // The fields are assigned only after the lists are filled, so they never point to a
            // partly built list.
            this.hurricanPostionItems = hurricPosItems;
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onUpdateHurricanes: #hurricanes = " + hurricaneItems.size());
                Log.d(TAG, "onUpdateHurricanes: #hurricane possitions = " + hurricanPostionItems.size());
            }
        }

        if (requriesInvalidate) {
            invalidate(INVALIDATE_DELAY_MILLIS);
        }
    }
	
	@Override
	public void onUpdateStormCells(List<List<StormCell>> stormCells) {
	    // Same identity rule as for hurricanes: an identical reference, including a repeated null,
	    // returns before any work.
	    if (this.stormCells == stormCells) {
	        if (ConfigInfo.DEBUG) {
	            Log.w(TAG, "onUpdateStormCells: ignoring update as new data is the same as old");
	        }
	        return;
	    }
	    this.stormCells = stormCells;
	    
		boolean requriesInvalidate = checkNeedsInvalidate(this.stormCellItems, stormCells);
		
		if (stormCells == null) {
		     stormCellItems = null;
		} else{
		     // Maps each distinct StormCell, by its equals and hashCode, to one item, so a cell
		     // listed on several levels gets one item and one drawable. Example: cell C on levels
		     // 3 and 4 is built while scanning level 3, and the same item is added to level 4.
		     HashMap<StormCell, StormCellItem> uniqueCells = new HashMap<StormCell, StormCellItem>();
		     ArrayList<ArrayList<StormCellItem>> newStormCellItems = new ArrayList<ArrayList<StormCellItem>>();
		     for (int zl = 0; zl < stormCells.size(); zl++) {
                // Filtering unique cells

                List<StormCell> zoomLevelCells = stormCells.get(zl);
                ArrayList<StormCellItem> zoomLevelItems = new ArrayList<StormCellItem>();
                // Adding at index zl to a list of size zl appends, so the new outer list keeps the
                // source order and its index stays the zoom level.
                newStormCellItems.add(zl, zoomLevelItems);

                for (StormCell cell : zoomLevelCells) {
                    StormCellItem item = uniqueCells.get(cell);
                    if (item == null) {
                        // The icon is chosen by the cell's severity and centered with
                        // applyDefaultBounds.
                        item = new StormCellItem(cell,
                                applyDefaultBounds(res.getDrawable(StormCellItem.getStormCellIconId(cell.getSeverity()))));
                        uniqueCells.put(cell, item);
                    }
                    zoomLevelItems.add(item);
                }
            }

            // Replacing storm cells list with a new list fully initialized
            stormCellItems = newStormCellItems;
            for (int i=0; i < stormCellItems.size(); i++) {
                ArrayList<StormCellItem> zoomLevelItems = stormCellItems.get(i);
                if (ConfigInfo.DEBUG) {
                    Log.i(TAG, "onUpdateStormCells: #storm cells on " + i + " zoom level = " + zoomLevelItems.size());
                }
            }
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onUpdateStormCells: #total storm cells = " + uniqueCells.size());
            }
		}
		
		// Newly built items get the current pixel scale here. When no invalidate is needed, the
		// new data was null or empty, so there are no items to size.
		if (requriesInvalidate) {
		    invalidate(INVALIDATE_DELAY_MILLIS);
		    updateConeSizes(map.getZoomLevel());
		}
	}

	@Override
	public void onUpdateEarthquakes(List<List<Earthquake>> earthquakes) {
	    if (this.earthquakes == earthquakes) {
	        if (ConfigInfo.DEBUG) {
	            Log.w(TAG, "onUpdateEarthquakes: ignoring update as new data is the same as old");
	        }
	        return;
	    }
        this.earthquakes = earthquakes;
        
    	boolean requriesInvalidate = checkNeedsInvalidate(this.earthquakeItems, earthquakes);
        
        if (earthquakes == null) {
             this.earthquakeItems = null;
        } else{
             // Same sharing scheme as storm cells; here the icon is chosen from the earthquake's
             // date index and is not passed through applyDefaultBounds.
             HashMap<Earthquake, EarthquakeItem> uniqueEarthquakes = new HashMap<Earthquake, EarthquakeItem>();
             ArrayList<ArrayList<EarthquakeItem>> newEarthquakeItems = new ArrayList<ArrayList<EarthquakeItem>>();
             for (int zl = 0; zl < earthquakes.size(); zl++) {
                // Filtering unique earthquakes

                List<Earthquake> zoomLevelEarthquakes = earthquakes.get(zl);
                ArrayList<EarthquakeItem> zoomLevelItems = new ArrayList<EarthquakeItem>();
                newEarthquakeItems.add(zl, zoomLevelItems);

                for (Earthquake eq : zoomLevelEarthquakes) {
                    EarthquakeItem item = uniqueEarthquakes.get(eq);
                    if (item == null) {
                        item = new EarthquakeItem(eq, res.getDrawable(EarthquakeItem.getEarthquakeIcon(eq.getDateIndex())));
                        uniqueEarthquakes.put(eq, item);
                    }
                    zoomLevelItems.add(item);
                }
            }

            // Replacing earthquakes list with a new list fully initialized
            earthquakeItems = newEarthquakeItems;
            for (int i=0; i < earthquakeItems.size(); i++) {
                ArrayList<EarthquakeItem> zoomLevelItems = earthquakeItems.get(i);
                if (ConfigInfo.DEBUG) {
                    Log.d(TAG, "onUpdateEarthquakes: #earthquakes on "+ i + " zoom level = " + zoomLevelItems.size());
                }
            }
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onUpdateEarthquakes: #earthquakes = " + uniqueEarthquakes.size());
            }
        }
        
        // Unlike storm cells, earthquakes have no sizing step after the swap.
        if (requriesInvalidate) {
            invalidate(INVALIDATE_DELAY_MILLIS);
        }
	}
	
	@Override
	public void onUpdateWatchWarningBoxes(WatchWarningBoxCollection collection) {
	    // Same identity rule as the other updates; the comparison is against the collection
	    // object, not its data list.
	    if (this.watchWarnings == collection) {
	        if (ConfigInfo.DEBUG) {
	            Log.w(TAG, "onUpdateWatchWarningBoxes: ignoring update as new data is the same as old");
	        }
	        return;
	    }

	    this.watchWarnings = collection;
	    
	    // Compares the current areas with the box list; a null collection counts as null data.
	    boolean requriesInvalidate = checkNeedsWWInvalidate(watchWarningAreas, collection == null? null : collection.getData());
	    
	    if (collection == null){
	        this.watchWarningAreas = null;
	        this.actualBoundingBox = null;
	    } else {
            List<WatchWarningBox> boxes = collection.getData();
            ArrayList<WatchWarningArea> areas = new ArrayList<WatchWarningArea>(boxes.size());
            
            MapRect rect;
            // DEBUG_WW replaces the configured styles with generated colors, one hue per box.
            if (ConfigInfo.DEBUG_WW) {
                rect = processBoxesForDebug(boxes, areas);
            } else {
                rect = processBoxes(boxes, areas);
            }
            // rect is null when no box has a drawable style; only a real union goes through
            // checkForDateChangeMeridianCross before being stored.
            if(rect != null){
                rect.checkForDateChangeMeridianCross();
            }
            
            this.actualBoundingBox = rect;
            this.watchWarningAreas = areas;
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onUpdateWarning: the number of warnings is " + watchWarningAreas.size());
            }
	    }
	    
        if (requriesInvalidate) {
            invalidate(INVALIDATE_DELAY_MILLIS);
        }
	}
	
	/**
	 * @return false in case the invalidate of the map can be ignored while updating data
	 */
	protected boolean checkNeedsInvalidate(List<?> currentData, List<?> newData){
        // Null and empty count alike: only going from nothing to nothing, such as from null to an
        // empty list, skips the redraw. Any non-empty new data redraws, even if it equals the old.
        boolean requireInvalidate;
        if (null == newData || newData.isEmpty()){
            if (null == currentData || currentData.isEmpty()){
                requireInvalidate = false;
            } else {
                requireInvalidate = true;
            }
        } else {
            requireInvalidate = true;
        }
        return requireInvalidate;
    }
	

    /**
     * @return false in case the invalidate of the map can be ignored while updating watch warning boxes
     */
    protected boolean checkNeedsWWInvalidate(List<?> currentData, List<?> newData) {
        // Unlike checkNeedsInvalidate, null and empty new data differ. Null skips only when
        // current areas are null or empty, while empty skips only when current areas are an empty
        // list, so empty data replacing null areas still redraws. Non-empty new data always
        // redraws.
        boolean requireInvalidate;
        if (null == newData) {
            if (null == currentData || currentData.isEmpty()) {
                requireInvalidate = false;
            } else {
                requireInvalidate = true;
            }
        } else if (newData.isEmpty()){
            if (null == currentData || !currentData.isEmpty()) {
                requireInvalidate = true;
            } else {
                requireInvalidate = false;
            }
        } else {
            requireInvalidate = true;
        }
        return requireInvalidate;
    }
    
    /**
     * Adds one area per box with a drawable style, in source order, and returns the union of those
     * boxes' polygon bounds, or null when none qualify. Every drawable box must have a polygon
     * here, since getBounds is called on it directly.
     */
    private MapRect processBoxes(List<WatchWarningBox> sourceBoxes, List<WatchWarningArea> resultAreas) {
        MapRect actualBoundingBox = null;

        for (WatchWarningBox box : sourceBoxes) {
            WarningTypeSelector selector = new WarningTypeSelector(box.getType(), box.getSubType());
            WarningStyle style = uiSettings.getWarningStyle(selector);

            if (style.isDrawable()) {
                WatchWarningArea area = new WatchWarningArea(box, style, null, map);
                resultAreas.add(area);
                if (null == actualBoundingBox) {
                    actualBoundingBox = new MapRect();
                }
                actualBoundingBox.correctBounds(box.getPolygon().getBounds());
            }
        }

        return actualBoundingBox;
    }

    private MapRect processBoxesForDebug(List<WatchWarningBox> sourceBoxes, List<WatchWarningArea> resultAreas) {
        MapRect actualBoundingBox = null;
        // Spreads hues evenly around the 360-degree wheel: 4 boxes give a step of 90 and hues 0,
        // 90, 180 and 270. An empty list makes the step infinite, but the loop then never runs.
        float step = 360.0f / sourceBoxes.size();
        int i = 0;

        for (WatchWarningBox box : sourceBoxes) {
            WarningStyle style = getDebugStyle(i * step);

            if (style.isDrawable()) {
                WatchWarningArea area = new WatchWarningArea(box, style, null, map);
                resultAreas.add(area);
                if (null == actualBoundingBox) {
                    actualBoundingBox = new MapRect();
                }
                actualBoundingBox.correctBounds(box.getPolygon().getBounds());
            }
            i++;
        }
        return actualBoundingBox;
    }

    /**
     * Full saturation and value at the given hue give the outline color, and the fill is that
     * color with alpha 105 applied through ResourceUtils.applyAlpha.
     */
    private WarningStyle getDebugStyle(float hue) {
        float[] hsv = new float[3];
        hsv[0] = hue;
        hsv[1] = 1;
        hsv[2] = 1;
        int outlineColor = Color.HSVToColor(hsv);
        int color = ResourceUtils.applyAlpha(outlineColor, 105);
        return new WarningStyle(true, true, color, outlineColor, 1);
    }

//------------------------------------------------------------------------------------    
//      Drawing items
//------------------------------------------------------------------------------------

    private int drawItems(Canvas canvas, MapView mapView, Matrix matrix, GeoPoint upperLeftPoint, GeoPoint bottomRightPoint, 
                            ArrayList<? extends GeoObjectOverlayItem<? extends GeoObject>> items) {
        // Returns how many items were drawn. Located items are culled with isOnScreen when both
        // corners are given, projected to pixels, passed through the matrix when there is one, and
        // only these are recorded for tapping.
        GeoPoint loc;
        int count = 0;
        
        for (GeoObjectOverlayItem<? extends GeoObject> item : items){
            loc = item.getPoint();
            // An item without a location is drawn at (0, 0) on every pass and counted, but it is
            // not added to onScreenItems.
            if (null == loc) {
                // Item is not georeferenced, so we should draw it anyway

                item.draw(canvas, mapView.getZoomLevel(), 0, 0);
                ++count;
                
            } else {
                if (upperLeftPoint != null && bottomRightPoint != null && !isOnScreen(upperLeftPoint, bottomRightPoint, loc)) {
                    continue;
                }

                // The projection writes into the shared startPoint. When a matrix is present it is
                // applied to that point, and the float result is truncated back to int pixels, so
                // 10.9 becomes 10.
                mapView.getProjection().toPixels(loc, startPoint);
                if (null != matrix) {
                    mappedPoints[0] = startPoint.x;
                    mappedPoints[1] = startPoint.y;
                
                    matrix.mapPoints(mappedPoints);

                    startPoint.x = (int) mappedPoints[0];
                    startPoint.y = (int) mappedPoints[1];
                }
                
                item.draw(canvas, mapView.getZoomLevel(), startPoint.x, startPoint.y);
                ++count;
                
                onScreenItems.add(item);
            }
           
        }

        return count;
    }
	
	private int drawWatchWarningBoxes(Canvas canvas, MapView mapView, Matrix matrix, GeoPoint upperLeftPoint, GeoPoint bottomRightPoint, 
	                                    ArrayList<WatchWarningArea> items) {
	    // Returns the number of areas drawn. The common bounds are tested first, so a view away
	    // from all warnings costs a single intersection test; only then is each area tested on its
	    // own bounds.
	    int count = 0;

	    // it is faster to check the common bounds once rather than the bounds of each item
        if (null == actualBoundingBox) {
            return count;
        }
        
        boolean outOfScreen = false, coversAllMap = false;
        
        // When the map spans the whole world horizontally, every area with a polygon is drawn with
        // no bounds tests, and screenBounds is neither updated nor consulted.
        if (map.isCoverWorldHorizontally()) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "drawWatchWarningBoxes: covering all map");
            }
            coversAllMap = true;
            outOfScreen = false;
        }
        
        if (!coversAllMap) {
            // Filled with longitude and latitude of the upper-left corner, then of the lower-right
            // corner, in millionths of a degree, so both corner points must be non-null on this
            // path.
            screenBounds.set(
                    upperLeftPoint.getLongitudeE6(), 
                    upperLeftPoint.getLatitudeE6(),
                    bottomRightPoint.getLongitudeE6(),
                    bottomRightPoint.getLatitudeE6());
            outOfScreen = !screenBounds.intersects(actualBoundingBox);
            
        }
        
        if (outOfScreen) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "drawWatchWarningBoxes :: all boxes are offscreen");
            }
            return count;
        }

        // drawing the polygons of them
        for (WatchWarningArea area : items) {
            WatchWarningBox box = area.getGeoObject();
            GeoPolygonArea polygon = box.getPolygon();
            // An area whose box has no polygon is skipped and not counted.
            if (polygon != null) {
                MapRect bounds = polygon.getBounds();
                if (coversAllMap || screenBounds.intersects(bounds)) {
                    // Recorded before drawing, so tapping sees every area that passed the bounds
                    // test, in the order they are painted.
                    onScreenItems.add(area);
                    
                    area.draw(canvas, mapView.getZoomLevel(), 0, 0);
                    if (ConfigInfo.DEBUG_WW){
                        debugDrawBoundingBox(canvas, bounds, area.getStyle().outlineColor);
                    }
                    count++;
                }
            }
        }

        // In DEBUG_WW the union bounds are outlined in white, and the last touch region in red, on
        // top of the areas.
        if (ConfigInfo.DEBUG_WW){
            debugDrawBoundingBox(canvas, actualBoundingBox, Color.WHITE);
        }
        
        if (ConfigInfo.DEBUG_WW && lastTouchRegion != null){
            debugDrawBoundingBox(canvas, lastTouchRegion, Color.RED);
        }

        return count;
    }

//------------------------------------------------------------------------------------
//  Debug
//------------------------------------------------------------------------------------
	

    private float getLineStrockWidth(int zoomLevel){
        // At zoom 4 this gives 0.75·4 = 3, inside the limits, so it is used unchanged.
        return Math.max(Math.min(BB_STROKE_LINE_FACTOR * zoomLevel, BB_STROKE_LINE_MAX_THICK), BB_STROKE_LINE_MIN_THICK);
    }

    private float getDashInterval(int zoomLevel, float coef){
        // Grows roughly with the square of the zoom: zoom 5 gives (2.35 − 0.44)·5 = 9.55 with coef
        // 1, and zoom 0 gives 0 for both dash and gap.
        return (BB_DASH_LINE_FACTOR_A * zoomLevel + BB_DASH_LINE_FACTOR_B) * zoomLevel * coef;
    }
    
    private void debugDrawBoundingBox(Canvas canvas, MapRect bounds, int color){
        // MapRect top and bottom hold latitudes and left and right hold longitudes; GeoPoint takes
        // latitude first, hence the argument order.
        GeoPoint upperLeftPoint = new GeoPoint(bounds.top, bounds.left),
                 bottomRightPoint = new GeoPoint(bounds.bottom, bounds.right); 
        
        drawBoundingBox(canvas, upperLeftPoint, bottomRightPoint, color);
    }

    private void drawBoundingBox(Canvas canvas, GeoPoint upperLeftPoint, GeoPoint bottomRightPoint, int color) {
    	// Uses the map's projection with no matrix applied. tmpPoint is reused for both corners,
    	// so each coordinate is copied out before the second projection overwrites it, and the
    	// color stays set on the shared paint after the call.
    	final Projection projection = map.getProjection();
        
        projection.toPixels(upperLeftPoint, tmpPoint);

        float left = tmpPoint.x;
        float top = tmpPoint.y;

        projection.toPixels(bottomRightPoint, tmpPoint);

        float right = tmpPoint.x;
        float bottom = tmpPoint.y;

        wwBoundingPaint.setColor(color);

        canvas.drawRect(left, top, right, bottom, wwBoundingPaint);
      
    }

    
//------------------------------------------------------------------------------------
//  Other stuff
//------------------------------------------------------------------------------------

    
	@Override
	public void onPreGeoDataUpdate(GeoDataType geoDataType) {
	    // nothing to do before an update
	}

    @Override
    public void onGeoDataUpdateFailed(GeoDataType geoDataType) {
    	// A failed fetch clears that data type the same way disabling it does, so the old markers
    	// are removed rather than kept.
    	onGeoDataTypeDisabled(geoDataType);
    }
    

    @Override
    public void onGeoDataTypeDisabled(GeoDataType geoDataType) {
    	// Each known type is cleared by sending null to its update method, which also decides
    	// whether a redraw is needed; any other type is ignored.
    	switch (geoDataType) {
		case EARTHQUAKE:
			onUpdateEarthquakes(null);
			break;
		case STORM_CELL:
			onUpdateStormCells(null);
			break;
		case HURRICANE:
			onUpdateHurricanes(null);
			break;
		case WEATHER_ALERT:
			onUpdateWatchWarningBoxes(null);
			break;
		default:
			break;
		}
    }
    
    private boolean isOnScreen(GeoPoint upperLeftPoint, GeoPoint bottomRightPoint, GeoPoint point) {
    	// Latitude must lie between the bottom and top edges, inclusive. Longitude is checked only
    	// after latitude passes; when the map covers the world horizontally any longitude is
    	// accepted, otherwise the wrap-aware range test decides.
    	boolean latOk = point.getLatitudeE6() <= upperLeftPoint.getLatitudeE6() &&
    					point.getLatitudeE6() >= bottomRightPoint.getLatitudeE6(),
    			lonOk = false;
    	
    	if (latOk) {
    		if (map.isCoverWorldHorizontally()) {
        		lonOk = true;
        	} else {
        		lonOk = isInsideLongitudeRange(upperLeftPoint.getLongitudeE6(),
        								bottomRightPoint.getLongitudeE6(),
        								point.getLongitudeE6());
        	}
    	}
    	return latOk && lonOk;
    }
    
    /**
     * Normalizes the range so that right is not less than left, then checks the longitude
     * against it, also trying the longitude shifted by a full circle.
     */
    private boolean isInsideLongitudeRange(int left, int right, int longitude) {
    	
    	// Longitudes are in millionths of a degree, so these are 360, 180 and 540 degrees.
    	final int CIRCLE_LONGITUDE_E6 = 360000000, 
    			  HALF_CIRCLE_LONGITUDE_E6 = CIRCLE_LONGITUDE_E6/2, 
    			  ONE_AND_HALF_CIRCLE_LONGITUDE_E6 = CIRCLE_LONGITUDE_E6 + HALF_CIRCLE_LONGITUDE_E6;
    	
    	// Unwraps a range that crosses the date line: left 170° with right −170° becomes right
    	// 190°.
    	while (right < left) {
    		right += CIRCLE_LONGITUDE_E6;
    	}
    	
    	// Both ends then move together by whole circles until neither is above 540° nor below
    	// −180°, which keeps the range width unchanged.
    	while (left > ONE_AND_HALF_CIRCLE_LONGITUDE_E6 || right > ONE_AND_HALF_CIRCLE_LONGITUDE_E6) {
    		left -= CIRCLE_LONGITUDE_E6;
			right -= CIRCLE_LONGITUDE_E6;
		}
    	
    	while (left < -HALF_CIRCLE_LONGITUDE_E6 || right < -HALF_CIRCLE_LONGITUDE_E6) {
    		left += CIRCLE_LONGITUDE_E6;
			right += CIRCLE_LONGITUDE_E6;
		}
    	
    	// The longitude is raised to at least −180° but never lowered, so the first test uses it
    	// as it arrives.
    	while (longitude < -HALF_CIRCLE_LONGITUDE_E6) {
    		longitude += CIRCLE_LONGITUDE_E6;
		}
    	
    	if (left <= longitude && longitude <= right) {
    		return true;
    	}
    	
    	// A second try one circle up catches points past the date line: with the range 170° to
    	// 190°, longitude −175° fails the first test and becomes 185°, which lies inside.
    	longitude += CIRCLE_LONGITUDE_E6;
    	return left <= longitude && longitude <= right;
    }


    @Override
    public void onSizeChanged() {
        // Rebuilds the bounding paint from the current zoom, since its stroke and dash values
        // depend only on the zoom.
        updateWWboundingPaint(map.getZoomLevel());
    }

}
