/*
 * Holds a sorted list of geo items of one kind and builds the adapter for their callout list, one
 * row per item with its marker image and description. Subclasses give the callout title and
 * content layout. The list passed in is sorted in place and then kept, so the caller's list and
 * this collection share the same order and contents.
 */
package com.belronor.android.framework.ui.overlay.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belronor.android.framework.ui.utils.UnselectableArrayAdapter;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.talvivan.android.weather.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class GeoOverlayItemCollection<T extends GeoObjectOverlayItem<?>> implements Serializable {

    private static final long serialVersionUID = 5009951127216326997L;

    protected List<T> items;

    public GeoOverlayItemCollection(List<T> items) {
        // Items whose objects both implement Comparable are ordered by compareTo. Any other pair
        // compares equal, and because Collections.sort is stable such pairs keep their input
        // order.
        Collections.sort(items, new Comparator<T>() {
                        public int compare(T lh, T rh) {
                            GeoObject leftGeoObject = lh.getGeoObject();
                            GeoObject rightGeoObject = rh.getGeoObject();
                            return (leftGeoObject instanceof Comparable) && (rightGeoObject instanceof Comparable) ?
                                  ((Comparable)leftGeoObject).compareTo(rightGeoObject) : 0;

                        }}
        );

        this.items = items;
    }

    public abstract String getCalloutTitle(Resources res);
    public abstract int getCalloutContentLayout();

    public ListAdapter getAdapter(Context context) {
        return new GeoCalloutListAdapter(context, R.layout.geo_callout_list_item, R.id.geo_callout_text, items);
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    protected T getFirstItem() {
        return items.get(0);
    }

    protected class GeoCalloutListAdapter extends UnselectableArrayAdapter<T> {
        public GeoCalloutListAdapter(Context context, int layoutId, int textViewResourceId, List<T> objects) {
            super(context, layoutId, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            fillRow(view, getItem(position));

            // Visibility is set in both branches because rows are recycled through convertView. A
            // reused former last row would otherwise keep its separator hidden.
            if (position == getCount() - 1) {
                view.findViewById(R.id.geo_callout_list_separator).setVisibility(View.GONE);
            } else
                view.findViewById(R.id.geo_callout_list_separator).setVisibility(View.VISIBLE);

            return view;
        }

        protected void fillRow(View row, T item) {
            ImageView icon = (ImageView) row.findViewById(R.id.geo_callout_icon);
            // The marker must be a BitmapDrawable, or this cast throws ClassCastException.
            Bitmap bitmap = ((BitmapDrawable)item.getMarker(0)).getBitmap();
            icon.setImageBitmap(bitmap);

            TextView text = (TextView) row.findViewById(R.id.geo_callout_text);
            text.setText(item.getDescription(getContext()));
        }
    }
}
