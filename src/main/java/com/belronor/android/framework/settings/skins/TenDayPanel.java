package com.belronor.android.framework.settings.skins;

/**
 * A day cell of the ten-day bar, with the font of its day.
 */
public class TenDayPanel extends SimpleWeatherPanel {

    /**
     * Font of the day text. Background and stroke come from SimpleWeatherPanel.
     */
    private TextFont dayTextFont;

    public TextFont getDayTextFont() {
        return dayTextFont;
    }

    public void setDayTextFont(TextFont dayTextFont) {
        this.dayTextFont = dayTextFont;
    }
}
