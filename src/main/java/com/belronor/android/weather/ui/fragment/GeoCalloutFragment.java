package com.belronor.android.weather.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.ui.overlay.item.GeoOverlayItemCollection;
import com.talvivan.android.weather.R;

/**
 * The callout of the geo objects tapped on the map (destination 1003, parameter "geo_callout_geo_object"): the
 * collection's title, its type's content layout and its list. The screen is reused, so it shows the collection of
 * its latest parameters each time it comes into view.
 */
public class GeoCalloutFragment extends TabFragment {

    public static final String GEO_OBJECT_PARAM = "geo_callout_geo_object";

    private View content;

    @Override
    protected int getLayout() {
        return R.layout.fragment_geo_callout;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        // Kept for showCallout, which runs again on every start and unhide after the view was
        // built.
        this.content = content;
        content.findViewById(R.id.geo_callout_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                componentsProvider.getNavigator().popBackStack();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        showCallout();
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // onStart covers the first showing. A screen that was only hidden gets no onStart when it
        // is shown again, so this shows the latest parameters then.
        if (!hidden) {
            showCallout();
        }
    }

    private void showCallout() {
        // Read at each showing, not once, because the reused screen may have new arguments. A
        // missing parameter gives null, and the next line then throws a NullPointerException.
        final GeoOverlayItemCollection<?> collection = (GeoOverlayItemCollection<?>) getArguments()
                .getSerializable(GEO_OBJECT_PARAM);
        ((TextView) content.findViewById(R.id.geo_callout_title)).setText(collection.getCalloutTitle(getResources()));
        final ViewGroup holder = (ViewGroup) content.findViewById(R.id.gc_type_specific_content);
        // Cleared first so the previous collection's layout does not stay beside the new one. The
        // inflate call attaches straight into holder.
        holder.removeAllViews();
        LayoutInflater.from(getActivity()).inflate(collection.getCalloutContentLayout(), holder);
        ((ListView) holder.findViewById(R.id.geo_callout_content)).setAdapter(collection.getAdapter(getActivity()));
    }

    @Override
    protected String getScreenName() {
        return "Geo Callout";
    }
}
