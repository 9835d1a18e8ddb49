package com.belronor.android.framework.settings;

/**
 * The largest number of frames a map loop may load on Wi-Fi and on a mobile network.
 */
public class LoopingRestrictions {

    /**
     * Both counts are 0 until set and are stored as given, without a range check.
     */
    private int wifi;

    private int mobile;

    public int getWifi() {
        return wifi;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }

    public int getMobile() {
        return mobile;
    }

    public void setMobile(int mobile) {
        this.mobile = mobile;
    }
}
