package com.melvolor.networking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One API request as AsyncTaskForRequest builds it (URL, query parameters, JSON body and headers),
 * plus the server addresses and endpoint paths of the app.
 *
 * Addresses are settings read once from system properties: "melvolor.server.url" (scheme, host and
 * port of the app server), "melvolor.google.url" (Google web APIs) and "melvolor.google.key".
 * Paths relative to SERVER_BASE_API_URL have no leading slash, e.g. SERVER_BASE_API_URL + LOGIN_URL
 * gives "http://127.0.0.1:8080/taxijet/api/user/login.json". A path that ends in "/" takes an id
 * and ".json" from the caller, e.g. START_TOUR_URL + "42.json".
 */
public class AbstractApiModel {

    // Server addresses
    public static final String SERVER_BASE_IP = System.getProperty("melvolor.server.url", "http://127.0.0.1:8080");
    /**
     * These addresses are built once, when the class loads. Set the system properties before
     * anything touches AbstractApiModel, because later changes are never seen. The project name
     * starts with "/" and has no trailing slash, so it joins straight after SERVER_BASE_IP.
     */
    public static final String SERVER_BASE_PROJECT_NAME = "/taxijet";
    /** Base of server-relative resources such as photo URLs ("/images/..."). */
    public static final String SERVER_BASE_URL = SERVER_BASE_IP + SERVER_BASE_PROJECT_NAME;
    /**
     * This ends in "/" because the relative paths below have no leading slash.
     */
    public static final String SERVER_BASE_API_URL = SERVER_BASE_URL + "/api/";

    // Google web APIs
    public static final String GOOGLE_API_URL = System.getProperty("melvolor.google.url", "https://maps.googleapis.com");
    /**
     * The key goes into the two Google URLs below as given, without encoding.
     */
    public static final String PLACE_API_KEY = System.getProperty("melvolor.google.key", "YOUR_PLACE_API_KEY");
    /** Takes the "input" parameter. */
    public static final String MAP_PLACE_SUGGESSION_API = GOOGLE_API_URL + "/maps/api/place/autocomplete/json?key=" + PLACE_API_KEY;
    /** Takes the "latlng" parameter. */
    public static final String MAP_GEOCODE_API_URL = GOOGLE_API_URL + "/maps/api/geocode/json?key=" + PLACE_API_KEY;
    /** The place id follows directly; the key goes as a parameter. */
    public static final String MAP_GEOCODE_PLACEID_API_URL = GOOGLE_API_URL + "/maps/api/geocode/json?place_id=";

    // CCAvenue payment pages (absolute)
    public static final String CCAVENUE_RSA_KEY_URL = SERVER_BASE_URL + "/ccavenue/rsa-key.json";
    /**
     * These already hold host and project, so they are used as they are, without
     * SERVER_BASE_API_URL.
     */
    public static final String CCAVENUE_REDIRECTION_URL = SERVER_BASE_URL + "/ccavenue/response";
    public static final String CCAVENUE_DRIVER_RECHARGE_RSA_KEY_URL = SERVER_BASE_URL + "/ccavenue/recharge/rsa-key.json";
    public static final String CCAVENUE_DRIVER_RECHARGE_REDIRECTION_URL = SERVER_BASE_URL + "/ccavenue/recharge/response";

    // Paths after SERVER_BASE_IP (file upload and download)
    public static final String CSV_UPLOAD_URL = SERVER_BASE_PROJECT_NAME + "/api/tour/csv/upload.json";
    /** Followed by the file name, e.g. "42.csv". */
    public static final String CSV_DOWNLOAD_URL = SERVER_BASE_PROJECT_NAME + "/csv/";
    public static final String USER_IMAGE_UPLOAD = SERVER_BASE_PROJECT_NAME + "/api/user/image/upload.json";

    // Account
    public static final String LOGIN_URL = "user/login.json";
    public static final String LOGIN_URL_OPERATOR = "operator/login.json";
    public static final String LOGOUT_URL = "user/logout.json";
    public static final String SIGNUP_URL = "user/signup.json";
    public static final String DRIVER_SIGNUP_URL = "driver/signup.json";
    public static final String FORGOT_PASSWORD_URL = "user/forgot-password.json";
    public static final String CHANGE_PASSWORD_URL = "user/change-password.json";
    public static final String GET_USER_DETAILS_URL = "user/details.json";
    public static final String UPDATE_USER_DETAILS_URL_1 = "user/update.json";
    public static final String UPDATE_DRIVER_DETAILS_URL = "driver/update.json";
    public static final String REMOVE_IMAGE_URL = "user/image/remove.json";
    public static final String NUMBER_VERIFICATION_URL = "user/phone/verify.json";
    public static final String RESEND_VERIFICATION_CODE_URL = "user/phone/resend-code.json";
    /** Followed by the number, then "&phoneNoCode=" and the code. */
    public static final String UPDATE_PHONE_NUMBER = "user/phone/update.json?phoneNo=";
    /** Followed by "true.json" or "false.json". */
    public static final String PUSH_NOTIFICATION_URL = "user/push-notification/";
    public static final String DEVICE_REGISTRATION_URL = "device/register.json";
    public static final String PASSENGER_VERSION_API_URL = "version/passenger.json";
    public static final String DRIVER_VERSION_API_URL = "version/driver.json";

    // Pages and lists
    public static final String ABOUT_US_URL = "page/about-us.json";
    public static final String PRIVACY_POLICY_URL = "page/privacy-policy.json";
    public static final String REFUND_POLICY_URL = "page/refund-policy.json";
    public static final String TERMS_CONDITION_URL = "page/terms-condition.json";
    public static final String ADMIN_PLACE_URL = "admin/places.json";
    /** Followed by "/" + countryId + ".json". */
    public static final String STATES_URL = "location/states";
    /** Followed by "/" + stateId + ".json". */
    public static final String CITIES_URL = "location/cities";

    // Passenger booking
    public static final String CAR_FARE_URL = "fare/car-types.json";
    public static final String DRIVER_CAR_FARE_URL = "fare/driver-car-types.json";
    public static final String ESTIMATE_FARE_URL = "fare/estimate.json";
    public static final String NEARBY_CARS_URL = "booking/nearby-cars.json";
    public static final String BOOK_A_CAR_URL = "booking/book.json";
    public static final String BOOK_A_CAR_OPERATOR_URL = "operator/booking.json";
    public static final String BOOK_CAR_LATER_URL = "booking/later.json";
    public static final String PREBOOKING_API_URL = "booking/prebooking.json";
    public static final String PROMO_CODE_URL = "booking/promo-code.json";
    public static final String PASSENGER_BOOKING_STATUS_URL = "booking/status.json";
    public static final String DRIVER_CURRENT_LOCATION = "booking/driver-location.json";
    public static final String CANCELLAION_CHARGES_PASSENGER_URL = "booking/cancellation-charges.json";
    public static final String PASSENGER_LOCATION_UPDATE_URL = "passenger/location.json";
    /** The paths below that end in "/" are followed by an id and ".json". */
    public static final String CANCEL_TRIP_PASSENGER_URL = "trip/passenger/cancel/";
    public static final String EXPIRE_TRIP_PASSENGER_URL = "trip/passenger/expire/";
    public static final String CANCEL_TRIP_DRIVER_URL = "trip/driver/cancel/";
    /**
     * Example: MIN_MAX_TIME_URL + "7.json" gives "ridelater/min-max-time/7.json".
     */
    public static final String MIN_MAX_TIME_URL = "ridelater/min-max-time/";
    public static final String CANCEL_RIDE_LATER_PASSENGER_URL = "ridelater/passenger/cancel/";
    public static final String ACCEPT_RIDE_LATER_DRIVER_URL = "ridelater/driver/accept/";
    public static final String CANCEL_RIDE_LATER_DRIVER_URL = "ridelater/driver/cancel/";
    /** Followed by page + "/10.json". */
    public static final String ADVANCE_BOOKING_HISTORY_URL = "ridelater/driver/history/";
    public static final String USER_HISTORY_URL = "passenger/history/";
    public static final String USER_DRIVER_HISTORY_URL = "driver/history/";
    /** Followed by type + "/" + page + "/10.json". */
    public static final String OPERATOR_HISTORY_URL = "operator/history/";
    public static final String FAV_DRIVER_LIST_URL = "favourite/list/";
    public static final String MARK_DRIVER_FAV_URL = "favourite/driver/";
    public static final String PASSENGER_RATING_URL = "rating/by-passenger.json";
    public static final String SET_TIP_URL = "trip/tip.json";

    // Driver trip
    public static final String CURRENT_JOBS_URL = "tour/current.json";
    public static final String ACCEPT_TOUR_URL = "tour/accept/";
    public static final String ACKNOWLEDGE_TOUR_URL = "tour/acknowledge/";
    public static final String WAITING_TOUR_URL = "tour/waiting/";
    public static final String START_TOUR_URL = "tour/start/";
    public static final String CANCEL_TOUR_URL = "tour/cancel/";
    public static final String PASSENGER_UNAVAILABLE_URL = "tour/passenger-unavailable/";
    public static final String GET_TRIP_INVOICE_URL = "tour/invoice/";
    public static final String END_TOUR_URL = "tour/end.json";
    public static final String DRIVER_RATING_URL = "rating/by-driver.json";
    /** Followed by "true.json" or "false.json". */
    public static final String DRIVER_DUTY_STATUS = "driver/duty/";
    public static final String DRIVER_CAR_TYPE = "driver/car-type.json";
    public static final String MANUAL_BOOKING_URL = "driver/manual-booking.json";
    /** Takes "?offset=...&length=...&summaryType=...&year=...". */
    public static final String DASHBOARD_SUMMARY_URL = "driver/dashboard-summary.json";

    // Driver recharge
    public static final String GET_VOUCHER_DETAILS_URL = "voucher/details.json";
    /** Takes "?offset=...&length=...&status=...". */
    public static final String VOUCHER_HISTORY_URL = "voucher/history.json";
    public static final String VOUCHER_REDEEM_URL = "voucher/redeem.json";
    public static final String VOUCHER_REQUEST_CODE_URL = "voucher/request-code.json";

    // Notifications, emergency, wallet and payments
    public static final String NOTIFICATION_HISTORY_URL = "notification/history.json";
    public static final String BADGE_COUNT_URL = "notification/badge-count.json";
    public static final String RESET_NOTIFICATION_COUNT_URL = "notification/reset-count.json";
    public static final String EMERGENCY_DETAILS_URL = "emergency/details.json";
    public static final String ADD_EMERGENCY_CONTACT_URL = "emergency/add.json";
    /** Followed by "/" + contactId + ".json". */
    public static final String DELETE_EMERGENCY_CONTACT_URL = "emergency/delete";
    /** Takes "?emergencyNumberPersonalId=...". */
    public static final String SEND_SMS_URL = "emergency/sms.json";
    public static final String CREDIT_BALANCE_URL = "wallet/balance.json";
    public static final String PAYMENT_PENDING_URL = "payment/pending.json";
    public static final String MAKE_PAYMENT_URL = "payment/make.json";
    public static final String GENERATE_CLIENT_TOKEN = "payment/client-token.json";
    public static final String ADD_CARD = "card/add.json";
    public static final String UPDATE_CARD_URL = "card/update.json";
    /** Followed by page + "/10.json". */
    public static final String TRASACTION_HISTORY_URL = "payment/transactions/";
    public static final String MOOV_MONEY_REQUEST_URL = "moovmoney/request.json";
    public static final String MOOV_MONEY_CONFIRM_URL = "moovmoney/confirm.json";
    /** Followed by the tour id, no ".json". */
    public static final String CCAVENUE_TRANSACTION_STATUS_URL = "ccavenue/status/";
    /** Followed by the recharge order id, no ".json". */
    public static final String CCAVENUE_DRIVER_RECHARGE_TRANS_STATUS_URL = "ccavenue/recharge/status/";

    // Headers
    public static final String X_API_KEY = "x-api-key";
    public static final String X_LANGUAGE_CODE = "x-language-code";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String APPLICATION_JSON = "application/json";

    /**
     * This may stay null; getRequestUrl then returns null and drops any parameters.
     */
    private String requestUrl;
    private String postJsonString;
    /**
     * This is the list handed to setHeader, not a copy, so later changes by the caller show up
     * here.
     */
    private List<HeaderData> header = new ArrayList<>();
    /**
     * A LinkedHashMap keeps parameters in the order they were first set. Replacing a value keeps
     * its original place in the URL.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    /**
     * The URL with the query parameters set so far, appended with "?" or "&" as the URL needs.
     * Values go as given: callers encode them where needed.
     */
    public String getRequestUrl() {
        // With no parameters the URL comes back exactly as it was set.
        if (requestUrl == null || params.isEmpty()) {
            return requestUrl;
        }
        StringBuilder url = new StringBuilder(requestUrl);
        // Some URLs already hold a query, such as the Google ones ("...json?key=K") and
        // UPDATE_PHONE_NUMBER. For those, the first parameter joins with "&". Example:
        // "...geocode/json?key=K" with latlng "1,2" gives "...geocode/json?key=K&latlng=1,2".
        char separator = requestUrl.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // A null value is written as the text "null".
            url.append(separator).append(param.getKey()).append('=').append(param.getValue());
            separator = '&';
        }
        return url.toString();
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /** Adds a query parameter; setting the same name again replaces its value. */
    public void setParam(String name, Object value) {
        // A later setRequestUrl keeps these parameters; they apply to whatever URL is set.
        params.put(name, value);
    }

    public String getPostJsonString() {
        return postJsonString;
    }

    public void setPostJsonString(String postJsonString) {
        this.postJsonString = postJsonString;
    }

    public List<HeaderData> getHeader() {
        return header;
    }

    /** Replaces the headers; AsyncTaskForRequest.addHeader sets them all at once. */
    public void setHeader(List<HeaderData> header) {
        // Not copied: the model shares the caller's list. A null list is kept as given.
        this.header = header;
    }
}
