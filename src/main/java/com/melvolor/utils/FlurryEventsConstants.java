/*
 * Defines analytics event names for an app organised by screen: menu bar taps, home page views,
 * news, polls, reports, multimedia, settings and the notification list. Each name is a readable
 * sentence that names the action and where it happened. As interface fields they are implicitly
 * public static final compile-time constants, so callers inline the strings and pick up edits only
 * when they are recompiled.
 */
package com.melvolor.utils;

public interface FlurryEventsConstants {

	// General
	public static final String ID = "id";
	/**
	 * ID and TITLE are short lowercase keys, not the sentence-style names used below, so they suit
	 * use as attribute keys that go with an event.
	 */
	public static final String TITLE = "title";

	// Menu Bar
	public static final String MENU_BAR_HOME_TAPPED = "Home tapped from menu bar";
	public static final String MENU_BAR_NEWS_TAPPED = "News tapped from menu bar";
	public static final String MENU_BAR_POLL_TAPPED = "Poll tapped from menu bar";
	public static final String MENU_BAR_REPORT_TAPPED = "Report tapped from menu bar";
	public static final String MENU_BAR_MULTIMEDIA_TAPPED = "Multimedia tapped from menu bar";
	public static final String MENU_BAR_SOCIAL_TAPPED = "Social tapped from menu bar";
	public static final String MENU_BAR_SETTING_TAPPED = "Setting tapped from menu bar";

	// Home
	public static final String HOMEPAGE_VIDEO_VIEWED = "Video viewed from homepage";
	public static final String HOMEPAGE_TWITTER_VIEWED = "Twitter viewed from homepage";
	public static final String HOMEPAGE_NEWS_VIEWED = "News views from homepage";
	public static final String HOMEPAGE_REPORT_VIEWED = "Report viewed from homepage";
	public static final String HOMEPAGE_ABOUT_US_VIEWED = "About us viewed from homepage";

	// News
	public static final String NEWS_VIEWED_NEWS_SECTION = "News viewed from News section";

	// Poll
	public static final String POLL_SECTION_POLL_VIEWED = "Poll viewed from Poll section";
	/**
	 * The only poll entry that records an action taken rather than a view.
	 */
	public static final String POLL_SECTION_VOTE_SUBMITTED = "Vote submitted from Poll section";

	// Report
	public static final String REPORT_SECTION_REPORT_VIEWED = "Report viewed from Report section";

	// Multimedia
	public static final String MULTIMEDIA_SECTION_VIDEO_VIEWED = "Video viewed from Multimedia section";

	// Setting
	public static final String SETTING_TAB_NOTIFICATION_LIST = "Notification List viewed from Settings section";
	public static final String SETTING_TAB_CONTACT_US = "Contact Us viewed from Settings section";
	public static final String SETTING_TAB_ABOUT_US = "About Us viewed from Settings section";
	public static final String SETTING_TAB_PRIVACY_POLICY = "Privacy Policy viewed from Settings section";
	public static final String SETTING_TAB_DISCLAIMER = "Disclaimer viewed from Settings section";
	/**
	 * Unlike the other settings entries, this one names an action that was sent, not the screen
	 * where something was viewed.
	 */
	public static final String SETTING_TAB_FEEDBACK = "Feedback sent";

	// Notification List
	public static final String NOTIFICATION_LIST_VIDEO_VIEW = "Video view from notification list";
	/**
	 * Notification list entries use the same "view from" wording as the home page names, with the
	 * list named as the source.
	 */
	public static final String NOTIFICATION_LIST_REPORT_VIEW = "Report view from notification list";

}
