/*
 * Adds tab setup and selection to the screen helpers.
 */
package com.melvolor.ui;

public interface TabBarActivityHelper extends ActivityHelper {

	void setActiveTab(int tab);

	void setupTabs();

}
