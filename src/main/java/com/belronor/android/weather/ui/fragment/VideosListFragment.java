/*
 * Lists the videos of the media RSS feed set up from the video settings and plays the one tapped.
 * The provider is configured when the layout is built and reports to this screen only between
 * onStart and onStop. Each update replaces the whole list and sets the empty view's text to match.
 * A tap on a Brightcove item first resolves a playable URL on a background thread, while any other
 * item plays its content URL. Both paths end in play, which starts a viewer activity or shows a
 * toast.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belronor.android.framework.wxdata.rss.RSSFeed;
import com.belronor.android.framework.wxdata.rss.RSSItem;
import com.belronor.android.framework.wxdata.rss.RSSUpdateListener;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSDataProvider;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSThumbnail;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSItem;
import com.belronor.android.framework.wxdata.rss.mrss.bc.BrightcoveMRSSItem;
import com.belronor.android.weather.utils.Statics;
import com.brightcove.mobile.mediaapi.model.Rendition;
import com.brightcove.mobile.mediaapi.model.Video;
import com.talvivan.android.weather.R;

import java.util.ArrayList;

/**
 * The videos of the config's media feed, listed with their titles and thumbnails; the feed is followed while the
 * screen is started. A tapped video is handed to the system's player.
 */
public class VideosListFragment extends TabFragment implements RSSUpdateListener {

    private MRSSDataProvider videosProvider;

    /**
     * Rows of the latest feed, replaced wholly on each update.
     */
    private ArrayAdapter<RSSItem> adapter;

    /**
     * The list shows it only while it has no rows; its text tells whether the feed is loading, has
     * failed or is empty.
     */
    private TextView emptyView;

    @Override
    protected int getLayout() {
        return R.layout.fragment_videos_list;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        final ListView videosList = (ListView) content.findViewById(R.id.video_list);
        emptyView = (TextView) content.findViewById(android.R.id.empty);
        videosList.setEmptyView(emptyView);
        adapter = new VideoAdapter(getActivity());
        videosList.setAdapter(adapter);
        videosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> av, final View view, final int position, final long id) {
                // Items are cast to MRSSItem; the Brightcove subtype carries a title id instead of
                // a direct URL.
                final MRSSItem video = (MRSSItem) adapter.getItem(position);
                if (video instanceof BrightcoveMRSSItem) {
                    // Looked up off the main thread; the task ends in play with the chosen URL or
                    // null.
                    new BrightcoveUrlTask().execute(((BrightcoveMRSSItem) video).getTitleId());
                } else {
                    // An item without content passes null, which play answers with the unsupported
                    // toast.
                    play(video.getContent() == null ? null : video.getContent().getUrl());
                }
            }
        });

        videosProvider = componentsProvider.getMediaRSSDataProvider();
        // Applies the video feed configuration to the shared provider before this screen registers
        // as a listener.
        videosProvider.updateConfiguration(weatherApp.getSettingsAccessor().getMrssVideo());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so updates don't reach a stopped screen.
        videosProvider.registerListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        videosProvider.unregisterListener(this);
    }

    @Override
    public void onPreRSSUpdate() {
        emptyView.setText(R.string.getting_available_videos);
    }

    @Override
    public void onRSSUpdated(final RSSFeed feed) {
        // The feed replaces the rows rather than adding to them.
        adapter.clear();
        for (RSSItem item : feed.getItems()) {
            adapter.add(item);
        }
        // Seen only when the feed had no items.
        emptyView.setText(R.string.no_available_videos);
    }

    @Override
    public void onRSSUpdateFailed() {
        emptyView.setText(R.string.failed_get_available_videos);
    }

    @Override
    protected String getScreenName() {
        return "Videos";
    }

    /**
     * Starts the system's player on the URL; without a URL or a player, tells the user the video can't be played.
     */
    private void play(final String url) {
        // An empty or null URL goes straight to the toast.
        if (!TextUtils.isEmpty(url)) {
            try {
                // The type comes from Statics rather than the URL, so any viewer that takes that
                // type may open it.
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), Statics.VIDEO_MIME_TYPE));
                return;
            } catch (ActivityNotFoundException e) {
                // no installed player takes it
            }
        }
        // Reached on a missing URL or when no activity handled the intent.
        Toast.makeText(getActivity(), R.string.unsupported_video_type, Toast.LENGTH_LONG).show();
    }

    /**
     * Looks the Brightcove video up by its title id and plays the rendition whose encoding rate is nearest the
     * recommended one, else its FLV URL.
     */
    private class BrightcoveUrlTask extends AsyncTask<Long, Void, String> {

        @Override
        protected String doInBackground(final Long... titleId) {
            // Null when the provider finds no video; play then shows the toast.
            final Video video = videosProvider.findVideoById(titleId[0]);
            if (video == null) {
                return null;
            }
            Rendition nearest = null;
            for (Rendition rendition : video.getRenditions()) {
                // Keeps the rendition closest to the recommended encoding rate. The comparison is
                // strict, so of two at equal distance, such as one 200 above and one 200 below,
                // the earlier in the list stays.
                if (nearest == null || Math.abs(rendition.getEncodingRate() - Statics.RECOMMENDED_VIDEO_ENC_RATE)
                        < Math.abs(nearest.getEncodingRate() - Statics.RECOMMENDED_VIDEO_ENC_RATE)) {
                    nearest = rendition;
                }
            }
            // A video with no renditions falls back to its FLV URL.
            return nearest == null ? video.getFLVURL() : nearest.getUrl();
        }

        @Override
        protected void onPostExecute(final String url) {
            // Runs on the main thread, where the activity start and the toast are done.
            play(url);
        }
    }

    /**
     * A row per video: its thumbnail image (once downloaded) and title.
     */
    class VideoAdapter extends ArrayAdapter<RSSItem> {

        VideoAdapter(final Context context) {
            // The text view id lets ArrayAdapter inflate the row and fill the text from the item's
            // toString, which getView then overwrites with the title.
            super(context, R.layout.video_list_item, R.id.video_description_text, new ArrayList<RSSItem>());
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View itemView = super.getView(position, convertView, parent);
            final MRSSItem video = (MRSSItem) getItem(position);
            ((TextView) itemView.findViewById(R.id.video_description_text)).setText(video.getTitle());
            // A missing thumbnail sets null, so a reused row drops the image of the video it
            // showed before.
            final MRSSThumbnail thumbnail = video.getThumbnail();
            ((ImageView) itemView.findViewById(R.id.video_thumbnail)).setImageDrawable(
                    thumbnail == null ? null : thumbnail.getImage());
            return itemView;
        }
    }
}
