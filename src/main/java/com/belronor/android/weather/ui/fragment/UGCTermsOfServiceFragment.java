package com.belronor.android.weather.ui.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.talvivan.android.weather.R;

/**
 * Shows the configured terms of service of the submission form, a file of the app's assets. Accepting them reports
 * to the form (the target fragment) and goes back to it.
 */
public class UGCTermsOfServiceFragment extends TabFragment {

    /**
     * Prefix under which the WebView loads files from the app's assets.
     */
    private static final String ASSETS_URL = "file:///android_asset/";

    @Override
    protected int getLayout() {
        return R.layout.fragment_ugc_terms_of_service;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        ((WebView) content.findViewById(R.id.content_web_view)).loadUrl(
                ASSETS_URL + weatherApp.getSettingsAccessor().getUGCSettings().getTermsOfServiceFileName());
        content.findViewById(R.id.ugc_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A target fragment must have been set; getTargetFragment returns null otherwise,
                // and this call then throws.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                // The form is told first, then the screen goes back to it.
                componentsProvider.getNavigator().popBackStack();
            }
        });
    }
}
