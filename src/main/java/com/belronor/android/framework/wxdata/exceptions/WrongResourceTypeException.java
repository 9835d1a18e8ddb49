package com.belronor.android.framework.wxdata.exceptions;

/**
 * It's thrown when a resource type is not supported.
 */
public class WrongResourceTypeException extends WxFrameworkException {

    /**
     * Checked; the no-argument constructor leaves the message null.
     */
    private static final long serialVersionUID = -7269532960041828082L;

    public WrongResourceTypeException() {
    }

    public WrongResourceTypeException(String message) {
        super(message);
    }

}
