/*
 * Gathers the app's shared constants in one interface: key strings, broadcast action strings, trip
 * status texts, request and result codes, date patterns, user-facing messages and fixed numeric
 * settings. Fields declared in an interface are implicitly public static final, so any class can
 * read them by name or by implementing the interface. Primitive and String values here are
 * compile-time constants that the compiler copies into each class using them. A changed value
 * therefore takes effect only in classes compiled after the change. The interface holds no state
 * and declares no methods.
 */
package com.melvolor.utils;

public interface AppConstants {
    long REQUEST_EXPIRE_TIMER = 190000;
    String CARD_PAYMENT_SUCESSFULL = "card_payment_sucessfull";


    int MOOV_MONEY_PAYMENT_UPDATE = 4321;
    /**
     * Payment modes are distinct ints 1 to 3, but unrelated constants below reuse these numbers,
     * such as HELP_PASS_GETTING_STATED, so compare a payment mode only against this group.
     */
    int PAYMENT_CASH = 1;
    int PAYMENT_CARD = 2;
    int PAYMENT_WALLET = 3;
    int NOTIFICATION_COUNT_POSITION = 7;
    int NOTIFICATION_COUNT_DRIVER_POSITION = 6;

    String SYMBOL_MINUS = "-";
    String SYMBOL_PLUS = "+";
    String TAG_CREDITS = "CreditsCall";
    String MESSAGE_TO_DISPLAY = "message_to_display";
    int CACHING_COUNT = 5;
    int RIDE_LATER_BOOKING = 8080;
    /**
     * Android's media scanner skips any directory that holds a file with this name, which keeps
     * its images out of gallery apps.
     */
    String NOMEDIA_FILE=".nomedia";
    /**
     * Kept as text with its plus sign; parsing it as a number would drop the sign.
     */
    String DEFAULT_COUNTRY_CODE="+91";
    /**
     * These messages are literal English strings rather than resources, so they show the same text
     * in every locale.
     */
    String UNKNOW_ERROR = "Unknow error! Please try again.";
    String SERVER_EXCEPTION = "Something went wrong. Please try after sometime.";
    String COMMUNICATION_PROBLEM = "Communication problem, please try after sometime.";
    String NETWORK_ERROR = "Network error! Please try after some time.";
    String INTERNET_CONNECTION_SLOW = "Internet connection is slow, please try again.";
    String FARE_BREAKDOWN = "FareBreakdown";
    String DISTANCE_TYPE_KM = "km";
    String DRIVER_POLICY_URL = "file:///android_asset/driver_privacy_policy.html";
    String DRIVER_TERMS_AND_CONDITIONS_URL = "file:///android_asset/driver_terms_condition.html";
    /**
     * Same text as STATUS_EXPIRED, so a string equal to one is equal to the other.
     */
    String EXPIRED = "expired";

    int NOTIFICATION_PHOTOSTORY_UPLOADED = 555;
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1020;

    String SUCCESS_MSG = "SUCCESS";
    /**
     * Compared values must use this exact spelling, "ERROR-BUSSINESS".
     */
    String ERROR_MSG = "ERROR-BUSSINESS";
    String FCM_TAG = "PushToken";

    String DRIVER_ONLINE="You are now online.";
    String DRIVER_OFFLINE="You are now offline.";

    String TRIP_EXPIRED = "This trip was expired.";
    String EXTERNAL_DIR = "/melvolor";

    String TRIP_DATE_TIME = "tripDateTime";
    String FCM_TOKEN_REFRESH = "fcmTokenRefresh";
    String FCM_TOKEN_VALUE = "fcmTokenValue";
    String LATITUDE = "latitude";
    String TRIP_INVOICE_DATA = "TRIP_INVOICE_DATA";
    String LONGITUDE = "longitude";

    String S_LAT = "S_LAT";
    String S_LNG = "S_LNG";
    String D_LAT = "D_LAT";
    String D_LNG = "D_LNG";
    String STATUS_PENDING = "pending";
    String CASH_COLLECTED = "CASH_COLLECTED";
    String CASH_NOT_RECEIVED = "CASH_NOT_RECEIVED";
    String END_TRIP_JSON = "END_TRIP_JSON";
    String USER_TOUR_JSON = "userTourJson";
    String IS_OUTSTATION_TOUR = "is_outstation";

    String TOUR_ID = "tourId";
    String USER_TOUR_ID = "userTourId";
    String END_TRIP_RESPONSE = "END_TRIP_RESPONSE";
    String IS_JOB_STARTED = "IS_JOB_STARTED";
    String IS_JOB_ENDED = "IS_JOB_ENDED";
    /**
     * ISO 639-1 language code for Arabic.
     */
    String ARABIC_LOCALE_CONSTANT = "ar";
    String CCAVENUE_MERCHANT_ID = "YOUR_CCAVENUE_MERCHANT_ID";
    String NEW_JOB_NOTIFICATION = "NEW_JOB_NOTIFICATION";
    String CANCEL_JOB_BY_PASSENGER_NOTIFICATION = "CANCEL_JOB_BY_PASSENGER_NOTIFICATION";
    String IS_ADMIN_CANCEL = "IS_ADMIN_CANCEL";
    String NEW_RIDE_LATER_JOB_NOTIFICATION = "NEW_RIDE_LATER_JOB_NOTIFICATION";
    String CONTACT_ADDED = "CONTACT_ADDED";
    String LOCALE_CODE = "localeCode";
    /**
     * A float, not a String: Float.toString gives "1.0" here, not "1.00", while DRIVER_APP_VERSION
     * prints as "1.01".
     */
    float PASSENGER_APP_VERSION = 1.00f;

    String FONT_TYPE_HELVETICA_NEUE_LT_PRO_47_LIGHT_CONDENSED = "HelveticaNeueLTProCom47LightCondensed.ttf";

    String FONT_TYPE_VARELA_REGULAR = "Varela-Regular.ttf";
    String FONT_TYPE_VARELA_ROUND = "VarelaRound-Regular.ttf";
    /**
     * Android matches broadcast actions as exact strings, so the sender and every receiver must
     * use this same text; the package-style prefix keeps these actions apart from other apps'
     * actions.
     */
    String DRIVER_ONLINE_BROADCAST = "com.melvolor.driver.DriverOnlineBroadcast";
    String IS_ONLINE = "IS_ONLINE";
    String IS_OFFLINE = "IS_OFFLINE";
    String IS_FOREGROUND_NOTIFICATION = "IS_FOREGROUND_NOTIFICATION";
    String LOCATION_BROADCAST = "com.melvolor.driver.LocationBroadcast";
    String REQUEST_PROCESS_BROADCAST = "com.melvolor.driver.RequestProcessBroadcastReceiver";
    String DRIVER_RECHARGE = "DRIVER_RECHARGE";
    String CAR_TYPE_ID = "car_type_id";

    String PENDING_PAYMENT = "pending payment";
    int PASSWORD_LENGHT = 5;
    /**
     * A string, so the leading zero is kept; Integer.parseInt would give 124.
     */
    String PAYMENT_UPDATE = "0124";

    int PAYMENT_PROCESS_RESULT = 9090;
    String BADGE_COUNT = "badge_count";
    String CURRENT_BOOKING = "CURRENT_BOOKING";
    String PASSENGER_FIRST_NAME = "PASSENGER_FIRST_NAME";
    String PASSENGER_LAST_NAME = "PASSENGER_LAST_NAME";
    String LOGIN_TYPE = "LOGIN_TYPE";
    String CURRENT_EMERGENCY_CONTACT_COUNT = "EMERGENCY_CONTACT_COUNT";
    int EMERGENCY_CONTACT_MAX_COUNT = 2;
    String SCREEN_NAME = "SCREEN_NAME";

    int RATE_TRIP_PROCESS = 9292;
    /**
     * Trip status texts are lowercase, and some contain spaces or "&". String.equals is
     * case-sensitive, so "Started" does not equal STATUS_STARTED.
     */
    String STATUS_STARTED = "started";
    String STATUS_IN_PROGRESS = "inprogress";
    String STATUS_WAITING = "arrived & waiting";
    String STATUS_ASSIGNED = "assigned";
    String STATUS_ACCEPTED = "accepted";
    String STATUS_ENDED = "ended";
    String STATUS_CANCELLED_BY_PASSENGER = "cancelled by passenger";
    String STATUS_CANCELLED_BY_DRIVER = "cancelled by driver";
    String STATUS_NEW = "new";
    String STATUS_EXPIRED = "expired";
    /**
     * Ride-later statuses carry an "rl-" prefix, so "rl-new" and STATUS_NEW are different strings.
     */
    String RL_NEW = "rl-new";
    String RL_ASSIGNED = "rl-assigned";
    String RL_REASSIGNED = "rl-reassigned";
    String RL_ACCEPTED = "rl-accepted";
    String PASSENGER_CURRENT_BOOKING_JSON = "PASSENGER_CURRENT_BOOKING_JSON";

    String BUSINESS_OWNER = "Corporate Login";
    String OPERATOR = "Operator Login";
    /**
     * These role codes are numeric strings, not ints, so they must be compared with equals;
     * VEHICLE_TYPE_FIVE holds the same text as PASSENGER.
     */
    String DRIVER = "6";
    String PASSENGER = "5";
    /**
     * SimpleDateFormat pattern: MMMM prints the full month name and yyyy the calendar year, and
     * the trailing space appears in the output.
     */
    String MONTHLY_DATE_FORMAT = "MMMM, yyyy ";
    /**
     * Not formatted as a pattern: DashboardSummaryAdapter matches this text and shows a week range
     * from DateUtils.getWeekFormattedDate instead.
     */
    String WEEKLY_DATE_FORMAT = "MMMM dst, yyyy ";
    String DAILY_DATE_FORMAT = "MMMM d, yyyy ";
    /**
     * hh is the 12-hour clock and aa the AM/PM marker, so 14:05 formats as "02:05 PM" in an
     * English locale.
     */
    String SHORT_DATE_FORMAT = "hh:mm aa";
    /**
     * The day comes before the month, followed by the same 12-hour time that SHORT_DATE_FORMAT
     * gives.
     */
    String DATE_FORMAT = "dd/MM/yyyy, hh:mm aa";
    String SUMMARY_DAILY = "DAY";
    String SUMMARY_MONTHLY = "MONTH";
    String SUMMARY_WEEKLY = "WEEK";
    int STARTING_YEAR = 2016;
    int MAX_SPEED_THRESHOLD = 70;

    String LOCATION_TIME = "location_time";
    String GPS_STATUS_CHANGE_BROADCAST = "com.melvolor.driver.GpsStatusChangingBroadcast";
    String GPS_STATUS_TRACKING_BROADCAST = "com.melvolor.driver.GpsStatusTrackingBroadcast";
    String SOCKET_STATUS_BROADCAST = "com.melvolor.driver.SocketStatusBroadcast";
    String DRIVER_VALID_LOCATION_BROADCAST = "com.melvolor.driver.DriverValidLocationBroadcast";
    String BADGE_COUNT_BROADCAST = "com.melvolor.driver.BadgeCountBroadcast";
    String SOCKET_STATUS = "SOCKET_BROADCAST_STATUS";
    String PASSENGER_CURRENT_BOOKING_BROADCAST = "com.melvolor.driver.PassengerCurrentBookingBrodcast";
    String CREDIT_UPDATE_BROADCAST = "com.melvolor.driver.CreditUpdateBrodcast";
    String CANCEL_JOB_BROADCAST = "com.melvolor.driver.CancelJobBroadcast";
    String NEW_JOB_BROADCAST = "com.melvolor.driver.NewJobBroadCast";
    String PASSENGER_PROFILE_UPDATE_BROADCAST = "com.melvolor.driver.UserProfieUpdateBroadcastReceiver";
    String ADVANCE_BOOKING_BROADCAST = "com.melvolor.driver.AdvanceBookingBroadcast";
    String ACCURACY = "ACCURACY";
    float DRIVER_APP_VERSION = 1.01f;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000. As a long, multiplying it by a day count stays in long
     * arithmetic; the same product in int would overflow from 25 days up.
     */
    long ONE_DAY_MILLISECONDS = 86400000;
    int PASSENGER_LOCATION_UPDATE_INTERVAL = 10000;


    int LOW_CREDIT_UPDATE = 22222;
    String BUSINESS_OWNER_ROLE = "business owner";
    String OPERATOR_ROLE = "operator";
    String REGISTRATION = "Registration";
    String SIGN_UP = "Sign Up";
    String STATUS_PASSENGER_UNAVALIABLE = "passenger unavailable";
    String TELECALLER_SUPPORT_CONTACT = "+911234567890";
    String ANDROID = "android";
    int RESULT_GET_DESTINATION = 1234;
    String PICKUP_LATITUDE = "pickup_latitude";
    String PICKUP_LONGITUDE = "pickup_longitude";
    String PICKUP_PLACE = "pickup_place";
    String ADDRESS = "ADDRESS";
    double DEFAULT_LATTITUDE = 23.370649;
    double DEFAULT_LONGITUDE = 85.320084;
    int RESULT_BOOKING_SUCCESS = 4328;
    String MY_BOOKING_HISTORY = "MY_BOOKING_HISTORY";
    String IS_PASSENGER = "IS_PASSENGER";
    /**
     * HTTP method codes 0 to 3, with one distinct value for each method.
     */
    int GET_METHOD = 0;
    int POST_METHOD = 1;
    int PUT_METHOD = 2;
    int DELETE_METHOD = 3;
    int MAX_PHONE_NUMBER = 6;
    int PENDING_PAYMENT_STATUS_CODE = 202;
    String DRIVER_PROFILE_DIR = "driver_profile";
    String PRIVACY_POLICY = "PRIVACY_POLICY";
    String TERMS_AND_CONDITION = "TERMS_AND_CONDITION";
    String REFUND_POLICY = "REFUND_POLICY";
    String ABORTED = "Aborted";
    String ABOUT_US = "ABOUT_US";
    String NO_INVOICE_MSG = "No invoice generated as you have cancelled this trip.";
    String CREATE_ORDER_MODEL = "CREATE_ORDER_MODEL";
    String TRIP_STATUS = "trip_status";
    String IS_FROM_INVOICE = "IS_FROM_INVOICE";
    String TOUR_MODEL = "TOUR_MODEL";
    String GALLERY_IMAGE_ARRAY = "GALLERY_IMAGE_ARRAY";
    String IS_DESTINATION = "IS_DESTINATION";
    String IS_TO_NOTIFICATION = "IS_TO_NOTIFICATION";
    String PASSENGER_LOGIN = "Customer Login";
    String DRIVER_LOGIN = "Driver Login";
    String CARD = "CARD";
    int MINIMUM_RETRY_TO_UPLOAD = 6;
    int MINIMUM_IMAGE_COUNT_TO_UPLOAD = 3;
    String PROFILE_IMAGE = "profile_image";
    /**
     * Help topic codes run 1 to 6 for passengers and 7 to 10 for drivers, so no code appears in
     * both ranges.
     */
    int HELP_PASS_GETTING_STATED = 1;
    int HELP_PASS_FARE_CALC = 2;
    int HELP_PASS_CURRENT_BOOKING = 3;
    int HELP_PASS_BOOKING_HISTORY = 4;
    int HELP_PASS_CANCELLATION = 5;
    int HELP_PASS_NOTIF_SETTING = 6;
    int HELP_DRIVER_GETTING_STATED = 7;
    int HELP_DRIVER_CURRENT_BOOKING = 8;
    int HELP_DRIVER_JOB_HISTORY = 9;
    int HELP_DRIVER_NOTIF_SETTING = 10;
    String HELP_TYPE = "HELP_TYPE";
    /**
     * CONTACT_SUCCESS, CODE_DONE and CODE_DELETE are close in value (12346, 12345, 12333) but all
     * distinct.
     */
    int CONTACT_SUCCESS = 12346;
    int CUSTOM_KEYBOARD_NUMBER_INPUT = 5453;
    int CODE_DONE = 12345;
    int CODE_DELETE = 12333;
    String DRIVER_DELETE_BROADCAST = "DRIVER_DELETE_BROADCAST";

    /**
     * Vehicle type IDs are the strings "1" to "5", so an int id must be converted before it is
     * compared.
     */
    String VEHICLE_TYPE_ONE = "1";
    String VEHICLE_TYPE_TWO = "2";
    String VEHICLE_TYPE_THREE = "3";
    String VEHICLE_TYPE_FOUR = "4";
    String VEHICLE_TYPE_FIVE = "5";

    /**
     * Status constant.
     */
    String DRIVER_RECHARGE_STATUS_SUCCESS = "Success";
    /**
     * Recharge statuses are capitalized, unlike the lowercase trip statuses, so the two groups
     * never match each other.
     */
    String DRIVER_RECHARGE_STATUS_FAILED = "Failed";
    String DRIVER_RECHARGE_STATUS_ALL = "All";
    int ADD_CARD_RESULT = 9191;
}
