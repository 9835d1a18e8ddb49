package com.flurry.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Flurry SDK's catalog header view (what HookListLayout creates): a plain view.
 */
final class s extends View {

    s(final CatalogActivity activity, final Context context) {
        super(context);
    }
}
