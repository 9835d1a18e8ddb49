package com.belronor.android.weather.ui.fragment;

import com.talvivan.android.weather.R;

/**
 * Shows the configured terms of service of the submission form.
 */
public class UGCTermsOfServiceFragment extends TabFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_ugc_terms_of_service;
    }
}
