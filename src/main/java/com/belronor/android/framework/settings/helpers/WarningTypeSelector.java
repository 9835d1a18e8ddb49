/*
 * Immutable pair of a significance code and a phenomenon code that acts as a value key.
 */
package com.belronor.android.framework.settings.helpers;

/**
 * The kind of a watch/warning: its significance and phenomenon codes. Equal when both codes are.
 */
public class WarningTypeSelector {

    private final String significance;

    private final String phenomenon;

    public WarningTypeSelector(String significance, String phenomenon) {
        this.significance = significance;
        this.phenomenon = phenomenon;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WarningTypeSelector)) {
            return false;
        }
        WarningTypeSelector other = (WarningTypeSelector) o;
        // Either code may be null, and two nulls count as equal.
        return java.util.Objects.equals(significance, other.significance)
                && java.util.Objects.equals(phenomenon, other.phenomenon);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal selectors work as one hash map key.
        return java.util.Objects.hash(significance, phenomenon);
    }
}
