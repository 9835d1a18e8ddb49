package com.belronor.android.framework.ui.ad;

import android.view.ViewGroup;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAdViewHelper;
import com.belronor.android.framework.settings.Advertising;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.talvivan.android.weather.R;

import java.util.Hashtable;

/**
 * Provider for Millennial advertising. The ad id is the Millennial app id.
 */
public class MillennialAdProvider extends AdViewController.AdProvider {

    /**
     * Passed to MMAdView as its refresh interval; the SDK refreshes on its own, so this class
     * schedules nothing.
     */
    private static final int MILLENNIAL_AD_REFRESH_INTERVAL = 60;

    private static final int MILLENNIAL_AD_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(53);

    private MMAdView mmAdView;

    /**
     * Creates new Millennial ad provider. The ad view itself is created in {@link #activate()} method.
     * @param ad advertising configuration
     * @param controller instance of {@link com.belronor.android.framework.ui.ad.AdViewController} for which this provider is created. Provider will have all access
     *                   to its interfaces and ad holder view
     */
    public MillennialAdProvider(Advertising ad, AdViewController controller) throws AdViewController.IllegalAdConfigException {
        super(ad, controller);
    }

    /** @inheritDoc */
    @Override
    public void activate() {
        super.activate();
        mmAdView = new MMAdView (controller.getHostingActivity(),
                ad.getId(),
                "MMBannerAdTop",
                MILLENNIAL_AD_REFRESH_INTERVAL,
                new Hashtable<String, String>() ,
                false);
        // Gives the view a fixed id from the app resources.
        mmAdView.setId(R.id.ad_view_id);
        mmAdView.setVerticalScrollBarEnabled(false);
        mmAdView.setHorizontalScrollBarEnabled(false);
        controller.getAdHolder().addView(mmAdView, ViewGroup.LayoutParams.FILL_PARENT, MILLENNIAL_AD_BANNER_HEIGHT);
    }

    /** @inheritDoc */
    @Override
    protected void doDeactivate() {
        super.doDeactivate();
        if (mmAdView != null) {
            // Releases the SDK controller tied to this view; the null check makes repeated
            // deactivation harmless.
            MMAdViewHelper.removeAdViewController(mmAdView);
            mmAdView = null;
        }
    }
}
