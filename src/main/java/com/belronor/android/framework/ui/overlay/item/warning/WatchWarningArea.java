/*
 * Draws a watch/warning polygon on the map and answers touch and title queries for it. `draw`
 * projects each polygon point to pixels and shifts points that jump across the world seam. It
 * builds one shared static Path, then fills and/or outlines it according to the WarningStyle.
 * `isTouched` does a cheap bounding-box test, and only walks the polygon edges through
 * EvenOddCrossings when the polygon is much larger than the finger region. `getRowTitle` looks up
 * a combined string resource and falls back to subtype plus type strings. The Path and Paint are
 * static and mutated on every draw, so drawing is only sound from one thread at a time.
 */
package com.belronor.android.framework.ui.overlay.item.warning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.settings.helpers.WarningStyle;
import com.belronor.android.framework.ui.map.WSIMapView;
import com.belronor.android.framework.ui.overlay.item.GeoObjectOverlayItem;
import com.belronor.android.framework.ui.utils.EvenOddCrossings;
import com.belronor.android.framework.ui.utils.MapRect;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBox;

import java.util.ArrayList;

public class WatchWarningArea extends GeoObjectOverlayItem<WatchWarningBox>
{
	private static final String TAG = WatchWarningArea.class.getSimpleName();
	
	private static final String WEATHER_ALERT_PREFIX = "wa";
	private static final String WW_TYPE_PREFIX = "ww_type_";
	private static final String WW_SUBTYPE_PREFIX = "ww_subtype_";
	
	/**
	 * A polygon whose latitude or longitude span is more than three times the finger region's gets
	 * the edge-by-edge check; smaller ones rely on box intersection alone.
	 */
	private static final double EXTENDED_TOUCH_CHECK_RATIO = 3;
	
	private WarningStyle style;
	
	private WSIMapView map;
	
	/**
	 * Reused by every instance and rewound at the start of each polygon build, so no Path is
	 * allocated per draw.
	 */
	private static final Path polygonPath = new Path();
	private static final Paint polygonPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	
	static
	{
		polygonPaint.setStrokeCap(Paint.Cap.ROUND);		
	}
	
	public WatchWarningArea(WatchWarningBox geoObject, WarningStyle style, Drawable marker, WSIMapView map)
	{
		super(geoObject,marker);
		this.style = style;
		this.map = map;
	}

	public double squaredDistanceTo(GeoPoint p)
	{
		return Double.POSITIVE_INFINITY;
	}
	
	public boolean isTouched(MapRect fingerTouchReg)
	{
		GeoPolygonArea polygon = geoObject.getPolygon();
		MapRect polyRect = polygon.getBounds();
		// Example: polygon latitude span 10 and finger span 2 give a ratio of 5 > 3, so the path
		// is analyzed. Finger span 4 gives 2.5, and if longitude is also ≤ 3, the box result is
		// returned directly.
		boolean preliminaryTouch = fingerTouchReg.intersects(polyRect); 
		boolean shouldAnalyzePath = 
			polyRect.getLatitudeSpan()/fingerTouchReg.getLatitudeSpan() > EXTENDED_TOUCH_CHECK_RATIO 
			|| polyRect.getLongitudeSpan()/fingerTouchReg.getLongitudeSpan() > EXTENDED_TOUCH_CHECK_RATIO;
		if(!shouldAnalyzePath)
		{
			return preliminaryTouch;
		}
		
		// If the boxes do not even meet, no edge can enter the finger region, so the walk is
		// skipped.
		if(!preliminaryTouch)
		{
			return false;
		}
		
		if(ConfigInfo.DEBUG)
		{
			Log.d(TAG,"isTouched: extended touch check");
		}
		
		//check for line segment accumulation into touch region
		ArrayList<GeoPoint> polyPoints = polygon.getGeoPoints();
		// get(0) throws on an empty point list. Edges are built only between consecutive points,
		// with no edge from the last point back to the first.
		GeoPoint previousPoint = polyPoints.get(0);
		// Each edge is fed as latitude/longitude pairs in integer E6 units, matching the finger
		// rectangle's left/top/right/bottom values.
		EvenOddCrossings lineAccumulator = new EvenOddCrossings(
			fingerTouchReg.left,fingerTouchReg.top,fingerTouchReg.right,fingerTouchReg.bottom);
		
		for (int i = 1; i < polyPoints.size(); ++i) 
		{
			GeoPoint currentPoint = polyPoints.get(i);
			
			boolean addLineResult = 
				lineAccumulator.processLine(
						previousPoint.getLatitudeE6(), previousPoint.getLongitudeE6(),
						currentPoint.getLatitudeE6(), currentPoint.getLongitudeE6());
			
			// A true result from any single edge ends the search at once.
			if(addLineResult)
			{
				if(ConfigInfo.DEBUG)
				{
					Log.d(TAG,"isTouched: true - line accumulation on " + i + "-th point of " +polyPoints.size() + " points");
				}
				
				return true;
			}
			
			previousPoint = currentPoint;
		}
		
		// When no edge reported a hit, the crossings the accumulator gathered over all edges
		// decide.
		return lineAccumulator.hasCrossings();
	}
	
	/**
	 * Uses the map argument rather than the field, and animates straight to defaultTarget without
	 * consulting the polygon.
	 */
	public void positionMap(WSIMapView map, GeoPoint defaultTarget)
	{
		map.animateTo(defaultTarget);
	}
	
	public void draw(Canvas canvas, int zoomLevel, int x, int y)
	{
		// The base item is drawn first, so the polygon lands over it on the same canvas.
		super.draw(canvas,zoomLevel,x,y);
		
		GeoPolygonArea polygon = geoObject.getPolygon();
		
		if (polygon == null)
		{
			return;
		}
		
		ArrayList<GeoPoint> gpoly = polygon.getGeoPoints();
		
		if (gpoly == null)
		{
			return;
		}
		polygonPath.rewind();
		boolean first = true;
		// p.x starts at 0 so preX has a value on the first pass; the first point is only moved to,
		// so that value is never compared.
		Point p = new Point();
		p.x = 0;
		for (GeoPoint gp : gpoly) 
		{
			int preX = p.x;
			// toPixels writes into the same Point, so preX must be saved before this call.
			map.getProjection().toPixels(gp, p);
			
			if (first)
			{
				first = false;
				polygonPath.moveTo(p.x,p.y);
			}
			else
			{
				// Offset to compensate for world wrap:
				int dist = Math.abs(p.x-preX);
				int mapTotalPixels = map.getPixelMapSize();
				// 90% of the world width in pixels is the seam threshold. With a world of 1000 px,
				// an edge jumping more than 900 px is taken as crossing the seam rather than a
				// real span.
				int mapClippedPixels = (int)(0.9 * mapTotalPixels);
				if(dist > mapClippedPixels)
				{
					// Each pass shifts x by one full world width toward the previous point; e.g.
					// world 1000, clip 900, jump 1950 gives two shifts.
					while (dist > mapClippedPixels)
					{
						p.x += p.x > preX ? -mapTotalPixels : mapTotalPixels;
						dist -= mapClippedPixels;
					}
				}
				
				// The line goes to the shifted x, so a seam-crossing edge is drawn short instead
				// of across the whole map.
				polygonPath.lineTo(p.x, p.y);
			}	
		}
		// Fill is painted before the outline, so the stroke sits on top. With both flags off, the
		// path is built but nothing is drawn.
		if(style.drawFilled)
		{
			paintPath(polygonPath, canvas, Paint.Style.FILL, style.fillColor);
		}
		
		if(style.drawOutlined)
		{
			// Stroke width only matters for STROKE. It stays set on the shared paint for later
			// fills, which ignore it.
			polygonPaint.setStrokeWidth(style.outlineThickness);
			paintPath(polygonPath, canvas, Paint.Style.STROKE, style.outlineColor);
		}
	}
	
	/**
	 * Mutates the shared static paint; the style and color stay set after the call returns.
	 */
	private void paintPath(Path path, Canvas canvas, Paint.Style style, int color)
	{
		polygonPaint.setStyle(style);
		polygonPaint.setColor(color);
		canvas.drawPath(path, polygonPaint);
	}
	
	public String getDescription(Context c)
	{
		return geoObject.getDesc();
	}
	
	/**
	 * 
	 * @param appContext it is better to pass application context to avoid resources leak
	 * @return the row title for this watch/warning
	 */
	public String getRowTitle(Context appContext)
	{
		// For type T and subtype S, the key is "wa_T_S".
		StringBuilder rowTitleKey = new StringBuilder();
		rowTitleKey.append(WEATHER_ALERT_PREFIX).append('_').
			append(geoObject.getType()).append('_').append(geoObject.getSubType());
		
		String rowTitle = ResourceUtils.getString(rowTitleKey.toString(), appContext);
		
		if(rowTitle == null) // if no overriding header content found - produce default, namely "<sub_type> <type>" 
		{
			if(ConfigInfo.DEBUG)
			{
				Log.d(TAG,"getRowTitle: no title found for key = " + rowTitleKey.toString());
			}
			
			// The builder is cleared and reused for the fallback "<subtype> <type>". A lookup that
			// returns null is appended by StringBuilder as the text "null".
			rowTitleKey.setLength(0);
			rowTitleKey.append(ResourceUtils.getString(WW_SUBTYPE_PREFIX + geoObject.getSubType(), appContext))
				.append(' ').append(ResourceUtils.getString(WW_TYPE_PREFIX + geoObject.getType(), appContext));
			rowTitle = rowTitleKey.toString();
		}
		
		return rowTitle;
	}
	
	@Override
	public boolean supportsCallout()
	{
		return true;
	}

	public WarningStyle getStyle()
	{
		return style;
	}
}
