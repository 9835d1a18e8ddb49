package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.wxdata.rss.RSSFeed;
import com.belronor.android.framework.wxdata.rss.RSSItem;
import com.belronor.android.framework.wxdata.rss.RSSUpdateListener;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSDataProvider;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSThumbnail;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSItem;
import com.talvivan.android.weather.R;

import java.util.ArrayList;

/**
 * The videos of the config's media feed, listed with their titles and thumbnails; the feed is followed while the
 * screen is started.
 */
public class VideosListFragment extends TabFragment implements RSSUpdateListener {

    private MRSSDataProvider videosProvider;

    private ArrayAdapter<RSSItem> adapter;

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

        videosProvider = componentsProvider.getMediaRSSDataProvider();
        videosProvider.updateConfiguration(weatherApp.getSettingsAccessor().getMrssVideo());
    }

    @Override
    public void onStart() {
        super.onStart();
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
        adapter.clear();
        for (RSSItem item : feed.getItems()) {
            adapter.add(item);
        }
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
     * A row per video: its thumbnail image (once downloaded) and title.
     */
    class VideoAdapter extends ArrayAdapter<RSSItem> {

        VideoAdapter(final Context context) {
            super(context, R.layout.video_list_item, R.id.video_description_text, new ArrayList<RSSItem>());
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View itemView = super.getView(position, convertView, parent);
            final MRSSItem video = (MRSSItem) getItem(position);
            ((TextView) itemView.findViewById(R.id.video_description_text)).setText(video.getTitle());
            final MRSSThumbnail thumbnail = video.getThumbnail();
            ((ImageView) itemView.findViewById(R.id.video_thumbnail)).setImageDrawable(
                    thumbnail == null ? null : thumbnail.getImage());
            return itemView;
        }
    }
}
