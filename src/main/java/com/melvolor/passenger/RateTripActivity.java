/*
 * Shows a finished trip's driver name, date and trip number, and lets the passenger give the
 * driver a star rating and a comment of up to 200 characters. If the driver was already rated, it
 * shows that rating read-only instead. Trip data comes from JSON in the intent, or is fetched
 * asynchronously by tour id when no JSON was passed. Submitting sends the rating. On a success
 * response a dialog opens, and its OK closes the screen, with RESULT_OK when the invoice opened
 * it. The system back press also starts the invoice screen.
 */
package com.melvolor.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TripInvoiceModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.DateUtils;
import com.melvolor.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class RateTripActivity extends AbstractFragmentActivity {
    private Activity activity;
    private RatingBar ratingBar;
    private EditText etWriteComment;
    private Button btnSubmit;
    private TextView txtCharCount;
    private TextView txtTourId, txtUserName, txtDateTimeVal;
    private ImageView imgProfilePic;
    private String comment;
    /**
     * Boxed value set from the rating bar on submit and read again by the success callback.
     */
    private Float rating;
    private String tourId;
    /**
     * Holds "0" until setData replaces it with the model's user tour id.
     */
    private String userTourId = "0";
    /**
     * Decides whether a successful rating reports RESULT_OK to the caller before finishing.
     */
    private boolean isFromInvoice;
    private ApiCallAsyncTask apiCallAsyncTask;
    private TripInvoiceModel tripInvoiceModel;

    private AlertDialogMessage alertDialogMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_your_driver);
        activity = RateTripActivity.this;
        // Assigned before initUI so that the inherited preference manager exists before any
        // callback uses it.
        appPreferenceManager = new AppPreferenceManager(activity);
        initUI();
        setHeaderTypeface();
        setStatusBar();
        // When the invoice loads asynchronously, this still logs the intent's tourId, because
        // setData has not run yet.
        Logger.debug("TripId--->" + tourId);
    }

    @Override
    public void initUI() {
        super.initUI();
        txtNotificationCount.setVisibility(View.GONE);
        ibtnRight.setImageResource(R.drawable.icon_share);
        ibtnRight.setVisibility(View.INVISIBLE);
        ratingBar = (RatingBar) findViewById(R.id.rb_driver);
        // Starts at 0 so that submitting without touching the stars shows the rate-driver prompt.
        ratingBar.setRating(0);
        etWriteComment = (EditText) findViewById(R.id.et_write_comment);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        txtCharCount = (TextView) findViewById(R.id.txt_character_count);
        txtTourId = (TextView) findViewById(R.id.txt_trip_id);
        txtUserName = (TextView) findViewById(R.id.txt_user_name);
        txtDateTimeVal = (TextView) findViewById(R.id.txt_trip_date);
        imgProfilePic = (ImageView) findViewById(R.id.img_profile_pic);
        txtHeader.setText(getResources().getString(R.string.header_rate_driver));
        setListeners();

        // Extras are read before the invoice call below, because callTripInvoiceApi needs tourId.
        if (getIntent().hasExtra("tourId"))
            tourId = getIntent().getExtras().getString("tourId");
        if (getIntent().hasExtra("IS_FROM_INVOICE"))
            isFromInvoice = getIntent().getExtras().getBoolean("IS_FROM_INVOICE", false);
        if (getIntent().hasExtra("userTourJson"))
            tripInvoiceModel = new Gson().fromJson(getIntent().getExtras().getString("userTourJson"), TripInvoiceModel.class);

        // With no model passed in, the invoice is loaded asynchronously. Its result calls
        // setData, and setRatings when the driver was already rated.
        if (tripInvoiceModel == null) {
            callTripInvoiceApi();
        } else {
            setData();
            if (tripInvoiceModel != null && tripInvoiceModel.isDriverRated()) {
                setRatings();
            }
        }
    }

    /**
     * Makes the screen display-only: it shows the stored comment, or a placeholder when it is
     * empty, and removes every way to submit again.
     */
    private void setRatings() {
        //If Already rated
        if (tripInvoiceModel.getDriverComments() != null && tripInvoiceModel.getDriverComments().length() > 0) {
            etWriteComment.setText(tripInvoiceModel.getDriverComments());
        } else {
            etWriteComment.setText(R.string.no_review_available);
        }
        ratingBar.setRating(tripInvoiceModel.getDriverRatings());
        etWriteComment.setClickable(false);
        // With focus disabled, the comment field cannot bring up the keyboard.
        etWriteComment.setFocusable(false);
        etWriteComment.setOnLongClickListener(null);
        btnSubmit.setVisibility(View.GONE);
        // Indicator mode turns the bar into a display that ignores touches.
        ratingBar.setIsIndicator(true);
        ratingBar.setFocusable(false);
        txtCharCount.setVisibility(View.GONE);
    }

    private void setData() {
        tourId = tripInvoiceModel.getTourId();
        userTourId = tripInvoiceModel.getUserTourId();
        txtUserName.setText(tripInvoiceModel.getFirstName() + " " + tripInvoiceModel.getLastName());
        // The epoch value is formatted as day/month/year with a 12-hour clock, e.g. "05/03/2021,
        // 02:30 PM".
        txtDateTimeVal.setText("" + DateUtils.getInstance().getDateFromLong(tripInvoiceModel.getDateTime(), "dd/MM/yyyy, hh:mm aa"));
        // Parsing and re-printing drops leading zeros, so "0042" shows as "42.". A non-numeric
        // userTourId throws NumberFormatException here.
        txtTourId.setText(getResources().getString(R.string.trip_id_msg) + Integer.toString(Integer.parseInt(userTourId)) + ".");
        loadProfileImage(tripInvoiceModel.getdPhotoUrl());
    }

    private void setListeners() {
        ibtnRight.setOnClickListener(new ShareOnClickListener());
        btnSubmit.setOnClickListener(new SubmitOnClickListener());
        etWriteComment.addTextChangedListener(new CommentTextWatcher());
        ibtnLeft.setOnClickListener(new BackButtonPressed());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and goToInvoice then opens the invoice
        // screen when a tour id is known.
        super.onBackPressed();
        goToInvoice();
    }

    /**
     * The toolbar back button only finishes. Unlike the system back press, it does not open the
     * invoice.
     */
    private class BackButtonPressed implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private class CommentTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int charEnteredLength = s.length();
            // Shows the characters left out of 200, e.g. 150 typed gives "(50)". The count goes
            // negative past 200, because nothing here caps the input.
            int charRemainLength = 200 - charEnteredLength;
            txtCharCount.setText("(" + charRemainLength + ")");
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private class ShareOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
        }
    }

    private class SubmitOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Trimmed, so a comment of only spaces is sent as an empty string.
            comment = etWriteComment.getText().toString().trim();
            Logger.debug("comment = " + comment + " rating =" + String.valueOf(rating));
            rating = ratingBar.getRating();
            // A rating under 0.5 means no star is selected. The prompt dialog can be cancelled,
            // and no request is sent.
            if (rating < 0.5) {
                showDialog(getString(R.string.rate_driver_msg), "", true);
            } else {
                if (rating < 0.3 && comment.equalsIgnoreCase("")) {
                    showDialog(activity.getResources().getString(R.string.rate_before_submit), "", false);
                } else {
                    // Sends the rating as Float.toString, e.g. 4.0 becomes "4.0". The result
                    // arrives in PassengerRatingApiResult.
                    apiCallAsyncTask = AsyncTaskForRequest.getRatingByPassengerApiTask(tourId, comment, rating.toString(), activity, new PassengerRatingApiResult());
                    apiCallAsyncTask.execute(apiCallAsyncTask);
                }
                // Runs for every rating of at least 0.5, whether or not the request was sent.
                hideKeyboard(btnSubmit);
            }
        }
    }

    private class TripInvoiceApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // A null result is ignored without any message.
            if (result != null) {
                // An HTML error page from the server is treated as a failure and shown as a
                // generic toast.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    TripInvoiceModel tempTripInvoiceModel = responseParser.getTripInvoiceModel(result);
                    // The field and the views change only when parsing gives a model, so a bad
                    // response leaves the screen unchanged.
                    if (tempTripInvoiceModel != null) {
                        tripInvoiceModel = tempTripInvoiceModel;
                        setData();
                        if (tripInvoiceModel.isDriverRated()) {
                            setRatings();
                        }
                    }
                }
            }
        }
    }

    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null) {
                // The type is matched case-insensitively. Any other type, or an unparseable reply,
                // shows nothing.
                if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("passenger_name", appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName());
                    params.put("trip_id", tourId);
                    params.put("rating", "" + String.valueOf(rating));
                    params.put("message", comment);
                    // The "rating" action makes DialogDelegate close the screen when OK is
                    // pressed.
                    showDialog(responseParser.getMessage(messageModel), "rating", false);
                }
            }
        }
    }

    private class PassengerRattingAlertDialoglistener implements AlertDialogMessage.AlertDialogListener {

        /**
         * Finishes the activity when the alert's OK button is pressed.
         */
        @Override
        public void onAlertDialogOkButtonListener() {
            activity.finish();
        }
    }

    /**
     * The action string is passed back through DialogDelegate. The boolean goes to setCancelable
     * after the dialog is shown.
     */
    private void showDialog(String message, String action, boolean cancelOnTouchOutside) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelOnTouchOutside);
    }

    /**
     * Only the "rating" action closes the screen. Dialogs opened with an empty action leave it
     * open.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String type) {
            if (type.equalsIgnoreCase("rating")) {
                if (isFromInvoice) {
                    // The result is set before finish so that the invoice screen receives
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    activity.finish();
                } else {
                    finish();
                }
            }
        }
    }

    private void loadProfileImage(String imgUrl) {
        // The server base and the project name are prefixed to the relative photo path. Nothing
        // loads when the path is empty, so the layout's default image stays.
        String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imgUrl;
        if (!TextUtils.isEmpty(imgUrl)) {
            Picasso.with(activity).load(photoUrl).fit().error(R.drawable.img_driver).placeholder(R.drawable.progress_animation).into(imgProfilePic);
        }
    }

    private void callTripInvoiceApi() {
        ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate;
        apiCallAsyncTaskDelegate = new TripInvoiceApiCallResult();
        // Uses tourId from the intent extras. The task's result goes to TripInvoiceApiCallResult.
        apiCallAsyncTask = AsyncTaskForRequest.getTripInvoiceApiTask(tourId, activity, apiCallAsyncTaskDelegate);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void goToInvoice() {
        // Navigation needs a loaded model with a non-empty tour id, so leaving before the invoice
        // loads opens nothing.
        if (tripInvoiceModel != null && !TextUtils.isEmpty(tripInvoiceModel.getTourId())) {
            Bundle bundle = new Bundle();
            bundle.putString("tourId", tripInvoiceModel.getTourId());
            bundle.putString("userTourId", tripInvoiceModel.getUserTourId());
            // The epoch date time is passed as a string, e.g. 1614950000000 becomes
            // "1614950000000".
            bundle.putString("tripDateTime", tripInvoiceModel.getDateTime() + "");
            switchToActivity(activity, BookingHistoryInvoiceActivity.class, bundle);
        }
    }
}
