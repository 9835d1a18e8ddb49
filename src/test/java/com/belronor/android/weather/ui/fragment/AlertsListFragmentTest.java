/*
 * Checks the alerts screen, destination 4 of the main screen's navigator, through MainScreen's
 * helpers. The test first waits for the empty-list text naming the default location while the
 * alerts tab's indicator stays hidden. It then adds Oklahoma City, makes it home and current, and
 * waits for the three alerts the server gives for it, which must be listed most severe first while
 * the indicator shows. A tap on the first row must open destination 1001 with that alert's
 * headline, bulletin and validity, and send the acknowledge broadcast.
 */
package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.fragment.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.weather.MainLooper;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.utils.Statics;
import com.talvivan.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertsListFragmentTest {

    /**
     * Text of the TextView with that id inside the parent view.
     */
    private static String text(final View parent, final int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void alertsOfTheLocationMostSevereFirstOpenTheirDetailsAndMarkTheTab() throws Exception {
        final MasterActivity master = MainScreen.open();
        // The tab's position is the index of key 4 in the key order of the tab settings' map.
        final int tabIndex = new ArrayList<Integer>(MainScreen.app().getSettingsAccessor().getTabs().keySet())
                .indexOf(4);
        final ViewGroup tabs = (ViewGroup) master.findViewById(R.id.navigation_bar_content_holder);
        // The bar's children are read as two per tab, so the tab at index n is child 2n.
        final ImageView tabIcon = (ImageView) tabs.getChildAt(2 * tabIndex)
                .findViewById(R.id.navigation_bar_item_indicator);
        MainScreen.navigate(master, 4, null);
        final ListView list = (ListView) master.findViewById(R.id.alert_list);
        await(() -> text(master.findViewById(R.id.fragment_content_holder), android.R.id.empty)
                .equals("No active alerts for New York, NY"));
        assertEquals(View.GONE, tabIcon.getVisibility());

        final Location okc = new Location("USOK0400", "Oklahoma City", 35.47, -97.52, "Oklahoma", "OK",
                "United States", "73102");
        MainScreen.app().getDataLayerAccessor().addNewLocation(okc);
        final LocationManager locations = master.getLocationManager();
        locations.setHomeLocation(okc);
        locations.setStationaryLocationAsCurrent(okc);
        // Three alerts arrive once the new location is current; the short run lets the list lay
        // out its row views before getChildAt is used.
        await(() -> list.getCount() == 3);
        MainLooper.runFor(100);
        final List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The end time after " until " depends on the clock, so only the alert name is
            // compared.
            rows.add(text(list.getChildAt(i), R.id.alert_description_text).replaceAll(" until .*", ""));
        }
        final List<String> expected = new ArrayList<String>();
        expected.add("Severe Thunderstorm Warning");
        expected.add("Tornado Watch");
        expected.add("Severe Weather Statement");
        assertEquals(expected, rows);
        assertEquals(View.VISIBLE, tabIcon.getVisibility());
        // The indicator's bitmap must hold the colour the test expects at that pixel.
        assertEquals(0xFFD01010, ((BitmapDrawable) tabIcon.getDrawable()).getBitmap().getPixel(8, 8));

        // The item is kept before the click so the details screen can be compared with it.
        final WeatherAlert first = (WeatherAlert) list.getItemAtPosition(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MainLooper.runFor(100);
        assertTrue(master.getNavigator().isDestinationActive(1001));
        final List<Intent> broadcasts = shadowOf(MainScreen.app()).getBroadcastIntents();
        // The newest broadcast must be the one acknowledging the alert.
        assertEquals(Statics.ACTION_NOTIFICATION_ACKNOWLEDGE_ALERT, broadcasts.get(broadcasts.size() - 1).getAction());
        final View details = master.findViewById(R.id.detailed_alert_scroll_view);
        assertEquals(first.getHeadline(), text(details, R.id.detailed_alert_title_text));
        assertEquals(first.getBulletin(), text(details, R.id.detailed_alert_bulletin));
        assertTrue(text(details, R.id.detailed_alert_validity_text).startsWith("From "));
    }
}
