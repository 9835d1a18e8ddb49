/*
 * Checked exception for a failed data request; it has no no-argument constructor, so callers
 * always pass a message.
 */
package com.belronor.android.framework.wxdata.exceptions;

/**
 * It's thrown when a data request fails.
 */
public class DataRequestException extends WxFrameworkException {

    private static final long serialVersionUID = 2366994777724738077L;

    public DataRequestException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public DataRequestException(String message) {
        super(message);
    }
}
