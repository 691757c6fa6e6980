/*
 * Converts between epoch milliseconds, Date objects and text for display and server exchange, and
 * builds relative-age, trip-length and card-expiry labels. Instance methods are reached through
 * one lazily created shared object from getInstance, while several helpers are static.
 * dateFromUTCString and dateFromString log a ParseException and return null instead of throwing.
 * The static formatter field is shared by the label methods, and each method that touches it first
 * reassigns it from ApplicationController.getNumberFormatter(). Methods that take a
 * SimpleDateFormat set its time zone in place, and that zone stays on the caller's object
 * afterwards.
 */
package com.melvolor.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.melvolor.R;
import com.melvolor.application.ApplicationController;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The lint suppression covers the SimpleDateFormat objects built here without a Locale; those use
 * the device default locale for month names and digits.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static DateUtils instance = null;
	/**
	 * Number formatter shared by the static and instance label methods; it is reassigned at the
	 * start of each method that uses it, so a method never relies on a value set by an earlier
	 * call.
	 */
	private static NumberFormat formatter;

	/**
	 * dateFromUTCString reads this pattern on each call; because it is a public non-final field, a
	 * change made on the shared instance alters how later UTC strings are parsed.
	 */
	public String UTC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 
	 * @return instance of {@link DateUtils}
	 */
	public static DateUtils getInstance() {
		if (instance == null) {
			instance = new DateUtils();
		}
		return instance;
	}

	/**
	 * 
	 * @param utcInLong
	 * @return date from long(UTC time)
	 */
	public Date dateFromUTCLong(long utcInLong) {

		return null;
	}

	/**
	 * 
	 * @param utcInString
	 * @return date from string
	 */
	public Date dateFromUTCString(String utcInString) {

		// A new formatter is built on every call, so no parse state is shared between callers.
		SimpleDateFormat utcDateFormat = new SimpleDateFormat(UTC_DATE_FORMAT);
		// Without this the text would be read in the device zone; with it, a time of 12:00:00 in
		// the string means noon UTC.
		utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Stays null if parsing fails, so the caller gets null instead of an exception.
		Date dateInUTCZone = null;

		try {
			dateInUTCZone = utcDateFormat.parse(utcInString);
		} catch (ParseException e) {

			e.printStackTrace();
			Logger.debug("Parsing Faied : " + e);
		}

		return dateInUTCZone;

	}

	/**
	 * 
	 * @param dateInString
	 * @param serverDateFormat
	 * @return date from string
	 */
	public Date dateFromString(String dateInString,
			SimpleDateFormat serverDateFormat) {

		Date date = null;
		try {
			// Parses with whatever pattern and zone the caller already set on serverDateFormat; a
			// ParseException leaves date null.
			date = serverDateFormat.parse(dateInString);
		} catch (ParseException e) {

			e.printStackTrace();
			Logger.debug("Parsing Faied : " + e);
		}

		return date;

	}
	
	/**
	 * Builds a fresh formatter from the pattern, sets the named zone and then delegates to the
	 * parsing overload, so failures also return null; TimeZone.getTimeZone falls back to GMT for
	 * an unrecognised ID.
	 */
	public Date dateFromString(String dateInString,String dateFormatString, String serverTimeZone) {
		SimpleDateFormat dateFormat = getDateFormatFromString(dateFormatString);
		dateFormat.setTimeZone(TimeZone.getTimeZone(serverTimeZone));

		return dateFromString(dateInString, dateFormat);
	}

	/**
	 * 
	 * @param date
	 * @param serverTimeZone
	 * @param dateFormat
	 * @return date formatted as string in the given timezone
	 */
	public String fromDate(Date date, String serverTimeZone,
			SimpleDateFormat dateFormat) {

		// This overwrites the zone on the caller's formatter, which keeps the server zone after
		// the call, so later parsing or formatting with the same object uses it too.
		dateFormat.setTimeZone(TimeZone.getTimeZone(serverTimeZone));
		return dateFormat.format(date);
	}

	/**
	 * 
	 * Date coverted in client timezone
	 * @param date
	 * @param dateFormat
	 * @return date formatted as string in the client timezone
	 */
	public String dateWithClientTimezone(Date date,
			SimpleDateFormat dateFormat) {

		// TimeZone.getDefault() is the device zone at call time, so output follows the user's
		// current setting; as in fromDate, the passed formatter keeps this zone.
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(date);
	}
				
	/**
	 * 
	 * @param dateFormatString
	 * @return date format for the given pattern
	 */
	public SimpleDateFormat getDateFormatFromString(String dateFormatString) {

		// Neither a zone nor a Locale is set, so the formatter starts with device defaults until a
		// caller changes them.
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);
		return dateFormat;
	}

	/**
	 * 
	 * @param milliSeconds
	 * @param dateFormat
	 * @return date
	 */
	public String getDateFromLong(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified
		// format.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,Locale.US);
		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		// Locale.US fixes Latin digits and English month names, but the zone remains the device
		// default, so the same millis give different text on devices in different zones.
		return formatter.format(calendar.getTime());
	}

	@SuppressLint("SimpleDateFormat")
	public long getDateFromDateString(String dateString) {
		// Reads day/month/year in the device zone, so the returned value is local midnight of that
		// day in epoch milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date = null;
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// will return date in ms
		System.out.println(date.getTime());
		Logger.debug(date.getTime()+"");
		return date.getTime();
	}

	/**
	 * Builds a relative label by dividing the elapsed time into seconds, minutes, hours and days
	 * and stopping at the first unit under its limit; timeInMillis must not be null because it is
	 * unboxed for the subtraction.
	 */
	public String getTimeDifference(Long timeInMillis, Context context) {
		formatter = ApplicationController.getNumberFormatter();
		Calendar c = Calendar.getInstance();
		Long currentTimeInMillis = c.getTimeInMillis();
		String duration = "";

		Long differenceInMillis = currentTimeInMillis - timeInMillis;
		// Zero or negative differences, meaning a timestamp now or in the future, both show the
		// just-now text.
		if (differenceInMillis <= 0) {
			duration = context.getResources()
					.getString(R.string.unit_just_now);

		} else {

			Long differenceInSecond = differenceInMillis / 1000;

			// Under a minute shows the seconds count, and 1 to 999 ms gives 0 because of integer
			// division.
			if (differenceInSecond < 60) {
				duration = formatter.format(differenceInSecond) + " "
						+ context.getResources().getString(R.string.unit_sec_ago);
			} else {
				Long differenceInMinute = differenceInSecond / 60;
				if (differenceInMinute < 60) {
					// An exact count of one uses the singular resource with a literal 1 instead of
					// the formatter.
					if (differenceInMinute == 1) {
						duration = "1 " + context.getResources().getString(R.string.unit_minute_ago);
					} else {
						duration = formatter.format(differenceInMinute) + " " + context.getResources().getString(R.string.unit_minutes_ago);
					}

				} else {
					// Each division truncates: 90 minutes gives 1 hour with the singular hour
					// text, and the spare 30 minutes are dropped.
					Long differenceInHour = differenceInMinute / 60;
					if (differenceInHour < 24) {
						if (differenceInHour == 1) {
							duration = "1 " + context.getResources().getString(R.string.unit_hour_ago);
						} else {
							duration = formatter.format(differenceInHour) + " " + context.getResources().getString(R.string.unit_hours_ago);
						}
					} else {
						long differenceInDays = differenceInHour / 24;
						if (differenceInDays < 7) {
							if (differenceInDays == 1) {
								duration = "1 " + context.getResources().getString(R.string.unit_day_ago);
							}else {

								duration = formatter.format(differenceInDays) + " " + context.getResources().getString(R.string.unit_days_ago);
							}
						
						} else if (differenceInDays < 28) {
							// 7 to 13 days give 1 week with the singular text, and 14 to 27 days
							// give 2 or 3 weeks.
							if (differenceInDays / 7 == 1) {
								duration = differenceInDays / 7 + " " + context.getResources().getString(R.string.unit_week_ago);
							} else {
								duration = formatter.format(differenceInDays / 7) + " " + context.getResources().getString(R.string.unit_weeks_ago);
							}
						} else if (differenceInDays < 30) {
							// Days 28 and 29 both show one month with no day count.
							duration = "1 " + context.getResources().getString(R.string.unit_month);
						} else if (differenceInDays < 60) {
							// 30 to 59 days show one month plus the remainder, so 45 days gives 1
							// month, 15 days ago and 30 days gives a remainder of 0.
							duration = "1 " + context.getResources().getString(R.string.unit_month) + ", " + formatter.format(differenceInDays % 30) + " " + context.getResources().getString(R.string.unit_days_ago);
						} else if (differenceInDays < 360) {
							// Months are counted as 30 days: 100 days gives 3 months and 10 days,
							// with the singular day resource as the unit text.
							duration = formatter.format(differenceInDays / 30) + " " + context.getResources().getString(R.string.unit_month) + ", " + formatter.format(differenceInDays % 30) + " " + context.getResources().getString(R.string.unit_day);

						} else {
							long differenceInYears = differenceInDays / 30;

							// 360 days or more return this fixed English text instead of a
							// resource string.
							duration = "Download new version";

						}
					}
				}
			}

		}
		return duration;
	}




	/**
	 * @param duration
	 *            : Time in milliseconds
	 * @param context
	 *            : Context used to read unit strings
	 * @return Duration as readable text
	 */
	public static String calculateTripDuration(long duration, Context context) {
		// Splits the duration into hours, minutes and seconds by truncating division and drops
		// fractions of a second; 3,725,000 ms is 3725 s, which gives 1 hr 2 min 5 sec with the
		// unit strings from resources.
		formatter = ApplicationController.getNumberFormatter();
		String durationInString = "";
		long totalSeconds = (duration / 1000);

		if (totalSeconds < 60)
			durationInString = formatter.format(totalSeconds) + " " + context.getResources().getString(R.string.unit_sec);
		else {
			long minutes = totalSeconds / 60;
			long seconds = totalSeconds % 60;
			// Under an hour shows minutes and seconds; otherwise minutes is at least 60, so the
			// next branch handles all remaining cases.
			if (minutes < 60) {
				durationInString = formatter.format(minutes) + " " + context.getResources().getString(R.string.unit_minute) + " " + formatter.format(seconds) + " " + context.getResources().getString(R.string.unit_sec);
			} else if (minutes > 59) {
				long hours = minutes / 60;
				minutes = minutes % 60;
				durationInString = formatter.format(hours) + " " + context.getResources().getString(R.string.unit_hr) + " " + formatter.format(minutes) + " " + context.getResources().getString(R.string.unit_minute) + " " + formatter.format(seconds) + " " + context.getResources().getString(R.string.unit_sec);
			}
		}
		return durationInString;
	}

	/**
	 * Method to get current time
	 * 
	 * @return current time
	 */
	public String getCurrentTime() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		Date currentLocalTime = cal.getTime();
		// hh:mm a gives a 12-hour clock with an AM/PM marker in the device locale, so 13:05 shows
		// as 01:05 PM in English.
		DateFormat date = new SimpleDateFormat("hh:mm a");
		date.setTimeZone(TimeZone.getDefault());
		String localTime = date.format(currentLocalTime);
		return localTime;
	}

	public static String[] getValidityYearsForCard() {
		formatter = ApplicationController.getNumberFormatter();
		// Ten labels from the current calendar year onward, so the last one is nine years later.
		String[] validityYears = new String[10];
		int validity = Calendar.getInstance().get(Calendar.YEAR);

		for (int i = 0; i < validityYears.length; i++) {
			// Only an Arabic device language sends the years through the shared formatter; other
			// languages use plain concatenation, which gives Latin digits with no grouping.
			if (!Locale.getDefault().getLanguage().equals("ar")) {
				validityYears[i] = "" + validity;
			} else {
				validityYears[i] = "" + formatter.format(validity);
			}
			validity++;
		}
		return validityYears;
	}

	public static String[] getValidityMonthsForCard(Context context) {
		formatter = ApplicationController.getNumberFormatter();
		String[] months = context.getResources().getStringArray(R.array.array_months);
		for (int i = 0; i < months.length; i++) {
			// For Arabic, every resource entry must parse as an integer or Integer.parseInt throws
			// NumberFormatException; for other languages the entries come back unchanged.
			if (Locale.getDefault().getLanguage().equals("ar")) {
				months[i] = "" + formatter.format(Integer.parseInt(months[i]));
			}
		}
		return months;
	}

	/**
	 * 
	 * @param dateInLong
	 * @param serverDateFormat
	 * @return Date string from long
	 */
	public static String getDateStringFromLong(long dateInLong,
			String serverDateFormat) {
		// The value is read as epoch milliseconds; Locale.US fixes digits and month names, while
		// the zone is the device default.
		Date date = new Date(dateInLong);
		SimpleDateFormat dateFormat = new SimpleDateFormat(serverDateFormat,Locale.US);
		String dateText = dateFormat.format(date);
		return dateText;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getWeekFormattedDate(long time, boolean isStartingDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// The day comes from a Calendar in the device zone, the same zone the formatters below
		// use, so the suffix matches the printed day.
		int day = cal.get(Calendar.DAY_OF_MONTH);
		   Date date = new Date(time);

		   String stringDate;
		  if (isStartingDate) {
			  // 11, 12 and 13 take th even though they end in 1, 2 and 3; other days choose the
			  // suffix by last digit, so 22 gives nd and 31 gives st. Every pattern ends in a
			  // space, which stays in the result.
			  if (day >= 11 && day <= 13) {

				  stringDate = new SimpleDateFormat("MMM d'th' ").format(date);
			  } else {
				 switch (day % 10) {
				 case 1 :
					 {
						 
						
						 stringDate = new SimpleDateFormat("MMM d'st' ").format(date);  
					     break;
					 }
				 case 2 :
				 {
					 stringDate = new SimpleDateFormat("MMM d'nd' ").format(date);   
				  
				     break;
				 }
				 case 3 :{
					
					 stringDate = new SimpleDateFormat("MMM d'rd' ").format(date);   
				    
				     break;
				 }
				 default :
				 {
					
					 stringDate = new SimpleDateFormat("MMM d'th' ").format(date);   
					 break;
				 }
				 }
			  }
		} else {
			// The same suffix rule as the starting-date branch is applied here.
			if (day >= 11 && day <= 13) {

				stringDate = new SimpleDateFormat("MMM d'th' ").format(date);
			} else {
				switch (day % 10) {
				case 1 : {

					stringDate = new SimpleDateFormat("MMM d'st' ").format(date);
					break;
				}
				case 2 : {
					stringDate = new SimpleDateFormat("MMM d'nd' ").format(date);

					break;
				}
				case 3 : {

					stringDate = new SimpleDateFormat("MMM d'rd' ").format(date);

					break;
				}
				default : {

					stringDate = new SimpleDateFormat("MMM d'th' ").format(date);
					break;
				}
				}
			}
		}

		return stringDate;

	}

	public static String calculateTripDurationForInvoice(long duration) {
		formatter = ApplicationController.getNumberFormatter();
		// US symbols with the pattern 00 give zero-padded Latin digits on any device; 00 sets only
		// a minimum width, so 100 hours print as 100.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat decimalFormat = new DecimalFormat("00", otherSymbols);

		// Each field starts at 00, so a 42-second duration returns 00 : 00 : 42.
		String dislpayHours = "00";
		String dislpayMinutes = "00";
		String dislpaySeconds = "00";

		long totalSeconds = (duration / 1000);

		if (totalSeconds < 60)
			dislpaySeconds = decimalFormat.format(totalSeconds);
		else {
			long minutes = totalSeconds / 60;
			long seconds = totalSeconds % 60;
			if (minutes < 60) {
				dislpaySeconds = decimalFormat.format(seconds);
				dislpayMinutes = decimalFormat.format(minutes);

			} else if (minutes > 59) {
				// For example, 3,725,000 ms gives hours 1 and minutes 2 with seconds 5, printed as
				// 01 : 02 : 05.
				long hours = minutes / 60;
				minutes = minutes % 60;
				dislpaySeconds = decimalFormat.format(seconds);
				dislpayMinutes = decimalFormat.format(minutes);
				dislpayHours = decimalFormat.format(hours);
			}
		}
		return dislpayHours + " : " + dislpayMinutes + " : " + dislpaySeconds;
	}
}
