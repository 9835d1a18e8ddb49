package com.belronor.android.framework.ui.utils;

/**
 * Two values that may be changed in place.
 */
public class MutablePair<F, S> {

    /**
     * There is no equals or hashCode, so pairs compare by identity.
     */
    public F first;

    public S second;

    public MutablePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
