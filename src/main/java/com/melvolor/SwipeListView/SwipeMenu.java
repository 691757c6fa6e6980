package com.melvolor.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items revealed when a row of a {@link SwipeMenuListView} is swiped, in display order.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	/**
	 * The list itself is returned, not a copy.
	 */
	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
