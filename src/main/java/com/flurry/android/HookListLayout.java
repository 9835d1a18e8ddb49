/*
 * Shows a vertical list with a header view on top and, while expanded, a set of row views below
 * it. The constructor builds the header, fetches the first rows through createItems and lays
 * everything out. toggleExpanded and setItems both rebuild the layout through populate, sharing
 * the kept items list and the expanded flag. The activity passed in receives clicks from the
 * header and from every row.
 */
package com.flurry.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class HookListLayout extends LinearLayout
{

    public HookListLayout(CatalogActivity catalogActivity, Context context)
    {
        super(context);
        items = new ArrayList();
        expanded = true;
        this.catalogActivity = catalogActivity;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);
        headerView = new s(catalogActivity, context);
        headerView.setId(10002);
        // The activity handles header clicks too, the same listener the rows get in createItems.
        headerView.setOnClickListener(catalogActivity);
        populate(createItems(context), expanded);
    }

    /**
     * Builds three hook names with suffixes 1 to 3, works out an optional offer id from the
     * activity, and asks catalogActivity.e.a for the rows with those values plus 1 and true.
     */
    final List createItems(Context context)
    {
        List hooks = new ArrayList();
        for(int i = 1; i <= 3; i++)
            hooks.add((new StringBuilder("Flurry_Canvas_Hook_")).append(i).toString());

        v offer;
        Long offerId;
        List rows;
        y row;
        if(catalogActivity.f == null)
            offer = null;
        else
            offer = catalogActivity.f.b;
        // offerId stays null when either catalogActivity.f or its b is null, so the lookup gets no
        // id rather than failing.
        if(offer == null)
            offerId = null;
        else
            offerId = Long.valueOf(offer.a);
        rows = catalogActivity.e.a(context, hooks, offerId, 1, true);
        // The loop body assigns row first and the update clause runs after it, so each returned
        // row gets the activity as its click listener.
        for(Iterator iterator = rows.iterator(); iterator.hasNext(); row.setOnClickListener(catalogActivity))
            row = (y)iterator.next();

        return rows;
    }

    final void toggleExpanded()
    {
        expanded = !expanded;
        // Passing null keeps the current items; only the visibility of the rows changes.
        populate(null, expanded);
    }

    final void setItems(List newItems)
    {
        populate(newItems, expanded);
    }

    /**
     * Rebuilds from scratch each time, so the header always ends up first, with the rows below it
     * only when showItems is true. All views share one layout: full width, content height, zero
     * margins.
     */
    private void populate(List newItems, boolean showItems)
    {
        removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        addView(headerView, layoutParams);
        if(newItems != null)
        {
            items.clear();
            items.addAll(newItems);
        }
        if(showItems)
        {
            for(Iterator iterator = items.iterator(); iterator.hasNext();)
            {
                y row = (y)iterator.next();
                addView(row, layoutParams);
                // This call runs for every shown row on every rebuild, so each toggle to expanded
                // repeats it.
                row.a().a(new f((byte)3, CatalogActivity.access$2300(catalogActivity)));
            }

        }
        refreshDrawableState();
    }

    final List getItems()
    {
        // Returns the live list, so changes made by a caller show up at the next rebuild.
        return items;
    }

    private View headerView;
    private List items;
    private boolean expanded;
    private CatalogActivity catalogActivity;
}
