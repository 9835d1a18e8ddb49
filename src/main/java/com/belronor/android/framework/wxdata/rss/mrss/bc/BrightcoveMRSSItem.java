/*
 * Extends MRSSItem with values read from Brightcove link-namespace elements by
 * BrightcoveMRSSParser: player and playlist ids, a numeric title id and duration, an embeddable
 * flag, a view count and an error.
 */
package com.belronor.android.framework.wxdata.rss.mrss.bc;

import com.belronor.android.framework.wxdata.rss.mrss.MRSSItem;

public class BrightcoveMRSSItem extends MRSSItem {
	private String playerId;
	private String playlistId;
	/**
	 * Parsed as a long with 0 as the default, the same type that findVideoById takes.
	 */
	private long titleId;
	private long duration;
	private boolean isEmbeddable;
	/**
	 * Null until a view count element is parsed for this item.
	 */
	private BrightcoveViewCount viewCount;
	/**
	 * Null until a code or message element is parsed for this item.
	 */
	private BrightcoveError error;
	
	public BrightcoveError getError() {
		return error;
	}
	
	public void setError(final BrightcoveError error) {
		this.error = error;
	}
	
	public BrightcoveViewCount getViewCount() {
		return viewCount;
	}
	public void setViewCount(final BrightcoveViewCount viewCount) {
		this.viewCount = viewCount;
	}

	public String getPlayerId() {
		return playerId;
	}
	public void setPlayerId(final String playerId) {
		this.playerId = playerId;
	}
	public String getPlaylistId() {
		return playlistId;
	}
	public void setPlaylistId(final String playlistId) {
		this.playlistId = playlistId;
	}
	public long getTitleId() {
		return titleId;
	}
	public void setTitleId(final long titleId) {
		this.titleId = titleId;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(final long duration) {
		this.duration = duration;
	}
	public boolean isEmbeddable() {
		return isEmbeddable;
	}
	public void setEmbeddable(final boolean isEmbeddable) {
		this.isEmbeddable = isEmbeddable;
	}
}
