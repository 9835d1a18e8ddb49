/*
 * Maps the two user-content screens to fragments for AbstractNavigator: destination 1005 is the
 * terms of service and 1004 the submission form. chooseNext reuses a fragment found under its tag,
 * or else creates one and adds it to the caller's transaction, and sets parent to the screen's
 * parent destination. Opening the terms screen first makes sure the form fragment exists, so the
 * terms fragment can target it. popBackStack closes the activity once the base class has nothing
 * left to pop.
 */
package com.belronor.android.weather.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.fragment.TabFragment;
import com.belronor.android.weather.ui.fragment.UGCSubmissionFormFragment;
import com.belronor.android.weather.ui.fragment.UGCTermsOfServiceFragment;
import com.talvivan.android.weather.R;

public class UGCNavigator extends AbstractNavigator {

	public UGCNavigator(FragmentActivity context) {
		super(context);
	}

	@Override
	protected TabFragment chooseNext(int destination, FragmentManager fragmentManager,
			FragmentTransaction fragmentTransaction) {

		// no parent screen by default
		parent = NO_DESTINATION;

		TabFragment fragment = null;

		switch (destination) {
		case 1005: // terms of service screen
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "navigateTo: SCREEN_UGC_TERMS_OF_SERVICE");
			}
			// The terms screen always has the form screen as its parent, even when an existing
			// terms fragment is reused.
			parent = 1004;
			fragment = (TabFragment)fragmentManager.findFragmentByTag("ugc_terms_of_service_fragment");
			if (fragment == null) {
				if (ConfigInfo.DEBUG) {
					Log.d(TAG, "initFragment: SCREEN_UGC_TERMS_OF_SERVICE");
				}			
				fragment = new UGCTermsOfServiceFragment();
				TabFragment ugcSubmissionFormFragment = (TabFragment) fragmentManager.findFragmentByTag("ugc_form_submission_fragment");
				if(ugcSubmissionFormFragment == null){
					// Builds the form fragment through case 1004 and adds it to the same
					// transaction ahead of the terms fragment; that call resets parent to
					// NO_DESTINATION at its start, hence the reassignment below.
					ugcSubmissionFormFragment = chooseNext(parent, fragmentManager, fragmentTransaction);
					parent = 1004;
				}
				fragment.setTargetFragment(ugcSubmissionFormFragment, 0);
				fragmentTransaction.add(R.id.master_root, fragment, "ugc_terms_of_service_fragment");
			}
			break;
		case 1004: // form submission screen
			if (ConfigInfo.DEBUG) {
				Log.d(TAG, "navigateTo: SCREEN_UGC_FORM_SUBMISSION");
			}
			fragment =  (TabFragment)fragmentManager.findFragmentByTag("ugc_form_submission_fragment");
			if (fragment == null) {
				if (ConfigInfo.DEBUG) {
					Log.d(TAG, "initFragment: SCREEN_UGC_FORM_SUBMISSION");
				}
				fragment = new UGCSubmissionFormFragment();
				// An empty Bundle with initial capacity 2, so the form fragment starts with
				// non-null arguments.
				fragment.setArguments(new Bundle(2));
				fragmentTransaction.add(R.id.master_root, fragment, "ugc_form_submission_fragment");
			}
			break;
		// Unknown destinations return null and leave parent as NO_DESTINATION.
		default:
			if (ConfigInfo.DEBUG) {
				Log.w(TAG, "navigateTo: unknown destination");
			}
			break;
		}

		return fragment;
	}
	
	@Override
	public boolean popBackStack(){
		// When the base class has nothing to pop, the activity finishes and its task moves to the
		// back; either way true is returned, so callers never see a failed pop.
		if(!super.popBackStack()){
			context.finish();
			context.moveTaskToBack(true);
		}
		return true;
	}
}
