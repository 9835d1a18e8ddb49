/*
 * Map item for one storm cell: it draws its pin and, when the cell is moving, a motion glyph in a
 * severity colour. The glyph is an arrow when zoomed out below level 7 and a fan of arcs
 * otherwise. updateConeSize must set the cone size before the fan is drawn, and draw stores the
 * pixel origin that the compose helpers read. The Paint and RectF are static, so every instance
 * shares them and sets the colour just before drawing. Static helpers map severity codes to a
 * colour and to an icon resource.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.belronor.android.framework.ui.overlay.ManagableOverlay;
import com.belronor.android.framework.ui.utils.DateTimeHelper;
import com.belronor.android.framework.ui.utils.StringsHelper;
import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.geodata.items.stormcells.StormCell;
import com.talvivan.android.weather.R;

import java.text.SimpleDateFormat;

public class StormCellItem extends GeoObjectOverlayItem<StormCell> {

    private static final String TAG = StormCellItem.class.getSimpleName();

    private static final Paint arrowPaint = new Paint();
    private static final float LINE_WIDTH_DP = 2.7f;

	  private static final int STORM_CELL_SEGMENT_COUNT = 4;
    private static final int CELL_IMAGE_CORRECTION = 24;
    /**
     * Scratch outputs of the point calculations, used right after each call.
     */
    private int endX;
    private int endY;
    private int arrowX;
    private int arrowY;
    /**
     * Arrow shaft length: 40 dp converted to pixels.
     */
    private final int arrowSize;
    /**
     * Set once from the severity; 0 for unknown codes.
     */
    private int color;
    private float coneSize;
    private float coneSegmentRadius;
    /**
     * Shared scratch rectangle for arcs, overwritten for every segment of every item.
     */
    private static RectF rect = new RectF();

    static {
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setAntiAlias(true);
        arrowPaint.setDither(true);
        arrowPaint.setStrokeWidth(UnitsConvertor.convertDipToPx(LINE_WIDTH_DP));
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public StormCellItem(StormCell stormCell, Drawable pinDrawable) {
        super(stormCell, pinDrawable);

        color = getStormCellColor(stormCell.getSeverity());
        
        arrowSize = UnitsConvertor.convertDipToPx(40);
    }

    @Override
    public void draw(Canvas canvas, int zoomLevel, int startX, int startY) {
        super.draw(canvas, zoomLevel, startX, startY);

        // draw the pin always
        ManagableOverlay.drawAt(canvas, mMarker, startX, startY);

        // draw the motion only when the cell is moving
        if (geoObject.getSpeed() > 0) {
           // draw arrow at low zoom levels, cone otherwise
           if (zoomLevel < 7) {
               composeArrow(canvas);
           } else {
               composeCone(canvas);
           } 
       }
    }

    @Override
    public String getDescription(Context context) {
        StringBuilder sb = new StringBuilder();

        // Speed and direction lines appear only for a moving cell; date and time are always taken
        // from getValidTime.
        if (geoObject.getSpeed() > 0) {
            sb.append(context.getString(R.string.geo_callout_storm_speed)).append(' ')
              .append(StringsHelper.getSpeedString(context.getResources(), geoObject.getSpeed()));

            sb.append('\n').append(context.getString(R.string.geo_callout_storm_direction)).append(' ');
            sb.append(StringsHelper.getStrDirectionFromAzimuth(context.getResources(), geoObject.getDirection()));
            sb.append('\n');
        }

        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.geo_callout_date_pattern));
        sb.append(context.getString(R.string.geo_callout_date)).append(' ').append(sdf.format(geoObject.getValidTime()));

        sdf.applyPattern(DateTimeHelper.chooseFormat(R.string.geo_callout_time_pattern, R.string.geo_callout_time_pattern_h24, context));
        sb.append('\n').append(context.getString(R.string.geo_callout_time)).append(' ').append(sdf.format(geoObject.getValidTime()));
        return sb.toString();
    }

    @Override
    public boolean supportsCallout() {
        return true;
    }

    public void updateConeSize(float scale) {
        // Speed 20 and scale 2 give coneSize 40 and a segment radius of (40 + 24) / 4 = 16, so
        // arcs of radius 16, 32, 48 and 64 px. Until this runs, coneSegmentRadius is 0 and the
        // arcs collapse onto the pin point.
        coneSize = geoObject.getSpeed() * scale;
        coneSegmentRadius = (coneSize + CELL_IMAGE_CORRECTION) / STORM_CELL_SEGMENT_COUNT;
    }

    private void composeCone(Canvas canvas) {
        // Each segment sweeps 60 degrees clockwise from the cone angle, with 0 pointing right as
        // in Canvas.drawArc.
        final float span = 60;
		    final float leftAngle = geoObject.getConeAngle();
		
		    arrowPaint.setColor(color);

		   	for (int i = 1; i <= STORM_CELL_SEGMENT_COUNT; ++i) {
		   		  final float ri = coneSegmentRadius * i;
		   	    rect.left = startX - ri;
		   	    rect.top = startY - ri;
		   	    rect.right = startX + ri;
		   	    rect.bottom = startY + ri;
		   	    // Only the outermost arc is closed to the centre, forming the wedge outline; the
		   	    // inner three are open arcs.
		   	    final boolean useCenter = (i == STORM_CELL_SEGMENT_COUNT);
		        canvas.drawArc(rect, leftAngle, span, useCenter, arrowPaint);
		   	}
    }

    private void composeArrow(Canvas canvas) {
       float alpha = geoObject.getArrowAngle();
       arrowPaint.setColor(color);

       // With alpha 0 and an 80 px shaft, the tip is 80 px to the right. Each head line runs from
       // the tip to a point 70 px out at plus or minus 4 degrees, about 5 px above or below the
       // shaft. Angles are in degrees with y pointing down, so positive values turn clockwise on
       // screen.
       calculateEndPoint(startX, startY, alpha, arrowSize);
       canvas.drawLine(startX, startY, endX, endY, arrowPaint);

       // The second call overwrites arrowX and arrowY, so each head line must be drawn before the
       // next calculation.
       calculateArrowPoint(startX, startY, alpha - 4, arrowSize - 10);
       canvas.drawLine(endX, endY, arrowX, arrowY, arrowPaint);
       calculateArrowPoint(startX, startY, alpha + 4, arrowSize - 10);
       canvas.drawLine(endX, endY, arrowX, arrowY, arrowPaint);
    }

    /**
     * Writes into endX and endY rather than returning; the casts truncate toward zero.
     */
    private void calculateEndPoint(int startX, int startY, float alpha, int length) {
        double rad = Math.toRadians(alpha);

        endX = (int)(startX + length * Math.cos(rad));
        endY = (int)(startY + length * Math.sin(rad));
    }

    private void calculateArrowPoint(int startX, int startY, float alpha, int length) {
        double rad = Math.toRadians(alpha);

        arrowX = (int)(startX + length * Math.cos(rad));
        arrowY = (int)(startY + length * Math.sin(rad));
    }

    /**
     * Any code not listed is logged and returns 0, which as a colour is fully transparent, so that
     * glyph draws invisibly.
     */
    public static int getStormCellColor(int severity) {
    	int cellColor = 0;
    	
        switch (severity) {
            case 0: {
              cellColor = Color.GREEN;
              break;
            }
            case 3: {
              cellColor = Color.BLUE;
              break;
            }
            case 4:
            case 7: {
              cellColor = Color.YELLOW;
              break;
            }
            case 8:
            case 11:
            case 12:
            case 15: {
              cellColor = Color.RED;
              break;
            }
            default: {
            	Log.d(TAG, "getStormCellIcon invalid stormcell severity = " + severity);
            }
        }

        return cellColor;
    } 	
    
    /**
     * Uses the same severity groups as getStormCellColor; unlisted codes return 0, which is not a
     * valid resource id.
     */
    public static int getStormCellIconId(int severity) {
        int resId = 0;

        switch (severity) {
            case 0: {
              resId = R.drawable.non_svr_new;
              break;
            }
            case 3: {
              resId = R.drawable.hail_new;
              break;
            }
            case 4:
            case 7: {
              resId = R.drawable.meso_new;
              break;
            }
            case 8:
            case 11:
            case 12:
            case 15: {
              resId = R.drawable.tvs_new;
              break;
            }
            default: {
                Log.d(TAG, "getStormCellIconId invalid stormcell severity = " + severity);
            }
        }

        return resId;
    }    

}
