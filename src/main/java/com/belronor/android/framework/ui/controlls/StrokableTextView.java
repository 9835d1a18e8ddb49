/*
 * TextView that draws an outline around its text. It draws the text twice: first stroked in
 * strokeColor, then filled in the normal text colour on top.
 */
package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrokableTextView extends TextView {
	
	/**
	 * Defaults to 0, a fully transparent colour, so until it is set only the fill is visible.
	 */
	private int strokeColor;
	
	public StrokableTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		Paint paint = getPaint();
		
		final int textColor = getCurrentTextColor();
	      
		paint.setStyle(Paint.Style.STROKE);
		
		// The current colour is saved first, because setTextColor replaces it for the stroke pass
		// and it must be put back for the fill.
		setTextColor(this.strokeColor);
	    super.onDraw(canvas);
	    
	    paint.setStyle(Paint.Style.FILL);
	    setTextColor(textColor);
	  
	    super.onDraw(canvas);
	}

	public int getStrokeColor() {
		return this.strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}
	
}
