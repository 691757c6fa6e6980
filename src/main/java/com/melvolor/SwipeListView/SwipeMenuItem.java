/*
 * Holds one swipe menu button's background, icon and width, which SwipeMenuListView reads when it
 * builds each row's buttons.
 */
package com.melvolor.SwipeListView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a swipe menu: a background, an icon and a width in pixels.
 */
public class SwipeMenuItem {

	/**
	 * Kept so setIcon can resolve a drawable resource id.
	 */
	private Context context;
	private Drawable icon;
	private Drawable background;
	/**
	 * In pixels; the row adds up its items' widths to get its menu width.
	 */
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setIcon(int resId) {
		this.icon = ContextCompat.getDrawable(context, resId);
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
