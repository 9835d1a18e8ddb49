package com.belronor.android.framework.settings.skins;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.belronor.android.framework.ui.controlls.StrokableTextView;

/**
 * Applies skin fonts and text skins to views.
 */
public final class SkinHelper {

    private static final float SHADOW_RADIUS = 2f;

    private SkinHelper() {
    }

    /**
     * Sets the view's typeface, its size (when the font gives one) and its text colour.
     */
    public static void applyFontConfig(TextFont font, TextView view) {
        view.setTypeface(Typeface.create(font.getFontName(), getStyle(font.getFontTypeface())));
        // A size of 0 or less keeps the view's own text size.
        if (font.getFontSize() > 0) {
            // Taken in dip, so the text scales with screen density.
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getFontSize());
        }
        view.setTextColor(font.getColor());
    }

    public static void skinTextView(SimpleTextView skin, StrokableTextView view) {
        skinTextView(skin, view, true);
    }

    /**
     * Applies the skin's font and stroke; the skin's shadow only when shadowAllowed (text drawn on
     * a plain panel needs none).
     */
    public static void skinTextView(SimpleTextView skin, StrokableTextView view, boolean shadowAllowed) {
        if (skin.getCurrentTextFont() != null) {
            applyFontConfig(skin.getCurrentTextFont(), view);
        }
        StrokeColor stroke = skin.getStrokeColor();
        if (stroke != null) {
            // The stroke width goes on the view's paint, in pixels.
            view.getPaint().setStrokeWidth(stroke.getSize());
            view.setStrokeColor(stroke.getRgbColor());
        }
        if (shadowAllowed && skin.isWithShadow()) {
            view.setShadowLayer(SHADOW_RADIUS, 1f, 1f, Color.BLACK);
        } else {
            view.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
        }
    }

    /**
     * Matching ignores case. A null or unknown name gives NORMAL.
     */
    private static int getStyle(String typeface) {
        if ("bold".equalsIgnoreCase(typeface)) {
            return Typeface.BOLD;
        } else if ("italic".equalsIgnoreCase(typeface)) {
            return Typeface.ITALIC;
        } else if ("bold_italic".equalsIgnoreCase(typeface)) {
            return Typeface.BOLD_ITALIC;
        }
        return Typeface.NORMAL;
    }
}
