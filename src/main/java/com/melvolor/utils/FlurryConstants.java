/*
 * Holds fixed event names for analytics logging of sign-ups, opened screens, trip state changes,
 * ratings and bookings. Interface fields are implicitly public, static and final, so they are
 * compile-time constants that callers inline, and changing a value only takes effect in classes
 * recompiled against it.
 */
package com.melvolor.utils;

/**
 * interface Flurry Constants for flurry analytics
 * 
 */
public interface FlurryConstants {

	/**
	 * Every value starts with "Android- ", which keeps these names apart from event names that
	 * lack the prefix.
	 */
	public static final String PASSENGER_SIGN_UP = "Android- New com.taxijet.passenger signed up";
	public static final String DRIVER_SIGN_UP = "Android- New com.taxijet.driver signed up";
	public static final String BOOK_A_CAR_FRAGMENT = "Android- Book a car com.taxijet.fragment opened.";
	public static final String CURRENT_JOB_FRAGMENT = "Android- Current job com.taxijet.fragment opened.";
	public static final String JOB_HISTORY_FRAGMENT = "Android- Job history com.taxijet.fragment opened.";
	public static final String BOOKING_HISTORY_FRAGMENT = "Android- Booking history com.taxijet.fragment opened.";
	public static final String SETTINGS_FRAGMENT = "Android- Settings com.taxijet.fragment opened.";
	public static final String NOTIFICATION_FRAGMENT = "Android- Notifcations com.taxijet.fragment opened.";
	public static final String TRIP_ACCEPTED_BY_DRIVER_SUCCESSFULLY = "Android- Trip accepted by com.taxijet.driver.";
	public static final String TRIP_CANCELLED_BY_DRIVER_SUCCESSFULLY = "Android- Trip ended by com.taxijet.driver.";
	public static final String PASSENGER_RATES_TRIP = "Android- Passenger's ratings for the trip.";
	public static final String DRIVER_RATES_PASSENGER = "Android- Driver's ratings for the trip.";
	public static final String TRIP_STARTED_BY_DRIVER_SUCCESSFULLY = "Android- Trip started by com.taxijet.driver.";
	public static final String TRIP_ENDED_BY_DRIVER_SUCCESSFULLY = "Android- Trip ended by com.taxijet.driver.";
	public static final String TRIP_CANCELLED_BY_PASSENGER = "Android- Trip cancelled by com.taxijet.passenger.";
	public static final String TRIP_CANCELLED_IN_PASSENGER_ABSENCE = "Android- Trip cancelled in com.taxijet.passenger's absence";
	public static final String DRIVER_CANCELS_TRIP_IN_PASSENGERS_ABSENCE = "Android- Passenger rates trip.";
	/**
	 * The exact string is what gets logged, so editing text here changes the event name and not
	 * just the constant.
	 */
	public static final String CAR_BOOKED_SUCCESSFULLY = "Android- Successful Booking Details";

}
