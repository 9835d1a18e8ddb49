package com.belronor.android.framework.wxdata.controller.helpers;

/**
 * Weather tiles shown as the latest image or as a loop of frames.
 */
public enum UITileMode {
    /**
     * STATIC shows the latest image; ANIMATION loops the frames.
     */
    STATIC, ANIMATION
}
