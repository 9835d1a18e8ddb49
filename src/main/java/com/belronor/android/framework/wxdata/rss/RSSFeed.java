/*
 * Holds the parsed feed-level fields and the items, in document order.
 */
package com.belronor.android.framework.wxdata.rss;

import java.util.LinkedList;
import java.util.List;

public class RSSFeed extends RSSBase {
    private final List<RSSItem> items;
    
    public RSSFeed(){
        items = new LinkedList<RSSItem>();
    }

    /**
     * Returns the live list; the parser appends to it through addItem.
     */
    public List<RSSItem> getItems(){
        return items;
    }
    
    void addItem(RSSItem item){
        items.add(item);
    }
}
