package com.belronor.android.framework.settings.helpers;

/**
 * Build-time debug switches; every guarded block only logs or draws debug output.
 */
public class ConfigInfo {

    /**
     * Constant false, so every block guarded by these switches is skipped.
     */
    public static final boolean DEBUG = false;

    public static final boolean DEBUG_RENDERING = false;

    public static final boolean DEBUG_WW = false;
}
