/*
 * Loads a sponsor image from a disk cache and refreshes it from the server when it is missing or
 * expired. requestSponsorImage starts a background task that reads the first file in the cache
 * directory, whose name is its expiry time in milliseconds, and reports the bitmap or its absence
 * to the callback on the main thread. If nothing was loaded or the expiry has passed, a second
 * task downloads the image from the config URL with retries and rewrites the cache. The new file
 * is named by the current time plus the polling interval.
 */
package com.belronor.android.framework.wxdata.controller;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belronor.android.framework.settings.SponsorImageConfig;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.utils.IOUtils;
import com.belronor.android.framework.wxdata.utils.ParserUtils;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Tools to retrieve sponsor image from cache or server
 */
public class SponsorImageController {

	protected static final String TAG = SponsorImageController.class.getSimpleName();

	/**
	 * Passed as the fallback to ParserUtils.longValue; being negative it is never after the
	 * current time, so an unparsable name counts as expired.
	 */
	private final static int INVALID_TIME = -1;

	private final static String SPONSOR_IMAGE_CACHE_DIR = "sponsor_image";

	/**
	 * Tracks the latest request task so cancel() can reach it; onPostExecute clears it after
	 * delivery.
	 */
	private RequestSponsorImageAsyncTask requestSponsorImageAsyncTask;

	private File sponsorImageFilesDir;

	protected SponsorImageConfig config;


	public SponsorImageController(SponsorImageConfig config) {
		this.config = config;
	}

	/**
	 * Each call starts a new task and replaces the tracked one, so cancel() reaches only the most
	 * recent.
	 */
	public void requestSponsorImage(SponsorImageCallback callback) {
		requestSponsorImageAsyncTask = new RequestSponsorImageAsyncTask(callback);
		requestSponsorImageAsyncTask.execute();
	}

	public void cancel() {
		if (requestSponsorImageAsyncTask != null) {
			// Passing true allows interrupting the thread in doInBackground; a cancelled AsyncTask
			// calls onCancelled instead of onPostExecute, so no callback fires and no update
			// starts.
			requestSponsorImageAsyncTask.cancel(true);
		}
	}

	/**
	 * Provides async task that will consequently perform loading image from disk (if exists)
	 * and launch async task for the update
	 */
	private final class RequestSponsorImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
		private final SponsorImageCallback callback;
		/**
		 * Set when the cached file's expiry has passed; onPostExecute reads it to decide on a
		 * server refresh.
		 */
		private boolean requiresUpdate;

		private RequestSponsorImageAsyncTask(SponsorImageCallback callback) {
			this.callback = callback;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;

			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "looking for sponsor image on disk");
			}

			File cacheDir = getCacheDir();
			// Returning null here leads onPostExecute to report no image and then start a server
			// update.
			if (cacheDir == null) {
				return bitmap;
			}

			final String[] cachedFileNames = cacheDir.list();
			if (cachedFileNames == null || cachedFileNames.length <= 0) {
				if (ConfigInfo.DEBUG) {
					Log.d(TAG, "no sponsor images available");
				}
				return bitmap;
			}

			if (cachedFileNames.length > 1) {
				if (ConfigInfo.DEBUG) {
					if (ConfigInfo.DEBUG) {
						Log.w(TAG, "more then 1 sponsor image available");
					}
				}
			}

			// the cached file name is the expiration time of the image
			final String expiredTimeString = cachedFileNames[0];
			// If the name parses to 5000 and the clock reads 6000, requiresUpdate is set, yet the
			// stale bitmap is still loaded and delivered.
			final long validTill = ParserUtils.longValue(expiredTimeString, INVALID_TIME);
			if (validTill <= System.currentTimeMillis()) {
				requiresUpdate = true;
			}

			File sponsorImageFile = new File(cacheDir, expiredTimeString);
			try {
				bitmap = ServiceUtils.getBitmapFromFile(sponsorImageFile);
				// Marks the bitmap at the default 160 dpi so it is scaled relative to that density
				// when drawn.
				bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			}
			catch (IOException e) {
				if (ConfigInfo.DEBUG) {
					Log.e(TAG, "unable to retrieve sponsor image from disk",
							e);
				}
			}
			catch (BitmapCorruptedException e) {
				if (ConfigInfo.DEBUG) {
					Log.e(TAG, "unable to retrieve sponsor image", e);
				}
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "retrieved sponsor image: " + result);
			}

			if (isCancelled()) {
				if (ConfigInfo.DEBUG) {
					Log.d(TAG, "retrieved sponsor cancelled");
				}
			}
			else {
				if (result == null) {
					callback.onSponsorImageNotAvailable();
				}
				else {
					callback.onSponsorImageReady(result);
				}
				// A refreshed image is only written to disk; this callback does not receive it, so
				// it appears on the next request.
				if (result == null || requiresUpdate) {
					updateSponsorImage();
				}
				// Clearing the field makes later cancel() calls do nothing once delivery is done.
				requestSponsorImageAsyncTask = null;
			}
		}
	}

	/**
	 * Without a config there is no URL or polling interval, so no update starts.
	 */
	protected void updateSponsorImage() {
		if (config != null) {
			final UpdateSponsorImageAsyncTask updateSponsorImageAsyncTask =
					new UpdateSponsorImageAsyncTask();
			updateSponsorImageAsyncTask.execute();
		}
	}

	/**
	 * Provides background task that will consequently perform server attempts
	 * for getting new sponsor image
	 */
	private final class UpdateSponsorImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {

			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "updating sponsor image from server");
			}

			int attempts = 0;

			Bitmap bitmap = null;
			boolean isMissing = false;
			// Exits only through break; every retry path uses continue until canRetryDownloading
			// refuses. Only a new image or a missing resource replaces the cached image.
			while (true) {
				String error;
				try {
					bitmap = WSIServerConnector.getConnector().loadBitmap(config.getUrl());
				}
				catch (BitmapCorruptedException e) {
					attempts++;
					if (canRetryDownloading(attempts,
							"The sponsor bitmap image was corrupted", e)) {
						continue;
					}
				}
				catch (ConnectionException e) {
					// A FileNotFoundException cause means the server has no image: no retry, and
					// saveSponsorImage(null) empties the cache.
					if (e.getCause() instanceof FileNotFoundException) {
						Log.d(TAG, "updateSponsorImage.doInBackground FileNotFoundException");
						isMissing = true;
					}
					else {
						attempts++;
						if (canRetryDownloading(attempts, "Failed to connect to the server", e)) {
							continue;
						}
					}
				}
				catch (OutOfMemoryError e) {
					// Asks for a collection before the retry so the next decode may have memory to
					// use.
					System.gc();
					attempts++;
					error = "Memory limit has reached: " + e.getMessage();
					if (canRetryDownloading(attempts, error, e)) {
						continue;
					}
				}
				// When retries run out, bitmap stays null and isMissing false, so the existing
				// cache is kept as is.
				if (bitmap != null || isMissing) {
					saveSponsorImage(bitmap);
				}
				break;
			}

			return bitmap;
		}

		private boolean canRetryDownloading(final int attempt, final String errorMes,
				final Throwable t) {

			final boolean canRetry;

			// Attempts 1 to 7 retry at once with no delay; the 8th counted failure returns false
			// and ends the loop.
			if (attempt <= 7) {
				if (ConfigInfo.DEBUG) {
					Log.d(TAG, errorMes + ". Retrying...", t);
				}
				canRetry = true;
			}
			else {
				Log.e(TAG, "An error occurred while getting the sponsor image: " + errorMes, t);
				canRetry = false;
			}

			return canRetry;
		}
	}

	protected void saveSponsorImage(Bitmap sponsorImage) {
		if (ConfigInfo.DEBUG) {
			Log.d(TAG, "saving sponsor image: " + sponsorImage);
		}

		File cacheDir = getCacheDir();
		if (cacheDir != null) {

			// Deletes every old file first, leaving at most the one written below, so the reader's
			// index 0 is that file.
			IOUtils.clearFilesDirs(SPONSOR_IMAGE_CACHE_DIR);

			if (sponsorImage == null) {
				if (ConfigInfo.DEBUG) {
					Log.d(TAG,
							"saveSponsorImage: no sponsor image available for saving");
				}
			}
			else {
				BufferedOutputStream bos = null;
				try {

					// The interval is added to milliseconds, e.g. 60000 names the file 60000 above
					// the current time, read back as its expiry.
					final long validTill =
							System.currentTimeMillis() + config.getPollingInterval();
					final File fileToSave = new File(cacheDir, String.valueOf(validTill));

					bos = new BufferedOutputStream(new FileOutputStream(fileToSave));
					// PNG is lossless, so the quality value 100 has no effect.
					if (!sponsorImage.compress(Bitmap.CompressFormat.PNG, 100, bos) && ConfigInfo.DEBUG) {
						 Log.e(TAG, "failed to compress sponsor image to " +
								 fileToSave.getAbsolutePath());
					}
				}
				catch (FileNotFoundException e) {
					if (ConfigInfo.DEBUG) {
						Log.e(TAG, "unable to save sponsor image", e);
					}
				}
				finally {
					// Closed in finally so the file handle is released even if the stream or
					// compress fails.
					if (bos != null) {
						try {
							bos.close();
						}
						catch (IOException e) {
							// NOP
						}
					}
				}
			}
		}
	}

	private File getCacheDir() {
		// Looked up lazily and kept; a null result is not stored as found, so the lookup repeats
		// on the next call.
		if (sponsorImageFilesDir == null) {
			sponsorImageFilesDir = IOUtils.getFilesDir(SPONSOR_IMAGE_CACHE_DIR);
		}
		return sponsorImageFilesDir;
	}

	public interface SponsorImageCallback {

		void onSponsorImageReady(Bitmap sponsorImage);

		void onSponsorImageNotAvailable();
	}

	public SponsorImageConfig getConfig() {
		return config;
	}
}
