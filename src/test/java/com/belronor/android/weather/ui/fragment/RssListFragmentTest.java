/*
 * Opens the blog destination (10) and waits for its list to fill. It then opens the first two
 * posts one after another and checks that each shows destination 1002 with a WebView that loaded
 * that post's URL. After each post, back must return to destination 10.
 */
package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.fragment.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.belronor.android.framework.wxdata.rss.RSSItem;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.MasterActivity;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RssListFragmentTest {

    @Test
    public void blogTabListsThePostsAndEachOpensInThePostView() throws Exception {
        final MasterActivity master = MainScreen.open();
        MainScreen.navigate(master, 10, null);
        final ListView list = (ListView) master.findViewById(R.id.rss_list);
        // the header and the stand-in blog's four posts
        await(() -> list.getCount() == 5);
        // Lets the list lay out its rows, so that getChildAt returns a view for each position used
        // below.
        MainLooper.runFor(100);
        // Starts at position 1 to skip the header at position 0.
        for (int position = 1; position <= 2; position++) {
            final RSSItem item = (RSSItem) list.getItemAtPosition(position);
            list.performItemClick(list.getChildAt(position), position, 0);
            MainLooper.runFor(100);
            assertTrue(master.getNavigator().isDestinationActive(1002));
            final WebView post = (WebView) master.findViewById(R.id.rss_details_view);
            // The shadow WebView records the last URL loaded, which must be the URL of the tapped
            // item.
            assertEquals(item.getUrl(), shadowOf(post).getLastLoadedUrl());
            // Going back restores the list, so the next iteration can tap it again.
            master.onBackPressed();
            MainLooper.runFor(100);
            assertTrue(master.getNavigator().isDestinationActive(10));
        }
    }
}
