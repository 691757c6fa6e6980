/*
 * Shows how many rides the driver has left and lets them redeem a recharge code or ask for one. On
 * open it requests the voucher details, and redeeming a code sends a second request. Both replies
 * go to the same callback, which stores the per-ride fare, saves and shows the ride count, and
 * moves to the driver menu once that count is above zero. The fare set by a reply gates the
 * request-code dialog.
 */
package com.melvolor.driver;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvolor.delegate.CommunicationInterfaceBoth;
import com.melvolor.dialogs.DriverRechargeRequestCodeDialog;
import com.melvolor.model.DriverRechargeModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;

public class InsufficientRidesActivity extends AbstractFragmentActivity {

    /*---------- UI Fields ---------*/
    private Activity activity;
    private TextView txtTitle, txtRequestRechargeCode, txtNoOfAvailableRidesValue;
    private EditText etRechargeCode;
    private Button btnRechargeNow;

    /*---------- Other Fields ---------*/
    private DriverRechargeRequestCodeDialog rechargeRequestCodeDialog;
    private ApiCallAsyncTask apiCallAsyncTask;
    /**
     * Stays 0 until a details or redeem reply sets it; while it is 0 the request-code link does
     * nothing.
     */
    private double perRideFare = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insufficient_rides);
        initUI();
        setTypeFace();

        // Fetched after initUI so the callback can write into txtNoOfAvailableRidesValue.
        getRechargeRidesDetails();

    }

    @Override
    public void initUI() {
        super.initUI();
        activity = this;

        txtTitle = (TextView) findViewById(R.id.txt_title);
        etRechargeCode = (EditText) findViewById(R.id.et_no_of_rides);
        txtNoOfAvailableRidesValue = (TextView) findViewById(R.id.txt_no_of_available_rides_value);
        txtRequestRechargeCode = (TextView) findViewById(R.id.txt_request_recharge_code);
        btnRechargeNow = (Button) findViewById(R.id.btn_recharge_now);

        btnRechargeNow.setOnClickListener(new ButtonRechargeNowClick());
        txtRequestRechargeCode.setOnClickListener(new RequestRechargeCodeClick());

        txtNotificationCount.setVisibility(View.GONE);
        ibtnRight.setVisibility(View.GONE);
        // All three header buttons are hidden, leaving only the title text.
        ibtnLeft.setVisibility(View.GONE);
        txtHeader.setText(getResources().getString(R.string.menu_recharge_rides));
    }


    private void setTypeFace() {

        // Keeps each view's current typeface and only adds bold.
        txtTitle.setTypeface(txtTitle.getTypeface(), Typeface.BOLD);
        txtNoOfAvailableRidesValue.setTypeface(txtNoOfAvailableRidesValue.getTypeface(), Typeface.BOLD);
    }

    public class RequestCodeDialogDelegate implements CommunicationInterfaceBoth {
        @Override
        public void setCommunication(final String msg, final String rideFare) {

        }
    }

    private void showRequestCodeDialog(double perRideFare) {

        // The dialog receives the fare from the last reply, which the click handler has already
        // checked is positive.
        rechargeRequestCodeDialog = new DriverRechargeRequestCodeDialog(activity, new RequestCodeDialogDelegate(), perRideFare);
        rechargeRequestCodeDialog.show();

    }


    private class RequestRechargeCodeClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Prevents opening the dialog before a reply has set a fare, or when the fare is zero
            // or negative.
            if (perRideFare > 0) {
                showRequestCodeDialog(perRideFare);
            }
        }
    }


    private class ButtonRechargeNowClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Only an empty field is rejected; text made only of spaces passes and is sent.
            if (!TextUtils.isEmpty(etRechargeCode.getText().toString())) {

                // Codes are upper-cased before sending, so "ab12" is redeemed as "AB12".
                redeemForRechargeCode(etRechargeCode.getText().toString().toUpperCase());
            } else {
                displayToastMessage(activity.getString(R.string.empty_recharge_voucher));
            }

        }
    }


    //------------- Api Calls -----------//

    private void getRechargeRidesDetails() {

        apiCallAsyncTask = AsyncTaskForRequest.getDriverVoucherDetailsApiTask(activity, new RechargeRidesApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }


    private void redeemForRechargeCode(String rechargeCode) {

        // Reuses the apiCallAsyncTask field and the same result handler as the details request, so
        // a successful redeem updates the fare and count and may leave this screen.
        apiCallAsyncTask = AsyncTaskForRequest.getDriverVoucherRedeemApiTask(rechargeCode, activity, new RechargeRidesApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }


    private class RechargeRidesApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {

            // A null result is ignored, leaving the current values on screen.
            if (result != null) {
                // An HTML page in place of JSON is treated as a server error and only shows a
                // toast.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {

                    DriverRechargeModel driverRechargeModel = responseParser.getDriverRechargeModel(result);
                    if (driverRechargeModel != null) {
                        perRideFare = driverRechargeModel.getPerRideFare();
                        // The count is stored in preferences before the check below, so it is
                        // saved even when this screen stays open.
                        appPreferenceManager.setDriverRideCount(driverRechargeModel.getNoOfRides());
                        txtNoOfAvailableRidesValue.setText("" + driverRechargeModel.getNoOfRides());
                        // Any positive count, e.g. 3 after a redeem, leaves for the driver menu;
                        // with 0 the driver stays here to recharge.
                        if (driverRechargeModel.getNoOfRides() > 0) {
                            switchToActivity(activity, DriverMenuActivity.class, null);
                        }
                    }
                }

            }
        }
    }

}
