package com.belronor.android.framework.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Resources looked up by name, and colour arithmetic. The lookups without a Context use the
 * application given to init(Context), which must be called first.
 */
public final class ResourceUtils {

    /**
     * Package-visible so that StringsHelper can use it; it stays null until init runs.
     */
    static Context appContext;

    private ResourceUtils() {
    }

    public static void init(Context context) {
        // The application context, so this static field holds no activity.
        appContext = context.getApplicationContext();
    }

    /**
     * @return the text of the string resource with that name, or null when there is none
     */
    public static String getString(String resName, Context context) {
        int id = getId(resName, "string", context);
        // getIdentifier answers 0 for an unknown name, and 0 is never a valid resource id.
        return id == 0 ? null : context.getString(id);
    }

    public static int getDrawableId(String resName, int fallback) {
        int id = getId(resName, "drawable", appContext);
        return id == 0 ? fallback : id;
    }

    public static int getViewId(String idName, int fallback) {
        int id = getId(idName, "id", appContext);
        return id == 0 ? fallback : id;
    }

    /**
     * @return the id of the drawable with that name, or 0
     */
    public static int getImageResourceId(String resName, Context context) {
        return getId(resName, "drawable", context);
    }

    /**
     * @return the drawable with that name, or null
     */
    public static Drawable getResourceDrawable(String resName, Context context) {
        int id = getId(resName, "drawable", context);
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /**
     * @return the file name without its path and extension ("img/logo.png" gives "logo")
     */
    public static String getResourceBaseName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Without a slash, lastIndexOf gives -1, so the name starts at 0.
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only the last extension goes: "archive.tar.gz" gives "archive.tar", and a name with no
        // dot is kept whole.
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * @return the colour with its alpha replaced
     */
    public static int applyAlpha(int color, int alpha) {
        // alpha is 0..255 and goes into the top byte: 0x00FF00 with alpha 128 gives 0x8000FF00.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * @return the opaque colour of the translucent top colour drawn over the bottom colour
     */
    public static int blendColors(int top, int bottom) {
        int a = Color.alpha(top);
        return Color.rgb(blend(Color.red(top), Color.red(bottom), a),
                blend(Color.green(top), Color.green(bottom), a),
                blend(Color.blue(top), Color.blue(bottom), a));
    }

    private static int blend(int top, int bottom, int alpha) {
        // Alpha 255 gives the top colour and 0 the bottom. A channel of 200 drawn with alpha 128
        // over 100 gives 150.
        return (top * alpha + bottom * (255 - alpha)) / 255;
    }

    /**
     * @return black on a light background, white on a dark one
     */
    public static int getTextColor(int backgroundColor) {
        // ITU-R BT.601 weights 0.299, 0.587 and 0.114. Pure red gives 76, so its text is white.
        int luminance = (299 * Color.red(backgroundColor) + 587 * Color.green(backgroundColor)
                + 114 * Color.blue(backgroundColor)) / 1000;
        return luminance >= 128 ? Color.BLACK : Color.WHITE;
    }

    private static int getId(String name, String type, Context context) {
        return name == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
