package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * {@code TextView} that automatically decreases size of it's text in order to make it fit into 1-line of using current's layout width.
 */
public class AutoSizableTextView extends TextView {
 
    /**
     * {@code AutoSizeTextView} decreases font size only if layout gets changed or text gets modified.
     * This field keeps track of what text was rendered last.
     */
    private CharSequence previousText;
 
    /**
     * Base font size -  {@code TextView}'s original text size as per creation parameters. This is the biggest size of the text.
     */
    private float fontSize = this.getTextSize();
     
	public AutoSizableTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
 
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		
		// A new text restarts from the base size, so a shorter text can grow back after an earlier
		// shrink.
		if (!this.getText().equals(previousText)) {
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}
 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
 
		// Empty text or text already fitted for this string needs no shrinking pass.
		if (this.getText() == null || "".equals(this.getText()) || this.getLineCount() == 0 || this.getText().equals(previousText)) {
			return;
		}
 
		// Make sure that text isn't changed before running the next pass of resizing -this is control to prevent infinite loops
		this.previousText = getText();
		int size = 1;
		// Each pass drops one pixel and re-measures until the text fits one line or no whole pixel
		// is left to drop; e.g. a base of 20px that fits at 17px takes three passes.
		while (this.getLineCount() > 1 && size < fontSize) {
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize - size);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			size++;
		}
	}	
	
	
}
