/*
 * Two mutable fields and no base class: an int colour that is 0 until set and a font that is null
 * until set.
 */
package com.belronor.android.framework.settings.skins;

/**
 * The header of the video and blog lists.
 */
public class VideoListView {

    private int headerBackgroundColor;

    /**
     * Applied with SkinHelper.applyFontConfig, which sets the text size only when it is above 0.
     */
    private TextFont headerTextFont;

    public int getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(int headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public TextFont getHeaderTextFont() {
        return headerTextFont;
    }

    public void setHeaderTextFont(TextFont headerTextFont) {
        this.headerTextFont = headerTextFont;
    }
}
