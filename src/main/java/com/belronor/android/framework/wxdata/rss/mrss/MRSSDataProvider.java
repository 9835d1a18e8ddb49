/*
 * Extends an RSS data provider with media-RSS behaviour. updateConfiguration stores the video
 * settings, turns on Brightcove mode when a token is present and builds a ReadAPI client for it,
 * then passes the feed URL and polling interval to the inherited configuration. Each refresh
 * parses with the parser picked by getParser and downloads every item's thumbnail, trying each up
 * to six times, before the feed is returned. The post-update hook schedules recycling of the
 * bitmaps held by the inherited feed field. findVideoById asks the Brightcove client for one
 * video.
 */
package com.belronor.android.framework.wxdata.rss.mrss;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.brightcove.mobile.mediaapi.model.enums.VideoFieldEnum;
import com.belronor.android.framework.settings.MRSSVideoSettings;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.overlay.BitmapRecycler;
import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.rss.RSSDataProvider;
import com.belronor.android.framework.wxdata.rss.RSSFeed;
import com.belronor.android.framework.wxdata.rss.RSSItem;
import com.belronor.android.framework.wxdata.rss.RSSParser;
import com.belronor.android.framework.wxdata.rss.mrss.bc.BrightcoveMRSSParser;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.EnumSet;
import java.util.logging.Logger;

/**
 * MRSSDataProvider maintains functionality of an RSS feed abstraction, plus adds some behavior specific for MRSS feeds.
 * One of the extra activities is loading thumbnail images for each item in the feed
 * for a newly retrieved RSS feed.
 * 
 * @see RSSDataProvider
 */
public class MRSSDataProvider extends RSSDataProvider {

	/**
	 * Brightcove read client; it is non-null only while brightcoveMode is true and is rebuilt
	 * whenever settings carrying a token change.
	 */
	private ReadAPI bcReadAPI;
	/**
	 * True when the current settings carry a non-null, non-empty Brightcove token; it decides
	 * which parser getParser builds.
	 */
	private boolean brightcoveMode;
	private MRSSVideoSettings videoSettings;

	public void updateConfiguration(final MRSSVideoSettings videoSettings) {
		// Equal settings arriving again rebuild nothing; on the first call the field is still
		// null, so any settings get past this check.
		if (!(videoSettings.equals(this.videoSettings))) {
			this.videoSettings = videoSettings;
			
			String brightcoveToken = videoSettings.getBrightcoveToken(); 
			this.brightcoveMode = brightcoveToken != null && !("".equals(brightcoveToken));
			if (brightcoveMode) {
				this.bcReadAPI = new ReadAPI(brightcoveToken);
				bcReadAPI.setLogger(Logger.global);
				bcReadAPI.setMediaDeliveryType(MediaDeliveryTypeEnum.HTTP);
			} else {
				this.bcReadAPI = null;
			}
			// The inherited overload receives the URL and polling interval in milliseconds; when
			// it returns false the cached data is invalidated.
			if (!(updateConfiguration(videoSettings.getUrl(), 
					videoSettings.getPolling().getPollingIntervalInMilliseconds())))
			{
				invalidateData();
			}
		}
	}

	/**
	 * Requests the id, name, renditions and FLV URL fields of one video. Any exception, including
	 * the NullPointerException raised when bcReadAPI is null outside Brightcove mode, is logged in
	 * debug builds and becomes a null result, so callers must handle null.
	 */
	public Video findVideoById(final long titleId) {
		Video video;
		EnumSet<VideoFieldEnum> videoFields = VideoFieldEnum.createEmptyEnumSet();
		videoFields.add(VideoFieldEnum.ID);
		videoFields.add(VideoFieldEnum.NAME);
		videoFields.add(VideoFieldEnum.RENDITIONS);
		videoFields.add(VideoFieldEnum.FLVURL);

		try {
			video = bcReadAPI.findVideoById(titleId, videoFields, null);
		} catch (Exception e) {
			if (ConfigInfo.DEBUG) {
				Log.e(getClass().getSimpleName(), "Unable to find video for the specified id " + titleId, e);
			}
			video = null;
		}

		return video;
	}

	@Override
	protected RSSFeed updateRSSData(String url) {
		// Thumbnails are downloaded synchronously inside the update, so the returned feed already
		// carries its images; a null feed from the base class passes through untouched.
		RSSFeed newFeed = super.updateRSSData(url);
		getThumbnailImages(newFeed);
		return newFeed;
	}

	@Override
	protected void onRSSDataUpdated(RSSFeed newFeed) {
		// Uses the inherited feed field, not newFeed, so the bitmaps scheduled for recycling are
		// those of whatever feed that field holds when the base class calls this hook.
		recycleOldThumbnailImages(feed);
	}

	@Override
	protected RSSParser getParser() {
		// A new parser is built on every call, and both kinds filter content by the configured
		// video type; updateConfiguration must have run first, since videoSettings is read here.
		return (this.brightcoveMode ? 
				new BrightcoveMRSSParser(this.videoSettings.getVideoType()) : 
				new MRSSParser(this.videoSettings.getVideoType()));
	}


	private void getThumbnailImages(final RSSFeed mrssFeed) {
		if (mrssFeed != null) {
			for (RSSItem item : mrssFeed.getItems()) {
				// The cast relies on the parser having created MRSSItem instances through its
				// createItem override.
				final MRSSItem mediaItem = (MRSSItem) item;
				final MRSSThumbnail thumbnail = mediaItem.getThumbnail();
				if (thumbnail != null) {
					final String thumbnailUrl = thumbnail.getUrl();

					final Bitmap bitmap = loadBitmap(thumbnailUrl);

					// A thumbnail whose download keeps failing is left without an image, and the
					// remaining items are still processed.
					if (bitmap != null) {
						thumbnail.setImage(new BitmapDrawable(bitmap));
					}
				}
			}
		}
	}

	private void recycleOldThumbnailImages(final RSSFeed mrssFeed) {
		if (mrssFeed != null) {
			for (final RSSItem item : mrssFeed.getItems()) {
				final MRSSItem mediaItem = (MRSSItem) item;
				final MRSSThumbnail thumbnail = mediaItem.getThumbnail();
				if (thumbnail != null) {
					final BitmapDrawable image = thumbnail.getImage();
					if (image != null) {
						BitmapRecycler.getRecycler().scheduleRecycling(
								image.getBitmap());
					}
				}
			}
		}
	}

	/**
	 * Retries at once, with no delay, on corrupted data, connection errors and out-of-memory
	 * errors; other exception types are not caught here. Example: failures on attempts one to five
	 * give counts 1 to 5, all at most 5, so a sixth attempt runs; if that one fails the count is 6
	 * and null is returned.
	 */
	private Bitmap loadBitmap(final String bitmapUrl) {
		Bitmap bitmap = null;

		int failedAttempts = 0;
		while (true) {
			try {
				bitmap = WSIServerConnector.getConnector()
						.loadBitmap(bitmapUrl);
				break;
			} catch (BitmapCorruptedException bce) {
				failedAttempts++;
				if (canRetryLoadingThumbnail(failedAttempts,
						"The downloaded thumbnail image is corrupted", bce)) {
					continue;
				} else {
					break;
				}
			} catch (ConnectionException ce) {
				failedAttempts++;
				if (canRetryLoadingThumbnail(failedAttempts, ce.getMessage(),
						ce)) {
					continue;
				} else {
					break;
				}
			} catch (OutOfMemoryError oome) {
				// Asks for a garbage collection before the retry, so the next download can find
				// freed memory.
				System.gc();
				failedAttempts++;
				if (canRetryLoadingThumbnail(failedAttempts,
						"Memory limit has reached: " + oome.getMessage(), oome)) {
					continue;
				} else {
					break;
				}
			}
		}

		return bitmap;
	}

	/**
	 * Retry policy shared by the three failure kinds. It logs a debug line for each retry and an
	 * error with the throwable once the count passes 5, both only when DEBUG is set.
	 */
	private boolean canRetryLoadingThumbnail(final int failedAttempts,
			final String errorMes, final Throwable t) {
		final boolean canRetry;
		if (failedAttempts <= 5) {
			if (ConfigInfo.DEBUG) {
				Log.d(getClass().getSimpleName(), errorMes + ". Retrying...");
			}
			canRetry = true;
		} else {
			if (ConfigInfo.DEBUG) {
				Log.e(getClass().getSimpleName(),
						"Unable to download a video thumbnail due to the error: " + errorMes, t);
			}
			canRetry = false;
		}
		return canRetry;
	}

}
