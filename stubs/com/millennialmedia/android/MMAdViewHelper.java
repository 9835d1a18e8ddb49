package com.millennialmedia.android;

/**
 * Stand-in for the Millennial Media SDK's helper that releases the controller behind an ad view (the SDK is not
 * available): the stand-in view has no controller, so there is nothing to release.
 */
public class MMAdViewHelper {

    public static void removeAdViewController(MMAdView adView) {
    }
}
