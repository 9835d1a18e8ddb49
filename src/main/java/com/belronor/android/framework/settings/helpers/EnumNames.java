package com.belronor.android.framework.settings.helpers;

/**
 * Finds the constant of an enum that a config value names.
 */
public final class EnumNames {

    private EnumNames() {
    }

    /**
     * @return the constant whose name matches, in any case; def for another or a missing name
     */
    public static <E extends Enum<E>> E find(E[] values, String name, E def) {
        for (E value : values) {
            // equalsIgnoreCase compares without a locale, and null never matches. The first match
            // in declaration order wins.
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return def;
    }
}
