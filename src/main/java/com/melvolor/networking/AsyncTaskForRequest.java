/*
 * Builds ready-to-run ApiCallAsyncTask objects for every backend and map-service request the app
 * makes, but never starts them; nothing in this class calls execute. Each public static factory
 * creates a fresh AbstractApiModel and fills in its request URL from AbstractApiModel constants.
 * It then adds any path segments, query pairs, setParam values or a JSON body, built either by
 * Gson from a model or by hand with org.json or Gson's JsonObject. The private addHeader helper
 * attaches the standard header list. The factory then hands the model, the caller's delegate, an
 * HTTP method code and progress-dialog settings to a new ApiCallAsyncTask and returns it to the
 * caller. Header values are read from preferences and the locale when the factory runs, not when
 * the request is later sent.
 */
package com.melvolor.networking;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.model.AddCardRequestModel;
import com.melvolor.model.BookACarModel;
import com.melvolor.model.CardDetailsModel;
import com.melvolor.model.CardDetailsRequestModel;
import com.melvolor.model.DriverSignUpModel;
import com.melvolor.model.EndTripModel;
import com.melvolor.model.EstimateFareRequestModel;
import com.melvolor.model.MakePaymentModel;
import com.melvolor.model.MoovMoneyModel;
import com.melvolor.model.PreBookingModel;
import com.melvolor.model.PromoCodeModel;
import com.melvolor.model.RegisterModel;
import com.melvolor.model.TransactionHistoryModel;
import com.melvolor.model.UserModel;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DeviceUtils;
import com.melvolor.utils.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and no instance state. Each factory allocates its own AbstractApiModel and
 * ApiCallAsyncTask on every call, so two calls never share a request object. A returned task can
 * still be adjusted by the caller before it is run.
 */
public class AsyncTaskForRequest {

    /**
     * Serializes the caller's UserModel with a default Gson, which leaves out any field that is
     * null instead of writing it as null. The log line prints only the URL and the email, so the
     * rest of the body, including any password field, stays out of the log. The authorize text is
     * shown in a dialog that setProgressBarCancellable(false) marks as not cancellable by the
     * user.
     */
    public static ApiCallAsyncTask getLoginApiTask(UserModel userModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(userModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.LOGIN_URL);
        Logger.debug(abstractApiModel.getRequestUrl() + " Username : " + userModel.getEmail());

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }
    /**
     * Builds the login body from three loose strings instead of a caller-built model. A new
     * UserModel receives only email, password and roleId, and the default Gson omits every other
     * field that stays null. The request goes to LOGIN_URL_OPERATOR rather than LOGIN_URL, with
     * the same authorize text, method code 1 and non-cancellable dialog as getLoginApiTask.
     */
    public static ApiCallAsyncTask getLoginApiTaskOperator(String email,  String password, String roleId,
                                                           Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        UserModel userModel=new UserModel();
        userModel.setEmail(email);
        userModel.setPassword(password);
        userModel.setRoleId(roleId);
        // Serializing here, after the three setters, fixes the body text. Changing userModel after
        // this line would not alter what is sent, because it is never read again.
        abstractApiModel.setPostJsonString(new Gson().toJson(userModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.LOGIN_URL_OPERATOR);
        Logger.debug(abstractApiModel.getRequestUrl());

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Sends no body and no parameters, so the request is identified only by LOGOUT_URL, method
     * code 3 and the headers. Because addHeader copies the stored session key into X_API_KEY when
     * this factory runs, clearing the stored key before calling it changes what the logout request
     * carries.
     */
    public static ApiCallAsyncTask getLogoutApiTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.LOGOUT_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.signout_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Serializes the caller's UserModel as the body and logs only its email beside the URL. No
     * progress message, visibility or cancellable flag is set here, so those are left to whatever
     * ApiCallAsyncTask does when the setters are never called.
     */
    public static ApiCallAsyncTask getSignUpApiTask(UserModel userModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel=new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(userModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SIGNUP_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString----> Username : " + userModel.getEmail());

        // Added header in api
        addHeader(activity,abstractApiModel);

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        return apiCallAsyncTask;
    }

    /**
     * Unlike signup, it serializes with the explicit UserModel.class type. Gson therefore writes
     * the fields of the declared class even when a subclass instance is passed in. The result goes
     * with method code 2 to UPDATE_USER_DETAILS_URL_1, and like signup it sets no progress
     * options.
     */
    public static ApiCallAsyncTask getEditProfileApiTask(UserModel userModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel=new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(userModel,UserModel.class));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.UPDATE_USER_DETAILS_URL_1);
        Logger.debug(abstractApiModel.getRequestUrl());
        // Serializes the model a second time only for logging. The text matches the body set above
        // only as long as userModel is not changed in between.
        Logger.debug("post json"+new Gson().toJson(userModel,UserModel.class));
        // Added header in api
        addHeader(activity,abstractApiModel);

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);

        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        return apiCallAsyncTask;
    }

    /**
     * Asks for version information with method code 0 and no body. The dialog is switched on
     * explicitly, given the loading text and made non-cancellable, so the user sees a blocking
     * wait while the version is fetched.
     */
    public static ApiCallAsyncTask getVersionApiCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        if("6".equals("5")) {
            abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_VERSION_API_URL);
        } else {
            abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_VERSION_API_URL);
        }
        Logger.debug(abstractApiModel.getRequestUrl());

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Fetches fare data from CAR_FARE_URL with method code 0 and no body. Only the cancellable
     * flag is set, so dialog visibility and text are left to ApiCallAsyncTask's own handling.
     */
    public static ApiCallAsyncTask getCarFareApiTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CAR_FARE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Differs from getCarFareApiTask only in the endpoint constant, DRIVER_CAR_FARE_URL. Headers,
     * method code 0 and the non-cancellable flag match, so a change to one fare request usually
     * has to be mirrored in the other.
     */
    public static ApiCallAsyncTask getDriverCarFareApiTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_CAR_FARE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * The endpoint path 'contact-us.json' is written inline instead of coming from an
     * AbstractApiModel constant. Moving that endpoint means editing this literal rather than the
     * constants class.
     */
    public static ApiCallAsyncTask getContactApiTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + "contact-us.json");
        Logger.debug(abstractApiModel.getRequestUrl());

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Selects the page through the path: pageNo is concatenated straight after USER_HISTORY_URL
     * and followed by the fixed segment '/10.json'. pageNo 2 therefore yields USER_HISTORY_URL +
     * '2/10.json', so the constant must end with the separator that precedes the page number.
     */
    public static ApiCallAsyncTask getPassengerHistoryApiTask(Activity activity,int pageNo,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.USER_HISTORY_URL + pageNo + "/10.json");
        Logger.debug(abstractApiModel.getRequestUrl());

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Uses the same paged path as the passenger history, built on USER_DRIVER_HISTORY_URL, and
     * adds the caller's afterTime through setParam. For example, pageNo 0 with afterTime 'T' gives
     * USER_DRIVER_HISTORY_URL + '0/10.json' with afterTime T attached as a separate parameter.
     */
    public static ApiCallAsyncTask getUserHistoryApiTask(Activity activity,int pageNo,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate,String afterTime) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.USER_DRIVER_HISTORY_URL + pageNo + "/10.json");
        abstractApiModel.setParam("afterTime",afterTime);
        Logger.debug(abstractApiModel.getRequestUrl());

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Inserts the history type as its own path segment before the page number: type 'A' with
     * pageNo 1 gives OPERATOR_HISTORY_URL + 'A/1/10.json'. afterTime is fixed at the int 0 here,
     * while getUserHistoryApiTask takes it from the caller. The type string is not encoded, so it
     * must already be valid in a URL path.
     */
    public static ApiCallAsyncTask getCurrentHistoryApiTask(Activity activity, String type,int pageNo,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.OPERATOR_HISTORY_URL+type+"/"+pageNo + "/10.json");
        abstractApiModel.setParam("afterTime",0);
        Logger.debug(abstractApiModel.getRequestUrl());


        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Builds the device-registration body from Build fields, the device id, the push token and the
     * notification preference, then sends it with method code 1 and the dialog hidden. It takes a
     * plain Context rather than an Activity, so code without a screen can call it. The app-name
     * resource, the preference read and the headers all go through that Context.
     */
    public static ApiCallAsyncTask getRegisterDeviceAsyncTask(Context context,String registrationId,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        ApiCallAsyncTask apiCallAsyncTask;
        String manufacturer = Build.MANUFACTURER;
        // Despite the local's name, this holds Build.MODEL, and it is later passed to
        // setDeviceModel. Build.MANUFACTURER, held in manufacturer, becomes the device name.
        String sdk = Build.MODEL;
        // SDK_INT is an int, so prefixing an empty string turns it into text; API level 28 is sent
        // as '28'.
        String osVersion = "" + Build.VERSION.SDK_INT;
        Logger.debug("Device os "+osVersion);

        RegisterModel registerModel = new RegisterModel();
        registerModel.setDeviceType("android");
        registerModel.setAppName(context.getResources().getString(R.string.app_name));
        if("6".equalsIgnoreCase("5")) {
            registerModel.setAppVersion("1.0");
        } else {
            registerModel.setAppVersion("1.01");
        }
        // DeviceUtils supplies the device id from the same Context. registrationId goes in as the
        // device token exactly as the caller passed it, with no check for null or empty.
        registerModel.setDeviceUid(DeviceUtils.getDeviceId(context));
        registerModel.setDeviceToken(registrationId);
        registerModel.setDeviceName(manufacturer);
        registerModel.setDeviceModel(sdk);
        registerModel.setDeviceVersion(osVersion);
        // The default TimeZone's ID is sent as is, for example 'Europe/Paris'. The server
        // therefore receives a region name rather than a numeric offset.
        TimeZone tz = TimeZone.getDefault();
        registerModel.setTimezone(tz.getID());
        // Concatenation with an empty string sends the stored notification preference in its
        // string form, whatever getNotificationSent returns. The badge and sound flags below are
        // fixed to 'true'.
        registerModel.setPushAlert("" +new AppPreferenceManager(context).getNotificationSent());
        registerModel.setPushBadge("true");
        registerModel.setPushSound("true");

        Gson gson = new Gson();

        // Serializing with a default Gson omits any RegisterModel field left null. A null
        // registrationId, for instance, drops the device token from the body instead of sending it
        // as null.
        String postJsonString = gson.toJson(registerModel);
        Logger.debug("Register post json"+postJsonString);
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DEVICE_REGISTRATION_URL);
        abstractApiModel.setPostJsonString(postJsonString);
        addHeader(context,abstractApiModel);
        apiCallAsyncTask = new ApiCallAsyncTask(context);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        return apiCallAsyncTask;
    }

    /**
     * Loads the admin-defined places from ADMIN_PLACE_URL with method code 0 and no body.
     * Visibility is set to false while the category-wait message is still assigned; the two
     * setters are independent calls on the task.
     */
    public static ApiCallAsyncTask getAdminPlacesAsyncTaskModel(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADMIN_PLACE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.category_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;

    }

    /**
     * The url argument is a selector key, not a URL. It is matched case-insensitively against
     * three keys, so 'about_us' picks ABOUT_US_URL, and any value that matches none of them, such
     * as 'FAQ', falls through to TERMS_CONDITION_URL. A null selector throws NullPointerException
     * at the first equalsIgnoreCase call, before any task exists.
     */
    public static ApiCallAsyncTask getAboutUsAsyncTaskModel(Activity activity,String url,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();

        if(url.equalsIgnoreCase("PRIVACY_POLICY")){
          abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PRIVACY_POLICY_URL);
        }else if(url.equalsIgnoreCase("ABOUT_US")){
            abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ABOUT_US_URL);
        }else if(url.equalsIgnoreCase("REFUND_POLICY")){
            abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.REFUND_POLICY_URL);
        }else{
            abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.TERMS_CONDITION_URL);
        }

        Logger.debug(abstractApiModel.getRequestUrl());
        // No body is set anywhere in this factory, so this line logs whatever getPostJsonString
        // returns for a freshly created model.
        Logger.debug(abstractApiModel.getPostJsonString());


        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;


    }

    /**
     * Sends the search straight to MAP_PLACE_SUGGESSION_API instead of a path under
     * SERVER_BASE_API_URL, though the app's headers are still added. The search text is
     * URL-encoded before setParam, so 'MG Road' becomes 'MG+Road' and '&' becomes '%26'.
     * placeToSearch must not be null, because URLEncoder.encode reads its characters. The dialog
     * is hidden even though a message is assigned.
     */
    public static ApiCallAsyncTask getPlaceSearchAsyncTaskModel(Activity activity,String placeToSearch,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.MAP_PLACE_SUGGESSION_API);
        abstractApiModel.setParam("input",URLEncoder.encode(placeToSearch));
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.category_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Appends the place value raw to MAP_GEOCODE_PLACEID_API_URL, so the caller must pass text
     * that is already valid in a URL. PLACE_API_KEY goes through URLEncoder and is attached as the
     * 'key' parameter. A visible, non-cancellable loading dialog is requested.
     */
    public static ApiCallAsyncTask getGeoCodeFromMapApi(Activity activity,String newsPlace,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.MAP_GEOCODE_PLACEID_API_URL + newsPlace);
        abstractApiModel.setParam("key",URLEncoder.encode(AbstractApiModel.PLACE_API_KEY));
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Joins latitude and longitude with a comma and encodes them as a single 'latlng' value: 12.5
     * and 77.25 become '12.5,77.25', which URLEncoder turns into '12.5%2C77.25'. A null Double
     * does not fail here; string concatenation turns it into the text 'null'.
     */
    public static ApiCallAsyncTask getReverseGeoCodeFromMapApi(Activity activity,Double lat,Double lng,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.MAP_GEOCODE_API_URL);
        abstractApiModel.setParam("latlng",URLEncoder.encode(lat+","+lng));
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Carries the flag in the path: true gives PUSH_NOTIFICATION_URL + 'true.json' and false gives
     * 'false.json'. Because the parameter is a boxed Boolean, a null value is concatenated as
     * 'null.json' instead of throwing. No body is set, so the flag in the path is the whole
     * request payload.
     */
    public static ApiCallAsyncTask pushNotificationApiTask(Boolean notifStatus, Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();

        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PUSH_NOTIFICATION_URL+notifStatus+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Builds the body by hand with org.json instead of a model, giving an object with the keys
     * email, phoneNoCode and roleId. org.json's put removes a key when its value is null, so a
     * null phoneNoCode or roleId is simply missing from the body rather than sent as null.
     */
    public static ApiCallAsyncTask getForgotPasswordApiTask(String email, String phoneNoCode,  String roleId,Activity activity,
                                                            ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email",email);
            jsonObject.put("phoneNoCode",phoneNoCode);
            jsonObject.put("roleId",roleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If one of the puts above had thrown, the catch only prints the stack trace. The body
        // would then hold just the keys added before the failure.
        abstractApiModel.setPostJsonString(jsonObject.toString());
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.FORGOT_PASSWORD_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);


        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Serializes the BookACarModel with a default Gson and logs the exact JSON that will be sent,
     * which makes this log line the place to check a booking payload. The body goes with method
     * code 1 to BOOK_A_CAR_URL under the search-cab message.
     */
    public static ApiCallAsyncTask getBookACarApiTask(BookACarModel bookACarModel, Activity activity, ApiCallAsyncTaskDelegate  apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(bookACarModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.BOOK_A_CAR_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug(abstractApiModel.getPostJsonString());

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);

        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.search_cab_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }
    /**
     * Identical to getBookACarApiTask except for BOOK_A_CAR_OPERATOR_URL. The same BookACarModel
     * shape also feeds getBookACarLaterApiTask and getManualBookingApiTask, so a new field in that
     * model reaches all four requests.
     */
    public static ApiCallAsyncTask getBookACarOperatorApiTask(BookACarModel bookACarModel, Activity activity, ApiCallAsyncTaskDelegate  apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(bookACarModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.BOOK_A_CAR_OPERATOR_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug(abstractApiModel.getPostJsonString());



        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);

        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.search_cab_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Serializes the PromoCodeModel as the body, logs both URL and body, and sends them with
     * method code 1 to PROMO_CODE_URL under the generic please-wait text.
     */
    public static ApiCallAsyncTask getPromoCodeApiTask(PromoCodeModel promoCodeModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(promoCodeModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PROMO_CODE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug(abstractApiModel.getPostJsonString());
        
        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Encodes the on/off state in the path as the primitive boolean's text: true gives
     * DRIVER_DUTY_STATUS + 'true.json'. Being primitive, it cannot produce the 'null.json' case
     * that the boxed Boolean of pushNotificationApiTask can. It is sent with method code 2 and no
     * body.
     */
    public static ApiCallAsyncTask getDriverDutyStatusAysncTask(Activity activity,boolean onOffDuty ,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_DUTY_STATUS+onOffDuty+".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Appends tourId before '.json' without encoding, so tourId '42' gives
     * CANCEL_TRIP_PASSENGER_URL + '42.json'. Unlike most factories, the headers are built from the
     * chosen context before the task object exists.
     */
    public static ApiCallAsyncTask getCancelTripPassengerApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_TRIP_PASSENGER_URL+tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        Context context = activity != null ? activity : ApplicationController.getContext();
        addHeader(context,abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask=new ApiCallAsyncTask(activity);
        // The constructor above received the activity, which may be null. setContext hands the
        // task the same fallback context that the headers were built from.
        apiCallAsyncTask.setContext(context);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        // The activity can be null here, so the progress message is set only when one exists; the
        // header and the task then use the application context.
        if(activity != null) {
            apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        }
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }


    /**
     * Follows the same URL pattern as the passenger cancel, using CANCEL_TRIP_DRIVER_URL, but has
     * no null handling. activity is dereferenced for the progress text, so a caller must pass a
     * non-null Activity.
     */
    public static ApiCallAsyncTask getCancelTripDriverApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_TRIP_DRIVER_URL+tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask=new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Requests the notification history with pageNo fixed at 1 and afterTime set to
     * lastCreatedTime, both through setParam rather than the path. The long is passed unchanged,
     * and a visible loading dialog is requested.
     */
    public static ApiCallAsyncTask getNotificationApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate, long lastCreatedTime) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NOTIFICATION_HISTORY_URL);
        abstractApiModel.setParam("pageNo",1);
        abstractApiModel.setParam("afterTime",lastCreatedTime);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Accepts a FragmentActivity, which is also an Activity and a Context, so it feeds addHeader
     * and the ApiCallAsyncTask constructor just as the Activity-based factories do. The request
     * uses method code 0 with the check-job text.
     */
    public static ApiCallAsyncTask getCurrentJobAsyncTask(FragmentActivity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL+ AbstractApiModel.CURRENT_JOBS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.check_job_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Builds the whole directions query inline under GOOGLE_API_URL. Origin and destination are
     * 'lat,lng' pairs written by Double.toString, followed by mode=driving and sensor=false. The
     * values are not encoded, and Double.toString writes magnitudes below 0.001 in exponent form,
     * so 0.0001 appears as '1.0E-4'.
     */
    public static ApiCallAsyncTask getRouteAsyncTask(Double pickUpLat, Double pickUpLng, Double destLat, Double destLng, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.GOOGLE_API_URL + "/maps/api/directions/json?origin="+pickUpLat+","+pickUpLng+"&destination="+destLat+","+destLng+"&mode=driving&sensor=false");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.calculate_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Builds a distancematrix query with one origin and one destination, each written as
     * 'lat,lng', and appends PLACE_API_KEY unencoded as key. Pickup (12.9, 77.6) and destination
     * (13.0, 77.7) give origins=12.9,77.6&destinations=13.0,77.7&mode=driving. The calculate
     * message is set, while visibility is left unset.
     */
    public static ApiCallAsyncTask getDistanceAsyncTask(Double pickUpLat, Double pickUpLng, Double destLat, Double destLng, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.GOOGLE_API_URL + "/maps/api/distancematrix/json?origins="+pickUpLat+","+pickUpLng+"&destinations="+destLat+","+destLng+"&mode=driving&key="+AbstractApiModel.PLACE_API_KEY);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.calculate_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Produces exactly the same URL as getDistanceAsyncTask for the same four coordinates. The
     * only difference is that the progress bar is switched off and no message is assigned.
     */
    public static ApiCallAsyncTask getAdminLocationDistanceAsyncTask(Double pickUpLat, Double pickUpLng, Double destLat, Double destLng, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.GOOGLE_API_URL + "/maps/api/distancematrix/json?origins="+pickUpLat+","+pickUpLng+"&destinations="+destLat+","+destLng+"&mode=driving&key="+AbstractApiModel.PLACE_API_KEY);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Moves a tour to the started state through START_TOUR_URL + tourId + '.json' with method code
     * 2 and no body. A visible, non-cancellable loading dialog is requested.
     */
    public static ApiCallAsyncTask getDriverStartTripApiAsyncTask(Activity activity, String tourId,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.START_TOUR_URL+tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Has the same structure as getDriverStartTripApiAsyncTask; only the constant differs, so
     * tourId '42' gives ACCEPT_TOUR_URL + '42.json'. tourId is not encoded, so it must be
     * path-safe text.
     */
    public static ApiCallAsyncTask getDriverAcceptTripApiAsyncTask(Activity activity, String tourId,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ACCEPT_TOUR_URL+tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * The third tour-state factory built on this pattern, using CANCEL_TOUR_URL. It is separate
     * from getCancelTripDriverApiTask, which targets CANCEL_TRIP_DRIVER_URL and shows the
     * cancel-trip text instead of the loading text.
     */
    public static ApiCallAsyncTask getDriverCancelTripApiAsyncTask(Activity activity, String tourId,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_TOUR_URL+tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Handles a null activity by switching every Context use to
     * ApplicationController.getContext(): the task constructor, the headers and the end-trip text.
     * The body is the EndTripModel serialized by a default Gson and sent with method code 1. In
     * both branches the dialog is requested visible.
     */
    public static ApiCallAsyncTask getTripEndApiCallAsyncTask(EndTripModel fareDetailModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.END_TOUR_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask;
        if(activity == null) {
            apiCallAsyncTask = new ApiCallAsyncTask(ApplicationController.getContext());
        } else {
            apiCallAsyncTask = new ApiCallAsyncTask(activity);
        }
        // The body is set after the task is created, which works here because setApiModel is
        // called further down, after the body is already in place.
        abstractApiModel.setPostJsonString(new Gson().toJson(fareDetailModel));
        Logger.debug(new Gson().toJson(fareDetailModel));
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        // Repeats the null test made at construction, so the headers and message come from the
        // same Context the task was built with. Both tests must change together if the fallback
        // rule changes.
        if(activity == null) {
            addHeader(ApplicationController.getContext(), abstractApiModel);
            apiCallAsyncTask.setProgressBarVisible(true);
            apiCallAsyncTask.setProgressBarMessage(ApplicationController.getContext().getResources().getString(R.string.end_trip_wait));
        } else {
            addHeader(activity, abstractApiModel);
            apiCallAsyncTask.setProgressBarVisible(true);
            apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.end_trip_wait));
        }

        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Passes coordinates and car type through setParam under the keys 'lati', 'longi' and
     * 'carTypeId', so these spellings are what the server receives. A null Double or carTypeId is
     * handed to setParam as is. The dialog is hidden while a loading message is still assigned.
     */
    public static ApiCallAsyncTask getNearByCarsApiCallAsyncTask(Double lat,Double lng, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate,String carTypeId) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NEARBY_CARS_URL);
        abstractApiModel.setParam("lati",lat);
        abstractApiModel.setParam("longi",lng);
        abstractApiModel.setParam("carTypeId",carTypeId);

        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Takes a Context so that code outside an Activity can build it. The task, the headers and the
     * message text all come from that Context, and the dialog is hidden.
     */
    public static ApiCallAsyncTask getBadgeCountApiCallAsyncTask(Context context,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.BADGE_COUNT_URL);

        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(context);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(context, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarMessage(context.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Reuses NOTIFICATION_HISTORY_URL from getNotificationApiTask. What separates a delete from a
     * fetch is method code 3 and the apnsNotificationMessageId parameter naming the message to
     * remove.
     */
    public static ApiCallAsyncTask getDeleteNotificationMessageApiTask(String notificationMessageId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NOTIFICATION_HISTORY_URL);
        abstractApiModel.setParam("apnsNotificationMessageId",notificationMessageId);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.deleting_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Uses Gson's JsonObject to build a body with the keys oldPassword and newPassword. Only the
     * URL is logged, so neither password reaches the log.
     */
    public static ApiCallAsyncTask getChangePasswordApiCallAsyncTask(String oldPassword, String newPassword, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("oldPassword",oldPassword);
        jsonObject.addProperty("newPassword",newPassword);
        abstractApiModel.setPostJsonString(jsonObject.toString());
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CHANGE_PASSWORD_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.password_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Sends no body to RESET_NOTIFICATION_COUNT_URL, using method code 1 with the dialog hidden. A
     * caller can run it in the background without showing the please-wait text.
     */
    public static ApiCallAsyncTask resetNotificationCountApiTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL+ AbstractApiModel.RESET_NOTIFICATION_COUNT_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }


    /**
     * The driver counterpart of getEditProfileApiTask. It uses the same typed serialization with
     * UserModel.class and method code 2, but sends to UPDATE_DRIVER_DETAILS_URL and shows the save
     * text.
     */
    public static ApiCallAsyncTask getDriverEditProfileApiTask(UserModel userModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel=new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(userModel,UserModel.class));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.UPDATE_DRIVER_DETAILS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("post json"+new Gson().toJson(userModel,UserModel.class));

        // Added header in api
        addHeader(activity,abstractApiModel);

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Marks a tour as expired through EXPIRE_TRIP_PASSENGER_URL + tourId + '.json' with method
     * code 2. The dialog is hidden and no message is set, so the call is built for silent use.
     */
    public static ApiCallAsyncTask getExpireTripPassengerApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.EXPIRE_TRIP_PASSENGER_URL+tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask=new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarVisible(false);
        return apiCallAsyncTask;
    }
    /**
     * Another tour-state factory: WAITING_TOUR_URL + tourId + '.json', method code 2 and a visible
     * loading dialog. It has the same shape as the start, accept and cancel tour factories above.
     */
    public static ApiCallAsyncTask getDriverWaitingTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.WAITING_TOUR_URL+tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Adds all three values as JSON strings, so a rating of '4' is sent in quotes, not as a
     * number. tourId '55', remark 'ok' and rating '4' give {"tripId":"55","note":"ok","rate":"4"}.
     * Note that the JSON key is tripId even though the parameter is called tourId.
     */
    public static ApiCallAsyncTask getRatingByDriverApiTask(String tourId, String remark, String rating, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tripId",tourId);
        jsonObject.addProperty("note",remark);
        jsonObject.addProperty("rate",rating);
        abstractApiModel.setPostJsonString(jsonObject.toString());
        Logger.debug(jsonObject.toString());
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_RATING_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.submit_rating_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Builds the same three-key body as getRatingByDriverApiTask and sends it to
     * PASSENGER_RATING_URL instead. Both share the submit-rating text and method code 1.
     */
    public static ApiCallAsyncTask getRatingByPassengerApiTask(String tourId, String remark, String rating, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tripId",tourId);
        jsonObject.addProperty("note",remark);
        jsonObject.addProperty("rate",rating);
        abstractApiModel.setPostJsonString(jsonObject.toString());
        Logger.debug(jsonObject.toString());
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_RATING_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.submit_rating_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Mark and unmark share the URL MARK_DRIVER_FAV_URL + driverId + '.json'. Only the method code
     * tells them apart: 1 here and 3 in unmarkDriverFavApiTask. Changing that constant therefore
     * affects both.
     */
    public static ApiCallAsyncTask markDriverFavApiTask(Activity activity, String driverId,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MARK_DRIVER_FAV_URL+driverId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * The removal half of the favourite pair: same URL as markDriverFavApiTask, sent with method
     * code 3 and no body.
     */
    public static ApiCallAsyncTask unmarkDriverFavApiTask(Activity activity, String driverId,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MARK_DRIVER_FAV_URL + driverId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }


    /**
     * The paging segment is fixed at '0/10.json', so every call requests the same page. Neither a
     * message nor visibility is set, only the non-cancellable flag.
     */
    public static ApiCallAsyncTask getFavDriverApiTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.FAV_DRIVER_LIST_URL+"0/10.json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Reads the credit balance with method code 0 and no body. The dialog is hidden, so the call
     * does not interrupt the screen that triggers it.
     */
    public static ApiCallAsyncTask getCreditBalanceApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CREDIT_BALANCE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarVisible(false);
        return apiCallAsyncTask;

    }

    /**
     * Builds {"tip":...} as a JsonObject but serializes it through new Gson().toJson rather than
     * JsonObject.toString. For a plain amount such as '10.5', both give {"tip":"10.5"}. The
     * request is sent with method code 2 and the save text.
     */
    public static ApiCallAsyncTask getTipSetApiTask(String tipAmount, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tip",tipAmount);
        abstractApiModel.setPostJsonString(new Gson().toJson(jsonObject));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SET_TIP_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Fetches the invoice for one tour through GET_TRIP_INVOICE_URL + tourId + '.json' with method
     * code 0, showing the fetching text.
     */
    public static ApiCallAsyncTask getTripInvoiceApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_TRIP_INVOICE_URL+tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.fetching_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Loads the current user's details with method code 0 and no body. Only the non-cancellable
     * flag is set; message and visibility are left unset.
     */
    public static ApiCallAsyncTask getUserInfoAsyncTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_USER_DETAILS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Puts the country id in the path after a slash, so countryId 5 gives STATES_URL + '/5.json'.
     * The progress text here is a literal English string rather than a string resource, unlike
     * most neighbouring factories.
     */
    public static ApiCallAsyncTask getStatesApiCallAsyncTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate,int countryId) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.STATES_URL+"/"+countryId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage("Loading state list, please wait...");
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Reads the passenger's cancellation charges from CANCELLAION_CHARGES_PASSENGER_URL with
     * method code 0. The headers are added before the task is created.
     */
    public static ApiCallAsyncTask getCancellationChargesApiTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCELLAION_CHARGES_PASSENGER_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        addHeader(activity,abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Serializes CardDetailsModel with its declared class, so Gson writes that class's fields even
     * for a subclass instance. The body goes with method code 2 to UPDATE_CARD_URL under the save
     * text.
     */
    public static ApiCallAsyncTask getSaveCardDetailsApiTask(CardDetailsModel cardDetailsModel, Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel;
        abstractApiModel=new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(cardDetailsModel,CardDetailsModel.class));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.UPDATE_CARD_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("post json"+new Gson().toJson(cardDetailsModel,CardDetailsModel.class));
        addHeader(activity,abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Serializes the MakePaymentModel with its declared class and sends it with method code 1.
     * activity.getString reads the same resource that getResources().getString would.
     */
    public static ApiCallAsyncTask makePaymentApiTask(MakePaymentModel makePaymentModel, Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(makePaymentModel,MakePaymentModel.class));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MAKE_PAYMENT_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("post json"+new Gson().toJson(makePaymentModel,MakePaymentModel.class));

        // Added header in api
        addHeader(activity, abstractApiModel);


        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getString(R.string.processing_payment));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;

    }

    /**
     * Sends the code the user entered as the 'verificationCode' parameter rather than in a body.
     * It uses method code 2 and the verifying text.
     */
    public static ApiCallAsyncTask getNumberVerificationAsyncTask(Activity activity,String otp,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NUMBER_VERIFICATION_URL);
        abstractApiModel.setParam("verificationCode",otp);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.verifying_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Asks for a new verification code with method code 1 and no body, under a visible,
     * non-cancellable loading dialog.
     */
    public static ApiCallAsyncTask getResendApiCallAsyncTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL+ AbstractApiModel.RESEND_VERIFICATION_CODE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Finishes the URL by string concatenation: the new number goes right after
     * UPDATE_PHONE_NUMBER and is followed by '&phoneNoCode=' and the code. The constant is
     * therefore expected to end where the number's value starts. Neither value is URL-encoded
     * here, so callers must pass text that is already valid in a query.
     */
    public static ApiCallAsyncTask getUpdatePhoneNumberAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate,
                                                          String changedNumber,String countryCode) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL+ AbstractApiModel.UPDATE_PHONE_NUMBER+
                changedNumber+"&phoneNoCode="+countryCode);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.update_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Serializes the DriverSignUpModel with a default Gson, so null fields are omitted. It logs
     * the whole body and sends it with method code 1 under the register text.
     */
    public static ApiCallAsyncTask getDriverSignUpApiTask(DriverSignUpModel driverSignUpModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(driverSignUpModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_SIGNUP_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->"+new Gson().toJson(driverSignUpModel));

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.register_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Fetches the driver's current location with method code 0 and the dialog hidden, with no
     * message or cancellable flag set.
     */
    public static ApiCallAsyncTask getDriverLocationApi(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_CURRENT_LOCATION);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarVisible(false);
        return apiCallAsyncTask;
    }
    /**
     * Reports that the passenger did not show up, through PASSENGER_UNAVAILABLE_URL + tourId +
     * '.json' with method code 2. It reuses the cancel-trip text.
     */
    public static ApiCallAsyncTask getpassengerUnavailableApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_UNAVAILABLE_URL+tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Builds a fresh list of three headers, in this order: X_API_KEY with the stored session key,
     * X_LANGUAGE_CODE with the device language or 'en', and CONTENT_TYPE with APPLICATION_JSON. It
     * then passes the list to setHeader. The AppPreferenceManager is created from the given
     * Context, so any Context can be used, including the application context in the null-activity
     * paths.
     */
    private static void addHeader(Context context,AbstractApiModel abstractApiModel){
        AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
        // setting headers
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey(AbstractApiModel.X_API_KEY);
        headerData.setHeaderValue(appPreferenceManager.getSessionKey());

        HeaderData headerLanguageData = new HeaderData();
        headerLanguageData.setHeaderKey(AbstractApiModel.X_LANGUAGE_CODE);
        // Accepts the device language only if it appears in the comma-terminated list 'en,'.
        // Appending a comma to the code makes 'en' match as 'en,', while a French device gives
        // 'fr,', which is not found, so the header falls back to 'en'. To accept more languages,
        // add their codes to the list, each followed by a comma.
        if("en,".contains(Locale.getDefault().getLanguage()+","))
            headerLanguageData.setHeaderValue(Locale.getDefault().getLanguage());
        else
            headerLanguageData.setHeaderValue("en");

        HeaderData headerDataContentType = new HeaderData();
        headerDataContentType.setHeaderKey(AbstractApiModel.CONTENT_TYPE);
        headerDataContentType.setHeaderValue(AbstractApiModel.APPLICATION_JSON);
        ArrayList<HeaderData> headerList = new ArrayList<>();
        headerList.add(headerData);
        headerList.add(headerLanguageData);
        headerList.add(headerDataContentType);
        abstractApiModel.setHeader(headerList);
    }

    /**
     * Puts the state id in the path after a slash, so stateId 12 gives CITIES_URL + '/12.json'.
     * Unlike getStatesApiCallAsyncTask, the progress text comes from a string resource.
     */
    public static ApiCallAsyncTask getCitiesApiCallAsyncTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate,int stateId) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CITIES_URL+"/"+stateId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }
    /**
     * Takes a plain Context so that code outside an Activity can poll the booking status. It uses
     * method code 0, no body, a hidden dialog and the non-cancellable flag.
     */
    public static ApiCallAsyncTask getRequestStatusApiCallAsyncTask(Context context,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_BOOKING_STATUS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(context);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(context, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Serializes the MoovMoneyModel with a default Gson and sends it with method code 1 to
     * MOOV_MONEY_REQUEST_URL. The whole body is logged.
     */
    public static ApiCallAsyncTask moovMoneyPaymentApiTask(MoovMoneyModel moovMoneyModel, Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();

        abstractApiModel.setPostJsonString(new Gson().toJson(moovMoneyModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MOOV_MONEY_REQUEST_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->"+new Gson().toJson(moovMoneyModel));

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }
    /**
     * Selects the page through the path like the history factories: pageNo 3 gives
     * TRASACTION_HISTORY_URL + '3/10.json'. The request uses method code 0.
     */
    public static ApiCallAsyncTask transactionHistoryApiTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate,int pageNo) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.TRASACTION_HISTORY_URL+pageNo+"/10.json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Sends the TransactionHistoryModel the caller passes in as the body of the
     * MOOV_MONEY_CONFIRM_URL request, with method code 1 and the wait text.
     */
    public static ApiCallAsyncTask MoovPaymentConfirmTask(Activity activity,TransactionHistoryModel transactionHistoryModel, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();

        abstractApiModel.setPostJsonString(new Gson().toJson(transactionHistoryModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MOOV_MONEY_CONFIRM_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->"+new Gson().toJson(transactionHistoryModel));

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Requests a token from GENERATE_CLIENT_TOKEN with method code 0 and no body, under the
     * authorize text and a non-cancellable dialog.
     */
    public static ApiCallAsyncTask generateClientTokenApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GENERATE_CLIENT_TOKEN);
        Logger.debug(abstractApiModel.getRequestUrl());
        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;

    }

    /**
     * Wraps the card number, card type and nonce in an AddCardRequestModel and serializes it with
     * a default Gson for ADD_CARD. Any of the three left null is omitted from the body.
     */
    public static ApiCallAsyncTask addCardApiTask(String cardNumber, String cardType, String nonce, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        AppPreferenceManager appPreferenceManager=new AppPreferenceManager(activity);
        AddCardRequestModel addCardRequestModel=new AddCardRequestModel();
        addCardRequestModel.setCardNumber(cardNumber);
        addCardRequestModel.setCardType(cardType);
        addCardRequestModel.setNonceToken(nonce);
        abstractApiModel.setPostJsonString(new Gson().toJson(addCardRequestModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_CARD);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->"+new Gson().toJson(addCardRequestModel));

        if (appPreferenceManager.getSessionKey().equalsIgnoreCase("")) {
            addHeader(activity,abstractApiModel);
        } else {
            addHeader(activity,abstractApiModel);
        }

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage("Please wait");
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Sends a caller-built CardDetailsRequestModel to the same ADD_CARD endpoint as
     * addCardApiTask. The two factories differ only in the body's shape and in the progress text.
     */
    public static ApiCallAsyncTask addCardDetailsApiTask(CardDetailsRequestModel cardDetailsModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        AppPreferenceManager appPreferenceManager=new AppPreferenceManager(activity);

        abstractApiModel.setPostJsonString(new Gson().toJson(cardDetailsModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_CARD);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->"+new Gson().toJson(cardDetailsModel));

        if (appPreferenceManager.getSessionKey().equalsIgnoreCase("")) {
            addHeader(activity,abstractApiModel);
        } else {
            addHeader(activity,abstractApiModel);
        }

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Loads the emergency contact details with method code 0 under a visible please-wait dialog.
     */
    public static ApiCallAsyncTask getEmergencyCallAsyncTask(Activity activity,  ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.EMERGENCY_DETAILS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Puts the contact id in the path after a slash, so contactId '9' gives
     * DELETE_EMERGENCY_CONTACT_URL + '/9.json'. The request is sent with method code 3 and no
     * body.
     */
    public static ApiCallAsyncTask deleteEmergencyContactApiTask(Activity activity,String contactId,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DELETE_EMERGENCY_CONTACT_URL+"/"+contactId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Places the contact id in a query pair written inline after SEND_SMS_URL, so the constant
     * must not already contain a '?'. contactId is not encoded.
     */
    public static ApiCallAsyncTask sendSMSApiTask(Activity activity,String contactId,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SEND_SMS_URL+"?emergencyNumberPersonalId="+ contactId);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.sending_sms_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Wraps the caller's list of contact maps under a single key, giving
     * {"contactNumberList":[...]}. Each map becomes one JSON object whose keys come from the map.
     */
    public static ApiCallAsyncTask addEmergencyContactApiTask(Activity activity, List<HashMap<String, Object>> mContactList, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        Gson gson=new Gson();
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        JSONObject obj=new JSONObject();
        try {
            // Round-trips the list through Gson's text into an org.json JSONArray so it can be
            // nested under contactNumberList. An empty list gives {"contactNumberList":[]}. A null
            // list serializes to 'null', which JSONArray rejects, leaving the body as {}.
            JSONArray objArray =new JSONArray(gson.toJson(mContactList).toString());
            obj.put("contactNumberList",objArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        abstractApiModel.setPostJsonString(obj.toString());
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_EMERGENCY_CONTACT_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        // Logs both the raw Gson array and the final wrapped object, so a difference between the
        // two shows up in one log line.
        Logger.debug("PostJsonString---->"+ gson.toJson(mContactList)+"\nobj to string: "+obj.toString());
        addHeader(activity,abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Accepts a ride-later booking through ACCEPT_RIDE_LATER_DRIVER_URL + tourId + '.json' with
     * method code 2 and no body.
     */
    public static ApiCallAsyncTask getAcceptRidelaterApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ACCEPT_RIDE_LATER_DRIVER_URL +tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Cancels a ride-later booking from the driver side with the same URL pattern on
     * CANCEL_RIDE_LATER_DRIVER_URL, method code 2 and the cancel-trip text.
     */
    public static ApiCallAsyncTask getCancelRideLaterTripDriverApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_RIDE_LATER_DRIVER_URL+tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Selects the page through the path: pageNo 1 gives ADVANCE_BOOKING_HISTORY_URL + '1/10.json'.
     * The request uses method code 0 and the advance-book text.
     */
    public static ApiCallAsyncTask getAdvanceBookingApiTask(Activity activity, int pageNo, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADVANCE_BOOKING_HISTORY_URL + pageNo + "/10.json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.advance_book_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;

    }


    /**
     * Sends the same BookACarModel shape as getBookACarApiTask to BOOK_CAR_LATER_URL, with method
     * code 1 and the search-cab text.
     */
    public static ApiCallAsyncTask getBookACarLaterApiTask(BookACarModel bookACarModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(bookACarModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.BOOK_CAR_LATER_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug(abstractApiModel.getPostJsonString());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);

        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.search_cab_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Serializes the PreBookingModel as the body for PREBOOKING_API_URL with method code 1. No
     * progress message or visibility is set, only the non-cancellable flag.
     */
    public static ApiCallAsyncTask getPreBookingApiTask(Activity activity,PreBookingModel preBookingModel, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PREBOOKING_API_URL);
        abstractApiModel.setPostJsonString(new Gson().toJson(preBookingModel));
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Puts the car type id in the path, so carTypeId '3' gives MIN_MAX_TIME_URL + '3.json'. The
     * request uses method code 0 and no body.
     */
    public static ApiCallAsyncTask getMinMaxTimeApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate, String carTypeId) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MIN_MAX_TIME_URL+carTypeId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Mirrors getCancelTripPassengerApiTask for ride-later bookings. A null activity is replaced
     * by ApplicationController.getContext() for the headers and setContext, and the progress text
     * is only set when an activity exists.
     */
    public static ApiCallAsyncTask getCancelRideLaterTripPassengerApiTask(String tourId,Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_RIDE_LATER_PASSENGER_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        Context context = activity != null ? activity : ApplicationController.getContext();
        addHeader(context, abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setContext(context);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        if (activity != null) {
            apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        }
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;

    }

    /**
     * Builds the query string by hand, without encoding: offset 0, length 20, summaryType 'S' and
     * year 'Y' give '?offset=0&length=20&summaryType=S&year=Y'. Callers must pass summaryType and
     * year values that are valid in a query as they stand.
     */
    public static ApiCallAsyncTask getDashboardSummaryApiTask(int offset,int length , String summaryType, String year, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        String parameters = "?offset="+offset+
                "&length="+length+
                "&summaryType="+summaryType+
                "&year="+ year;
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DASHBOARD_SUMMARY_URL + parameters);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Loads the driver's car types with method code 0 and the dialog hidden.
     */
    public static ApiCallAsyncTask getDriverCarTypeApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_CAR_TYPE);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Acknowledges a tour through ACKNOWLEDGE_TOUR_URL + tourId + '.json' with method code 2 and a
     * visible please-wait dialog.
     */
    public static ApiCallAsyncTask getAcknowledgeTripApiAsyncTask(Activity activity, String tourId,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ACKNOWLEDGE_TOUR_URL+tourId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Removes the profile image with method code 3 and no body, so REMOVE_IMAGE_URL and the
     * session header alone identify what is removed.
     */
    public static ApiCallAsyncTask removeProfileImageApiCallAsyncTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.REMOVE_IMAGE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Builds {"voucherCode":...} with org.json. A null code is dropped by put, leaving the body as
     * {}.
     */
    public static ApiCallAsyncTask getDriverVoucherRedeemApiTask(String voucherCode,Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("voucherCode",voucherCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        abstractApiModel.setPostJsonString(jsonObject.toString());
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.VOUCHER_REDEEM_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Stores noOfRides as a string, so '3' is sent as {"requestedNoOfRides":"3"}, quoted rather
     * than as a JSON number.
     */
    public static ApiCallAsyncTask getDriverVoucherRequestCodeApiTask(String noOfRides,Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestedNoOfRides",noOfRides);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        abstractApiModel.setPostJsonString(jsonObject.toString());
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.VOUCHER_REQUEST_CODE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity,abstractApiModel);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;

    }

    /**
     * Reads the driver's voucher details with method code 0 under a visible please-wait dialog.
     */
    public static ApiCallAsyncTask getDriverVoucherDetailsApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_VOUCHER_DETAILS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Builds the query string by hand: offset 0, length 10 and status 'S' give
     * '?offset=0&length=10&status=S'. status is not encoded, so it must be valid in a query.
     */
    public static ApiCallAsyncTask getDriverVoucherHistoryApiTask(int offset,int length,String status,Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        String parameters = "?offset="+offset+
                "&length="+length+
                "&status="+status;
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.VOUCHER_HISTORY_URL+parameters);        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Sends a BookACarModel to MANUAL_BOOKING_URL with method code 1. The JSON shape is shared
     * with the other booking factories, but the progress text here is the generic please-wait.
     */
    public static ApiCallAsyncTask getManualBookingApiTask(BookACarModel bookACarModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // This will take request data
        AbstractApiModel abstractApiModel;
        abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(bookACarModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MANUAL_BOOKING_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug(abstractApiModel.getPostJsonString());

        // Created a object ApiCallAsyncTask to call API
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);

        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Appends tourId directly to CCAVENUE_TRANSACTION_STATUS_URL with no '.json' suffix, unlike
     * the tour factories above. The id is therefore the last thing in the URL.
     */
    public static ApiCallAsyncTask getCCAvenueTransactionStatusApiTask(String tourId,Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CCAVENUE_TRANSACTION_STATUS_URL+tourId);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Reads pending payments with method code 0 and no body, under the please-wait text.
     */
    public static ApiCallAsyncTask getPendingPaymentApiTask(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PAYMENT_PENDING_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity,abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Uses CCAVENUE_RSA_KEY_URL as the full address instead of a path under SERVER_BASE_API_URL.
     * The body holds accessCode, environment and orderId, with orderId taken from tourId. A null
     * argument drops its key, because org.json's put removes keys with null values.
     */
    public static ApiCallAsyncTask getCCAVENUERSAKey(Activity activity,ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate,String accessCode,String tourId,String env) {
        AbstractApiModel abstractApiModel=new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.CCAVENUE_RSA_KEY_URL);
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("accessCode",accessCode);
            jsonObject.put("environment",env);
            jsonObject.put("orderId",tourId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        abstractApiModel.setPostJsonString(jsonObject.toString());
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Serializes the EstimateFareRequestModel with a default Gson and sends it with method code 1.
     * The first log line joins the URL and body after a 'RequestUrl' prefix, and the second prints
     * the body alone.
     */
    public static ApiCallAsyncTask getEstimateFareApiTask(EstimateFareRequestModel estimateFareRequestModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(estimateFareRequestModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ESTIMATE_FARE_URL);
        Logger.debug("RequestUrl"+abstractApiModel.getRequestUrl()+" "+abstractApiModel.getPostJsonString());
        Logger.debug(abstractApiModel.getPostJsonString());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Appends rechargeOrderId directly to CCAVENUE_DRIVER_RECHARGE_TRANS_STATUS_URL with no
     * suffix, like the tour-based status check, and sends it with method code 0.
     */
    public static ApiCallAsyncTask getCCAvenueDriverRechargeTranstatusApiTask(String rechargeOrderId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CCAVENUE_DRIVER_RECHARGE_TRANS_STATUS_URL + rechargeOrderId);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }

    /**
     * Uses CCAVENUE_DRIVER_RECHARGE_RSA_KEY_URL as the full address. The body holds noOfRides,
     * accessCode and environment as strings, so rideCount '5' is sent as "noOfRides":"5".
     */
    public static ApiCallAsyncTask getCCAVENUEDriverRechargeRSAKey(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate, String rideCount, String accessCode, String env) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.CCAVENUE_DRIVER_RECHARGE_RSA_KEY_URL);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noOfRides", rideCount);
            jsonObject.put("accessCode", accessCode);
            jsonObject.put("environment", env);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        abstractApiModel.setPostJsonString(jsonObject.toString());
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }
    /**
     * Sends the current position as {"latitude":...,"longitude":...} with both values as strings,
     * using method code 2 and a hidden dialog. A null coordinate is dropped from the body by
     * org.json's put.
     */
    public static ApiCallAsyncTask updateLocationAPIAsyncTask(Activity activity, ApiCallAsyncTaskDelegate delegate, String latitude, String longitude) {
        final Gson gson = new Gson();
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_LOCATION_UPDATE_URL);
        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude",latitude);
            obj.put("longitude",longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        abstractApiModel.setPostJsonString(obj.toString());
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(delegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }
}
