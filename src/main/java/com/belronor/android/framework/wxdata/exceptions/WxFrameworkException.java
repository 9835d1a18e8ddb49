/*
 * Abstract checked base for the framework's exceptions: it cannot be thrown directly, and its four
 * constructors forward to Exception's matching ones.
 */
package com.belronor.android.framework.wxdata.exceptions;

public abstract class WxFrameworkException extends Exception {
    
    private static final long serialVersionUID = -8288186813326871419L;

    public WxFrameworkException() {
    }

    public WxFrameworkException(String message) {
        super(message);
    }

    public WxFrameworkException(Throwable throwable) {
        super(throwable);
    }

    public WxFrameworkException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
