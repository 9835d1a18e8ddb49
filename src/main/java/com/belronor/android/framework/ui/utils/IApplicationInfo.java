package com.belronor.android.framework.ui.utils;

/**
 * Implemented by the Application: facts about the installed application.
 */
public interface IApplicationInfo {

    String getAppVersion();
}
