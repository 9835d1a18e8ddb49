/*
 * Parses MRSS feeds on top of the base RSS parser. Every item becomes an MRSSItem, and whenever a
 * namespace prefix is bound to the MRSS namespace, handlers for the thumbnail and content elements
 * are registered under that prefix plus the element name. The content handler keeps a media entry
 * only when its type attribute matches the media type given to the constructor. The thumbnail
 * handler keeps the first usable thumbnail of each item. Both read attributes at the element's
 * start and act only when getItem returns an item.
 */
package com.belronor.android.framework.wxdata.rss.mrss;

import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.rss.RSSParser;
import com.belronor.android.framework.wxdata.utils.ParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An RSS parser, specified for MRSS feeds support.
 * 
 * @see RSSParser
 */
public class MRSSParser extends RSSParser {
    protected static final String TAG = MRSSParser.class.getSimpleName();

    /**
     * Compared by exact string equality against the URI of each prefix mapping.
     */
    public static final String MRSS_NS = "http://search.yahoo.com/mrss/";

    /**
     * Attribute names read from content and thumbnail elements.
     */
    public static final String A_URL = "url";
    public static final String A_FILE_SIZE = "fileSize";
    public static final String A_TYPE = "type";
    public static final String A_MEDIUM = "medium";
    public static final String A_IS_DEFAULT = "isDefault";
    public static final String A_EXPRESSION = "expression";
    public static final String A_BIT_RATE = "bitrate";
    public static final String A_FRAME_RATE = "framerate";
    public static final String A_SAMPLING_RATE = "samplingrate";
    public static final String A_CHANNELS = "channels";
    public static final String A_DURATION = "duration";
    public static final String A_HEIGHT = "height";
    public static final String A_WIDTH = "width";
    public static final String A_LANG = "lang";

    /**
     * Local element names, registered under whatever prefix the feed binds to the MRSS namespace.
     */
    public static final String E_THUMBNAIL = "thumbnail";
    public static final String E_CONTENT = "content";

    /**
     * Null or empty accepts every content element; otherwise only elements whose type attribute
     * equals it exactly are kept.
     */
    protected String requiredMediaType;

    public MRSSParser(String requiredMediaType) {
        this.requiredMediaType = requiredMediaType;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // Base mappings are registered first, then the MRSS keys. For example, a feed declaring
        // prefix media for this namespace gets the keys media:thumbnail and media:content, and a
        // second prefix bound to it adds a second pair.
        super.startPrefixMapping(prefix, uri);

        if (MRSS_NS.equals(uri)) {
            handlers.put(prefix + ":" + E_THUMBNAIL, mediaThumbnailHandler);
            handlers.put(prefix + ":" + E_CONTENT, mediaContentHandler);
        }
    }
    
    @Override
    protected MRSSItem createItem() {
        // Makes the items created by the base parser MRSSItem instances, which getItem casts to.
        return new MRSSItem();
    }
    
    @Override
    protected MRSSItem getItem() {
        return (MRSSItem)item;
    }

    private final TagHandler mediaContentHandler = new SimpleTagHandler() {
        @Override
        public void start(String uri, String localName, String name,
                Attributes atts) {
            final MRSSItem item = getItem();
            if (item != null) {
            	final String type = ParserUtils.stringValue(atts, A_TYPE);
            	// The match is case-sensitive: with a required type of video/mp4, a content
            	// element typed video/x-flv is skipped and the item keeps any content accepted
            	// earlier.
            	if ((MRSSParser.this.requiredMediaType == null) || 
            			"".equals(MRSSParser.this.requiredMediaType) ||
            				(MRSSParser.this.requiredMediaType.equals(type)))
            	{
	                final String url = ParserUtils.stringValue(atts, A_URL);
	                // 0 is passed as the default for every numeric attribute.
	                final long fileSize = ParserUtils.longValue(atts, A_FILE_SIZE, 0);
	                final String medium = ParserUtils.stringValue(atts, A_MEDIUM);
	                final boolean isDefault = ParserUtils.booleanValue(atts, A_IS_DEFAULT);
	                final String expression = ParserUtils.stringValue(atts, A_EXPRESSION);
	                final int bitrate = ParserUtils.intValue(atts, A_BIT_RATE, 0);
	                final int framerate = ParserUtils.intValue(atts, A_FRAME_RATE, 0);
	                final float samplingrate = ParserUtils.floatValue(atts, A_SAMPLING_RATE, 0f);
	                final int channels = ParserUtils.intValue(atts, A_CHANNELS, 0);
	                final int duration = ParserUtils.intValue(atts, A_DURATION, 0);
	                final int height = ParserUtils.intValue(atts, A_HEIGHT, 0);
	                final int width = ParserUtils.intValue(atts, A_WIDTH, 0);
	                final String lang = ParserUtils.stringValue(atts, A_LANG);
	
	                final MRSSContent newContent = new MRSSContent(url, fileSize,
	                        type, medium, isDefault, expression, bitrate, framerate,
	                        samplingrate, channels, duration, height, width, lang);
	                // Each accepted content element replaces the previous one, so the last
	                // matching element in an item wins.
	                item.setContent(newContent);
            	} else {
            		if (ConfigInfo.DEBUG) Log.d(TAG, "mediaContentHandler: ignoring <content> due to the incopatible media type");
            	}
            }
        }
    };

    private final TagHandler mediaThumbnailHandler = new SimpleTagHandler() {
        @Override
        public void start(String uri, String localName, String name,
                Attributes atts) {
            final MRSSItem item = getItem();
            // Only the first thumbnail that has a URL is kept; later thumbnail elements in the
            // same item are ignored.
            if ((item != null) && (item.getThumbnail() == null)) {
                final int height = ParserUtils.intValue(atts, A_HEIGHT, 0);
                final int width = ParserUtils.intValue(atts, A_WIDTH, 0);
                final String thumbnailUrl = ParserUtils.stringValue(atts, A_URL);

                // A thumbnail without a URL is dropped, which leaves room for a later element in
                // the same item to supply one.
                if ((thumbnailUrl != null) && !("".equals(thumbnailUrl))) {
                    final MRSSThumbnail thumbnail = new MRSSThumbnail(
                            thumbnailUrl, height, width);
                    item.setThumbnail(thumbnail);
                }
            }
        }
    };
}
