package com.belronor.android.weather.ui.fragment;

import com.talvivan.android.weather.R;

/**
 * The photo and video submission form.
 */
public class UGCSubmissionFormFragment extends TabFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_ugc_submission;
    }
}
