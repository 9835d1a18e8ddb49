/*
 * Parses an RSS document through SAX callbacks into an RSSFeed. Each start tag looks up a
 * TagHandler by qualified name and pushes it on a stack; the matching end tag pops it, so nested
 * elements reach the right handler, and unknown tags get a no-op handler. All character data goes
 * into one shared buffer that each text handler clears at its start tag and reads at its end tag.
 * The item field is set only inside an item element, and that decides whether a title, link, date,
 * description or category goes to the item or to the feed.
 */
package com.belronor.android.framework.wxdata.rss;

import android.text.Html;

import com.belronor.android.framework.wxdata.utils.ParserUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSParser extends DefaultHandler {
    /**
     * Callbacks for one element name, called at its start and end tags.
     */
    public static interface TagHandler{
        public void start(String nsURI, String localName, String qname, final Attributes attributes);
        public void end(String nsURI, String localName, String qname);
    }
    
    public static class SimpleTagHandler implements TagHandler{
        public void start(String nsURI, String localName, String qname, final Attributes attributes){}
        public void end(String nsURI, String localName, String qname){}
    }
    
    /**
     * Shares the parser's single buffer; clearing it at the start tag makes the text read at the
     * end tag cover only this element, including any text of its child elements.
     */
    public static class BufferableTagHandler extends SimpleTagHandler{
        private StringBuilder buffer; 
        
        public BufferableTagHandler(StringBuilder buffer){
            this.buffer = buffer;
        }
        
        @Override
        public void start(String nsURI, String localName, String qname, final Attributes attributes) {
            buffer.setLength(0);
        }
        
        public String getBufferedString(){
            return buffer.toString();
        }
    }
    
    protected static final int DEFAULT_NAMERIC_VALUE = 0;
    
    private static final String TEXTVIEW_IMAGE_TAG = "\uFFFC"; // object replacement character

    public static final String NS_TAG_SEPARATOR = ":";

    /**
     * Keyed by qualified name, so a prefixed tag such as one with a namespace prefix does not
     * match these plain names and falls through to the default handler.
     */
    protected final Map<String, TagHandler> handlers = new HashMap<String, TagHandler>(7);;

    protected RSSFeed feed;
    protected RSSItem item;
    
    /**
     * Pushed on every start tag and popped on every end tag, which keeps it aligned with element
     * nesting because SAX reports tags balanced.
     */
    private LinkedList<TagHandler> handlerStack = new LinkedList<RSSParser.TagHandler>();
    private TagHandler defaultTagHandler = new SimpleTagHandler();

    // temporary objects
    protected StringBuilder buffer = new StringBuilder();

    public static final String E_ITEM = "item";
    public static final String E_TITLE = "title";
    public static final String E_DESCRIPTION = "description";
    public static final String E_LINK = "link";
    public static final String E_PUBDATE = "pubDate";
    public static final String E_CATEGORY = "category";

    /**
     * Subclasses can add or replace entries in handlers to parse more element types.
     */
    public RSSParser() {
        handlers.put(E_ITEM, rssItemHandler);
        handlers.put(E_TITLE, titleHandler);
        handlers.put(E_DESCRIPTION,  descriptionHandler);
        handlers.put(E_LINK, linkHandler);
        handlers.put(E_CATEGORY, categoryHandler);
        handlers.put(E_PUBDATE, pubdateHandler);
    }

    @Override
    public void startDocument() throws SAXException {
        feed = new RSSFeed();
    }

    @Override
    public void startElement(final String nsURI, final String localName, final String qname,
            final Attributes attributes) {
        // Every element, known or not, pushes a handler so the pop in endElement always matches.
        TagHandler handler = handlers.get(qname);
        
        if(handler == null){
            handler = defaultTagHandler;
        }
        
        handlerStack.addFirst(handler);
        
        handler.start(nsURI, localName, qname, attributes);
    }

    @Override
    public void endElement(final String nsURI, final String localName, final String qname) {
        TagHandler handler = handlerStack.poll();
        
        handler.end(nsURI, localName, qname);
    }

    @Override
    public void characters(final char ch[], final int start, final int length) {
        // Text outside handled elements also collects here, but the next text handler's start tag
        // clears it.
        buffer.append(ch, start, length);
    }

    public RSSFeed getFeed(){
        return feed;
    }

    protected RSSItem createItem() {
        return new RSSItem();
    }

    protected RSSItem getItem() {
        return item;
    }
    
    /**
     * An item element opens a fresh item that receives nested fields and closes by adding it to
     * the feed; resetting item to null sends later fields back to the feed.
     */
    private final TagHandler rssItemHandler = new SimpleTagHandler(){
        @Override
        public void start(String nsURI, String localName, String qname, Attributes attributes) {
            item = createItem();
        }
        
        @Override
        public void end(String nsURI, String localName, String qname) {
            feed.addItem(item);
            item = null;
        }
    };
    
    private final TagHandler titleHandler = new BufferableTagHandler(buffer){
        @Override
        public void end(String nsURI, String localName, String qname) {
            String title = getBufferedString();
            
            // A title outside any item belongs to the feed itself.
            if(item == null){
                feed.setTitle(title);
            } else {
                item.setTitle(title);
            }
        }
    };
    
    private final TagHandler descriptionHandler = new BufferableTagHandler(buffer){
        Matcher matcher = Pattern.compile("^\\s*$").matcher("");
        Matcher tralingWhitespaceReplacer = Pattern.compile("^\\s+|\\s+$").matcher("");
        Matcher startWhitespaceMultiLineReplacer = Pattern.compile("^\\s+", Pattern.MULTILINE).matcher("");

        @Override
        public void end(String nsURI, String localName, String qname) {
            String description = getBufferedString();
            
            // Html.fromHtml turns markup and entities into plain text; the object replacement
            // characters it leaves for images are removed before trimming.
            description = Html.fromHtml(description).toString().replace(TEXTVIEW_IMAGE_TAG, "").trim();

            if (description.length() > 0) {                
                tralingWhitespaceReplacer.reset(description);
                description = tralingWhitespaceReplacer.replaceAll("");

                startWhitespaceMultiLineReplacer.reset(description);
                // Leading whitespace of each line becomes a newline, so an indented line gets a
                // blank line before it: "x\n  y" becomes "x\n\ny".
                description = startWhitespaceMultiLineReplacer.replaceAll("\n");

                matcher.reset(description);
                // A description that is empty or only whitespace is stored as null.
                if(matcher.matches()){
                    // the description is only whitespace.
                    description = null;
                }
            }else{
                description = null;
            }
            
            if(item == null){
                feed.setDescription(description);
            } else {
                item.setDescription(description);
            }
        }
    };
    
    
    private final TagHandler linkHandler = new BufferableTagHandler(buffer){
        @Override
        public void end(String nsURI, String localName, String qname) {
            String url = getBufferedString();
            
            if(item == null){
                feed.setLink(url);
            } else {
                item.setLink(url);
            }
        }
    };
    
    private final TagHandler pubdateHandler = new BufferableTagHandler(buffer){
        @Override
        public void end(String nsURI, String localName, String qname) {
            String pubDate = getBufferedString();
            // The date text is expected in RFC 822 format, as RSS pubDate uses.
            Date date = ParserUtils.dateValueRFC822(pubDate);
            
            if(item == null){
                feed.setPubDate(date);
            } else {
                item.setPubDate(date);
            }
        }
    };
    
    
    private final TagHandler categoryHandler = new BufferableTagHandler(buffer){
        @Override
        public void end(String nsURI, String localName, String qname) {
            String category = getBufferedString();
            
            if(item == null){
                // Categories accumulate, so several category elements all end up on the same feed
                // or item.
                feed.addCategory(category);
            } else {
                item.addCategory(category);
            }
        }
    };
}
