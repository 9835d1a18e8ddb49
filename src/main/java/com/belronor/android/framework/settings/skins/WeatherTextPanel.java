/*
 * Adds one font to the inherited background colour and stroke; HourlyHeaderPanel extends it with a
 * date font.
 */
package com.belronor.android.framework.settings.skins;

/**
 * A panel with a text font.
 */
public class WeatherTextPanel extends SimpleWeatherPanel {

    private TextFont currentTextFont;

    public TextFont getCurrentTextFont() {
        return currentTextFont;
    }

    public void setCurrentTextFont(TextFont currentTextFont) {
        this.currentTextFont = currentTextFont;
    }
}
