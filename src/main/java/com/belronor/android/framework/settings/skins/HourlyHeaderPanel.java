package com.belronor.android.framework.settings.skins;

/**
 * The header of the hourly list, with the font of its date.
 */
public class HourlyHeaderPanel extends WeatherTextPanel {

    /**
     * The date has its own font, apart from the panel's current text font.
     */
    private TextFont dateTextFont;

    public TextFont getDateTextFont() {
        return dateTextFont;
    }

    public void setDateTextFont(TextFont dateTextFont) {
        this.dateTextFont = dateTextFont;
    }
}
