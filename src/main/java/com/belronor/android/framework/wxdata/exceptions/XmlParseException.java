package com.belronor.android.framework.wxdata.exceptions;

/**
 * It's thrown when a server response can't be parsed; the underlying cause is kept.
 */
public class XmlParseException extends WxFrameworkException {

    /**
     * Keep it fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = -2129880254612406457L;

    public XmlParseException(String message) {
        super(message);
    }

    public XmlParseException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Keeps both the message and the underlying cause.
     */
    public XmlParseException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
