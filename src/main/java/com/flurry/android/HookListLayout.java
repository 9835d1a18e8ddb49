package com.flurry.android;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Vertical list whose first child is always the header view; the item rows follow it only while
 * expanded.
 */
final class HookListLayout extends LinearLayout
{

    public HookListLayout(CatalogActivity catalogactivity, Context context)
    {
        super(context);
        items = new ArrayList();
        expanded = true;
        catalogActivity = catalogactivity;
        setOrientation(1);
        setGravity(48);
        headerView = new s(catalogactivity, context);
        headerView.setId(10002);
        headerView.setOnClickListener(catalogactivity);
        // Items are built once here; later calls to populate with null reuse the stored list.
        populate(createItems(context), expanded);
    }

    final List createItems(Context context)
    {
        List list = new ArrayList();
        for(int i = 1; i <= 3; i++)
            list.add((new StringBuilder("Flurry_Canvas_Hook_")).append(i).toString());

        v v1;
        Long long1;
        List list1;
        y y1;
        // With no f or no f.b, null is passed on as the Long argument.
        if(catalogActivity.f == null)
            v1 = null;
        else
            v1 = catalogActivity.f.b;
        if(v1 == null)
            long1 = null;
        else
            long1 = Long.valueOf(v1.a);
        list1 = catalogActivity.e.a(context, list, long1, 1, true);
        // Every returned row gets the activity as its click listener before it is returned.
        for(Iterator iterator = list1.iterator(); iterator.hasNext(); y1.setOnClickListener(catalogActivity))
            y1 = (y)iterator.next();

        return list1;
    }

    final void toggleExpanded()
    {
        expanded = !expanded;
        // Passing null keeps the current items and only rebuilds the views for the new state.
        populate(null, expanded);
    }

    final void setItems(List list)
    {
        populate(list, expanded);
    }

    private void populate(List list, boolean flag)
    {
        // All children are removed first, so the header is re-added on every call and never
        // appears twice.
        removeAllViews();
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -2);
        layoutparams.setMargins(0, 0, 0, 0);
        addView(headerView, layoutparams);
        // A null list means keep the stored items; an empty list clears them.
        if(list != null)
        {
            items.clear();
            items.addAll(list);
        }
        if(flag)
        {
            for(Iterator iterator = items.iterator(); iterator.hasNext();)
            {
                y y1 = (y)iterator.next();
                addView(y1, layoutparams);
                // This runs each time the rows are shown, so toggling repeats it for every row.
                y1.a().a(new f((byte)3, CatalogActivity.access$2300(catalogActivity)));
            }

        }
        refreshDrawableState();
    }

    final List getItems()
    {
        // Returns the live list, not a copy.
        return items;
    }

    private View headerView;
    private List items;
    private boolean expanded;
    private CatalogActivity catalogActivity;
}
