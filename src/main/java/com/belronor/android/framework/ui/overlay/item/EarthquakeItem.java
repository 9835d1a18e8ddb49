/*
 * Map item for one earthquake: its marker is drawn as a square whose size grows with magnitude,
 * and its callout text lists magnitude, region, date and time. The size is fixed in the
 * constructor and applied as marker bounds on each draw. A static helper maps a date index to an
 * icon resource.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.belronor.android.framework.ui.overlay.ManagableOverlay;
import com.belronor.android.framework.ui.utils.DateTimeHelper;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.geodata.items.earthquakes.Earthquake;
import com.talvivan.android.weather.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EarthquakeItem extends GeoObjectOverlayItem<Earthquake> {

    private static final double EARTHQUAKE_RADIUS_STEP = 2.7;
    private static final double MIN_EARTHQUAKE_RADIUS = 8.7;
    private static final String MAGNITUDE_FORMAT = "%.2f";
    private static final int MAX_EARTHQUAKE_MAGNITUDE = 8;

    private int radius;

    public EarthquakeItem(Earthquake earthquake, Drawable earthquakeMarker) {
        super(earthquake, earthquakeMarker);
        // Radius in dp is 8.7 plus 2.7 per magnitude unit, capped at magnitude 8. Magnitude 5
        // gives 22.2 dp and magnitude 9 gives the cap of 30.3 dp; the pixel value is then
        // truncated to int.
        double dipRadius = MIN_EARTHQUAKE_RADIUS;

        if(earthquake.getMagnitude() < MAX_EARTHQUAKE_MAGNITUDE) {
            dipRadius += EARTHQUAKE_RADIUS_STEP * earthquake.getMagnitude();
        } else {
            dipRadius += EARTHQUAKE_RADIUS_STEP * MAX_EARTHQUAKE_MAGNITUDE;
        }

        radius = (int) UnitsConvertor.convertDipToPx(dipRadius);
    }

    @Override
    public void draw(Canvas canvas, int zoomLevel, int startX, int startY) {
       super.draw(canvas, zoomLevel, startX, startY);

       // Bounds are set on every draw, so the marker is always a square of side 2 * radius around
       // the point, whatever bounds it had before.
       mMarker.setBounds(-radius, -radius, radius, radius);
       ManagableOverlay.drawAt(canvas, mMarker, startX, startY);
    }

    public static int getEarthquakeIcon(int dateIndex) {
        int resId = 0;

        // Indices 1 to 4 map to icons; any other index returns 0, which is not a valid resource
        // id.
        switch(dateIndex) {
            case 1: {
                resId = R.drawable.earthquake_date1;
                break;
            }
            case 2: {
                resId = R.drawable.earthquake_date2;
                break;
            }
            case 3: {
                resId = R.drawable.earthquake_date3;
                break;
            }
            case 4: {
                resId = R.drawable.earthquake_date4;
                break;
            }
        }

        return resId;
    }

    @Override
    public String getDescription(Context context) {
        StringBuilder sb = new StringBuilder();
        // Magnitude is shown with two decimals in the default locale, so 4.567 is shown as 4.57.
        sb.append(context.getString(R.string.geo_callout_earthquake_magnitude)).append(' ')
            .append(String.format(MAGNITUDE_FORMAT, geoObject.getMagnitude()));
        sb.append(context.getString(R.string.geo_callout_earthquake_region)).append(' ')
            .append(geoObject.getRegion());
        Date timestamp = geoObject.getDateTime();

        String date = null;
        String time = null;

        // A timestamp is formatted with the localized date pattern, then with a 12- or 24-hour
        // time pattern chosen by DateTimeHelper. Without one, the stored date and time strings are
        // shown as given.
        if (timestamp != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.geo_callout_date_pattern));
            date = sdf.format(timestamp);

            sdf.applyPattern(DateTimeHelper.chooseFormat(R.string.geo_callout_time_pattern,
                                                         R.string.geo_callout_time_pattern_h24, context));
            time = sdf.format(timestamp);
        } else {
            date = geoObject.getDate();
            time = geoObject.getTime();
        }

        sb.append('\n').append(context.getString(R.string.geo_callout_date)).append(' ').append(date);
        sb.append('\n').append(context.getString(R.string.geo_callout_time)).append(' ').append(time);

        return sb.toString();
    } 

    @Override
    public boolean supportsCallout() {
        return true;
    }
}
