/*
 * Lets a caller-supplied key listener see key events in onKeyPreIme, before the input method
 * handles them, for example a back key that would otherwise only close the soft keyboard.
 */
package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Extension of {@link EditText} that lets a listener intercept key events before the IME handles them.
 */
public class LocationSearchEditText extends EditText {

	private OnKeyListener onKeyPreImeListener;
	
	public LocationSearchEditText(final Context context) {
		super(context);
	}

	public LocationSearchEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public LocationSearchEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyPreImeListener(final OnKeyListener onKeyPreImeListener) {
		this.onKeyPreImeListener = onKeyPreImeListener;
	}

	@Override
	public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
		// The event is consumed only when a listener is set and returns true; otherwise the
		// default pre-IME handling runs.
		return (this.onKeyPreImeListener != null && this.onKeyPreImeListener.onKey(this, keyCode, event)) ? true : super.onKeyPreIme(keyCode, event);
	}
	
}
