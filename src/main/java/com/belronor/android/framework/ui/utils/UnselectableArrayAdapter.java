package com.belronor.android.framework.ui.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An array adapter whose rows only show information: no row can be selected or clicked.
 */
public class UnselectableArrayAdapter<T> extends ArrayAdapter<T> {

    public UnselectableArrayAdapter(final Context context, final int resource, final int textViewResourceId,
            final List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * False makes the list ask isEnabled for each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every position is disabled, so no row takes clicks or selection.
     */
    @Override
    public boolean isEnabled(final int position) {
        return false;
    }
}
