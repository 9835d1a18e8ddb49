package com.medialets.advertising;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Medialets SDK's ad view (the SDK is not available): a plain view group for the stand-in banner.
 */
public class AdView extends FrameLayout {

    /** Told about the ads of a view. */
    public interface AdListener {
        void onAdVisible(AdView adView);

        void onNoAdsAvailable(AdView adView);

        void onFinishedLoadingView(AdView adView);

        void onInterstitialDismissed(AdView adView);
    }

    public AdView(Context context) {
        super(context);
    }
}
