package com.belronor.android.framework.ui.ad;

import android.view.View;

/**
 * Implementation of empty ad provider. Simply hides ad holder
 */
public class NoAdProvider extends AdViewController.AdProvider {

    /**
     * Creates new instance of provider. No parameters are required
     * @param controller adViewController
     * @throws com.belronor.android.framework.ui.ad.AdViewController.IllegalAdConfigException when unable to create provider because of config is invalid
     */
    public NoAdProvider(AdViewController controller) throws AdViewController.IllegalAdConfigException {
        // No advertising config is passed, so validateAdConfig is overridden to avoid touching it.
        super(null, controller);
    }

    /** @inheritDoc */
    @Override
    public void activate() {
        super.activate();
        // Hides the holder while this provider is active; deactivation makes it visible again for
        // the next provider.
        controller.getAdHolder().setVisibility(View.GONE);
    }

    /** @inheritDoc */
    @Override
    protected void doDeactivate() {
        super.doDeactivate();
        controller.getAdHolder().setVisibility(View.VISIBLE);
    }

    /** @inheritDoc */
    @Override
    protected void validateAdConfig() throws AdViewController.IllegalAdConfigException {
        //no config parameters so just overriding this method
    }
}
