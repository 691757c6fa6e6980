/*
 * Loads the user's details from the server when the screen opens and shows the name, email, phone,
 * country code and photo. The request's callback parses the reply. On success it saves the raw
 * JSON to preferences; otherwise it falls back to the JSON saved there earlier. Either way it
 * hands the model to setData, which fills the fields, loads the photo and only then builds the
 * country-code spinner.
 */
package com.melvolor.driver;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.melvolor.adapter.CountryCodeAdapter;
import com.melvolor.model.UserModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;
import com.squareup.picasso.Picasso;

public class DriverProfileActivity extends AbstractFragmentActivity {

    /*-------- UI Fields --------*/
    private Activity activity;
    private EditText etFirstName, etLastName, etEmailProfile, etMobile;
    private ImageView imgProfilePic;
    private Spinner spnCountryCode;

    /*--------- Other Fields ---------*/
    private ApiCallAsyncTask driveProfileApiCallAsyncTask;
    /**
     * Starts as an empty model in initUI and is replaced by the parsed or cached model in the API
     * callback; the spinner selection reads its phone code, so it must hold real data before
     * setCountryCodeToSpinner runs.
     */
    private UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_driver_profile);
        initUI();
        // The request starts after initUI because the callback writes into the views bound there.
        getDriverInfo();
    }

    @Override
    public void initUI() {
        super.initUI();
        activity = this;

        txtNotificationCount.setVisibility(View.GONE);
        txtHeader.setText(activity.getResources().getString(R.string.profile));
        ibtnRight.setImageResource(R.drawable.icon_edit_profile);
        // The edit icon is assigned but kept hidden, so the header offers no edit action.
        ibtnRight.setVisibility(View.GONE);

        imgProfilePic = (ImageView) findViewById(R.id.img_profile_pic);
        etFirstName = (EditText) findViewById(R.id.et_firstname);
        etLastName = (EditText) findViewById(R.id.et_lastname);
        etEmailProfile = (EditText) findViewById(R.id.et_email_profile);
        etMobile = (EditText) findViewById(R.id.et_mobile);

        spnCountryCode = (Spinner) findViewById(R.id.spn_country_code);
        // The spinner only displays the stored code; disabling it and its clicks stops the user
        // from changing it.
        spnCountryCode.setEnabled(false);
        spnCountryCode.setClickable(false);


        userModel = new UserModel();

        setHeaderTypeface();
        setStatusBar();


    }

    private void setCountryCodeToSpinner() {
        String arr[] = getResources().getStringArray(R.array.array_country_code);
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity, arr);
        spnCountryCode.setAdapter(countryCodeAdapter);
        // Maps the model's phone code to an index in the same string array the adapter uses, so
        // the shown code matches the saved one.
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(userModel.getPhoneNoCode(), activity));

    }

    //----------- Api Call ----------//
    private void getDriverInfo() {

        driveProfileApiCallAsyncTask = AsyncTaskForRequest.getUserInfoAsyncTask(activity, new GetDriverProfileApiCallResult());
        // Asks the task to show a progress indicator with the wait message while the request runs.
        driveProfileApiCallAsyncTask.setProgressBarVisible(true);
        driveProfileApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.user_details_wait));
        driveProfileApiCallAsyncTask.execute(driveProfileApiCallAsyncTask);
    }

    private class GetDriverProfileApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {

            // A null model means the reply could not be parsed into a user.
            userModel = responseParser.getUserModel(result);
            Logger.debug("user Details--->> " + result);

            if (userModel == null) {
                // Falls back to the JSON saved by the last successful call, so the screen still
                // shows data when the request fails.
                String data = appPreferenceManager.getUserData();
                userModel = new Gson().fromJson(data, UserModel.class);
                setData(userModel);
            } else {
                // Only a reply that parsed overwrites the cached copy, so a bad reply never
                // replaces good data.
                appPreferenceManager.setUserData(result);
                setData(userModel);
            }

        }
    }


    private void setData(UserModel userModel) {

        etFirstName.setText(userModel.getFirstName());
        etLastName.setText(userModel.getLastName());
        etEmailProfile.setText(userModel.getEmail());
        etMobile.setText(userModel.getPhoneNo());


        loadDriverImage(userModel.getPhotoUrl());
        setCountryCodeToSpinner();
    }

    private void loadDriverImage(String url) {

        // The stored photo path is relative; the server address and project name are prepended to
        // form the full URL.
        String image = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + url;

        if (!TextUtils.isEmpty(url)) {
            String imageName = image;

            // Converting the current drawable's intrinsic width to dp and back to px yields a
            // square size matching the image already in the view, so the downloaded photo is
            // resized to that same box.
            int getImageParams = CommonUtils.pxToDp(imgProfilePic.getDrawable().getIntrinsicWidth(), activity);
            int resizeVal = CommonUtils.convertDpTopx(getImageParams, activity);

            Picasso.with(activity).load(imageName).resize(resizeVal, resizeVal).placeholder(R.drawable.img_driver).placeholder(R.drawable.progress_animation).into(imgProfilePic);

        }
    }


}
