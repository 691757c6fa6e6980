/*
 * Contract for the screen helpers: keyboard hiding, moving between activities with a Bundle,
 * fonts, repeating drawables, network checks and header setup.
 */
package com.melvolor.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.melvolor.utils.AppConstants;

public interface ActivityHelper extends AppConstants{
	void hideKeyboard(View v);

	void switchToActivity(Activity from, Class<? extends Activity> to, Bundle params);

	public void goToActivity(Activity from, Class<? extends Activity> to, Bundle params);

	Typeface createTypeFace(String name);

	Drawable createRepeatableDrawable(int drawableResId);

	boolean isNetworkAvailable(Activity act);

	void initUI();

	void setHeaderTypeface();

}
