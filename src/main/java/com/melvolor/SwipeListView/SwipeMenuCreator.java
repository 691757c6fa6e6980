package com.melvolor.SwipeListView;

/**
 * Fills the swipe menu of a list row with its items; called once for every row view created.
 */
public interface SwipeMenuCreator {
	/**
	 * Called from the row view's constructor, so a recycled row keeps the menu it was built with.
	 */
	void create(SwipeMenu menu);
}
