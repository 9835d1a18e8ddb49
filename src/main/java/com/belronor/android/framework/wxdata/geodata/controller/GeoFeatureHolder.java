package com.belronor.android.framework.wxdata.geodata.controller;

import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.utils.ParserUtils;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;

/**
 * The geo features that the server offers, each a feature id and the URL of its data. The list
 * ({@code <Features><Feature Id Url/></Features>} at "GeoData/Features" of the services) is loaded on first use; the
 * URLs expire, and a request that finds its URL refused reloads the list with {@link #updateFeaturesFromServer()}.
 */
public class GeoFeatureHolder {

    private static final String TAG = GeoFeatureHolder.class.getSimpleName();

    private final WxDataSettings settings;

    /**
     * Null until the first load succeeds; each reload replaces the whole map.
     */
    private HashMap<String, String> featureUrls;

    public GeoFeatureHolder(WxDataSettings settings) {
        this.settings = settings;
    }

    /**
     * @return the data URL of the feature, or null when the server offers no such feature
     */
    public synchronized String getFeatureUrl(String featureId) throws ConnectionException, XmlParseException,
            WrongResourceTypeException {
        // Loads on first use. A failed load leaves it null, so the next call tries again.
        if (featureUrls == null) {
            updateFeaturesFromServer();
        }
        return featureUrls.get(featureId);
    }

    /**
     * Synchronized like getFeatureUrl, so a lookup never sees a half-loaded list.
     */
    public synchronized void updateFeaturesFromServer() throws ConnectionException, XmlParseException,
            WrongResourceTypeException {
        final String url = settings.getServicesUrl() + settings.getServiceId() + "/GeoData/Features";
        // Filled in a local map and published only after the parse, so a failed load keeps the old
        // list.
        final HashMap<String, String> features = new HashMap<String, String>();
        WSIServerConnector.getConnector().loadAndParseXml(url, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                if ("Feature".equals(localName)) {
                    // When an Id repeats, the last URL wins.
                    features.put(ParserUtils.stringValue(attributes, "Id"), ParserUtils.stringValue(attributes, "Url"));
                }
            }
        }, false);
        if (ConfigInfo.DEBUG) Log.d(TAG, "geo features: " + features);
        featureUrls = features;
    }
}
