/*
 * Progress dialog that hides the built-in "x/y" progress count and shows the percentage only while
 * progress is determinate. ProgressDialog's private views are reached through reflection after
 * onCreate has built them. Indeterminate changes made before that point are stored and applied
 * once the percent view is found.
 */
package com.belronor.android.framework.ui.controlls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belronor.android.framework.settings.helpers.ConfigInfo;

import java.lang.reflect.Field;

public class PercentageProgressDialog extends ProgressDialog {
	
	private final static String TAG = PercentageProgressDialog.class.getSimpleName(); 
	
	private View progressPercent;
	
	private boolean indeterminate;
	
	public PercentageProgressDialog(final Context context, final int theme) {
		super(context, theme);
	}

	public PercentageProgressDialog(final Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		hideNumericalProgress();
	}
	
	/**
	 * The fields are looked up on the direct superclass of the runtime class, which for an
	 * instance of this class is ProgressDialog. Any failure is caught, whether a missing field, a
	 * failed access or a null view, and is logged only when ConfigInfo.DEBUG is set. The dialog
	 * then keeps its stock look.
	 */
	private void hideNumericalProgress() {
		try {
			Field progressNumberField = getClass().getSuperclass().getDeclaredField("mProgressNumber");
			
			progressNumberField.setAccessible(true);
			
			((View) progressNumberField.get(this)).setVisibility(View.GONE);
			
			final Field progressPercentField = getClass().getSuperclass().getDeclaredField("mProgressPercent");
			progressPercentField.setAccessible(true);
			
			this.progressPercent = (View) progressPercentField.get(this);
			
			// Applies an indeterminate flag set before onCreate, when progressPercent was still
			// null and handleIndeterminate had nothing to update.
			handleIndeterminate();
			
		} catch (final Exception exception) {
			if (ConfigInfo.DEBUG) {
				Log.w(TAG, "hideNumericalProgress: unable to hide numerical progress", exception);
			}
		}
	}

	private void handleIndeterminate() {
		if (this.progressPercent != null) {
			if (this.indeterminate) {
				// INVISIBLE rather than GONE keeps the percent view's space, so the dialog layout
				// does not shift when the mode changes.
				this.progressPercent.setVisibility(View.INVISIBLE);
			} else {
				this.progressPercent.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void setIndeterminate(boolean indeterminate) {
		super.setIndeterminate(indeterminate);
		
		// The view is updated only on an actual change. The superclass call above still runs every
		// time.
		if (this.indeterminate != indeterminate) {
			this.indeterminate = indeterminate;
			
			handleIndeterminate();
		}
	}
}
