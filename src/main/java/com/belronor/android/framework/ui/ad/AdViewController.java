package com.belronor.android.framework.ui.ad;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.belronor.android.framework.settings.Advertising;
import com.belronor.android.framework.settings.helpers.ConfigInfo;

/**
 * Shows the advertising of the current screen in the ad holder of the hosting activity. It picks the provider for the
 * ad's type, forwards the activity's lifecycle to it, empties the holder when the provider is deactivated and falls
 * back to no ad when the provider can't deliver one.
 */
public class AdViewController {

    private static final String TAG = AdViewController.class.getSimpleName();

    private final Activity hostingActivity;
    private final ViewGroup adHolder;
    /**
     * Saved at construction so emptyAdHolder can restore whatever a provider changed, even a null
     * background.
     */
    private final Drawable holderBackground;
    private final int holderMinimumHeight;

    private AdProvider provider;
    /**
     * True between onStart and onStop. A provider set while this is false waits for onStart to be
     * activated.
     */
    private boolean started;

    public AdViewController(Activity hostingActivity, ViewGroup adHolder) {
        this.hostingActivity = hostingActivity;
        this.adHolder = adHolder;
        holderBackground = adHolder.getBackground();
        holderMinimumHeight = adHolder.getMinimumHeight();
    }

    public Activity getHostingActivity() {
        return hostingActivity;
    }

    public ViewGroup getAdHolder() {
        return adHolder;
    }

    /**
     * Shows the given ad in place of the current one; null shows no ad. The provider runs while the activity is
     * started.
     */
    public void setAdvertising(Advertising ad) {
        // Compared by reference. The same Advertising object keeps the running provider; an equal
        // but distinct object makes a new provider.
        if (provider != null && provider.ad == ad) {
            return;
        }
        AdProvider next;
        try {
            next = createProvider(ad);
        } catch (IllegalAdConfigException e) {
            Log.w(TAG, "Illegal ad configuration, no ad shown", e);
            // A bad configuration replaces the current ad with no ad rather than keeping the old
            // one.
            next = createNoAdProvider();
        }
        switchTo(next);
    }

    /**
     * Called by the active provider when it could not deliver an ad: the controller falls back to no ad.
     * @return true, the controller has taken over and the failed provider is deactivated
     */
    public boolean onAdDeliveryFailed() {
        if (ConfigInfo.DEBUG) Log.d(TAG, "ad delivery failed, falling back to no ad");
        switchTo(createNoAdProvider());
        // Always true. The failed provider is deactivated inside switchTo before this returns.
        return true;
    }

    public void onStart() {
        started = true;
        if (provider != null) {
            // onStop does not deactivate the provider, so on a restart it is still active and only
            // gets onStart. An inactive provider is activated instead and gets no onStart.
            if (provider.active) {
                provider.onStart();
            } else {
                provider.activate();
            }
        }
    }

    public void onResume() {
        if (provider != null) {
            provider.onResume();
        }
    }

    public void onPause() {
        if (provider != null) {
            provider.onPause();
        }
    }

    public void onStop() {
        // The provider stays active while stopped; only switchTo deactivates it.
        started = false;
        if (provider != null) {
            provider.onStop();
        }
    }

    private AdProvider createProvider(Advertising ad) throws IllegalAdConfigException {
        if (ad == null) {
            return createNoAdProvider();
        }
        switch (ad.getType()) {
            case MADS:
                return new MADSAdProvider(ad, this);
            case MEDIALETS:
                return new MedialetsAdProvider(ad, this);
            case MILLENNIAL:
                return new MillennialAdProvider(ad, this);
            case SPONSOR:
                return new SponsorAdProvider(ad, this);
            // Unknown ad types show no ad.
            default:
                return createNoAdProvider();
        }
    }

    private AdProvider createNoAdProvider() {
        try {
            return new NoAdProvider(this);
        } catch (IllegalAdConfigException e) {
            // NoAdProvider has no configuration to check
            throw new IllegalStateException(e);
        }
    }

    private void switchTo(AdProvider next) {
        if (provider != null) {
            // The old provider empties the holder before the new one is set, so the new provider
            // starts on an empty holder.
            provider.deactivate();
        }
        provider = next;
        // While the activity is stopped, the new provider stays inactive until onStart.
        if (started) {
            provider.activate();
        }
    }

    /** Removes what a provider put into the holder and gives the holder back its own background and height. */
    private void emptyAdHolder() {
        adHolder.removeAllViews();
        adHolder.setBackgroundDrawable(holderBackground);
        adHolder.setMinimumHeight(holderMinimumHeight);
    }

    /**
     * Shows one kind of advertising in the controller's ad holder. The controller activates it when it is shown
     * while the activity is started (activation starts its ads), forwards the lifecycle while it is active and
     * deactivates it when another ad is shown.
     */
    public static abstract class AdProvider {

        protected Advertising ad;
        protected AdViewController controller;
        protected boolean active;

        /**
         * @throws IllegalAdConfigException when the ad's configuration is unusable
         */
        public AdProvider(Advertising ad, AdViewController controller) throws IllegalAdConfigException {
            this.ad = ad;
            this.controller = controller;
            // This runs from the base constructor, before subclass fields are initialised.
            // Overrides must not rely on those fields.
            validateAdConfig();
        }

        public void activate() {
            active = true;
        }

        /** Stops the provider and empties the ad holder; does nothing if the provider is not active. */
        public void deactivate() {
            // Deactivating twice is harmless. The holder is emptied only on the first call.
            if (active) {
                active = false;
                // Runs before the holder is emptied, so the provider can still reach its views.
                doDeactivate();
                controller.emptyAdHolder();
            }
        }

        protected void doDeactivate() {
        }

        /** Checks the ad's configuration: an ad with an id is needed. */
        protected void validateAdConfig() throws IllegalAdConfigException {
            // TextUtils.isEmpty treats null as empty, so a missing id also throws.
            if (ad == null || TextUtils.isEmpty(ad.getId())) {
                throw new IllegalAdConfigException("no ad id given");
            }
        }

        public void onStart() {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        public void onStop() {
        }
    }

    /**
     * Thrown when a provider can't be made for an ad's configuration.
     */
    public static class IllegalAdConfigException extends Exception {

        public IllegalAdConfigException(String message) {
            super(message);
        }
    }
}
