package com.belronor.android.framework.wxdata.exceptions;

/**
 * It's thrown when a server can't be reached or answers with an error; the underlying cause is kept.
 */
public class ConnectionException extends WxFrameworkException {

    /**
     * Keep it fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 4605310442937658107L;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Keeps both the message and the underlying cause.
     */
    public ConnectionException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
