/*
 * Shows a MADS banner in the controller's ad holder and refreshes it on a timer. Activation adds a
 * vertical LinearLayout container and, through onResume, posts an immediate update message. The
 * Handler turns each message into updateAdView, which runs at most one AsyncTask at a time to
 * request an ad and fetch its image off the main thread. onPostExecute replaces the container's
 * content with an image or text view, wires the click behaviour, clears updateTask and posts the
 * next update one minute later. Pausing makes the Handler drop the due message, which ends the
 * chain until onResume posts a new one.
 */
package com.belronor.android.framework.ui.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvirio.sdk.AdRequest;
import com.lanvirio.sdk.AdResponse;
import com.lanvirio.sdk.ClickBehaviour;
import com.lanvirio.sdk.MadsAdManager;
import com.belronor.android.framework.settings.Advertising;
import com.belronor.android.framework.settings.ConfigParameters;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.utils.ParserUtils;
import com.talvivan.android.weather.R;

/**
 * Provider for MADS advertising. The ad id holds the MADS publisher id and secret separated by "/".
 */
public class MADSAdProvider extends AdViewController.AdProvider {

    protected static final String TAG = MADSAdProvider.class.getSimpleName();
	
	/**
	 * A zero delay makes the update run as soon as the Handler's looper reaches the message.
	 */
	private static final int MILLIS_NOW = 0;
	/**
	 * Refresh period in milliseconds: one minute from the end of one update to the start of the
	 * next.
	 */
	private static final int DEFAULT_MADS_AD_UPDATE_PERIOD = 60000;
	
	/**
	 * The only message code the Handler receives; scheduleAdUpdate checks for it so that at most
	 * one update is pending.
	 */
	private static final int MESSAGE_MADS_UPDATE_AD = 1;
	
	private static final String PUBLISHER_SECRET_SEPARATOR = "/";
	
	private static final String PARAM_TEST_MODE = "TestMode";
	
    public static final int MADS_AD_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);
	
	private MadsAdManager mam;
	private String publisherId;
	private String secret;
	
    protected Activity activity;

	
	protected LinearLayout adView; //container of MADS image ad
	protected Bitmap lastAdImage;
	
	private boolean  paused;
	
	/**
	 * Non-null while a request is in flight; updateAdView skips all work while it is set.
	 */
	protected AsyncTask<AdRequest, Void, MADSResposeWrapper> updateTask;
	
	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the provider, so
	 * handleMessage and the view work it starts run there.
	 */
	private Handler messageQueue = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // A skipped update does not reschedule itself, so no requests are made while paused;
            // onResume restarts the cycle.
            if (paused) {
				if (ConfigInfo.DEBUG) Log.d(TAG, "app is paused skip ad update");
			} else {
				updateAdView();	
			}
		}
	};
	
	/**
	 * This class is designed to make easy interactions with MADS SDK
	 * 
	 * @param ad
	 * @param controller
	 * @throws AdViewController.IllegalAdConfigException
	 */
	public MADSAdProvider(Advertising ad, AdViewController controller) throws AdViewController.IllegalAdConfigException  {
		super(ad, controller);
		mam = new MadsAdManager();
	}

	@Override
	public void activate() {
		super.activate();
		activity = controller.getHostingActivity();
        // adView is the container created in validateAdConfig; it fills the width and takes the
        // fixed banner height.
        controller.getAdHolder().addView(adView, ViewGroup.LayoutParams.FILL_PARENT, MADS_AD_BANNER_HEIGHT);
		// Reuses the resume path to clear the paused flag and request the first ad at once.
		onResume();
	}
	
	@Override
	protected void doDeactivate() {
		super.doDeactivate();
		// Stopping the message and the task before clearing keeps a late callback from filling the
		// view again after it was emptied.
		stopAdUpdates();
		clearAdView();
		activity = null;
	}

	/** @inheritDoc */
	@Override
	protected void validateAdConfig() throws AdViewController.IllegalAdConfigException {
		super.validateAdConfig();
		// The id must contain the separator: an id such as "pub/sec" gives publisherId "pub" and
		// secret "sec".
		String [] idParts = ad.getId().split(PUBLISHER_SECRET_SEPARATOR);
		// An id without "/" yields one part and is rejected; with more separators the parts after
		// the second are ignored, so "a/b/c" gives publisher "a" and secret "b".
		if (idParts.length < 2) {
			throw new AdViewController.IllegalAdConfigException("no MADS secret in ad id " + ad.getId());
		}
		publisherId = idParts[0];
		secret = idParts[1];
        // The ad container is built here, so activate depends on validation having run before it.
        adView = new LinearLayout(controller.getHostingActivity());
        adView.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
        // If an update message is already queued, no second one is added and the earlier delay
        // stands.
        scheduleAdUpdate(MILLIS_NOW);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only sets the flag; the queued message still fires and the Handler discards it.
		paused = true;
	}
	
	private void stopAdUpdates() {
		cancelAdUpdates();
		
		if (updateTask != null) {
			// A task cancelled this way does not call onPostExecute.
			updateTask.cancel(true);
			updateTask = null;
		}
	}
	
	protected void updateAdView() {
		if ( updateTask != null ) {
           if (ConfigInfo.DEBUG) Log.d(TAG, "MADS Ad update already in progress, skipping update");
		} else {
           if (ConfigInfo.DEBUG) Log.d(TAG, "going to update MADS Ad");
           ConfigParameters adParams = ad.getAdParams();
           boolean isTestMode;
           // Without ad params the request is always "live"; otherwise the TestMode param chooses
           // between "test" and "live".
           if (adParams != null) {
	            isTestMode = ParserUtils.booleanValue(adParams.get(PARAM_TEST_MODE));
           }
           else{
	            isTestMode = false;
           }
	
			AdRequest request = new AdRequest();
			request.setType(isTestMode ? "test" : "live");
			request.setPublisherId(publisherId);
			request.setSecret(secret);
			updateTask = new AsyncTask<AdRequest, Void, MADSResposeWrapper>() {

				@Override
				protected MADSResposeWrapper doInBackground(AdRequest... params) {

                    MADSResposeWrapper result = null;
                    AdResponse response = mam.requestAd(params[0], activity);
                    // Error and no-ads results leave result null, which onPostExecute treats as a
                    // delivery failure.
                    if (!AdResponse.RESULT_ERROR.equals(response.getResult()) && !AdResponse.RESULT_NOXML_ADS.equals(response.getResult())) {
                        result = new MADSResposeWrapper();
                        result.respose = response;
                        if (response.getImageAd() != null) {
                            result.imageAd = mam.requestImage(response.getImageAd().getUrl(), 0);
                        } else if (response.getTransparentPixelAd() != null) {
                            // A pixel ad has nothing to show; the pixel is fetched only for
                            // tracking, and result.imageAd stays null.
                            mam.requestTransparentPixelForTracking(response.getTransparentPixelAd().getPixelUrl(), 0);
                        }
                    }
                    return result;
				}

				@Override
				protected void onPostExecute(MADSResposeWrapper result) {

                    // Clearing first also recycles the previous bitmap, so each update replaces
                    // the ad views rather than adding to them.
                    clearAdView();
                    // After deactivation the result is dropped and no further update is scheduled.
                    if (active) {
                        ClickBehaviour clickAction = null;
                        if (result != null) {
                            if (result.respose.getImageAd() != null) {
                                if (ConfigInfo.DEBUG) Log.d(TAG, "MADS returned ImageAd");
                                clickAction = result.respose.getImageAd().getClickBehaviour();
                                ImageView imageAdView = new ImageView(activity);

                                lastAdImage = result.imageAd;
                                imageAdView.setImageBitmap(lastAdImage);

                                imageAdView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                adView.addView(imageAdView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                            } else if (result.respose.getTextAd() != null) {
                                if (ConfigInfo.DEBUG) Log.d(TAG, "MADS returned TextAd");
                                clickAction = result.respose.getTextAd().getClickBehaviour();
                                TextView textView = new TextView(activity);
                                textView.setText(result.respose.getTextAd().getText());

                                textView.setGravity(Gravity.CENTER);
                                textView.setTextColor(Color.BLACK);
                                adView.addView(textView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                            } else if (result.respose.getTransparentPixelAd() != null) {
                                if (ConfigInfo.DEBUG) Log.d(TAG, "MADS returned TransparentPixelAd");
                            }

                            // Pixel ads and ads without a click behaviour get the listener
                            // removed, so the previous ad's handler cannot fire.
                            if (clickAction != null) {
                                final ClickBehaviour clickBehaviour = clickAction;
                                adView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        executeClickBehaviour(clickBehaviour);
                                    }
                                });
                            } else {
                                adView.setOnClickListener(null);
                            }
                        } else {
                            if (ConfigInfo.DEBUG) Log.d(TAG, "MADS returned null Ad");
                            // When the controller reports that it handled the failure, the return
                            // skips the reschedule and leaves updateTask set, so this provider
                            // makes no further requests.
                            if (controller.onAdDeliveryFailed()) {
                                return;
                            }
                        }

                        // Must be cleared before scheduling, or the next updateAdView would see a
                        // task in progress and skip.
                        updateTask = null;
                        scheduleAdUpdate();
                    }

				}
			};
			updateTask.execute(request);			
		}
	}
	
	protected void executeClickBehaviour(ClickBehaviour clickBehaviour) {
		String clickType = clickBehaviour.getType();
		
		Intent adAction = new Intent();
		// "httpclick" opens the URL, "click2call" opens the dialer with the protocol-prefixed
		// value, and any other type leaves the intent without action or data.
		if (clickType.equals("httpclick")) {
			adAction.setAction(Intent.ACTION_VIEW);
			adAction.setData(Uri.parse(clickBehaviour.getUrl()));
		} else if (clickType.equals("click2call")) {
			adAction.setAction(Intent.ACTION_DIAL);
			adAction.setData(Uri.parse(clickBehaviour.getProtocolWithUrl()));
		}
		
		try {
			activity.startActivity(adAction);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.ads_unable_to_open_ad, Toast.LENGTH_LONG).show();
			if (ConfigInfo.DEBUG) Log.d(TAG, "unable to execute click behaviour intent = "+adAction, e);
		}
	
	}
	
	protected void clearAdView() {
		// Views are detached before the bitmap is recycled, so no ImageView is left drawing a
		// recycled bitmap.
		adView.removeAllViews();
		if (lastAdImage != null) {
			lastAdImage.recycle();
			lastAdImage = null;
		}			
	}	
	
	protected void scheduleAdUpdate() {
        scheduleAdUpdate(DEFAULT_MADS_AD_UPDATE_PERIOD);
	}
	
	protected void scheduleAdUpdate(int scheduleMillis) {
        // A pending update takes precedence over a new request, so the next update time is never
        // pushed back or doubled.
        if (!messageQueue.hasMessages(MESSAGE_MADS_UPDATE_AD)) {
           messageQueue.sendEmptyMessageDelayed(MESSAGE_MADS_UPDATE_AD, scheduleMillis);
        }
	}
	
	private void cancelAdUpdates() {
		messageQueue.removeMessages(MESSAGE_MADS_UPDATE_AD);
	}



    /**
     * Carries the SDK response and the already downloaded bitmap from the worker thread to
     * onPostExecute.
     */
    private static class MADSResposeWrapper {
        public AdResponse respose;
        public Bitmap imageAd;
    }

}
