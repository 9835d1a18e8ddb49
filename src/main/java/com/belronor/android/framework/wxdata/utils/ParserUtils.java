package com.belronor.android.framework.wxdata.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

import android.graphics.Color;

/**
 * Reads values from XML text and attributes (attributes by local name, no namespace). Each reader
 * answers its default when the value is missing or doesn't parse.
 */
public final class ParserUtils {

    /**
     * Compared ignoring case, after trimming the value.
     */
    private static final String[] TRUE_VALUES = {"true", "yes", "1"};

    private static final String RFC822_PATTERN = "EEE, d MMM yyyy HH:mm:ss Z";

    private ParserUtils() {
    }

    public static String stringValue(Attributes attributes, String name) {
        // Looked up with the empty namespace URI, so an attribute in a namespace is not found.
        return attributes.getValue("", name);
    }

    public static int intValue(String value, int def) {
        // A null value throws NullPointerException and bad text throws NumberFormatException; both
        // give def. For example, " 42 " gives 42 and "4.2" gives def.
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static int intValue(Attributes attributes, String name, int def) {
        return intValue(attributes.getValue("", name), def);
    }

    public static long longValue(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long longValue(Attributes attributes, String name, long def) {
        return longValue(attributes.getValue("", name), def);
    }

    /**
     * parseFloat also takes "NaN", "Infinity" and a trailing f or d. For example, "2.5f" gives
     * 2.5.
     */
    public static float floatValue(String value, float def) {
        try {
            return Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static float floatValue(Attributes attributes, String name, float def) {
        return floatValue(attributes.getValue("", name), def);
    }

    /**
     * @return true for "true", "yes" or "1" in any case
     */
    public static boolean booleanValue(String value) {
        return booleanValue(value, TRUE_VALUES);
    }

    /**
     * @return true if the value is one of trueValues, in any case
     */
    public static boolean booleanValue(String value, String... trueValues) {
        // Null is always false.
        if (value != null) {
            for (String trueValue : trueValues) {
                if (trueValue.equalsIgnoreCase(value.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean booleanValue(Attributes attributes, String name) {
        return booleanValue(attributes.getValue("", name));
    }

    /**
     * @return the parsed date, or null
     */
    public static Date dateValue(String value, DateFormat format) {
        // DateFormat.parse reads from the start and ignores text after the date. A shared format
        // must not be used by two threads at once.
        if (value == null) {
            return null;
        }
        try {
            return format.parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date dateValue(Attributes attributes, String name, DateFormat format) {
        return dateValue(attributes.getValue("", name), format);
    }

    /**
     * @return the date of an RSS pubDate ("Tue, 3 Jun 2008 11:05:30 GMT"), or null
     */
    public static Date dateValueRFC822(String value) {
        // A new format for each call, so calls from several threads don't share one. Locale.US
        // makes day and month names parse in English on any device.
        return dateValue(value, new SimpleDateFormat(RFC822_PATTERN, Locale.US));
    }

    /**
     * @return the opaque colour of the red, green and blue components (0..255; missing ones are 0)
     */
    public static int colorValue(String red, String green, String blue) {
        // For example, "255", "128" and null give 0xFFFF8000.
        return Color.rgb(intValue(red, 0), intValue(green, 0), intValue(blue, 0));
    }
}
