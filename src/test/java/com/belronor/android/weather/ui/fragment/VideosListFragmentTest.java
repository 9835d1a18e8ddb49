package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.fragment.MainScreen.await;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.MasterActivity;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideosListFragmentTest {

    @Test
    public void videosTabListsTheFeedsTitlesWithThumbnails() throws Exception {
        final MasterActivity master = MainScreen.open();
        MainScreen.navigate(master, 5, null);
        final ListView list = (ListView) master.findViewById(R.id.video_list);
        await(() -> list.getCount() == 3);
        MainLooper.runFor(100);
        final View first = list.getChildAt(0);
        assertEquals("National forecast",
                ((TextView) first.findViewById(R.id.video_description_text)).getText().toString());
        final BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) first.findViewById(R.id.video_thumbnail))
                .getDrawable();
        // the stand-in draws each clip's thumbnail in its own colour
        assertEquals(0xFF2E7D32, thumbnail.getBitmap().getPixel(2, 2));
    }
}
