/*
 * Keeps a grid of 256-pixel tile items that covers the map view and asks a WeatherTileProvider for
 * weather imagery for them. The items live in a map keyed by TileDescriptor that is shared with
 * StaticTileUpdateMessageHandler. recalculateTiles sizes the grid, finds the top-left tile from a
 * geo point on the map's left edge, and fills the grid column by column. It then drops items
 * outside the grid and requests imagery under a fresh request id from the handler. setLayer swaps
 * or removes the layer, and redraws are triggered by posting message 5 to that handler.
 */
package com.belronor.android.framework.ui.overlay.staticmode;

import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.OverlayDimension;
import com.belronor.android.framework.ui.overlay.TileOverlayController;
import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.ui.settings.UISettings;
import com.belronor.android.framework.ui.utils.MercatorConverter;
import com.belronor.android.framework.ui.utils.MutablePair;
import com.belronor.android.framework.wxdata.controller.WeatherTileProvider;
import com.belronor.android.framework.wxdata.exceptions.WrongRequestParameterException;
import com.belronor.android.framework.wxdata.tiles.TileDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class StaticTileOverlayController implements TileOverlayController {

    /**
     * Pixel width and height of each tile; used to size the grid, to set item bounds and to
     * convert coordinates in MercatorConverter.
     */
    public static final int EDGE_SIZE = 256;

    public static final int INVISIBLE_TILES_NUMBER = 1;

    private static final String TAG = StaticTileOverlayController.class
            .getSimpleName();

    private WSIMapView map;

    /**
     * Scratch list for one rebuild: it is filled with the grid's descriptors, used to prune the
     * map, then cleared. It stays null until the grid size is first computed.
     */
    private ArrayList<TileDescriptor> activeTileDescriptors;

    /**
     * Descriptor of the grid's top-left tile from the last rebuild; null forces the next
     * recalculateTiles to rebuild.
     */
    private TileDescriptor firstTileDescriptor;

    /**
     * Left-edge geo point stored by isFirstTileGeoPointUnchanged and compared on each call to
     * detect scrolling.
     */
    private GeoPoint firstTileGeoPoint;

    /**
     * Grid size in tiles; null until first computed and again after resetDimensions.
     */
    private OverlayDimension dim;

    private Map<TileDescriptor, TileOverlayItem> tiles;

    private WeatherTileProvider dataLayer;

    private StaticTileUpdateMessageHandler handler;

    private Layer layer;

    private UISettings settings;

    /**
     * layer and dataLayer start null, so recalculateTiles does nothing until setLayer;
     * setDataLayer must come before a non-null layer is set on a non-empty map.
     */
    public StaticTileOverlayController(
            final Map<TileDescriptor, TileOverlayItem> tiles,
            final WSIMapView map,
            final StaticTileUpdateMessageHandler handler,
            final UISettings settings) {
        this.tiles = tiles;
        this.map = map;
        this.handler = handler;
        this.settings = settings;
    }

    /**
     * Checks the necessity of updating the tile grid. When the first tile of
     * the grid has changed, the grid is rebuilt; if new tiles were created,
     * unused tiles are released and the imagery is requested.
     */
    @Override
    public void recalculateTiles() {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "recalculateTiles");
        }

        if (layer != null) {
            recalculateTileGridDimensionsIfNecessary();

            TileOverlayItem firstTileItem = calculateFirstTile();
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "recalculateTiles: firstTileItem = " + firstTileItem);
            }

            if ((firstTileItem != null)
                    && !firstTileItem.getTileDescriptor().equals(
                            firstTileDescriptor)) {
                boolean somethingIsChanged = false;
                boolean isNewTileCreated = false;
                int newX;
                int newY;

                GeoPoint geo = firstTileItem.getPoint();
                firstTileDescriptor = firstTileItem.getTileDescriptor();
                // The first tile is already placed at (0,0) by calculateFirstTile, so it is marked
                // active here and the row loop starts at 1 for column 0.
                activeTileDescriptors.add(firstTileDescriptor);
                int firstTileX = firstTileDescriptor.getX();

                for (int x = 0; x < dim.getX(); x++) {
                    // Columns wrap around the world's edge, so at low zoom two grid columns can
                    // map to the same X.
                    newX = boundTileX(firstTileX + x);
                    for (int y = ((x > 0) ? 0 : 1); y < dim.getY(); y++) {
                        // Rows go toward smaller tile Y, which is south (tile Y grows northward,
                        // see TileDescriptor). Rows past the bottom of the world (negative Y) are skipped.
                        newY = firstTileDescriptor.getY() - y;
                        if (newY >= 0) {
                            TileDescriptor td = new TileDescriptor(newX, newY,
                                    firstTileDescriptor.getZoomLevel());
                            // The contains check keeps wrapped duplicates from being placed twice;
                            // for example, at zoom 0 every column maps to X 0.
                            if (!activeTileDescriptors.contains(td)) {
                                activeTileDescriptors.add(td);
                                // Bounds are pixel offsets from the grid origin, and every item
                                // gets the first tile's geo point as its anchor; column 2, row 1
                                // gives (512, 256, 768, 512).
                                isNewTileCreated = createOrReuseTile(td, x * EDGE_SIZE,
                                        y * EDGE_SIZE, geo);
                                // Only a newly created item marks a change; reusing existing items
                                // alone triggers no pruning or request.
                                if (!somethingIsChanged && isNewTileCreated) {
                                    somethingIsChanged = isNewTileCreated;
                                }
                            }
                        }
                    }
                }
                if (somethingIsChanged) {
                    clearUnusedTiles(activeTileDescriptors);
                    requestImageryUpdate();
                }
                // Emptied so the next rebuild starts from an empty list.
                activeTileDescriptors.clear();
            }
        }
    }

    /**
     * Returns null when the origin has not moved. Otherwise it converts the stored geo point into
     * a descriptor and snapped geo point, and places that tile at pixel (0,0).
     */
    private TileOverlayItem calculateFirstTile() {
        if (!isFirstTileGeoPointUnchanged()) {
            MutablePair<TileDescriptor, GeoPoint> pair = MercatorConverter
                    .calculateCoordinates(firstTileGeoPoint, EDGE_SIZE,
                            map.getZoomLevel(), map.getProjection());
            this.createOrReuseTile(pair.first, 0, 0, pair.second);
            return tiles.get(pair.first);
        }
        return null;
    }

    /**
     * Returns true only when a new item was put into the map. A reused item gets the new geo
     * point, and both kinds get fresh bounds. Needs a non-null layer for the transparency.
     */
    private boolean createOrReuseTile(TileDescriptor descriptor, int x, int y,
            GeoPoint gp) {
        Map<TileDescriptor, TileOverlayItem> ts = getTiles();
        boolean isNewTileCreated = false;
        TileOverlayItem item = ts.get(descriptor);
        if (item == null) {
            item = new TileOverlayItem(gp, descriptor, layer.getTransparency());
            synchronized (ts) {
                ts.put(descriptor, item);
            }
            isNewTileCreated = true;
        } else {
            item.setGeoPoint(gp);
        }
        item.setBounds(x, y, x + EDGE_SIZE, y + EDGE_SIZE);
        return isNewTileCreated;
    }

    /**
     * One extra column and row cover partial tiles when the grid origin sits off the screen edge.
     * A 480x800 view gives ceil(1.875)+1 = 3 columns and ceil(3.125)+1 = 5 rows. A view of size 0
     * yields a 1x1 grid.
     */
    private void recalculateTileGridDimensionsIfNecessary() {
        if (dim == null) {
            int x = (int) (Math.ceil((double) map.getWidth() / EDGE_SIZE)) + 1;
            int y = (int) (Math.ceil((double) map.getHeight() / EDGE_SIZE)) + 1;
            dim = new OverlayDimension(x, y);
            activeTileDescriptors = new ArrayList<TileDescriptor>(
                    dim.getCapacity());
            firstTileDescriptor = null; // To trigger the grid update
            firstTileGeoPoint = null;
        }
    }

    /**
     * Tiles cleanup. TileOverlayItems having TileDescriptors not contained in
     * the incoming parameter actives will be released. The purpose of this
     * method is initiate the process of releasing graphic imagery resources
     * obtained by the tile item that is no longer on the screen.
     * 
     * @param actives
     *            the list where we putting all active tiles ID
     */
    protected void clearUnusedTiles(final ArrayList<TileDescriptor> actives) {
        Map<TileDescriptor, TileOverlayItem> ts = getTiles();
        synchronized (ts) {
            HashSet<TileDescriptor> unactive;
            // A null or empty list removes every item and resets the first descriptor, so the next
            // recalculateTiles rebuilds from scratch.
            if (actives == null || actives.isEmpty()) {
                unactive = new HashSet<TileDescriptor>(ts.keySet());
                this.firstTileDescriptor = null;
            } else {
                // This path needs dim to be set; dim.getY() is only a capacity hint.
                unactive = new HashSet<TileDescriptor>(dim.getY());
                for (TileDescriptor descriptor : ts.keySet()) {
                    if (!actives.contains(descriptor)) {
                        unactive.add(descriptor);
                    }
                }
            }
            // Keys are gathered first and removed afterwards so the map is not changed while its
            // key set is being iterated.
            for (TileDescriptor descriptor : unactive) {
                TileOverlayItem item = ts.get(descriptor);
                if (item != null) {
                    item.clearImagery(true);
                }
                ts.remove(descriptor);
            }
        }
    }

    @Override
    public void requestImageryUpdate() {
        if (layer != null) {
            try {
                // Each call raises the handler's id, so the handler drops messages carrying an
                // older positive id. The provider gets a copy of the current items.
                dataLayer.bindStaticTiles(getHandler().generateRequestId(),
                        layer.getUrl(), getMap().getZoomLevel(),
                        new ArrayList<TileOverlayItem>(tiles.values()),
                        getHandler());
            } catch (WrongRequestParameterException e) {
                Log.e(TAG, ":: requestImageryUpdate", e);
            }
        }
    }

    @Override
    public void cleanUp() {
    }

    /**
     * Check if the geographical coordinates of the first tile in the imagery
     * grid is changed.
     * 
     * @return true if the current geographical grid's origin is not changed.
     *         False otherwise
     */
    protected boolean isFirstTileGeoPointUnchanged() {
        // Scans the left pixel column downward in 10-pixel steps and uses the first point whose
        // latitudeE6 is below 80000000. It returns true when that point equals the stored one and
        // tiles exist. Otherwise it stores the point and returns false, a side effect
        // calculateFirstTile relies on. It also returns true when no row qualifies, which skips
        // the rebuild.
        GeoPoint geoPoint;
        for (int y = 0; y <= map.getHeight(); y += 10) {
            geoPoint = map.getProjection().fromPixels(0, y);
            if (geoPoint.getLatitudeE6() < 80000000) {
                if (firstTileGeoPoint != null
                        && firstTileGeoPoint.equals(geoPoint)) {
                    if (!tiles.isEmpty()) {
                        return true;
                    }
                } else {
                    firstTileGeoPoint = geoPoint;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * This method is used on the cases when we want to remove the imagery
     * obtained from the previous update request. The reason can be a request
     * failed or when the current layer is changed. The grid coordinates are
     * not affected.
     */
    protected void clearTilesImagery() {
        Map<TileDescriptor, TileOverlayItem> ts = getTiles();
        synchronized (ts) {
            for (TileOverlayItem item : getTiles().values()) {
                // Items and their bounds stay; only the imagery is dropped, with the flag false
                // unlike the true used when pruning.
                item.clearImagery(false);
            }
        }
    }

    /**
     * Zoom 2 gives 4 columns, so x = 5 becomes 1. Any negative x becomes 3, the last column.
     */
    private int boundTileX(int x) {
        int maxTiles = (int) Math.pow(2, getMap().getZoomLevel());
        if (x < 0) {
            x = maxTiles - 1;
        } else if (x >= maxTiles) {
            x = x % maxTiles;
        }
        return x;
    }

    /**
     * Applies the transparency of the current layer to all tiles
     */
    private void updateTransparencyOnTiles() {
        Map<TileDescriptor, TileOverlayItem> ts = getTiles();
        synchronized (ts) {
            for (TileOverlayItem item : ts.values()) {
                // Needs a non-null layer; setLayer calls this only after storing one.
                item.setTransparency(getLayer().getTransparency());
            }
        }
    }

    public StaticTileUpdateMessageHandler getHandler() {
        return handler;
    }

    public void setHandler(final StaticTileUpdateMessageHandler handler) {
        this.handler = handler;
    }

    public Map<TileDescriptor, TileOverlayItem> getTiles() {
        return tiles;
    }

    public void setTiles(Map<TileDescriptor, TileOverlayItem> tiles) {
        this.tiles = tiles;
    }

    public WSIMapView getMap() {
        return map;
    }

    public void setMap(final WSIMapView mapView) {
        this.map = mapView;
    }

    public WeatherTileProvider getDataLayer() {
        return dataLayer;
    }

    public void setDataLayer(WeatherTileProvider dataLayer) {
        this.dataLayer = dataLayer;
    }

    public Layer getLayer() {
        return layer;
    }

    /**
     * Changes Layer of this WSIOverlay
     * 
     * @param newLayer
     *            Layer to set
     */
    public void setLayer(Layer newLayer) {
        if (newLayer != null) {
            if (!newLayer.equals(this.layer)) {
                this.layer = newLayer;
                // With existing tiles, the old imagery is cleared and the new transparency applied
                // before new imagery is requested under a fresh id.
                if (!getTiles().isEmpty()) {
                    clearTilesImagery();
                    updateTransparencyOnTiles();
                    requestImageryUpdate();
                }
                sendInvalidate();
            }
        } else {
            // A repeated null call is a no-op once the layer is null and the map is empty.
            // Otherwise the provider is stopped and every item removed.
            if (this.layer != null || !getTiles().isEmpty()) {
                this.layer = null;
                dataLayer.stop(false);
                clearAllTiles();
                sendInvalidate();
            }
        }
    }

    public void updateLayerFromSettings() {
        setLayer(getSettings().getCurrentLayer());
    }

    /**
     * Call after the view size changes; the next recalculateTiles recomputes the grid and rebuilds
     * it.
     */
    public void resetDimensions() {
        this.dim = null;
    }

    public void clearAllTiles() {
        clearUnusedTiles(null);
        sendInvalidate();
    }

    /**
     * An empty message has arg1 0, which the handler's request-id check always accepts.
     */
    private void sendInvalidate() {
        // INVALIDATE_OVERLAY message
        handler.sendEmptyMessage(5);
    }

    public UISettings getSettings() {
        return settings;
    }

    public void setSettings(UISettings settings) {
        this.settings = settings;
    }

}
