package com.belronor.android.framework.ui.utils;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * Date and time patterns that follow the device's 12/24-hour setting.
 */
public final class DateTimeHelper {

    private DateTimeHelper() {
    }

    /**
     * @return the text of the 24-hour pattern resource when the device uses 24-hour time, else of the
     *         12-hour one
     */
    public static String chooseFormat(int pattern12hResId, int pattern24hResId, Context context) {
        // The device setting is read at each call, so a change to it shows on the next formatting.
        return context.getString(DateFormat.is24HourFormat(context) ? pattern24hResId : pattern12hResId);
    }
}
