package com.melvolor.ui;

import android.app.Activity;

public class TabBarActivityHelperImpl extends ActivityHelperImpl implements
		TabBarActivityHelper {

	private Activity activity;

	/**
	 * Package-private, so only classes in com.melvolor.ui can create this helper.
	 */
	TabBarActivityHelperImpl(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Both tab methods have no body, so calling them changes nothing.
	 */
	@Override
	public void setupTabs() {

	}

	@Override
	public void setActiveTab(final int tabNo) {

	}

}
