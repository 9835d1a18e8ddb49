/*
 * An RSS entry carrying only the fields of RSSBase.
 */
package com.belronor.android.framework.wxdata.rss;

public class RSSItem extends RSSBase {
}
