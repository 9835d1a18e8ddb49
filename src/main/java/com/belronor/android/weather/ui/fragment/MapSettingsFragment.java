/*
 * Builds the map settings page row by row from the app settings. Each section keeps its rows in a
 * shared list so that checkOnly can uncheck the others when one is tapped. Every tap writes the
 * new value to the default shared preferences straight away through putString or putBoolean.
 * Category overlays put their title row in one holder and their category rows in a second holder.
 */
package com.belronor.android.weather.ui.fragment;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belronor.android.framework.settings.GeoOverlay;
import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.settings.OverlayCategory;
import com.belronor.android.framework.ui.controlls.CheckableLinearLayout;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.weather.utils.Statics;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.talvivan.android.weather.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map page of the settings screen: weather layer, geo overlays (one category at a time for an overlay with
 * categories), compass and units. Each choice is written to the preference that SettingsAccessor reads; the units
 * are radio groups that save themselves.
 */
public class MapSettingsFragment extends TabFragment {

    /**
     * Set in initializeContent before any row is built, since every init method reads it.
     */
    private SettingsAccessor settings;

    @Override
    protected int getLayout() {
        return R.layout.fragment_map_settings;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        // The base initializeContent does nothing, so this call has no effect.
        super.initializeContent(inflater, content);
        settings = weatherApp.getSettingsAccessor();
        initLayers(inflater, (ViewGroup) content.findViewById(R.id.settings_map_layer));
        initOverlays(inflater, (ViewGroup) content.findViewById(R.id.settings_map_overlay),
                (ViewGroup) content.findViewById(R.id.settings_map_wnw_overlay));
        initCompass((CheckedTextView) content.findViewById(R.id.settings_map_show_compass));
    }

    /**
     * "None" (an empty Url) first, then the config's layers.
     */
    private void initLayers(final LayoutInflater inflater, final ViewGroup holder) {
        // The radio buttons sit in separate layouts and share no RadioGroup, so this list is what
        // lets checkOnly keep one row checked.
        final List<Checkable> items = new ArrayList<Checkable>();
        final Layer current = settings.getCurrentLayer();
        // The "None" row has no logo (-1), an empty url and no warning, and is checked when no
        // layer is current.
        addLayerItem(inflater, holder, items, getString(R.string.settings_none_layer_selected), -1, "", null,
                current == null);
        // With no layers in the config, only "None" is shown.
        if (settings.getAppSettings().getLayers() != null) {
            for (Layer layer : settings.getAppSettings().getLayers()) {
                // Each layer's row is checked when it equals the current layer; the name is
                // localized for the device language.
                addLayerItem(inflater, holder, items, layer.getLocalizedName(Locale.getDefault().getLanguage()),
                        layer.getLogoNameResource(), layer.getUrl(), layer.getWarningText(), layer.equals(current));
            }
        }
    }

    private void addLayerItem(final LayoutInflater inflater, final ViewGroup holder, final List<Checkable> items,
            final String name, final int logo, final String url, final String warningText, final boolean checked) {
        // Inflated with the holder for layout params but not attached; addView attaches it below.
        final CheckableLinearLayout item = (CheckableLinearLayout) inflater.inflate(R.layout.layer_selection_item_layout,
                holder, false);
        final RadioButton radio = (RadioButton) item.findViewById(R.id.select_layer_radio);
        radio.setText(name);
        item.setChecked(checked);
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // On every tap, including a tap on the row already checked, the url is rewritten
                // and any warning is shown again.
                checkOnly(items, item);
                putString(getString(R.string.map_layer_setting), url);
                if (warningText != null) {
                    showWarningText(inflater, warningText);
                }
            }
        });
        final ImageView logoView = (ImageView) item.findViewById(R.id.select_layer_logo);
        // INVISIBLE rather than GONE keeps the logo's space, so the "None" text lines up with the
        // others.
        if (logo != -1) {
            logoView.setImageResource(logo);
        } else {
            logoView.setVisibility(View.INVISIBLE);
        }
        items.add(item);
        holder.addView(item);
    }

    private void showWarningText(final LayoutInflater inflater, final String warningText) {
        // Inflated without a parent because the dialog hosts the view.
        final View view = inflater.inflate(R.layout.warning_text_dialog_view, null);
        ((TextView) view.findViewById(R.id.dialog_warning_text)).setText(warningText);
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(getActivity()).setView(view).setPositiveButton(R.string.button_ok, null).show();
    }

    private void initOverlays(final LayoutInflater inflater, final ViewGroup overlays, final ViewGroup categories) {
        for (GeoOverlay overlay : settings.getOverlays().values()) {
            // Category overlays go to the two-part layout; all the others get a plain on/off row.
            if (overlay.getType().isCategoryBased()) {
                addCategoryOverlay(inflater, overlays, categories, overlay);
            } else {
                addOverlay(inflater, overlays, overlay);
            }
        }
    }

    /**
     * An overlay without categories: on or off.
     */
    private void addOverlay(final LayoutInflater inflater, final ViewGroup holder, final GeoOverlay overlay) {
        final CheckedTextView item = (CheckedTextView) inflater.inflate(
                android.R.layout.simple_list_item_multiple_choice, holder, false);
        // The name starts with the overlay prefix; if no string resource has that name, getName
        // strips the prefix and shows the bare title.
        final String name = Statics.OVERLAY_NAME_PREFIX + overlay.getType().getTitle();
        item.setText(getName(name));
        item.setChecked(settings.isOverlayEnabled(overlay.getType()));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The check toggles first, and the new state is what gets written.
                item.toggle();
                putBoolean(SettingsAccessor.getOverlayPreferenceKey(overlay.getType()), item.isChecked());
            }
        });
        holder.addView(item);
    }

    /**
     * An overlay with categories shows one of them, or none: its row names the one chosen, and a row per category
     * (the synthetic "None" first) chooses it.
     */
    private void addCategoryOverlay(final LayoutInflater inflater, final ViewGroup overlays,
            final ViewGroup categories, final GeoOverlay overlay) {
        final String name = Statics.OVERLAY_NAME_PREFIX + overlay.getType().getTitle();
        final View item = inflater.inflate(R.layout.category_overlay_item, overlays, false);
        ((TextView) item.findViewById(R.id.co_overlay_title)).setText(getName(name));
        ((TextView) item.findViewById(R.id.co_exclusive_hint)).setText(getName(name + Statics.HINT_SUFFIX));
        final TextView chosen = (TextView) item.findViewById(R.id.co_category_title);
        overlays.addView(item);

        // A disabled overlay gets an empty id, which matches a category whose featureId is null or
        // empty.
        final String current = settings.isOverlayEnabled(overlay.getType())
                ? settings.getCategoryFeatureId(overlay.getType()) : "";
        final List<Checkable> rows = new ArrayList<Checkable>();
        for (OverlayCategory category : overlay.getCategories()) {
            // Null ids become empty strings so that equals works and the written value is never
            // null.
            final String featureId = category.featureId == null ? "" : category.featureId;
            // The resource name is prefix, title, separator and category name; without such a
            // resource it falls back to the text after the prefix.
            final String categoryName = getName(name + Statics.SUFFIX_SEPARATOR + category.name);
            final CheckedTextView row = (CheckedTextView) inflater.inflate(R.layout.wnw_overlay_list_item,
                    categories, false);
            row.setText(categoryName);
            // Only the matching row starts checked; if none matches, the title row keeps its
            // layout text.
            if (featureId.equals(current)) {
                row.setChecked(true);
                chosen.setText(categoryName);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Each overlay has its own rows list, so this only unchecks the categories of
                    // this overlay, even though all overlays share the categories holder.
                    checkOnly(rows, row);
                    chosen.setText(categoryName);
                    // Category overlays store the feature id as a string under the same key that
                    // on/off overlays store a boolean under.
                    putString(SettingsAccessor.getOverlayPreferenceKey(overlay.getType()), featureId);
                }
            });
            rows.add(row);
            categories.addView(row);
        }
    }

    private void initCompass(final CheckedTextView compass) {
        compass.setChecked(settings.isCompassEnabled());
        compass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Toggled before the write, as with the overlay rows.
                compass.toggle();
                putBoolean(getString(R.string.show_compass), compass.isChecked());
            }
        });
    }

    /**
     * @return the text of the string with that name, else the name without the overlay prefix
     */
    private String getName(final String resName) {
        final String text = ResourceUtils.getString(resName, weatherApp);
        // Every caller builds resName with the overlay prefix, so the substring cuts that prefix
        // off.
        return text != null ? text : resName.substring(Statics.OVERLAY_NAME_PREFIX.length());
    }

    private static void checkOnly(final List<Checkable> items, final Checkable chosen) {
        for (Checkable item : items) {
            // Compares by identity, so only the tapped row stays checked.
            item.setChecked(item == chosen);
        }
    }

    private void putString(final String key, final String value) {
        // commit writes synchronously, so the value is stored before the map reads the settings on
        // its next resume.
        PreferenceManager.getDefaultSharedPreferences(weatherApp).edit().putString(key, value).commit();
    }

    private void putBoolean(final String key, final boolean value) {
        PreferenceManager.getDefaultSharedPreferences(weatherApp).edit().putBoolean(key, value).commit();
    }
}
