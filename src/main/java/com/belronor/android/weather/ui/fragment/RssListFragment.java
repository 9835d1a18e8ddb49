/*
 * Lists blog entries from an RSS feed in a ListView, under a header showing the station logo and
 * the feed title. When the content is built, it reads a line limit and the feed URL from the tab
 * returned by getTabs().get(10). It then points the shared RSS data provider at that URL with
 * hourly polling. The fragment listens to the provider between onStart and onStop. Progress is
 * started before an update and stopped on success or failure, a success replaces the list
 * contents, and a failure shows a reusable retry dialog. Between onCreate and onDestroy it also
 * listens for configuration overrides, which re-point the provider at a new feed URL. Tapping an
 * entry navigates to destination 1002, passing the entry URL under the key that
 * RssDeatailsFragment reads.
 */
package com.belronor.android.weather.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.settings.ConfigurationManager;
import com.belronor.android.framework.settings.Tab;
import com.belronor.android.framework.settings.skins.SkinHelper;
import com.belronor.android.framework.settings.skins.TextFont;
import com.belronor.android.framework.settings.skins.VideoListView;
import com.belronor.android.framework.wxdata.rss.RSSDataProvider;
import com.belronor.android.framework.wxdata.rss.RSSFeed;
import com.belronor.android.framework.wxdata.rss.RSSItem;
import com.belronor.android.framework.wxdata.rss.RSSUpdateListener;
import com.belronor.android.framework.wxdata.utils.ParserUtils;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.talvivan.android.weather.R;

import java.util.ArrayList;
import java.util.List;

public class RssListFragment extends TabFragment implements RSSUpdateListener,
        ConfigurationManager.OverrideConfigUpdateListener {

    /**
     * 60 × 60 × 1000 = 3,600,000, the number of milliseconds in an hour. It is passed to the
     * provider together with the feed URL each time that URL is set.
     */
    private static final long POLLING_INTERVAL = 60 * 60 * 1000;
    private static final String URL_PARAMETER_NUMBER_OF_LINES = "NumberOfLines";
    /**
     * This is the default passed to ParserUtils.intValue, used when the tab gives no usable
     * NumberOfLines value.
     */
    private static final int DEFAULT_MAX_ITEM_LINES = 4;
    /**
     * This is the token under which the progress controller tracks this fragment's download. Start
     * and stop calls must pass the same object. Because it is static, all instances share it.
     */
    private static final Object RSS_FEED_DOWNLOAD_TASK = new Object();

    private RSSItemAdapter adapter;
    /**
     * This is the last feed applied to the list. It is compared by reference in onRSSUpdated.
     */
    private RSSFeed feed;
    protected int maxItemLines;
    protected ListView rssListView;
    protected RSSDataProvider rssDataProvider;
    private AlertDialog rssUpdateFailedDialog;
    private TextView rssHeaderTitle;
    private static final String URL_PARAMETER_KEY = "URL";

    @Override
    protected int getLayout() {
        return R.layout.fragment_rss_list;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This listener lives from onCreate to onDestroy, so configuration changes still reach the
        // provider while the fragment is stopped.
        componentsProvider.getConfigManager().registerOverrideConfigListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // rssDataProvider is assigned only in initializeContent, so content must be built before
        // onStart for this call to succeed.
        rssDataProvider.registerListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        rssDataProvider.unregisterListener(this);
        // Progress is stopped here because, once unregistered, the fragment gets no success or
        // failure callback that would end it.
        componentsProvider.getProgressIndicatorController().stopProgress(RSS_FEED_DOWNLOAD_TASK);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        componentsProvider.getConfigManager().unregisterOverrideConfigListener(this);
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        // Unlike onAppConfigUpdated, this path uses the returned tab without a null check.
        Tab rssTab = weatherApp.getSettingsAccessor().getTabs().get(10);
        maxItemLines = ParserUtils.intValue(rssTab.getParameter(URL_PARAMETER_NUMBER_OF_LINES), DEFAULT_MAX_ITEM_LINES);
        String feedUrl = rssTab.getParameter(URL_PARAMETER_KEY);

        initRSSListView(inflater, content);
        initRssDataProvider(feedUrl);
    }

    @Override
    protected int getViewForBackground() {
        return R.id.background_holder;
    }

    @Override
    public String getScreenName() {
        return "Blog";
    }

    private void initRSSListView(final LayoutInflater inflater, final View content) {
        rssListView = content.findViewById(R.id.rss_list);
        rssListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> av, final View view, final int position,
                                    final long id) {
                // The header occupies list position 0. getItemAtPosition on the ListView accounts
                // for it, so the first entry is at position 1. Because the header is added as not
                // selectable, taps on it do not reach this listener.
                RSSItem rssItem = (RSSItem) rssListView.getItemAtPosition(position);
                Bundle b = new Bundle(1);
                // "rss_details_url" is the key that RssDeatailsFragment reads to choose its page.
                b.putSerializable("rss_details_url", rssItem.getUrl());
                componentsProvider.getNavigator().navigateTo(1002, b);
            }
        });
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.video_list_header, null);
        ImageView logo = header.findViewById(R.id.video_list_logo);
        logo.setImageResource(weatherApp.getStationConfig().logo);
        rssHeaderTitle = header.findViewById(R.id.video_list_header);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        rssListView.addHeaderView(header, null, false);
        VideoListView listViewSettings = weatherApp.getSettingsAccessor().getSkinSettings()
                .getVideoListView();
        if (listViewSettings != null) {
            TextFont headerTextFont = listViewSettings.getHeaderTextFont();
            if (headerTextFont != null) {
                SkinHelper.applyFontConfig(headerTextFont, rssHeaderTitle);
            }
            // The cast requires the header layout's background to be a GradientDrawable. Only its
            // fill color is replaced, keeping its shape.
            GradientDrawable headerBackground = (GradientDrawable) header.getBackground();
            headerBackground.setColor(listViewSettings.getHeaderBackgroundColor());
        }
        TextView emptyView = content.findViewById(android.R.id.empty);
        emptyView.setText(R.string.rss_no_blog_entries_available);
        // The empty view shows whenever the adapter has no entries, including after a failed or
        // empty update.
        rssListView.setEmptyView(emptyView);

        adapter = new RSSItemAdapter(getActivity());
        rssListView.setAdapter(adapter);
    }

    private void initRssDataProvider(final String feedUrl) {
        rssDataProvider = componentsProvider.getRSSDataProvider();
        rssDataProvider.updateConfiguration(feedUrl, POLLING_INTERVAL);
    }

    /**
     * The list is rebuilt in full on each new feed. For example, a feed with three items leaves
     * the adapter with exactly three entries and sets the header to the feed title. A null feed or
     * an empty item list clears the title and leaves the empty view showing.
     */
    private void updateWithData(final RSSFeed feed) {
        final List<RSSItem> items = feed == null ? null : feed.getItems();

        if (!adapter.isEmpty()) {
            adapter.clear();
        }

        if (items != null && !items.isEmpty()) {
            String title = feed.getTitle();
            rssHeaderTitle.setText(title);
            for (RSSItem item : items) {
                adapter.add(item);
            }
        } else {
            rssHeaderTitle.setText(null);
        }

    }

    @Override
    public void onRSSUpdated(final RSSFeed rssFeed) {
        componentsProvider.getProgressIndicatorController().stopProgress(RSS_FEED_DOWNLOAD_TASK);
        // Because the comparison is by reference, the same feed object delivered twice does not
        // rebuild the list, but an equal new object does.
        if (feed != rssFeed) {
            feed = rssFeed;
            updateWithData(rssFeed);
        }
    }

    @Override
    public void onPreRSSUpdate() {
        // An earlier failure notice is closed once a new attempt starts, so it does not stay open
        // over a fresh load.
        if (rssUpdateFailedDialog != null && rssUpdateFailedDialog.isShowing()) {
            rssUpdateFailedDialog.dismiss();
        }
        componentsProvider.getProgressIndicatorController().startProgress(RSS_FEED_DOWNLOAD_TASK);
    }

    @Override
    public void onRSSUpdateFailed() {
        componentsProvider.getProgressIndicatorController().stopProgress(RSS_FEED_DOWNLOAD_TASK);
        // The dialog is built once and reused. The isShowing check below stops repeated failures
        // from stacking several copies.
        if (rssUpdateFailedDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.failed_get_available_blog_entries));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.button_retry,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            rssDataProvider.forceUdpate();
                        }

                    });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            rssUpdateFailedDialog = builder.create();
        }
        if (!rssUpdateFailedDialog.isShowing()) {
            rssUpdateFailedDialog.show();
        }
    }

    @Override
    public void onAppConfigUpdated(final SettingsAccessor settingsAccessor) {
        Tab rssTab = settingsAccessor.getTabs().get(10);
        // A missing tab leaves the provider on its current feed URL.
        if (rssTab != null) {
            String feedUrl = rssTab.getParameter(URL_PARAMETER_KEY);
            rssDataProvider.updateConfiguration(feedUrl, POLLING_INTERVAL);
        }
    }

    class RSSItemAdapter extends ArrayAdapter<RSSItem> {

        public RSSItemAdapter(final Context context) {
            // ArrayAdapter fills rss_item_title with each item's toString(). The details text is
            // set separately in getView.
            super(context, R.layout.rss_list_item, R.id.rss_item_title, new ArrayList<RSSItem>());
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // The superclass reuses convertView or inflates rss_list_item. The cast requires that
            // layout's root to be a LinearLayout.
            LinearLayout itemView = (LinearLayout) super.getView(position, convertView, parent);
            RSSItem item = getItem(position);

            // The background is set on every call, because a recycled view may have been the last
            // row before and carry the wrong selector.
            itemView.setBackgroundDrawable(getItemSelector(position));

            TextView detailsTextView = itemView.findViewById(R.id.rss_item_details);
            // Visibility is set in both branches, because a recycled view may still be GONE from
            // an item that had no description.
            if (item.getDescription() == null) {
                detailsTextView.setVisibility(View.GONE);
            } else {
                detailsTextView.setVisibility(View.VISIBLE);
                detailsTextView.setText(item.getDescription());
                detailsTextView.setMaxLines(maxItemLines);
            }

            return itemView;
        }


        private Drawable getItemSelector(final int position) {
            // Positions here are adapter positions, with the header excluded. For example, with 5
            // entries, position 4 gets the last-item selector and positions 0 to 3 get the middle
            // one.
            int lastItem = this.getCount() - 1;

            Drawable selector;
            if (position == lastItem) {
                selector = this.getContext().getResources().getDrawable(
                        R.drawable.white_list_panel_last_item_selector);
            }
            else {
                selector = this.getContext().getResources().getDrawable(
                        R.drawable.white_list_panel_middle_item_selector);            }

            return selector;
        }
    }
}
