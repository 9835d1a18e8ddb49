/*
 * Map marker for a single hurricane position. A static helper picks the marker image from the
 * position's type and whether it is current. draw paints that marker at the item's screen position
 * after the parent draws. getDescription builds the multi-line callout text shown because callouts
 * are enabled here.
 */
package com.belronor.android.framework.ui.overlay.item.hurricane;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.belronor.android.framework.ui.overlay.ManagableOverlay;
import com.belronor.android.framework.ui.overlay.item.GeoObjectOverlayItem;
import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.framework.wxdata.geodata.items.hurricanes.HurricanePosition;
import com.talvivan.android.weather.R;

public class HurricanePositionItem extends GeoObjectOverlayItem<HurricanePosition> {
    private static final int DATE_TIME_PARTS = 6;

    /**
     * Current positions get the type's own drawable and other positions a coloured variant: yellow
     * for storms, green for depressions, red for hurricanes. Any other type falls back to the
     * transparent colour resource.
     */
    public static int getMarkerResId(HurricanePosition position) {
        final boolean isCurrent = position.isCurrent();
        int resId;
        switch (position.getType()) {
            case TROPICAL_STORM:
                resId = (isCurrent) ? R.drawable.tropical_storm : R.drawable.hurricane_yellow;
                break;
            case TROPICAL_DEPRESSION:
                resId = (isCurrent) ? R.drawable.depression : R.drawable.hurricane_green;
                break;
            case HURRICANE:
                resId = (isCurrent) ? R.drawable.hurricane : R.drawable.hurricane_red;
                break;
            default:
                resId = android.R.color.transparent;
                break;
        }
        return resId;
    }

    public HurricanePositionItem(HurricanePosition position, Drawable marker) {
        super(position, marker);
    }

    @Override
    public void draw(Canvas canvas, int zoomLevel,
                     int startX, int startY) {
        super.draw(canvas, zoomLevel, startX, startY);
        ManagableOverlay.drawAt(canvas, mMarker, startX, startY);
    }

    @Override
    public String getDescription(Context ctx) {
        StringBuilder sb = new StringBuilder();
        // The strength line is added only for the HURRICANE type. Direction, speed and max winds
        // follow for every type, each ending with a newline.
        if (HurricanePosition.Type.HURRICANE == geoObject.getType()) {
            sb.append(ctx.getString(R.string.geo_callout_hurricane_strength)).append(' ')
                            .append(geoObject.getStrength());
            sb.append('\n');
        }
        sb.append(ctx.getString(R.string.geo_callout_storm_direction)).append(' ')
            .append(geoObject.getDirection());
        sb.append('\n');
        sb.append(ctx.getString(R.string.geo_callout_storm_speed)).append(' ')
            .append(StringsHelper.getSpeedString(ctx.getResources(), geoObject.getSpeed()));
        sb.append('\n');
        sb.append(ctx.getString(R.string.geo_callout_hurricane_max_winds)).append(' ')
            .append(StringsHelper.getSpeedString(ctx.getResources(), geoObject.getMaxWinds()));
        sb.append('\n');
        // The valid time is split on single spaces, and only when at least six parts exist are
        // date and time lines added. For example, tokens a b c d e f give the date label with "a b
        // c" and the time label with "d e f". Tokens beyond six are dropped, each line keeps a
        // trailing space, and fewer than six tokens add neither line.
        String[] dt = geoObject.getValidTime().split(" ");
        if (dt.length >= DATE_TIME_PARTS) {
            sb.append(ctx.getString(R.string.geo_callout_date)).append(' ')
                .append(dt[0]).append(' ').append(dt[1]).append(' ').append(dt[2])
                .append(' ');
            sb.append('\n');
            sb.append(ctx.getString(R.string.geo_callout_time)).append(' ')
                .append(dt[3]).append(' ').append(dt[4]).append(' ').append(dt[5])
                .append(' ');
        }
        return sb.toString();
    }

    @Override
    public boolean supportsCallout() {
        return true;
    }
}
