/*
 * Supplies the map callout for a group of watch/warning areas: its title string, its content
 * layout, and a list adapter with one row per area. Each row shows the area's title and
 * description. The row background is the area's fill color at alpha 128, and the text color is
 * picked by ResourceUtils.getTextColor from that color blended with the callout background, which
 * is the color actually seen under the text.
 */
package com.belronor.android.framework.ui.overlay.item.warning;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belronor.android.framework.ui.overlay.item.GeoOverlayItemCollection;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.ui.utils.UnselectableArrayAdapter;
import com.talvivan.android.weather.R;

import java.util.List;

public class WatchWarningCollection extends GeoOverlayItemCollection<WatchWarningArea>
{
	private static final long serialVersionUID = -1879126860718075791L;
	
	public WatchWarningCollection(List<WatchWarningArea> items)
	{
		super(items);
	}

	@Override
	public String getCalloutTitle(Resources res)
	{
		return res.getString(R.string.ww_callout_title);
	}

	@Override
	public int getCalloutContentLayout()
	{
		return R.layout.geo_callout_watchwarning_content_layout;
	}

	@Override
	public ListAdapter getAdapter(Context context)
	{
		// items is the list held by the base collection. The description view id is given to the
		// base adapter as its text view, and getView then sets that view's text itself.
		return new WWGeoCalloutListAdapter(context,
				R.layout.geo_callout_ww_list_item,
				R.id.geo_callout_ww_desc,
				items);
	}
	
	protected class WWGeoCalloutListAdapter extends UnselectableArrayAdapter<WatchWarningArea>
	{
		/**
		 * 128 out of 255, roughly half opacity for the row tint.
		 */
		private static final int ROW_BACKGROUND_ALPHA = 128;

		public WWGeoCalloutListAdapter(
			Context context,
			int resource,
			int textViewResourceId,
			List<WatchWarningArea> objects)
		{
			super(context, resource, textViewResourceId , objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The base view may be a recycled convertView, so every color and text below is set
			// again on each call, leaving nothing stale from a previous row.
			View view = super.getView(position, convertView, parent);
			WatchWarningArea wwArea = getItem(position);
			int wwColor = wwArea.getStyle().fillColor;
			int rowBackgroundColor = ResourceUtils.applyAlpha(wwColor, ROW_BACKGROUND_ALPHA);
			View row = view.findViewById(R.id.gc_ww_row);
			row.setBackgroundColor(rowBackgroundColor);
			int calloutBackgroundColor = getContext().getResources().getColor(R.color.geo_callout_background);
			// The row is half transparent over the callout, so the visible color is the blend of
			// both, and the text color is derived from that blend rather than from the raw fill.
			int rowFinalColor = ResourceUtils.blendColors(rowBackgroundColor, calloutBackgroundColor);
			int rowTextColor = ResourceUtils.getTextColor(rowFinalColor);
			TextView titleView = (TextView) view.findViewById(R.id.geo_callout_ww_title);
			titleView.setTextColor(rowTextColor);
			// The adapter's context is passed here, although getRowTitle's doc prefers an
			// application context.
			titleView.setText(wwArea.getRowTitle(getContext()));
			TextView descView = (TextView) view.findViewById(R.id.geo_callout_ww_desc);
			descView.setTextColor(rowTextColor);
			descView.setText(wwArea.getDescription(getContext()));
			return view;
		}
	}
}
