/*
 * Makes a linear layout act as a Checkable by passing check calls on to one child named by the
 * checkableChild attribute. The child id is read in the constructor, and the child is looked up
 * once inflation has added the children.
 */
package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.talvivan.android.weather.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private int checkableChildId;
	
	private Checkable checkableChild;
	
	public CheckableLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CheckableLinearLayout);
		
		// NO_ID marks "no child configured"; all Checkable calls then do nothing and isChecked
		// returns false.
		this.checkableChildId = attributes.getResourceId(R.styleable.CheckableLinearLayout_checkableChild, View.NO_ID); 
		
		attributes.recycle();
	}
	
	public CheckableLinearLayout(final Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		if (this.checkableChildId != View.NO_ID) {
			// The child is looked up here, not in the constructor, because children exist only
			// after inflation. The view found must implement Checkable. An id that matches no
			// child leaves the delegate null, so the methods below do nothing.
			this.checkableChild = (Checkable) findViewById(this.checkableChildId);
		}
	}

	@Override
	public void setChecked(final boolean checked) {
		if (this.checkableChild != null) {
			this.checkableChild.setChecked(checked);
		}
	}

	@Override
	public boolean isChecked() {
		return (this.checkableChild != null) ? this.checkableChild.isChecked() : false;
	}

	@Override
	public void toggle() {
		if (this.checkableChild != null) {
			this.checkableChild.toggle();
		}
	}
	
}
