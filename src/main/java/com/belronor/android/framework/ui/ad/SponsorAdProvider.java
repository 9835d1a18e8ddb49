/*
 * Shows one image banner, downloaded from the URL given as the ad id, in the controller's ad
 * holder. activate adds a fixed-size ImageView and calls downloadAdImage, whose AsyncTask tries
 * the download up to eight times in a row. A loaded bitmap is shown, and nothing here reloads it
 * afterwards. A null result is reported to the controller, and unless the controller handles it, a
 * retry message is posted for one minute later, which the Handler turns into another download.
 * Deactivation removes the pending retry, cancels the task and recycles the bitmap.
 */
package com.belronor.android.framework.ui.ad;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belronor.android.framework.settings.Advertising;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.exceptions.BitmapCorruptedException;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

/**
 * Provides sponsor image ads loaded from the URL given as ad id.
 */
public class SponsorAdProvider extends AdViewController.AdProvider {

    protected static final String TAG = SponsorAdProvider.class.getSimpleName();

    private static final int SPONSOR_BANNER_BACKGROUND = android.R.color.background_dark;

    private static final int SPONSOR_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);
    private static final int SPONSOR_BANNER_WIDTH = UnitsConvertor.convertDipToPx(320);

    /**
     * Delay in milliseconds, one minute, before a new round of download attempts after a round has
     * failed.
     */
    private static final int DOWNLOAD_RETRY_PERIOD = 60000;

    /**
     * Message code for the delayed retry; doDeactivate removes it so that no retry runs after
     * deactivation.
     */
    private static final int MSG_RETRY_DOWNLOAD = 221;

    protected String imgUrl;
    protected ImageView imageAdView;
    protected Bitmap image;


    /**
     * The latest download task, kept so that doDeactivate can cancel it.
     */
    private AsyncTask<Void, Void, Bitmap> updateTask;


    protected Handler messageQueue = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RETRY_DOWNLOAD:
                    downloadAdImage();
                    break;
                default:
                    // Other message codes are only logged.
                    if (ConfigInfo.DEBUG) Log.d(TAG, "unknown message");
            }
        }
    };

    /**
     * Creates new sponsor ad provider. The ad view itself is created in {@link #activate()} method.
     * @param ad advertising configuration
     * @param controller instance of {@link com.belronor.android.framework.ui.ad.AdViewController} for which this provider is created. Provider will have all access
     *                   to its interfaces and ad holder view
     * @throws com.belronor.android.framework.ui.ad.AdViewController.IllegalAdConfigException if provided configuration is corrupt or invalid
     */
    public SponsorAdProvider(Advertising ad, AdViewController controller) throws AdViewController.IllegalAdConfigException  {
        super(ad, controller);
    }

    /** @inheritDoc */
    @Override
    public void activate() {
        super.activate();
        imageAdView = new ImageView(controller.getHostingActivity());
        controller.getAdHolder().setBackgroundColor(controller.getHostingActivity().getResources().getColor(SPONSOR_BANNER_BACKGROUND));
        // The view gets a fixed 320x50 dip box converted to pixels, and FIT_CENTER scales the
        // image inside it while keeping its aspect ratio.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SPONSOR_BANNER_WIDTH, SPONSOR_BANNER_HEIGHT);
        controller.getAdHolder().addView(imageAdView, layoutParams);
        imageAdView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        downloadAdImage();
    }

    /** @inheritDoc */
    @Override
    protected void doDeactivate() {
        super.doDeactivate();

        // Removing the queued retry before cancelling keeps a pending message from starting a new
        // task after deactivation.
        messageQueue.removeMessages(MSG_RETRY_DOWNLOAD);

        if (updateTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so a late bitmap is never set on the
            // released view.
            updateTask.cancel(true);
        }

        imageAdView = null;
        if (image != null) {
            image.recycle();
        }
    }

    /** @inheritDoc */
    @Override
    protected void validateAdConfig() throws AdViewController.IllegalAdConfigException {
        super.validateAdConfig();
        // The whole ad id is used unchanged as the image URL.
        imgUrl = ad.getId();
    }

    private void downloadAdImage() {

        updateTask = new AsyncTask<Void, Void, Bitmap> () {

            @Override
            protected Bitmap doInBackground(Void... v) {
                int count = 0;
                // Attempts follow one another with no pause; every failure type increments the
                // shared counter, and the loop exits through the return on success or a break once
                // retries run out.
                while (true) {
                    try {
                        return WSIServerConnector.getConnector().loadBitmap(imgUrl);
                    } catch (BitmapCorruptedException bce) {
                        count++;
                        if (!canRetryDownloading(count, "The sponsor bitmap image was corrupted", bce)) {
                            break;
                        }
                    } catch (ConnectionException ce) {
                        count++;
                        if (!canRetryDownloading(count, "Failed to connect to the server", ce)) {
                            break;
                        }
                    } catch (OutOfMemoryError oome) {
                        // Requests a collection before retrying, since this failure came from
                        // allocating the bitmap.
                        System.gc();
                        count++;
                        if (!canRetryDownloading(count, "Memory limit has reached: " + oome.getMessage(), oome)) {
                            break;
                        }
                    }
                }
                // Reached only after the last failed attempt; null tells onPostExecute that the
                // download failed.
                return null;
            }

            private boolean canRetryDownloading(int count, String errorMes, Throwable throwable) {
                boolean doRetry;
                // Eight attempts in all: after the eighth failure count is 8, this check fails and
                // the loop stops.
                if (count <= 7) {
                    // Retry messages are logged whatever ConfigInfo.DEBUG says; the final error is
                    // logged only in debug builds.
                    Log.d(TAG, errorMes + ". Retrying...");
                    doRetry = true;
                } else {
                    if (ConfigInfo.DEBUG) Log.e(TAG, "An error occurred while getting the sponsor image: "
                            + errorMes, throwable);
                    doRetry = false;
                }
                return doRetry;
            }

            @Override
            protected void onPostExecute(Bitmap result) {

                // Results that arrive after deactivation are ignored.
                if (active) {
                    if (result == null) {
                        // A retry is posted only when the controller reports that it did not
                        // handle the failure.
                        if (!controller.onAdDeliveryFailed()) {
                          messageQueue.sendEmptyMessageDelayed(MSG_RETRY_DOWNLOAD, DOWNLOAD_RETRY_PERIOD);
                        }
                    } else {
                        // Kept so that doDeactivate can recycle it.
                        image = result;
                        imageAdView.setImageBitmap(image);
                    }
                }

            }
        };

        updateTask.execute();
    }
}
