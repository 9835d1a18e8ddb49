package com.belronor.android.framework.settings.helpers;

/**
 * The scale of a layer's &lt;Transparency units=".."&gt;: PERCENT (0 opaque .. 100 invisible) or ALPHA
 * (0 opaque .. 255 invisible).
 */
public enum TransparencyUnit {
    PERCENT(100), ALPHA(255);

    private final int fullScale;

    private TransparencyUnit(int fullScale) {
        this.fullScale = fullScale;
    }

    /**
     * @return the drawing alpha (0 invisible .. 255 opaque) of a transparency on this scale
     */
    public int toAlpha(int transparency) {
        // Inverts and rescales, with float division before rounding. PERCENT 25 gives
        // round(255*75/100) = 191; ALPHA 55 gives 200.
        int alpha = Math.round(255f * (fullScale - transparency) / fullScale);
        // Clamped so values off the scale still give 0..255. PERCENT 120 gives -51, clamped to 0.
        return Math.max(0, Math.min(255, alpha));
    }

    /**
     * @return the unit whose name matches, in any case; PERCENT otherwise
     */
    public static TransparencyUnit getUnitFromString(String name) {
        // Every other text, null included, gives PERCENT.
        return ALPHA.name().equalsIgnoreCase(name) ? ALPHA : PERCENT;
    }
}
