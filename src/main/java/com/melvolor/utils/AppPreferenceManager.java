package com.melvolor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's session and the app's cached flags in one private SharedPreferences
 * file. Every instance reads the same file, so a value written through one instance is seen by
 * all others. clearAllData empties the whole file on logout or an expired session.
 */
public class AppPreferenceManager {

    /**
     * Renaming this file signs every user out and drops all cached flags on existing installs.
     */
    private static final String PREF_NAME = "melvolor_app_preferences";

    /**
     * These are the stored key names; changing one makes its saved value unreadable for existing
     * installs.
     */
    private static final String SESSION_KEY = "session_key";
    private static final String USER_ID = "user_id";
    private static final String USER_ROLE = "user_role";
    private static final String USER_DATA = "user_data";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String MOBILE = "mobile";
    private static final String TOUR_ID = "tour_id";
    private static final String NOTIFICATION_SENT = "notification_sent";
    private static final String TIP_VALUE = "tip_value";
    private static final String SOUND_LEVEL = "sound_level";
    private static final String DRIVER_ON_DUTY = "driver_on_duty";
    private static final String DRIVER_RIDE_COUNT = "driver_ride_count";
    private static final String NEW_JOB_TIME = "new_job_time";
    private static final String AFTER_TIME = "after_time";
    private static final String CAR_TYPE_DATA = "car_type_data";
    private static final String CAR_DETAILS_DATA = "car_details_data";
    private static final String CREDIT_DETAILS_DATA = "credit_details_data";
    private static final String CREDIT_BALANCE = "credit_balance";
    private static final String CREDIT_CARD_NO = "credit_card_no";
    private static final String FORMATTED_CARD_NUMBER = "formatted_card_number";
    private static final String CARD_TYPE = "card_type";
    private static final String IS_CARD_AVAILABLE = "is_card_available";
    private static final String LOW_CREDIT_STATUS = "low_credit_status";
    private static final String IS_LOW_CREDIT_UPDATE = "is_low_credit_update";
    private static final String TRIP_DISTANCE = "trip_distance";

    private final SharedPreferences preferences;

    /**
     * Any context will do; only its application context is kept.
     */
    public AppPreferenceManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Values are committed at once, so a screen started right after a write reads the new value.
     * A null value removes the key, and the getter then returns its default.
     */
    private void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Commits at once like putString.
     */
    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void clearAllData() {
        // Removes every key in this file, so the getters return their defaults afterwards: sound
        // level 1.0, notifications "true", after time "0", credit balance "0", and "" or false for
        // the rest. The push token in AppPreference stays.
        preferences.edit().clear().commit();
    }

    // ---- Session and user ----

    /**
     * "" when nobody is signed in; callers compare it with "" rather than null.
     */
    public String getSessionKey() {
        return preferences.getString(SESSION_KEY, "");
    }

    public void setSessionKey(String sessionKey) {
        putString(SESSION_KEY, sessionKey);
    }

    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public void setUserId(String userId) {
        putString(USER_ID, userId);
    }

    /**
     * Role id ("5" passenger, "6" driver) or the operator / business owner role name; never null.
     */
    public String getUserRole() {
        return preferences.getString(USER_ROLE, "");
    }

    public void setUserRole(String userRole) {
        putString(USER_ROLE, userRole);
    }

    /**
     * The signed-in user's JSON as the server sent it (read back with Gson into UserModel).
     */
    public String getUserData() {
        // "" when no user is saved, so callers reading it as JSON must allow an empty string.
        return preferences.getString(USER_DATA, "");
    }

    public void setUserData(String userData) {
        putString(USER_DATA, userData);
    }

    public String getFirstName() {
        return preferences.getString(FIRST_NAME, "");
    }

    public void setFirstName(String firstName) {
        putString(FIRST_NAME, firstName);
    }

    public String getLastName() {
        return preferences.getString(LAST_NAME, "");
    }

    public void setLastName(String lastName) {
        putString(LAST_NAME, lastName);
    }

    public void setEmail(String email) {
        putString(EMAIL, email);
    }

    public void setMobile(String mobile) {
        putString(MOBILE, mobile);
    }

    /**
     * "true" or "false" as text; push notifications are on until the user turns them off.
     */
    public String getNotificationSent() {
        return preferences.getString(NOTIFICATION_SENT, "true");
    }

    public void setNotificationSent(String notificationSent) {
        putString(NOTIFICATION_SENT, notificationSent);
    }

    public void setTipValue(String tipValue) {
        putString(TIP_VALUE, tipValue);
    }

    /**
     * Job request sound volume as a fraction from 0 to 1; full volume by default.
     */
    public float getSoundLevel() {
        return preferences.getFloat(SOUND_LEVEL, 1.0f);
    }

    public void setSoundLevel(float soundLevel) {
        // Stored as given; no clamping to 0..1 happens here.
        preferences.edit().putFloat(SOUND_LEVEL, soundLevel).commit();
    }

    // ---- Trip and driver ----

    /**
     * Id of the tour in progress; "" when there is none (setTourId(null) clears it).
     */
    public String getTourId() {
        return preferences.getString(TOUR_ID, "");
    }

    public void setTourId(String tourId) {
        putString(TOUR_ID, tourId);
    }

    public boolean getDriverOnDutyStatus() {
        // A driver counts as off duty until it is set.
        return preferences.getBoolean(DRIVER_ON_DUTY, false);
    }

    public void setDriverOnDutyStatus(boolean onDuty) {
        putBoolean(DRIVER_ON_DUTY, onDuty);
    }

    /**
     * Rides left on the driver's recharge; 0 until the server has told us.
     */
    public int getDriverRideCount() {
        return preferences.getInt(DRIVER_RIDE_COUNT, 0);
    }

    public void setDriverRideCount(Integer rideCount) {
        // A null count is stored as 0, so "unknown" and "none left" read the same.
        preferences.edit().putInt(DRIVER_RIDE_COUNT, rideCount == null ? 0 : rideCount).commit();
    }

    /**
     * Time (ms since the epoch) at which the last new job arrived on the socket.
     */
    public long getNewJobTime() {
        // 0 until the first job arrives.
        return preferences.getLong(NEW_JOB_TIME, 0L);
    }

    public void setNewJobTime(long newJobTime) {
        preferences.edit().putLong(NEW_JOB_TIME, newJobTime).commit();
    }

    /**
     * Time of the last history sync; "0" means the local history is reloaded from scratch.
     */
    public String getAfterTime() {
        return preferences.getString(AFTER_TIME, "0");
    }

    public void setTripDistance(String tripDistance) {
        putString(TRIP_DISTANCE, tripDistance);
    }

    // ---- Cached server data ----

    /**
     * Car type / fare JSON list; "" when not loaded yet.
     */
    public String getCarTypeData() {
        return preferences.getString(CAR_TYPE_DATA, "");
    }

    public void setCarTypeData(String carTypeData) {
        putString(CAR_TYPE_DATA, carTypeData);
    }

    public String getCarDetailsData() {
        return preferences.getString(CAR_DETAILS_DATA, "");
    }

    public void setCarDetailsData(String carDetailsData) {
        putString(CAR_DETAILS_DATA, carDetailsData);
    }

    public void setCreditDetailsData(String creditDetailsData) {
        putString(CREDIT_DETAILS_DATA, creditDetailsData);
    }

    public String getCreditBalance() {
        // Kept as text; "0" until the server has sent a balance.
        return preferences.getString(CREDIT_BALANCE, "0");
    }

    public void setCreditBalance(String creditBalance) {
        putString(CREDIT_BALANCE, creditBalance);
    }

    // ---- Card and credit flags ----

    public String getCreditCardNo() {
        return preferences.getString(CREDIT_CARD_NO, "");
    }

    public void setCreditCardNo(String creditCardNo) {
        putString(CREDIT_CARD_NO, creditCardNo);
    }

    public void setFormattedCardNumber(String formattedCardNumber) {
        putString(FORMATTED_CARD_NUMBER, formattedCardNumber);
    }

    public void setCardType(String cardType) {
        putString(CARD_TYPE, cardType);
    }

    public boolean getIsCardAvailable() {
        // False until a card has been saved.
        return preferences.getBoolean(IS_CARD_AVAILABLE, false);
    }

    public void setIsCardAvailable(boolean isCardAvailable) {
        putBoolean(IS_CARD_AVAILABLE, isCardAvailable);
    }

    public boolean getLowCreditStatus() {
        // Both low credit flags read false until set.
        return preferences.getBoolean(LOW_CREDIT_STATUS, false);
    }

    public void setLowCreditStatus(boolean lowCreditStatus) {
        putBoolean(LOW_CREDIT_STATUS, lowCreditStatus);
    }

    public boolean getIsLowCreditUpdate() {
        return preferences.getBoolean(IS_LOW_CREDIT_UPDATE, false);
    }

    public void setIsLowCreditUpdate(boolean isLowCreditUpdate) {
        putBoolean(IS_LOW_CREDIT_UPDATE, isLowCreditUpdate);
    }
}
