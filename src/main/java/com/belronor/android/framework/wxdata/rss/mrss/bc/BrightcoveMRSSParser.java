/*
 * Adds Brightcove link-namespace elements to MRSS parsing. Items become BrightcoveMRSSItem, and
 * for any prefix bound to that namespace eight handlers are registered on top of the MRSS ones.
 * Each wraps the inherited text buffer and, when its element ends, writes the buffered text into
 * the current item, converting ids, duration, counts and flags with ParserUtils. The view-count
 * handler also keeps the period attribute from the element's start until its end.
 */
package com.belronor.android.framework.wxdata.rss.mrss.bc;

import com.belronor.android.framework.wxdata.rss.RSSParser;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSParser;
import com.belronor.android.framework.wxdata.utils.ParserUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BrightcoveMRSSParser extends MRSSParser {

	/**
	 * Compared by exact equality with the URI of each prefix mapping.
	 */
	public static final String BRIGHTCOVE_MRSS_NS = "http://www.brightcove.tv/link";

	public static final String E_BC_PLAYER_ID = "playerid";
	/**
	 * The lineupid element is stored as the item's playlist id.
	 */
	public static final String E_BC_LINEUP_ID = "lineupid";
	public static final String E_BC_TITLE_ID = "titleid";
	public static final String E_BC_DURATION = "duration";
	public static final String E_BC_EMBEDDABLE = "embeddable";
	public static final String E_BC_VIEW_COUNT = "viewcount";
	/**
	 * Attribute on the view count element that names its counting period.
	 */
	public static final String A_PERIOD = "period";
	public static final String E_BC_ERROR_CODE = "code";
	public static final String E_BC_ERROR_MESSAGE = "message";

	public BrightcoveMRSSParser(String requiredMediaType) {
		super(requiredMediaType);
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		// Calling the parent first keeps the MRSS thumbnail and content handlers registered when a
		// feed binds both namespaces.
		super.startPrefixMapping(prefix, uri);
		if (BRIGHTCOVE_MRSS_NS.equals(uri)) {
			handlers.put(prefix + ":" + E_BC_PLAYER_ID, playerIdHandler);
			handlers.put(prefix + ":" + E_BC_LINEUP_ID, lineupIdHandler);
			handlers.put(prefix + ":" + E_BC_TITLE_ID, titleIdHandler);
			handlers.put(prefix + ":" + E_BC_DURATION, durationHandler);
            handlers.put(prefix + ":" + E_BC_EMBEDDABLE, embeddableHandler);
            handlers.put(prefix + ":" + E_BC_VIEW_COUNT, viewCountHandler);
            handlers.put(prefix + ":" + E_BC_ERROR_CODE, errorCodeHandler);
            handlers.put(prefix + ":" + E_BC_ERROR_MESSAGE, errorMessageHandler);
		}
	}
	
	@Override
	protected BrightcoveMRSSItem createItem() {
		return new BrightcoveMRSSItem();
	}
	
	@Override
	protected BrightcoveMRSSItem getItem() {
		return (BrightcoveMRSSItem)item;
	}
	
	private final TagHandler playerIdHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String uri, String localName, String name) {
			final BrightcoveMRSSItem item = getItem();
			if (item != null) {
				item.setPlayerId(getBufferedString());
			}
		}
	};

	private final TagHandler lineupIdHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String uri, String localName, String name) {
			final BrightcoveMRSSItem item = getItem();
			if (item != null) {
				item.setPlaylistId(getBufferedString());
			}
		}
	};

	private final TagHandler titleIdHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String uri, String localName, String name) {
			final BrightcoveMRSSItem item = getItem();
			if (item != null) {
				// 0 is passed as the default for the long conversion; duration below does the
				// same.
				item.setTitleId(ParserUtils.longValue(getBufferedString(), 0));
			}
		}
	};

	private final TagHandler durationHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String uri, String localName, String name) {
			final BrightcoveMRSSItem item = getItem();
			if (item != null) {
				item.setDuration(ParserUtils.longValue(getBufferedString(), 0));
			}
		}
	};

	private final TagHandler embeddableHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String uri, String localName, String name) {
			final BrightcoveMRSSItem item = getItem();
			if (item != null) {
				item.setEmbeddable(ParserUtils.booleanValue(getBufferedString()));
			}
		}
	};
	
	private final TagHandler viewCountHandler = new BufferableTagHandler(buffer) {
		// Set at each view count element's start and read at its end.
		private BrightcoveViewCountPeriod period;
		
		public void start(String uri, String localName, String name, Attributes atts) {
			super.start(uri, localName, name, atts);
			// An absent or unrecognised period becomes UNDEFINED.
			period = BrightcoveViewCountPeriod.getPeriodFromString(ParserUtils.stringValue(atts, A_PERIOD));
		}
		
		@Override
		public void end(String uri, String localName, String name) {
			final BrightcoveMRSSItem item = getItem();
			if (item != null) {
				// A new view count object is created for each element, so a later viewcount
				// element in the same item replaces the earlier one.
				item.setViewCount(new BrightcoveViewCount(ParserUtils.intValue(getBufferedString(), 0), period));
			}
		}
	};

	private final TagHandler errorCodeHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String uri, String localName, String name) {
			final BrightcoveMRSSItem item = getItem();
			if (item != null) {
				// Whichever of code or message comes first creates the error object, so both
				// values land on one object whatever the element order.
				BrightcoveError error = item.getError();
				if (error == null) {
					error = new BrightcoveError();
					item.setError(error);
				}
				error.setCode(ParserUtils.intValue(getBufferedString(), 0));
			}
		}
	};

	private final TagHandler errorMessageHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String uri, String localName, String name) {
			final BrightcoveMRSSItem item = getItem();
			if (item != null) {
				BrightcoveError error = item.getError();
				if (error == null) {
					error = new BrightcoveError();
					item.setError(error);
				}
				error.setMessage(getBufferedString());
			}
		}
	};
}
