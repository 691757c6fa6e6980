/*
 * Lets the driver rate a passenger after a trip, or shows a rating already given. The trip comes
 * in through intent extras: a tour id used for the request, a user tour id shown as the trip
 * number, and the trip as JSON, which fills the name, date and photo. If the trip says the
 * passenger was already rated, setData turns the form into a view-only display. Otherwise submit
 * sends the rating and comment. A SUCCESS reply shows the server's message in a dialog whose OK
 * sets RESULT_OK and closes the screen.
 */
package com.melvolor.driver;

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
import com.melvolor.utils.DateUtils;
import com.melvolor.utils.Logger;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class RatePassengerActivity extends AbstractFragmentActivity {

    /*-------UI Fields------------*/
    private TextView txtCharCount, txtUserName, txtDateTimeVal, txtTourId, txtUserLabel;
    private Activity activity;
    private EditText etCommentAboutPassenger;
    private ImageView imgProfilePic;
    private RatingBar ratingBar;
    private Button btnSubmit;

    /*--------Other Fields-----------*/
    private AlertDialogMessage alertDialogMessage;
    private TripInvoiceModel tripInvoiceModel;
    /**
     * userTourId is overwritten from the extras in onCreate; tourId stays null when its extra is
     * absent.
     */
    private String tourId, comment, userTourId = "0";
    /**
     * Boxed so it can be sent with toString(); set again on each submit.
     */
    private Float rating;
    private ApiCallAsyncTask apiCallAsyncTask;

    /*--------Life Cycle-----------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_your_driver);

        if (getIntent().hasExtra("tourId")) {
            tourId = getIntent().getExtras().getString("tourId");
        }
        // Read without a hasExtra check, unlike tourId; it must be set before initUI, which parses
        // it into the trip label.
        userTourId = getIntent().getExtras().getString("userTourId");
        initUI();
        setStatusBar();
    }

    /*--------Initialize UI---------*/
    @Override
    public void initUI() {
        super.initUI();
        activity = this;
        txtNotificationCount.setVisibility(View.GONE);
        ibtnRight.setVisibility(View.INVISIBLE);
        txtHeader.setText(getResources().getString(R.string.rate_your_passenger));
        txtCharCount = (TextView) findViewById(R.id.txt_character_count);
        etCommentAboutPassenger = (EditText) findViewById(R.id.et_write_comment);
        etCommentAboutPassenger.setHint(getResources().getString(R.string.rate_passenger_hint));
        txtTourId = (TextView) findViewById(R.id.txt_trip_id);
        txtUserName = (TextView) findViewById(R.id.txt_user_name);
        txtDateTimeVal = (TextView) findViewById(R.id.txt_trip_date);
        imgProfilePic = (ImageView) findViewById(R.id.img_profile_pic);
        txtUserLabel = (TextView) findViewById(R.id.txt_user_label);
        txtUserLabel.setText(activity.getString(R.string.passenger));
        ratingBar = (RatingBar) findViewById(R.id.rb_driver);
        // Starts at 0 so an untouched bar fails the 0.5 minimum on submit.
        ratingBar.setRating(0);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new SubmitOnClickListener());
        etCommentAboutPassenger.addTextChangedListener(new CommentTextWatcher());

        if (getIntent().hasExtra("userTourJson")) {
            tripInvoiceModel = new Gson().fromJson(getIntent().getExtras().getString("userTourJson"), TripInvoiceModel.class);

            // When the first name is empty a blank label is shown and the last name is dropped
            // too.
            if (!TextUtils.isEmpty(tripInvoiceModel.getpFirstName()))
                txtUserName.setText(tripInvoiceModel.getpFirstName() + " " + tripInvoiceModel.getpLastName());
            else
                txtUserName.setText(getString(R.string.blank_space));

            // Formats the trip's long timestamp as day/month/year followed by a 12-hour time with
            // an AM/PM marker.
            txtDateTimeVal.setText("" + DateUtils.getInstance().getDateFromLong(tripInvoiceModel.getDateTime(), "dd/MM/yyyy, hh:mm aa"));
            // parseInt drops leading zeros, so "0042" shows as 42; a non-numeric id throws
            // NumberFormatException here.
            txtTourId.setText(getResources().getString(R.string.trip_id_msg_driver) + "" + Integer.parseInt(userTourId) + ".");

            loadProfileImage(tripInvoiceModel.getpPhotoUrl());
        }
        // For a trip already rated, setData replaces the editable form with the saved review.
        if (tripInvoiceModel.isPassengerRated())
            setData();
    }

    private void setData() {

        if (!TextUtils.isEmpty(tripInvoiceModel.getPassengerComments())) {
            etCommentAboutPassenger.setText(tripInvoiceModel.getPassengerComments());
        } else {
            // The no-review text fills an empty saved comment so the field is never blank.
            etCommentAboutPassenger.setText(R.string.no_review_available);
        }
        ratingBar.setRating(tripInvoiceModel.getPassengerRatings());
        // Clearing click, focus and long-press makes the comment display-only, and hiding submit
        // prevents a second rating.
        etCommentAboutPassenger.setClickable(false);
        etCommentAboutPassenger.setFocusable(false);
        etCommentAboutPassenger.setOnLongClickListener(null);
        btnSubmit.setVisibility(View.GONE);
        ratingBar.setIsIndicator(true);
        ratingBar.setFocusable(false);
        txtCharCount.setVisibility(View.GONE);
    }

    private class SubmitOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            hideKeyboard(etCommentAboutPassenger);
            rating = ratingBar.getRating();
            // RatingBar values under 0.5 count as no rating; the dialog's empty action keeps the
            // screen open.
            if (rating < 0.5) {
                showDialog(getString(R.string.rate_passenger_msg), "");
            } else {
                comment = etCommentAboutPassenger.getText().toString().trim();
                Logger.debug("comment = " + comment + "           rating =" + rating);

                // Reached only with a rating of at least 0.5, which makes the condition true, so
                // the request is sent whether or not a comment was typed.
                if (comment != null && comment.length() != 0 || !(rating < 0.5)) {
                    // The rating is sent as text, e.g. 3.5f becomes "3.5".
                    apiCallAsyncTask = AsyncTaskForRequest.getRatingByDriverApiTask(tourId, comment, rating.toString(), activity, new PassengerRatingApiResult());
                    apiCallAsyncTask.execute(apiCallAsyncTask);
                } else {
                    showDialog(activity.getResources().getString(R.string.rate_before_submit), "");
                }
            }
        }
    }

    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null) {
                // The type is null-checked and compared ignoring case; any other reply shows
                // nothing and leaves the form open.
                if (messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {

                    HashMap<String, String> ratingDetails = new HashMap<String, String>();
                    ratingDetails.put("driver_name", appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName());
                    ratingDetails.put("trip_id", userTourId);
                    ratingDetails.put("rating", "" + String.valueOf(rating));
                    ratingDetails.put("message", comment);


                    // The "action" tag is what DialogDelegate checks, so OK on this dialog
                    // finishes the screen with RESULT_OK.
                    showDialog(responseParser.getMessage(messageModel), "action");
                }
            }
        }
    }

    private void showDialog(String msg, String action) {
        CommonInfoDialog dialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), msg, action, new DialogDelegate());
        dialog.show();
        // Not cancelable, so back or an outside tap cannot dismiss it; the user has to press OK.
        dialog.setCancelable(false);
    }

    private class PassengerRatingAlertDialoglistener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            activity.finish();
        }

    }

    private class CommentTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence userEnteredChar, int start, int before, int count) {

            int charEnteredLength = userEnteredChar.length();
            // Shows the characters left out of 200, e.g. 35 typed gives "(165)".
            txtCharCount.setText("(" + (200 - charEnteredLength) + ")");
        }

    }


    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(final String action) {
            // Any other action, such as the empty one passed with validation messages, leaves the
            // screen open.
            if (action.equalsIgnoreCase("action")) {
                setResult(RESULT_OK);
                activity.finish();

            }
        }
    }

    private void loadProfileImage(String url) {
        // The relative photo path gets the server address and project name prepended; an empty
        // path leaves the layout's image in place.
        String image = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + url;
        if (!TextUtils.isEmpty(url)) {
            // fit() sizes the image to the view; the animation drawable shows while loading and
            // the default profile picture shows if loading fails.
            Picasso.with(activity).load(image).fit().error(R.drawable.img_profile_pic).placeholder(R.drawable.progress_animation).into(imgProfilePic);
        }
    }
}
