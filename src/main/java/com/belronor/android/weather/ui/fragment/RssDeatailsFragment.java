/*
 * Shows one blog post in a WebView, using the URL passed in the fragment arguments under
 * "rss_details_url". The page loads when the fragment starts and again each time it is unhidden,
 * unless the same URL has already finished loading. The inner WebViewClient sets the shared
 * finished flag and shows or hides the progress indicator on page start and finish. It also
 * intercepts navigation that the page starts, offering to open the link in an external browser
 * instead. If the fragment stops during an unfinished load, onStop halts the WebView and sets
 * stopped, so that the next onStart shows progress and loads again.
 */
package com.belronor.android.weather.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talvivan.android.weather.R;

public class RssDeatailsFragment extends TabFragment {


    public static final String TAG = RssDeatailsFragment.class.getSimpleName();
    private WebView detailsView;
    /**
     * This flag is written by the WebViewClient callbacks and is true only after onPageFinished,
     * until the next onPageStarted or a restart after an interrupted load.
     */
    protected boolean finished;
    /**
     * This is set only when onStop interrupted a load, and it is cleared on the following onStart.
     */
    private boolean stopped;
    /**
     * This holds the URL most recently passed to the WebView, and it is compared with the argument
     * to skip redundant loads.
     */
    private String lastUrl;
    private ProgressBar detailsLoadingIndicator;


    @Override
    protected int getLayout() {
        return R.layout.fragment_rss_details;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing finished here makes the check in loadRequestedUrl pass, so the interrupted page
        // is loaded again even when its URL equals lastUrl.
        if (stopped) {
            showProgress();
            finished = false;
            stopped = false;
        }
        loadRequestedUrl();
    }

    /**
     * The navigator shows this fragment again (with new arguments) without restarting it.
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadRequestedUrl();
        }
    }

    private void loadRequestedUrl() {
        // The arguments bundle must be set before the fragment starts or is unhidden. A missing
        // URL key simply loads nothing.
        String url = getArguments().getString("rss_details_url");
        // A load happens unless the same URL already finished. For example, if page A is finished
        // and the fragment is unhidden with B, B loads. If it is unhidden with A again, nothing
        // happens. If A was still loading, A loads again.
        if (url != null && (!finished || !url.equals(lastUrl))) {
            lastUrl = url;
            prepareDetailsView(url);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // A page that has already finished is left alone, so returning to the fragment does not
        // force a reload.
        if (!finished) {
            stopped = true;
            detailsView.stopLoading();
        }
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        detailsView = content.findViewById(R.id.rss_details_view);
        detailsLoadingIndicator = content.findViewById(R.id.rss_details_loading_indicator);

        configureWebView();
        initBackButton(content);
    }

    private void initBackButton(final View content) {
        View backButton = content.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                componentsProvider.getNavigator().popBackStack();
            }
        });
    }

    private void configureWebView() {
        detailsView.setWebViewClient(new RSSDetailsWebViewClient());
        WebSettings webSettings = detailsView.getSettings();
        // JavaScript and zoom are enabled, and the WebView is told not to save passwords or form
        // data entered in the page.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
    }

    private void prepareDetailsView(final String url) {
        detailsView.loadUrl(url);
    }

    @Override
    public int getEnterAnimation() {
        return R.anim.slide_in_from_right;
    }

    @Override
    public int getExitAnimation() {
        return R.anim.slide_out_to_right;
    }

    @Override
    public String getScreenName() {
        return "Blog Post Details";
    }

    /**
     * Confirming the dialog hands the URL to any app that handles ACTION_VIEW for it. Cancel, back
     * and tapping outside all just dismiss the dialog.
     */
    protected void showOpenPageDialog(final String url) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rss_dialog_open_link_in_browser);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    protected void hideProgress() {
        detailsLoadingIndicator.setVisibility(View.INVISIBLE);
    }

    protected void showProgress() {
        detailsLoadingIndicator.setVisibility(View.VISIBLE);
    }

    class RSSDetailsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished");
            // Marking the load finished lets onStop skip stopLoading and lets loadRequestedUrl
            // skip reloading the same URL.
            finished = true;
            hideProgress();
        }

        @Override
        public void onPageStarted(final WebView view, final String url,
                                  final Bitmap favicon) {
            Log.d(TAG, "onPageStarted");
            finished = false;
            showProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            showOpenPageDialog(url);
            return true;
        }
    }

}
