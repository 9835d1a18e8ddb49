package com.belronor.android.framework.wxdata.exceptions;

/**
 * This exception is thrown when the accessed resource's URL is overdue.
 */
public class GeoFeatureURLExpiredException extends RuntimeException {

    /**
     * Unchecked, unlike the framework exceptions, so callers need not declare it.
     */
    private static final long serialVersionUID = 2584040716905866777L;

    public  GeoFeatureURLExpiredException(String detailMessage) {
        super(detailMessage);
    }
}
