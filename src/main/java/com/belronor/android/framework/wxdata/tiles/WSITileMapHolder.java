package com.belronor.android.framework.wxdata.tiles;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.settings.LoopingRestrictions;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The tile maps of the active layer, as the tile server tells them: the tile times (newest first), the highest zoom
 * level with tiles, and the URL templates of the tile hosts, which are used in turn. The loop plays as many of the
 * times as the looping restriction of the active connection (Wi-Fi or mobile) allows.
 * The maps come from {@code <LayerTilesURL>/en-us/Maps?layer=<layer>&token=<token>}:
 *
 * <pre>
 * &lt;Maps maxZoom="10"&gt;
 *   &lt;Server&gt;http://host/tiles/en-us/Tile/layer/{time}/{z}/{x}/{y}.png?token=...&lt;/Server&gt;
 *   &lt;Time&gt;1700000000000&lt;/Time&gt; ...
 * &lt;/Maps&gt;
 * </pre>
 *
 * Times are GMT epoch milliseconds; x and y are numbered as {@link TileDescriptor} says.
 */
public class WSITileMapHolder {

    private static final String TAG = WSITileMapHolder.class.getSimpleName();

    private final WxDataSettings settings;

    private String activeLayerType;

    private String loadedLayerType;

    /**
     * Both lists are replaced whole under the lock and never changed in place.
     */
    private List<String> servers = new ArrayList<String>();

    private List<Long> times = new ArrayList<Long>();

    private int maxZoomLevel = -1;

    /**
     * Index of the host used last. It is advanced before each tile URL is built.
     */
    private int nextServer;

    public WSITileMapHolder(WxDataSettings settings) {
        this.settings = settings;
    }

    /**
     * Makes the layer the active one; its maps are loaded when they are not the ones held or when forced.
     */
    public void setActiveLayerType(String layerType, boolean forceMapLoading) {
        // Only the field update and the check hold the lock. The download below runs without it,
        // so readers don't wait on the network.
        synchronized (this) {
            activeLayerType = layerType;
            // A null layer never counts as loaded, so it always goes on to a reload.
            if (!forceMapLoading && layerType != null && layerType.equals(loadedLayerType)) {
                return;
            }
        }
        updateMapsFromServer();
    }

    public synchronized String getActiveLayerType() {
        return activeLayerType;
    }

    /**
     * Loads the maps of the active layer. When they cannot be had, the maps held stay, unless they are of another
     * layer.
     */
    public void updateMapsFromServer() {
        // Read once, so the request and the stored loadedLayerType name the same layer even if the
        // active layer changes during the download.
        String layerType = getActiveLayerType();
        MapsParser parser = new MapsParser();
        try {
            String token = WSIServerConnector.getConnector().getToken(settings);
            // Without a layer or a token nothing is requested, and the parser stays empty with
            // maxZoom -1.
            if (layerType != null && token != null) {
                String url = settings.getLayerTilesUrl() + "Maps?layer=" + Uri.encode(layerType) + "&token="
                        + Uri.encode(token);
                WSIServerConnector.getConnector().loadAndParseXml(url, parser, false);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateMapsFromServer: cannot load the maps of " + layerType, e);
        }
        synchronized (this) {
            // maxZoom >= 0 means a Maps element was read. A failed load keeps the maps of the same
            // layer. For another layer, the empty lists replace the old ones, so tiles of the old
            // layer never appear under the new one.
            if (parser.maxZoom >= 0 || !TextUtils.equals(layerType, loadedLayerType)) {
                servers = parser.servers;
                times = parser.times;
                maxZoomLevel = parser.maxZoom;
                loadedLayerType = layerType;
            }
        }
        if (ConfigInfo.DEBUG) Log.d(TAG, "updateMapsFromServer: " + times.size() + " times of " + layerType);
    }

    /**
     * @return the newest tile time, 0 when none is known
     */
    public long getLastTileTime() {
        return getTileTimeByVersionIndex(0);
    }

    /**
     * @return the time of the oldest looping frame, 0 when none is known
     */
    public long getOldestTimeForLooping() {
        // For example, 6 frames allowed and 10 times known gives index 5, the sixth newest. With
        // no times the index is -1 and the answer is 0.
        return getTileTimeByVersionIndex(getMaxFramesForLooping() - 1);
    }

    /**
     * @return the highest zoom level with tiles, -1 when unknown
     */
    public synchronized int getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /**
     * The limit of the active network, where no network counts as mobile, capped at the number of
     * known times.
     */
    public synchronized int getMaxFramesForLooping() {
        NetworkInfo network = ((ConnectivityManager) settings.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        LoopingRestrictions restrictions = settings.getLoopingRestrictions();
        int frames = network != null && network.getType() == ConnectivityManager.TYPE_WIFI ? restrictions.getWifi()
                : restrictions.getMobile();
        return Math.min(frames, times.size());
    }

    /**
     * @param versionIndex 0 for the newest tiles, counting back in time
     * @return the tile time of that version, 0 when there is none
     */
    public synchronized long getTileTimeByVersionIndex(int versionIndex) {
        // An index out of range gives 0, which callers take as "no time".
        return versionIndex >= 0 && versionIndex < times.size() ? times.get(versionIndex) : 0;
    }

    /**
     * @return the URL of the newest image of the tile, null when it cannot be built
     */
    public String getTileRequestUrlForNextServer(int x, int y, int zoom) {
        return getTileRequestUrlForNextServer(x, y, zoom, 0);
    }

    /**
     * @return the URL of the tile's image of that version, from the next tile host; null when it cannot be built
     */
    public synchronized String getTileRequestUrlForNextServer(int x, int y, int zoom, int versionIndex) {
        // Null when there is no host or no time for that version.
        if (servers.isEmpty() || versionIndex < 0 || versionIndex >= times.size()) {
            return null;
        }
        // Advances before use, so with several hosts the first URL comes from the second host. The
        // modulo also keeps the index in range after a shorter list replaces the old one.
        nextServer = (nextServer + 1) % servers.size();
        // Plain text replacement. For example, time 1700000000000, zoom 5, x 9 and y 20 give
        // .../1700000000000/5/9/20.png?token=...
        return servers.get(nextServer).replace("{time}", String.valueOf(times.get(versionIndex)))
                .replace("{z}", String.valueOf(zoom)).replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y));
    }

    /**
     * Reads the maps document.
     */
    private static class MapsParser extends DefaultHandler {

        private final List<String> servers = new ArrayList<String>();

        private final List<Long> times = new ArrayList<Long>();

        private int maxZoom = -1;

        private final StringBuilder text = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Each element starts fresh text, so Server and Time get only their own characters.
            text.setLength(0);
            if ("Maps".equals(localName)) {
                // A missing or non-numeric maxZoom throws. This ends the parse and reaches the
                // catch in updateMapsFromServer.
                maxZoom = Integer.parseInt(attributes.getValue("", "maxZoom"));
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Text can arrive in several chunks, so it is appended.
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if ("Server".equals(localName)) {
                servers.add(text.toString().trim());
            } else if ("Time".equals(localName)) {
                // Times are kept in document order, which the holder takes as newest first. A
                // non-numeric time ends the parse.
                times.add(Long.parseLong(text.toString().trim()));
            }
        }
    }
}
