/*
 * Checked exception for requests with wrong parameters. It can carry a message, a cause, or both,
 * and each is passed unchanged to WxFrameworkException.
 */
package com.belronor.android.framework.wxdata.exceptions;

/**
 * It's thrown when a request contains wrong parameters.
 */

public class WrongRequestParameterException extends WxFrameworkException {

    private static final long serialVersionUID = 7943037961135810657L;

    public WrongRequestParameterException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public WrongRequestParameterException(String message) {
        super(message);
    }

    public WrongRequestParameterException(Throwable throwable) {
        super(throwable);
    }
}
