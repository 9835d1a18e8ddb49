/*
 * Checked exception for access problems; being a WxFrameworkException subclass, any handler for
 * that base type also catches it.
 */
package com.belronor.android.framework.wxdata.exceptions;

/**
 * It's thrown when an access problem occurs.
 */
public class AccessException extends WxFrameworkException {

    private static final long serialVersionUID = 2178636183242165315L;

    public AccessException() {
    }

    public AccessException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AccessException(String detailMessage) {
        super(detailMessage);
    }

}
