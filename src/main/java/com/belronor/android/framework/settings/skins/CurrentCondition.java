/*
 * Adds to the WeatherTextPanel skin settings a second background colour and separate fonts for
 * labels and values, each set through a plain setter.
 */
package com.belronor.android.framework.settings.skins;

/**
 * The current conditions panel: a second background and the fonts of its labels and values.
 */
public class CurrentCondition extends WeatherTextPanel {

    /**
     * An int colour that stays 0 until it is set.
     */
    private int alternativeBackgroundColor;

    /**
     * Both fonts stay null until they are set, and their getters return null until then.
     */
    private TextFont labelsTextFont;

    private TextFont valuesTextFont;

    public int getAlternativeBackgroundColor() {
        return alternativeBackgroundColor;
    }

    public void setAlternativeBackgroundColor(int alternativeBackgroundColor) {
        this.alternativeBackgroundColor = alternativeBackgroundColor;
    }

    public TextFont getLabelsTextFont() {
        return labelsTextFont;
    }

    public void setLabelsTextFont(TextFont labelsTextFont) {
        this.labelsTextFont = labelsTextFont;
    }

    public TextFont getValuesTextFont() {
        return valuesTextFont;
    }

    public void setValuesTextFont(TextFont valuesTextFont) {
        this.valuesTextFont = valuesTextFont;
    }
}
