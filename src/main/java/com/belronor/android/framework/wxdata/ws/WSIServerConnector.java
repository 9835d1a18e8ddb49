package com.belronor.android.framework.wxdata.ws;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The one way to the servers: HTTP GETs of XML (parsed with a namespace-aware SAX parser that also reports qualified
 * names and prefix mappings), images and raw bytes, and the tile token. Every failure keeps its cause: an HTTP 404
 * arrives as a ConnectionException whose cause is a FileNotFoundException.
 */
public final class WSIServerConnector {

    private static final String TAG = WSIServerConnector.class.getSimpleName();

    private static final int TIMEOUT_MS = 15000;

    /**
     * Created once, eagerly, so every caller shares one token.
     */
    private static final WSIServerConnector connector = new WSIServerConnector();

    /** The last token and the request that gave it; dropped when a server refuses a request. */
    private volatile String token;
    /**
     * Read and written only in getToken, under the lock. token is volatile because open clears it
     * without the lock.
     */
    private String tokenRequestUrl;

    private WSIServerConnector() {
    }

    public static WSIServerConnector getConnector() {
        return connector;
    }

    /**
     * Downloads the XML document at url and feeds it to the handler.
     *
     * @param useCaches whether the HTTP stack may answer from its cache
     * @throws WrongResourceTypeException when the server answers something that isn't XML
     */
    public void loadAndParseXml(String url, DefaultHandler handler, boolean useCaches) throws ConnectionException, XmlParseException,
            WrongResourceTypeException {
        HttpURLConnection connection = open(url, useCaches);
        try {
            String contentType = connection.getContentType();
            // Any type containing "xml" passes, for example "text/xml; charset=utf-8" or
            // "application/rss+xml". A missing type is refused.
            if (contentType == null || !contentType.contains("xml")) {
                throw new WrongResourceTypeException("resource type is not supported: " + contentType + " at " + url);
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Needed for localName to be filled; the handlers match elements on localName and read
            // attributes with the empty namespace.
            factory.setNamespaceAware(true);
            // No encoding is set on the InputSource, so the parser takes it from the document.
            factory.newSAXParser().parse(new InputSource(connection.getInputStream()), handler);
        } catch (SAXException e) {
            throw new XmlParseException("Unable to parse " + url, e);
        } catch (ParserConfigurationException e) {
            throw new XmlParseException(e);
        } catch (IOException e) {
            throw new ConnectionException("Unable to read " + url, e);
        } finally {
            // Runs on every path, including the content-type refusal.
            connection.disconnect();
        }
    }

    public Bitmap loadBitmap(String url) throws ConnectionException, BitmapCorruptedException {
        byte[] bytes = loadBytes(url);
        // decodeByteArray returns null for undecodable bytes; that becomes
        // BitmapCorruptedException naming the URL.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new BitmapCorruptedException("The image at " + url + " can't be decoded");
        }
        return bitmap;
    }

    public byte[] loadBytes(String url) throws ConnectionException {
        HttpURLConnection connection = open(url, false);
        try {
            // readAll closes the stream, and the finally block then disconnects.
            return ServiceUtils.readAll(connection.getInputStream());
        } catch (IOException e) {
            throw new ConnectionException("Unable to read " + url, e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * @return the tile token for the settings' shared key and member id, asked once and kept until a server refuses a
     *         request; null when the token service gives none
     */
    public synchronized String getToken(WxDataSettings settings) throws ConnectionException {
        // Built on every call, so a new key or member id in the settings leads to a new token
        // request.
        String url = settings.getLayerTilesUrl() + "Token?SharedKey=" + encode(settings.getTokenSharedKey()) + "&MemberID="
                + encode(settings.getTokenMemberId());
        // Asks only when no token is held or when the request differs from the one that gave it.
        if (token == null || !url.equals(tokenRequestUrl)) {
            TokenHandler handler = new TokenHandler();
            try {
                // ConnectionException goes to the caller. Parse and type errors return null and
                // leave the held token as it is.
                loadAndParseXml(url, handler, false);
            } catch (XmlParseException e) {
                Log.e(TAG, "Unable to read the token", e);
                return null;
            } catch (WrongResourceTypeException e) {
                Log.e(TAG, "Unable to read the token", e);
                return null;
            }
            String value = handler.value.toString().trim();
            // An empty or all-whitespace answer is stored as null, so the next call asks again.
            token = value.length() > 0 ? value : null;
            tokenRequestUrl = url;
            if (ConfigInfo.DEBUG) Log.d(TAG, "new token: " + token);
        }
        return token;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Sends the GET; the answer must be a success.
     */
    private HttpURLConnection open(String url, boolean useCaches) throws ConnectionException {
        if (ConfigInfo.DEBUG) Log.d(TAG, "GET " + url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 15 s for each read, so one request can take longer than 15 s in
            // all.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(useCaches);
            // Sends the request and reads the status. A 401 or 403 drops the token for every
            // caller.
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                // a refused token; the next getToken asks for a new one
                token = null;
            }
            // throws FileNotFoundException for a 404, an IOException for the other errors
            connection.getInputStream();
            // The caller now owns the connection and must disconnect it.
            return connection;
        } catch (IOException e) {
            // Null only when building the URL or opening the connection failed.
            if (connection != null) {
                connection.disconnect();
            }
            // The cause is kept, so a 404 shows up as a FileNotFoundException cause.
            throw new ConnectionException("Unable to load " + url, e);
        }
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty parameter. UTF-8 always exists, so the catch is never reached.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Collects the text of the Token element.
     */
    private static class TokenHandler extends DefaultHandler {
        /**
         * Collects over the whole document, so a second Token element adds to the first.
         */
        private final StringBuilder value = new StringBuilder();
        private boolean inToken;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Set at every start tag, so only text directly inside Token, before any child
            // element, is kept.
            inToken = "Token".equals(localName);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            inToken = false;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (inToken) {
                // Text can arrive in several pieces, so it is appended.
                value.append(ch, start, length);
            }
        }
    }
}
