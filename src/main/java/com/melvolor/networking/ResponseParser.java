/*
 * Turns server response strings into model objects for the app's screens and shows the errors the
 * server reports to the user. Almost every getter first passes the raw string to parseIntoError.
 * That method reads it as a MessageModel and, for an error type or an HTML error page, shows a
 * toast, a CommonInfoDialog or an inline TextView message and returns true. The getter then
 * returns null, or an empty string, instead of parsing. Otherwise the shared Gson instance or a
 * fresh one maps the string onto the requested model or list. The setters only affect later calls,
 * and each dialog captures the listener at the moment it is shown.
 */
package com.melvolor.networking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melvolor.LoginActivity;
import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.googleplacemodels.GeoCodeModel;
import com.melvolor.googleplacemodels.PlaceMapModel;
import com.melvolor.model.AddCardAuthoResponseModel;
import com.melvolor.model.AdminLocationModel;
import com.melvolor.model.BookingResponseModel;
import com.melvolor.model.BookingStatusResponseModel;
import com.melvolor.model.ChargesModel;
import com.melvolor.model.CityModel;
import com.melvolor.model.ContactUsModel;
import com.melvolor.model.CreditApiModel;
import com.melvolor.model.DashboardModel;
import com.melvolor.model.DriverLocationModel;
import com.melvolor.model.DriverRechargeHistoryListModel;
import com.melvolor.model.DriverRechargeModel;
import com.melvolor.model.EditProfileResponseModel;
import com.melvolor.model.EstimateFareResponseModel;
import com.melvolor.model.ExpireResponseModel;
import com.melvolor.model.FareDetailModel;
import com.melvolor.model.FavouriteDriverModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.MinMaxTimeModel;
import com.melvolor.model.MixResponseModel;
import com.melvolor.model.NearbyCarsModel;
import com.melvolor.model.NotificationHistoryModel;
import com.melvolor.model.PreBookingResponseModel;
import com.melvolor.model.RSAResponseModel;
import com.melvolor.model.StateModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.TourResponseModel;
import com.melvolor.model.TransactionHistoryModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.model.UserModel;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DeviceUtils;
import com.melvolor.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds UI state between calls: the last dialog shown, the inline error view and the listener. Use
 * one instance from one thread, the UI thread, since it creates toasts, dialogs and view updates.
 */
public class ResponseParser {

    /**
     * Default Gson, shared by most getters; the getters that build a new Gson() parse the same way
     * because both use default settings.
     */
    private Gson gson;
    /**
     * Null when built with the Context constructor; parseIntoError then skips toasts and dialogs,
     * but showDialog and the place and geocode getters need it.
     */
    private Activity activity;
    private Context context;
    private CommonInfoDialog commonInfoDialog;
    /**
     * Defaults to true; when false, or when no activity is set, error text goes to txtErrorMsg
     * instead of a dialog.
     */
    private boolean isToShowErrorDailog = true;
    private AlertDialogMessage alertDialogMessage;
    /**
     * Optional inline target for error and success text; it is made visible only when a message is
     * written to it.
     */
    private TextView txtErrorMsg;
    /**
     * Read only when showDialog builds a DialogDelegate, so setting it afterwards does not change
     * a dialog already on screen.
     */
    private AlertDialogMessage.AlertDialogListener alertDialogListener;

    public void setAlertDialogListener(AlertDialogMessage.AlertDialogListener alertDialogListener) {
        this.alertDialogListener = alertDialogListener;
    }

    public void setTxtErrorMsg(TextView txtErrorMsg) {
        this.txtErrorMsg = txtErrorMsg;
    }

    /**
     * Keeps the application context as well, so preference clearing and the login Intent do not
     * depend on the Activity staying alive.
     */
    public ResponseParser(Activity activity) {

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.gson = new Gson();
        alertDialogMessage = new AlertDialogMessage();
    }

    /**
     * Leaves activity null: errors are still detected and reported through the return value, but
     * only txtErrorMsg can display them.
     */
    public ResponseParser(Context context) {

        this.context = context;
        this.gson = new Gson();
        alertDialogMessage = new AlertDialogMessage();
    }

    public void setToShowErrorDailog(boolean isToShowErrorDailog) {
        this.isToShowErrorDailog = isToShowErrorDailog;
    }

    /**
     * Same pattern as most getters: null when parseIntoError reports an error. For a null input,
     * contains() throws inside parseIntoError and is swallowed there, and Gson returns null for a
     * null or empty string, so the result is null too.
     */
    public UserModel getUserModel(String responseString) {
        UserModel userModel = null;
        if (!parseIntoError(responseString)) {
            userModel = gson.fromJson(responseString, UserModel.class);
        }
        return userModel;
    }

    public BookingStatusResponseModel getBookingStatusResponse(String responseString) {
        BookingStatusResponseModel bookingStatusResponseModel = null;
        if (!parseIntoError(responseString)) {
            bookingStatusResponseModel = gson.fromJson(responseString, BookingStatusResponseModel.class);
        }
        return bookingStatusResponseModel;
    }


    public TripInvoiceModel getTripInvoiceModel(String responseString) {
        TripInvoiceModel tripInvoiceModel = null;
        if (!parseIntoError(responseString)) {
            tripInvoiceModel = gson.fromJson(responseString, TripInvoiceModel.class);
        }
        return tripInvoiceModel;
    }

    public MessageModel getSuccessModel(String responseString) {
        MessageModel messageModel = null;
        if (!parseIntoError(responseString)) {
            messageModel = gson.fromJson(responseString, MessageModel.class);

        }
        return messageModel;
    }

    public CreditApiModel getCreditBalanceModel(String responseString) {
        CreditApiModel messageModel = null;
        if (!parseIntoError(responseString)) {
            messageModel = gson.fromJson(responseString, CreditApiModel.class);

        }
        return messageModel;
    }


    /**
     * Parses without parseIntoError, so no dialog or toast appears; any parse exception is logged
     * and yields null.
     */
    public MessageModel getErrorModel(String responseString) {
        MessageModel messageModel = null;
        try {
            messageModel = gson.fromJson(responseString, MessageModel.class);
        } catch (Exception e) {
            Logger.debug(e.getMessage());
        }
        return messageModel;
    }

    public TourDetailModel getCurrentJobModel(String responseString) {
        TourDetailModel jobBookingHistoryModel = null;
        if (!parseIntoError(responseString)) {
            jobBookingHistoryModel = gson.fromJson(responseString, TourDetailModel.class);
        }
        return jobBookingHistoryModel;
    }

    /**
     * Gson maps a List type to an ArrayList by default, which is why the unchecked assignment to
     * ArrayList holds. A JSON array makes parseIntoError's MessageModel parse throw
     * JsonSyntaxException, so that check returns false and the list is parsed here.
     */
    public ArrayList<NearbyCarsModel> getNearbyCarsModel(String responseString) {
        ArrayList<NearbyCarsModel> nearbyCarsList = null;
        if (!parseIntoError(responseString)) {
            Type carType = new TypeToken<List<NearbyCarsModel>>() {
            }.getType();
            nearbyCarsList = gson.fromJson(responseString, carType);
        }
        return nearbyCarsList;
    }

    public ArrayList<FavouriteDriverModel> getDriverList(String responseString) {
        ArrayList<FavouriteDriverModel> favouriteDriverModels = null;
        if (!parseIntoError(responseString)) {
            Type driverList = new TypeToken<List<FavouriteDriverModel>>() {
            }.getType();
            favouriteDriverModels = gson.fromJson(responseString, driverList);
        }
        return favouriteDriverModels;
    }

    public ArrayList<TransactionHistoryModel> getTransactionHistoryResponse(String responseString) {
        ArrayList<TransactionHistoryModel> transactionHistoryModels = null;
        if (!parseIntoError(responseString)) {
            Type transactionModels = new TypeToken<List<TransactionHistoryModel>>() {
            }.getType();
            transactionHistoryModels = gson.fromJson(responseString, transactionModels);
        }
        return transactionHistoryModels;
    }

    public ChargesModel getChargesModel(String responseString) {
        ChargesModel chargesModel = null;
        if (!parseIntoError(responseString)) {
            chargesModel = gson.fromJson(responseString, ChargesModel.class);
        }
        return chargesModel;
    }

    public ContactUsModel getContactUsModel(String responseString) {
        ContactUsModel contactUsModel = null;
        if (!parseIntoError(responseString)) {
            contactUsModel = new Gson().fromJson(responseString, ContactUsModel.class);
        }
        return contactUsModel;
    }

    /**
     * The explicit cast has the same effect as the implicit unchecked conversion in the other list
     * getters.
     */
    public ArrayList<FareDetailModel> getCarTypeList(String responseString) {
        ArrayList<FareDetailModel> fareDetailList = null;
        if (!parseIntoError(responseString)) {
            Type carType = new TypeToken<List<FareDetailModel>>() {
            }.getType();
            fareDetailList = (ArrayList<FareDetailModel>) gson.fromJson(responseString, carType);
        }
        return fareDetailList;
    }

    public FareDetailModel getFareModel(String responseString) {
        FareDetailModel fareDetailModel = null;
        if (!parseIntoError(responseString)) {
            fareDetailModel = gson.fromJson(responseString, FareDetailModel.class);
        }
        return fareDetailModel;
    }

    public DriverLocationModel getDriverLocationModel(String responseString) {
        DriverLocationModel driverLocationModel = null;
        if (!parseIntoError(responseString)) {
            driverLocationModel = gson.fromJson(responseString, DriverLocationModel.class);
        }
        return driverLocationModel;
    }

    public ArrayList<AdminLocationModel> getAdminLocationList(String responseString) {
        ArrayList<AdminLocationModel> adminLocationModels = null;
        if (!parseIntoError(responseString)) {
            Type bookingHistoryType = new TypeToken<List<AdminLocationModel>>() {
            }.getType();
            adminLocationModels = gson.fromJson(responseString, bookingHistoryType);
        }
        return adminLocationModels;
    }

    public ArrayList<TourDetailModel> getPassengerBookingHistoryList(String responseString) {
        ArrayList<TourDetailModel> passBookingHistoryList = null;
        if (!parseIntoError(responseString)) {
            Type bookingHistoryType = new TypeToken<List<TourDetailModel>>() {
            }.getType();
            passBookingHistoryList = gson.fromJson(responseString, bookingHistoryType);
        }
        return passBookingHistoryList;
    }

    public MixResponseModel getResponseModel(String responseString) {
        MixResponseModel mixResponseModel = null;
        if (!parseIntoError(responseString)) {
            mixResponseModel = gson.fromJson(responseString, MixResponseModel.class);
        }
        return mixResponseModel;
    }

    public TourResponseModel getTourResponseModel(String responseString) {
        TourResponseModel tourResponseModel = null;
        if (!parseIntoError(responseString)) {
            tourResponseModel = gson.fromJson(responseString, TourResponseModel.class);
        }
        return tourResponseModel;
    }

    /**
     * Needs the Activity constructor: an empty or missing prediction list opens the no-suggestion
     * dialog through showDialog and returns null.
     */
    public PlaceMapModel getPlaceMapModel(String responseString) {
        PlaceMapModel model = null;
        if (!parseIntoError(responseString)) {
            PlaceMapModel placeMapModel = gson.fromJson(responseString, PlaceMapModel.class);
            // A parsed model with zero predictions is treated like a failed lookup, so callers
            // only ever get a non-empty prediction list.
            if (placeMapModel != null && placeMapModel.getPredictionList() != null && placeMapModel.getPredictionList().size() > 0) {
                model = placeMapModel;
            } else {
                showDialog(activity.getResources().getString(R.string.no_place_suggestion), "", false);
            }
        }
        return model;
    }

    /**
     * Like getPlaceMapModel, but it checks the geocode result list and returns null when that list
     * is empty.
     */
    public GeoCodeModel getGeoCodeModel(String responseString) {
        GeoCodeModel model = null;
        if (!parseIntoError(responseString)) {
            GeoCodeModel geoCodeModel = new Gson().fromJson(responseString, GeoCodeModel.class);
            if (geoCodeModel != null && geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0) {
                model = geoCodeModel;
            } else {
                // Goes through AlertDialogMessage, not showDialog, so an earlier CommonInfoDialog
                // is not dismissed and no DialogDelegate is attached.
                alertDialogMessage.showAlert(activity, "No place suggestion found try some other place found.", false);
            }
        }
        return model;
    }

    public NotificationHistoryModel getNotificationHistoryModel(String responseString) {
        NotificationHistoryModel notificationHistoryModel = null;
        if (!parseIntoError(responseString)) {
            notificationHistoryModel = new Gson().fromJson(responseString, NotificationHistoryModel.class);
        }
        return notificationHistoryModel;
    }

    public ExpireResponseModel getExpireResponseModel(String responseString) {
        ExpireResponseModel expireResponseModel = null;
        if (!parseIntoError(responseString)) {
            expireResponseModel = gson.fromJson(responseString, ExpireResponseModel.class);
        }
        return expireResponseModel;
    }

    /**
     * Returns true for the server's HTML error page and when the payload's type is "error" or
     * "ERROR-BUSSINESS", compared case-insensitively. Any other type, a null type, or a null model
     * returns false, and the caller then parses the payload as its own model.
     */
    private boolean parseIntoError(String responseString) {
        boolean hasError = false;
        // Any exception thrown in this block, such as NullPointerException from a null input or a
        // missing activity, is swallowed by the outer catch, and whatever hasError already holds
        // is returned.
        try {
            MessageModel messageModel;
            // The server answered with an HTML error page instead of JSON
            if (responseString.contains("<!DOCTYPE html><html><head><title>Apache Tomcat/8.0.26 - Error report</title><style type=\"text/css\">H1 {font-family:Tahoma,Arial,sans")) {
                hasError = true;
                // With the Context constructor, activity.getResources() throws here; hasError is
                // already true, so the outer catch still returns true without a toast.
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Non-JSON text or a JSON array fails here and counts as "not an error",
                    // leaving the caller to parse it as its own type.
                    messageModel = gson.fromJson(responseString, MessageModel.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return hasError;
                }
            
                if (messageModel != null && messageModel.getType() != null && (messageModel.getType().equalsIgnoreCase("error") ||
                        messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS"))) {
                    // Joins the messages with commas and removes the trailing one, e.g. ["Card
                    // declined","Try again"] becomes "Card declined,Try again"; a null or empty
                    // list gives "".
                    String message = "";
                    if (messageModel.getMessages() != null) {
                        for (String msg : messageModel.getMessages()) {
                            message = message + msg + ",";
                        }
                    }
                    if (message.lastIndexOf(',') != -1) {
                        message = message.substring(0, message.lastIndexOf(','));
                    }
                    // A 401 always counts as an error. The session-expired text replaces the
                    // server messages, and its "invalid_session" action lets DialogDelegate log
                    // the user out.
                    if (messageModel.getStatusCode() == 401) {
                        if (activity != null) {
                            showDialog(activity.getString(R.string.session_expired), "invalid_session", false);
                        }
                        hasError = true;
                    } else {
                        // When an activity is set but dialogs are turned off, the text falls
                        // through to txtErrorMsg; if that view is also null, nothing is shown but
                        // true is still returned.
                        if (activity != null && isToShowErrorDailog) {
                            showDialog(message, "", false);
                        } else if (txtErrorMsg != null) {
                            txtErrorMsg.setVisibility(View.VISIBLE);
                            txtErrorMsg.setText(message);
                        }
                        hasError = true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return hasError;
    }

    /**
     * Returns true only for type "SUCCESS" in any case. It then shows the joined messages through
     * the same dialog or inline route as errors and is governed by the same flag. Malformed JSON
     * or any other type returns false silently.
     */
    public boolean showSuccessMsg(String responseString) {
        boolean success;
        MessageModel messageModel;
        try {
            messageModel = gson.fromJson(responseString, MessageModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }
        if (messageModel != null && messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
            String message = "";
            if (messageModel.getMessages() != null) {
                for (String msg : messageModel.getMessages()) {
                    message = message + msg + ",";
                }
            }
            if (message.lastIndexOf(',') != -1) {
                message = message.substring(0, message.lastIndexOf(','));
            }

            if (activity != null && isToShowErrorDailog) {
                showDialog(message, "", false);
            } else if (txtErrorMsg != null) {
                txtErrorMsg.setVisibility(View.VISIBLE);
                txtErrorMsg.setText(message);
            }
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    public BookingResponseModel getBookingResponseModel(String responseString) {
        BookingResponseModel bookingResponseModel = null;
        if (!parseIntoError(responseString)) {
            bookingResponseModel = gson.fromJson(responseString, BookingResponseModel.class);
        }
        return bookingResponseModel;
    }

    public EditProfileResponseModel getEditProfileResponseModel(String responseString) {
        EditProfileResponseModel editProfileResponseModel = null;
        if (!parseIntoError(responseString)) {
            editProfileResponseModel = gson.fromJson(responseString, EditProfileResponseModel.class);
        }
        return editProfileResponseModel;
    }

    /**
     * Returns "" when parseIntoError reports an error or when "profileImageURL" is missing,
     * because getString throws JSONException, which is caught here.
     */
    public String getUserImageUploadResponseModel(String responseString) {
        String userImageUrl = "";
        if (!parseIntoError(responseString)) {
            try {
                JSONObject jsonObj = (JSONObject) new JSONTokener(responseString).nextValue();
                userImageUrl = jsonObj.getString("profileImageURL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userImageUrl;
    }

    public AddCardAuthoResponseModel getAddCardAuthoResponseModel(String responseString) {
        AddCardAuthoResponseModel authoResponseModel = null;
        if (!parseIntoError(responseString)) {
            authoResponseModel = gson.fromJson(responseString, AddCardAuthoResponseModel.class);
        }
        return authoResponseModel;
    }

    public PreBookingResponseModel getPreBookingResponseModel(String responseString) {
        PreBookingResponseModel messageModel = null;
        if (!parseIntoError(responseString)) {
            messageModel = gson.fromJson(responseString, PreBookingResponseModel.class);
        }
        return messageModel;
    }

    public MinMaxTimeModel getTimeModel(String responseString) {
        MinMaxTimeModel tempMdel = null;
        if (!parseIntoError(responseString)) {
            tempMdel = gson.fromJson(responseString, MinMaxTimeModel.class);
        }
        return tempMdel;
    }

    /**
     * Same comma join as parseIntoError, e.g. ["A","B"] gives "A,B"; messageModel must not be
     * null.
     */
    public String getMessage(MessageModel messageModel) {
        String message = "";
        if (messageModel.getMessages() != null) {
            for (String msg : messageModel.getMessages()) {
                message = message + msg + ",";
            }
        }
        if (message.lastIndexOf(',') != -1) {
            message = message.substring(0, message.lastIndexOf(','));
        }
        return message;
    }

    public ArrayList<StateModel> getStateModelList(String responseString) {
        ArrayList<StateModel> stateList = null;
        if (!parseIntoError(responseString)) {
            Type stateType = new TypeToken<List<StateModel>>() {
            }.getType();
            stateList = gson.fromJson(responseString, stateType);
        }
        return stateList;
    }

    public ArrayList<CityModel> getCityModelList(String responseString) {
        ArrayList<CityModel> citiesList = null;
        if (!parseIntoError(responseString)) {
            Type stateType = new TypeToken<List<CityModel>>() {
            }.getType();
            citiesList = gson.fromJson(responseString, stateType);
        }
        return citiesList;
    }


    /**
     * Needs a non-null activity for its resources and dialog. The cancelable flag is applied after
     * show(), and every caller in this class passes false.
     */
    private void showDialog(String message, String action, boolean cancelable) {
        // Keeps at most one CommonInfoDialog from this parser on screen, so repeated errors
        // replace the dialog rather than stacking.
        dismissEarlierDialog();
        commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    private void dismissEarlierDialog() {
        if (commonInfoDialog != null && commonInfoDialog.isShowing()) {
            commonInfoDialog.dismiss();
        }
    }

    public DashboardModel getDriverDashboardModel(String responseString) {
        DashboardModel driverDashboardModel = null;
        if (!parseIntoError(responseString)) {
            driverDashboardModel = new Gson().fromJson(responseString, DashboardModel.class);
        }
        return driverDashboardModel;
    }

    public DriverRechargeModel getDriverRechargeModel(String responseString) {
        DriverRechargeModel driverRechargeModel = null;
        if (!parseIntoError(responseString)) {
            driverRechargeModel = new Gson().fromJson(responseString, DriverRechargeModel.class);
        }
        return driverRechargeModel;
    }


    public DriverRechargeHistoryListModel getDriverRechargeHistoryModel(String responseString) {
        DriverRechargeHistoryListModel driverRechargeHistoryListModel = null;
        if (!parseIntoError(responseString)) {
            driverRechargeHistoryListModel = new Gson().fromJson(responseString, DriverRechargeHistoryListModel.class);
        }
        return driverRechargeHistoryListModel;
    }

    public EstimateFareResponseModel getEstimateFareResponseModel(String responseString) {
        EstimateFareResponseModel estimateFareResponseModel = null;
        if (!parseIntoError(responseString)) {
            estimateFareResponseModel = new Gson().fromJson(responseString, EstimateFareResponseModel.class);
        }
        return estimateFareResponseModel;
    }


    public RSAResponseModel getRSAResponseModel(String responseString) {
        RSAResponseModel rsaResponseModel = null;
        if (!parseIntoError(responseString)) {
            rsaResponseModel = new Gson().fromJson(responseString, RSAResponseModel.class);
        }
        return rsaResponseModel;
    }

    /**
     * Callback handed to each CommonInfoDialog; its listener field is fixed when showDialog
     * creates it.
     */
    public class DialogDelegate implements CommunicationInterface {
        // The listener set when the dialog is shown: callers clear theirs right after parsing.
        private final AlertDialogMessage.AlertDialogListener listener = alertDialogListener;

        @Override
        public void setCommunication(String data) {
            // A captured listener takes priority even for the session-expired dialog, so in that
            // case no logout happens here.
            if (listener != null) {
                listener.onAlertDialogOkButtonListener();
            } else if (data.equalsIgnoreCase("invalid_session")) {
                AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
                appPreferenceManager.clearAllData();
                new DeviceUtils().clearActivityStack();
                Intent intent = new Intent(context, LoginActivity.class);
                // NEW_TASK is required because the context may be the application context, which
                // cannot start an activity without it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Logs the user out without showing a dialog: it clears preferences and opens LoginActivity in
     * a new task. Unlike DialogDelegate, it does not call clearActivityStack.
     */
    private class InvalidSessionAlertDialogOkButtonListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
            appPreferenceManager.clearAllData();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }
}
