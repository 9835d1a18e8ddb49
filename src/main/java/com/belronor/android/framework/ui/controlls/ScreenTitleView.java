/*
 * Relative layout that inflates a title layout into itself and fills its screen_title TextView.
 * The layout resource and a title string resource can come from XML attributes. Attributes are
 * read before inflating, because init uses the chosen layout id.
 */
package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivan.android.weather.R;

public class ScreenTitleView extends RelativeLayout {
	
	/**
	 * Can be replaced by the layout attribute. Any replacement layout must contain a TextView with
	 * id screen_title, or setTitle and init fail on a null view.
	 */
	private int layoutResId = R.layout.screen_title;
	
	private int titleResId;
	
	private TextView titleView;
	
	public ScreenTitleView(final Context context) {
		super(context);
		
		init();
	}

	public ScreenTitleView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		// In edit mode attributes are skipped, so the preview uses the default layout and shows no
		// title.
		if (!isInEditMode()) {
			initFromAttributes(context, attrs);
		}
		
		init();	
	}

	public void setTitle(final String title) {
		this.titleView.setText(title);
	}
	
	private void initFromAttributes(final Context context, final AttributeSet attrs) {
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ScreenTitleView);

		// getResourceId only returns an id when android:text refers to a resource. A literal
		// string leaves titleResId at 0, and init then sets no text.
		this.titleResId = attributes.getResourceId(R.styleable.ScreenTitleView_android_text, this.titleResId);
		this.layoutResId = attributes.getResourceId(R.styleable.ScreenTitleView_layout, this.layoutResId);
		
		attributes.recycle();
	}
	
	private void init() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(this.layoutResId, this);
		
		this.titleView = (TextView) findViewById(R.id.screen_title);
		if (this.titleResId != 0) {
			this.titleView.setText(this.titleResId);
		}
	}
	
}
