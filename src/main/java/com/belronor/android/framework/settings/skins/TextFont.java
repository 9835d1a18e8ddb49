package com.belronor.android.framework.settings.skins;

/**
 * A font of the skin: family name, size in dip, typeface style ("bold", "italic", "bold_italic",
 * else normal) and colour.
 */
public class TextFont {

    private final String fontName;

    /**
     * Size in dip. A size of 0 or less leaves the view's text size unchanged.
     */
    private final int fontSize;

    /**
     * Compared ignoring case. Any other value, null included, means normal.
     */
    private final String fontTypeface;

    /**
     * A packed colour int, passed to TextView.setTextColor.
     */
    private final int color;

    public TextFont(String fontName, int fontSize, String fontTypeface, int color) {
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.fontTypeface = fontTypeface;
        this.color = color;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    public int getColor() {
        return color;
    }
}
