/*
 * Checks the videos tab, destination 5, against the video feed served on the local test address.
 * Each test opens the main screen through the videosTab helper, which waits for three list items.
 * A tapped row is expected to start a view activity for its clip, which the application shadow
 * records, or to show a toast when no playable URL exists. Two tests first change the shared MRSS
 * video settings, a Brightcove token or the video type, to choose a different path.
 */
package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.fragment.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideosListFragmentTest {

    /**
     * The application shadow records each activity the app asks to start, so the tests can read
     * the intents without a real player.
     */
    private final ShadowApplication app = shadowOf(MainScreen.app());

    @Test
    public void videosTabListsTheFeedsTitlesWithThumbnails() throws Exception {
        final ListView list = videosTab();
        final View first = list.getChildAt(0);
        // The title of the first row comes straight from the first item of the feed.
        assertEquals("National forecast",
                ((TextView) first.findViewById(R.id.video_description_text)).getText().toString());
        final BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) first.findViewById(R.id.video_thumbnail))
                .getDrawable();
        // the stand-in draws each clip's thumbnail in its own colour
        assertEquals(0xFF2E7D32, thumbnail.getBitmap().getPixel(2, 2));
    }

    @Test
    public void aTappedVideoPlaysItsClip() throws Exception {
        final ListView list = videosTab();
        // Rows 0 and 1 are tapped in turn; each tap must start exactly one intent, which
        // getNextStartedActivity takes from the queue.
        for (int i = 0; i < 2; i++) {
            tap(list, i);
            final Intent play = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals(Statics.VIDEO_MIME_TYPE, play.getType());
            // Row i plays clip 100(i+1), so row 0 gives 1001.mp4 and row 1 gives 1002.mp4.
            assertEquals("http://127.0.0.1:18080/feeds/videos/100" + (i + 1) + ".mp4", play.getDataString());
        }
    }

    @Test
    public void withABrightcoveTokenATappedVideoPlaysTheRenditionNearestTheRecommendedRate() throws Exception {
        // With a token set, the app resolves the clip's rendition before starting the player, so
        // the start comes later than the tap.
        MainScreen.app().getSettingsAccessor().getMrssVideo().setBrightcoveToken("read-token");
        tap(videosTab(), 1);
        // Waits with peek so the intent stays queued for the read on the next line.
        await(() -> app.peekNextStartedActivity() != null);
        // Of the second clip's renditions, the one expected is the 320k file rather than the plain
        // URL used without a token.
        assertEquals("http://127.0.0.1:18080/feeds/videos/1002-320k.mp4", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void aClipWithoutAUrlShowsUnsupportedVideoType() throws Exception {
        // Asking for a type the feed's clips do not offer leaves the tapped clip without a URL.
        MainScreen.app().getSettingsAccessor().getMrssVideo().setVideoType("video/webm");
        tap(videosTab(), 0);
        assertNull(app.getNextStartedActivity());
        assertEquals(MainScreen.app().getString(R.string.unsupported_video_type), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the main screen, switches to the videos tab and waits until all three feed items are
     * in the list.
     */
    private static ListView videosTab() throws Exception {
        final MasterActivity master = MainScreen.open();
        MainScreen.navigate(master, 5, null);
        final ListView list = (ListView) master.findViewById(R.id.video_list);
        await(() -> list.getCount() == 3);
        // A further 100 ms on the main looper lets the rows and their thumbnails appear before
        // tests read them with getChildAt.
        MainLooper.runFor(100);
        return list;
    }

    /**
     * Fires the list's item click listener with the row's view, position and id, just as a tap on
     * the row would.
     */
    private static void tap(final ListView list, final int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}
