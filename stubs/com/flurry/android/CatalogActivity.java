package com.flurry.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flurry SDK's catalog activity, only the members that HookListLayout calls: the hook provider
 * that builds one row per hook name, the offer whose id the rows are asked with, and the accessor of the activity's
 * id. Nothing in the app starts it.
 */
public class CatalogActivity extends Activity implements View.OnClickListener {

    final HookProvider e = new HookProvider();

    Offer f;

    private long id;

    static long access$2300(final CatalogActivity activity) {
        return activity.id;
    }

    @Override
    public void onClick(final View view) {
    }

    /**
     * Builds the rows of the hooks.
     */
    static final class HookProvider {

        List<y> a(final Context context, final List<String> hooks, final Long offerId, final int kind,
                final boolean visible) {
            final List<y> rows = new ArrayList<y>(hooks.size());
            for (int i = 0; i < hooks.size(); i++) {
                rows.add(new y(context));
            }
            return rows;
        }
    }

    /**
     * The offer the catalog shows.
     */
    static final class Offer {
        v b;
    }
}
