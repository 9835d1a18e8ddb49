package com.belronor.android.framework.ui.ad;

import android.util.Log;

import com.medialets.advertising.AdManager;
import com.medialets.advertising.AdView;
import com.medialets.advertising.BannerAdView;
import com.belronor.android.framework.settings.Advertising;
import com.belronor.android.framework.settings.ConfigParameters;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.utils.IApplicationInfo;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.utils.ParserUtils;

import java.util.StringTokenizer;

/**
 * Provider for Medialets advertising. The ad id holds the Medialets app id and slot name separated by "/".
 */
public class MedialetsAdProvider extends AdViewController.AdProvider
    implements AdManager.ServiceListener, AdView.AdListener, AdManager.SyncListener {

    private static final String TAG = MedialetsAdProvider.class.getSimpleName();
    private static final int MEDIALETS_BANNER_BACKGROUND = android.R.color.background_dark;
    private static final int MEDIALETS_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);
    private static final int MEDIALETS_BANNER_WIDTH = UnitsConvertor.convertDipToPx(320);

    private static final String AD_ID_DELIMITER = "/";
    private static final String PARAM_TEST_MODE = "TestMode";

    private static final boolean MEDIALETS_USE_TEST_SERVERS = false;

    private String slotName;
    private BannerAdView medialetsAdView;
    private AdManager adManager;

    /**
     * Creates new Medialets ad provider. The ad views themselves are created in {@link #activate()} method.
     * @param ad advertising configuration
     * @param controller instance of {@link AdViewController} for which this provider is created. Provider will have all access
     *                   to its interfaces and ad holder view
     * @throws AdViewController.IllegalAdConfigException if provided configuration is corrupt or invalid
     */
    public MedialetsAdProvider(Advertising ad, AdViewController controller) throws AdViewController.IllegalAdConfigException  {
        super(ad, controller);
    }

    @Override
    public void activate() {
        super.activate();

        // Any failure while building the banner or starting the manager is logged in debug builds
        // only, leaving the holder without an ad.
        try {
            medialetsAdView = new BannerAdView(controller.getHostingActivity());
            medialetsAdView.setSlotName(slotName);
            controller.getAdHolder().setBackgroundColor(
                    controller.getHostingActivity().getResources().getColor(MEDIALETS_BANNER_BACKGROUND));
            controller.getAdHolder().setMinimumHeight(
                    MEDIALETS_BANNER_HEIGHT);
            medialetsAdView.setHeight(MEDIALETS_BANNER_HEIGHT);
            medialetsAdView.setWidth(MEDIALETS_BANNER_WIDTH);
            controller.getAdHolder().addView(medialetsAdView);
            adManager.start(controller.getHostingActivity());
        } catch (Exception ex) {
            if (ConfigInfo.DEBUG) {
                Log.e(TAG, "Failed to instantiate the Medialets Advertising.", ex);
            }
        }
    }

    @Override
    protected void doDeactivate() {
        super.doDeactivate();
        adManager.stop(controller.getHostingActivity());
    }

    @Override
    protected void validateAdConfig() throws AdViewController.IllegalAdConfigException {
        super.validateAdConfig();
        // Missing parts become null instead of throwing, unlike the split in the MADS provider.
        StringTokenizer st = new StringTokenizer(ad.getId(), AD_ID_DELIMITER);
        String appId = st.hasMoreTokens() ? st.nextToken() : null;
        slotName = st.hasMoreTokens() ? st.nextToken() : null;

        // Requires the hosting application to implement IApplicationInfo, otherwise this throws
        // ClassCastException.
        IApplicationInfo appInfo = (IApplicationInfo)controller.getHostingActivity().getApplication();
        ConfigParameters adParams = ad.getAdParams();
        boolean testMode = adParams != null ? ParserUtils.booleanValue(adParams.get(PARAM_TEST_MODE)) : false;

        adManager = AdManager.getInstance(appId,  appInfo.getAppVersion());
        adManager.setServiceListener(this);
        adManager.setSyncListener(this);

        // Test servers are used when the constant is set or the ad params set TestMode.
        if (MEDIALETS_USE_TEST_SERVERS || testMode) {
            adManager.useTestServers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        adManager.setServiceListener(this);
        adManager.setSyncListener(this);
        adManager.start(controller.getHostingActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        adManager.resume(controller.getHostingActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Listeners are detached before stopping so no callback touches the banner after stop.
        adManager.setServiceListener(null);
        adManager.setSyncListener(null);
        adManager.stop(controller.getHostingActivity());
    }

    /**
     * fired by the AdManager when the service has been
     * started and some other callbacks are ready for use
     *
     */
    @Override
    public void onServiceConnected() {
        // The banner loads only once the service is connected or a sync completes.
        medialetsAdView.prepare();
    }

    /* @inheritDoc */
    @Override
    public void onAdVisible(AdView adView) {}

    /* @inheritDoc */
    @Override
    public void onNoAdsAvailable(AdView adView) {}

    /* @inheritDoc */
    @Override
    public void onFinishedLoadingView(AdView adView) {}

    /* @inheritDoc */
    @Override
    public void onInterstitialDismissed(AdView adView) {}

	/** @inheritDoc */
    @Override
    public void onSyncComplete() {
        medialetsAdView.prepare();

    }

    /**
     * fired by the AdManager when a sync attempt fails
     *
     * @param errorCode
     */
    @Override
    public void onSyncFailed(int errorCode) {}

    /** @inheritDoc */
    @Override
    public void onSyncStarted() {}

 }
