/*
 * Checked exception for a corrupted bitmap. Wrapping only a cause uses the base Exception
 * constructor, which takes the cause's toString() as the message.
 */
package com.belronor.android.framework.wxdata.exceptions;

/**
 * It's thrown when a Bitmap is corrupted.
 */
public class BitmapCorruptedException extends WxFrameworkException {

	private static final long serialVersionUID = 7473831695848023911L;
	
	public BitmapCorruptedException() {}
	
    public BitmapCorruptedException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public BitmapCorruptedException(String message) {
        super(message);
    }

    public BitmapCorruptedException(Throwable throwable) {
        super(throwable);
    }
}
