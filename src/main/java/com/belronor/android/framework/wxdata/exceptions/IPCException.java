package com.belronor.android.framework.wxdata.exceptions;

/**
 * This exception is thrown when IPC encounters a problem.
 */
public class IPCException extends RuntimeException {

    /**
     * Unchecked; the cause-only constructor lets an underlying failure be wrapped without a
     * message.
     */
    private static final long serialVersionUID = 5040666650121605614L;

    public IPCException() {
    }

    public IPCException(Throwable throwable) {
        super(throwable);
    }
}
