package com.belronor.android.framework.wxdata.exceptions;

/**
 * It's thrown when a server returns a fault response.
 */
public class FaultResponseException extends WxFrameworkException {

    /**
     * Only message constructors exist, so a fault response always carries text describing the
     * fault.
     */
    private static final long serialVersionUID = 5965228690264137734L;

    public FaultResponseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FaultResponseException(String detailMessage) {
        super(detailMessage);
    }

}
