package com.millennialmedia.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * Stand-in for the Millennial Media SDK's ad view (the SDK is not available): a plain placeholder banner naming the
 * app id; it fetches and refreshes nothing.
 */
public class MMAdView extends FrameLayout {

    public MMAdView(Activity activity, String apid, String adType, int refreshSeconds,
            Hashtable<String, String> metaValues, boolean accelerate) {
        super(activity);
        TextView banner = new TextView(activity);
        banner.setText("Millennial " + apid);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0x60, 0x30, 0x90));
        addView(banner, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
