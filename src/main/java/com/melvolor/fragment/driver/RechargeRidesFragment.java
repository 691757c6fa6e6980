/*
 * Shows a driver's prepaid ride balance and recharge history in two tabs, and starts a paid
 * recharge. The rides tab loads the available rides and the per-ride fare from the server. That
 * fare drives the live total shown under the ride count box and enables the request-code dialog.
 * The history tab pages through recharge logs ten at a time; the scroll listener and the history
 * callback share the start offset, the loadMore flag and the list position. A recharge first
 * requests an RSA key response for the typed ride count, and only a response with a positive price
 * opens the payment web view.
 */
package com.melvolor.fragment.driver;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.CCAvenuePayment.CCAvenueDriverRechargeWebViewActivity;
import com.melvolor.R;
import com.melvolor.adapter.DriverRechargeHistoryAdapter;
import com.melvolor.delegate.CommunicationInterfaceBoth;
import com.melvolor.dialogs.DriverRechargeRequestCodeDialog;
import com.melvolor.model.DriverRechargeHistoryListModel;
import com.melvolor.model.DriverRechargeHistoryModel;
import com.melvolor.model.DriverRechargeModel;
import com.melvolor.model.DriverRechargeRSAResponseModel;
import com.melvolor.networking.AbstractApiModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.CommonUtils;

import java.util.ArrayList;

public class RechargeRidesFragment extends AbstractFragment {

    private View view;
    private Activity activity;
    private Button btnRechargeRides, btnRechargeHistory, btnRechargeNow;
    private View viewRechargeHistory, viewRechargeRides;
    private TextView txtNoOfAvailableRidesValue, txtNoData, txtRequestRechargeCode, txtShowRideValue;
    private ListView lvRechargeRides;
    private LinearLayout lnLayoutRecharge;
    private EditText etNoOfRides;
    private DriverRechargeHistoryAdapter dashboardSummaryAdapter;
    private ApiCallAsyncTask apiCallAsyncTask;
    /**
     * Backing list for the history adapter; pages are appended to it, and it is cleared whenever
     * the history tab is reopened or the first page comes back empty.
     */
    private ArrayList<DriverRechargeHistoryModel> driverRechargeHistoryModel;
    /**
     * Offset of the next history page sent to the server; it becomes the current list size each
     * time the scroll listener asks for more.
     */
    private int start = 0;
    /**
     * Gate that lets only one history page request run from scrolling at a time.
     */
    private boolean loadMore = true;
    /**
     * Row the list jumps to after the adapter is rebuilt, so appending a page keeps the user near
     * where they scrolled.
     */
    private int listPosition = 0;
    /**
     * Page size for history requests; the scroll check's threshold of more than 9 new rows matches
     * it.
     */
    private int length = 10;
    private DriverRechargeRequestCodeDialog rechargeRequestCodeDialog;
    /**
     * Stays 0 until the details call returns, so the total shows 0 and the request-code tap does
     * nothing before then.
     */
    private double perRideFare = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The list is created before any callback can run, because the history callback appends to
        // it without a null check.
        view = inflater.inflate(R.layout.fragment_recharge_rides, null);

        driverRechargeHistoryModel = new ArrayList<>();
        initView(view);

        setTypeFace();
        // Listeners are set after initView because they need the looked-up views.
        setListeners();
        getRechargeRidesDetails();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for string lookups and as the context for API tasks and dialogs.
        this.activity = activity;
    }

    public void initView(View view) {
        // txtHeader and ibtnRefresh are inherited fields, used below after super.initUI(view) has
        // run.
        super.initUI(view);
        btnRechargeRides = (Button) view.findViewById(R.id.btn_recharge_rides);
        btnRechargeHistory = (Button) view.findViewById(R.id.btn_recharge_history);
        btnRechargeNow = (Button) view.findViewById(R.id.btn_recharge_now);
        viewRechargeHistory = view.findViewById(R.id.view_recharge_history);
        viewRechargeRides = view.findViewById(R.id.view_recharge_rides);
        lnLayoutRecharge = (LinearLayout) view.findViewById(R.id.ln_layout_recharge);
        lvRechargeRides = (ListView) view.findViewById(R.id.lv_recharge_rides);
        txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
        etNoOfRides = (EditText) view.findViewById(R.id.et_no_of_rides);
        txtNoOfAvailableRidesValue = (TextView) view.findViewById(R.id.txt_no_of_available_rides_value);
        txtRequestRechargeCode = (TextView) view.findViewById(R.id.txt_request_recharge_code);
        txtShowRideValue = (TextView) view.findViewById(R.id.txt_show_ride_value);
        txtHeader.setText(getResources().getString(R.string.menu_recharge_rides));
        ibtnRefresh.setVisibility(View.GONE);
    }

    private void setTypeFace() {
        txtNoOfAvailableRidesValue.setTypeface(txtNoOfAvailableRidesValue.getTypeface(), Typeface.BOLD);
    }

    private void setListeners() {
        lvRechargeRides.setOnScrollListener(new RechargeHistoryListScrollListener());
        btnRechargeRides.setOnClickListener(new ButtonRechargeRidesClick());
        btnRechargeHistory.setOnClickListener(new ButtonRechargeHistoryClick());
        btnRechargeNow.setOnClickListener(new ButtonRechargeNowClick());
        txtRequestRechargeCode.setOnClickListener(new RequestRechargeCodeClick());
        etNoOfRides.addTextChangedListener(new NoOfRidesTextWatcher());

        // performClick runs ButtonRechargeRidesClick at once, so the rides tab is shown,
        // highlighted and its details requested before onCreateView returns.
        btnRechargeRides.performClick();
    }

    private class NoOfRidesTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including the setText("") calls elsewhere, which hide the total.
            // Example with perRideFare 12.5: typing "3" gives 3 * 12.5 = 37.5, which is passed to
            // formatFigureToTwoPlaces.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                // A leading zero hides the total, so "0" and "05" both show nothing. Input too long
                // for an int hides it too.
                if (!TextUtils.isEmpty(s.toString()) && !s.toString().trim().startsWith("0")) {
                    int noOfRides;
                    try {
                        noOfRides = Integer.parseInt(s.toString().trim());
                    } catch (NumberFormatException e) {
                        txtShowRideValue.setVisibility(View.INVISIBLE);
                        return;
                    }
                    double rideValue = noOfRides * perRideFare;
                    txtShowRideValue.setVisibility(View.VISIBLE);
                    txtShowRideValue.setText(activity.getString(R.string.total_ride_fare) + " " + activity.getString(R.string.currency_name) + " " +
                            CommonUtils.formatFigureToTwoPlaces(rideValue));
                } else {
                    txtShowRideValue.setVisibility(View.INVISIBLE);
                }
            } else {
                txtShowRideValue.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class ButtonRechargeRidesClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // false selects the rides layout and clears the ride count, which also hides the total
            // through the text watcher.
            hideRechargeViews(false);
            highlightSelectedCategory(true, false);
            getRechargeRidesDetails();
        }
    }

    private class ButtonRechargeHistoryClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shows the no-data text until the first history page says otherwise.
            hideRechargeViews(true);
            highlightSelectedCategory(false, true);
            // Reset before the request so the first page is fetched from offset 0 into an empty
            // list.
            resetRechargeHistoryList();
            getDriverRechargeHistoryDetailsApi();
        }
    }

    private class ButtonRechargeNowClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unlike the text watcher, a leading zero is accepted here: "05" parses to 5 and goes
            // ahead, while "0" or "00" gets the no-rides message.
            String rideCount = etNoOfRides.getText().toString();
            if (!TextUtils.isEmpty(rideCount)) {
                int noOfRides = Integer.parseInt(rideCount);
                if (noOfRides > 0) {
                    String access_code = "YOUR_ACCESS_CODE"; // Put the access code assigned to you.
                    String env = "LIVE";
                    // The raw text, not the parsed number, is sent as the ride count.
                    callGetRSAKeyApiTask(access_code, rideCount, env);
                } else {
                    displayToastMessage(activity.getString(R.string.msg_no_rides));
                }
            } else {
                displayToastMessage(activity.getString(R.string.empty_no_of_rides));
            }
        }
    }

    private class RequestRechargeCodeClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ignores taps until the details call has supplied a positive fare.
            if (perRideFare > 0) {
                showRequestCodeDialog(perRideFare);
            }
        }
    }

    /**
     * The rides flag wins when both are true; when both are false nothing changes.
     */
    private void highlightSelectedCategory(boolean isRechargeRidesClicked, boolean isHistoryClicked) {
        if (isRechargeRidesClicked) {
            viewRechargeRides.setVisibility(View.VISIBLE);
            viewRechargeHistory.setVisibility(View.GONE);
            btnRechargeRides.setTextColor(getResources().getColor(R.color.color_booking_invoice));
            btnRechargeHistory.setTextColor(getResources().getColor(R.color.text_grey));
        } else if (isHistoryClicked) {
            viewRechargeRides.setVisibility(View.GONE);
            viewRechargeHistory.setVisibility(View.VISIBLE);
            btnRechargeRides.setTextColor(getResources().getColor(R.color.text_grey));
            btnRechargeHistory.setTextColor(getResources().getColor(R.color.color_booking_invoice));
        }
    }

    /**
     * true is the history tab: the recharge form is hidden and the list stays hidden until a
     * non-empty page arrives. false is the rides tab.
     */
    private void hideRechargeViews(boolean isRecharge) {
        if (isRecharge) {
            lnLayoutRecharge.setVisibility(View.GONE);
            lvRechargeRides.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        } else {
            lnLayoutRecharge.setVisibility(View.VISIBLE);
            lvRechargeRides.setVisibility(View.GONE);
            txtNoData.setVisibility(View.GONE);
            etNoOfRides.setText("");
        }
    }

    private class RechargeRidesApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                // A response containing an HTML page header is treated as a server error page, not
                // as data.
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    DriverRechargeModel driverRechargeModel = responseParser.getDriverRechargeModel(result);
                    if (driverRechargeModel != null) {
                        // Updates the fare used by the text watcher and the request-code click,
                        // and stores the ride count in preferences as well as on screen.
                        perRideFare = driverRechargeModel.getPerRideFare();
                        txtNoOfAvailableRidesValue.setText(driverRechargeModel.getNoOfRides() + "");
                        appPreferenceManager.setDriverRideCount(driverRechargeModel.getNoOfRides());
                        // Clearing the box hides any total computed with the old fare.
                        etNoOfRides.setText("");
                    }
                }
            }
        }
    }

    private void getRechargeRidesDetails() {
        // Each call replaces the task kept in the field; the task is passed to its own execute.
        apiCallAsyncTask = AsyncTaskForRequest.getDriverVoucherDetailsApiTask(activity, new RechargeRidesApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void redeemForRechargeCode(String voucherCode) {
        // Shares the details callback, so a redeem response refreshes the balance and fare the
        // same way.
        apiCallAsyncTask = AsyncTaskForRequest.getDriverVoucherRedeemApiTask(voucherCode, activity, new RechargeRidesApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class RechargeHistoryListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last row is visible. Example: firstVisibleItem 5, visibleItemCount 5,
            // totalItemCount 10 gives 6 + 5 = 11 > 10.
            if (((firstVisibleItem + 1) + visibleItemCount > totalItemCount)) {
                // More is asked for only if the last page added at least 10 rows. Example: a first
                // page of 10 with start 0 gives 10 > 9, so start becomes 10; a next page of 4
                // gives 14 - 10 = 4, so paging stops.
                if (driverRechargeHistoryModel != null && loadMore && (driverRechargeHistoryModel.size() - start) > 9) {
                    listPosition = firstVisibleItem + 1;
                    start = driverRechargeHistoryModel.size();
                    getDriverRechargeHistoryDetailsApi();
                    // The history callback sets this back to true once the page arrives, and
                    // resetRechargeHistoryList does when the history tab is opened again.
                    loadMore = false;
                }
            }
        }
    }

    private void getDriverRechargeHistoryDetailsApi() {
        String status = "";
        // A local task is used here, so history requests never replace the task held in the field.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getDriverVoucherHistoryApiTask(start, length, status,
                activity, new DriverRechargeHistoryDetailsApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class DriverRechargeHistoryDetailsApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    DriverRechargeHistoryListModel driverRechargeHistoryListModel = responseParser.getDriverRechargeHistoryModel(result);
                    ArrayList<DriverRechargeHistoryModel> tempModels = driverRechargeHistoryListModel.getDriverRechargeLogsList();
                    // A null list ends paging for this session; after an empty list the size
                    // check on scroll stops it instead.
                    if (tempModels == null) {
                        loadMore = false;
                    } else {
                        // Only an empty first page shows the no-data text. An empty later page
                        // still shows the list and re-enables loadMore, and the scroll size check
                        // then blocks further requests.
                        if (tempModels.size() == 0 && start == 0) {
                            // hideViews(true) also resets the paging state and clears the list
                            // before the empty page is added.
                            hideViews(true);
                        } else {
                            hideViews(false);
                        }
                        // Pages are appended in arrival order, so the list order follows the
                        // server's paging.
                        driverRechargeHistoryModel.addAll(tempModels);
                        loadMore = true;
                        // A new adapter is built over the whole list on every page, not notified
                        // of the change.
                        setAdapter();
                    }
                }
            }
        }
    }

    private void setAdapter() {
        // The adapter gets the same list instance that later pages are appended to.
        dashboardSummaryAdapter = new DriverRechargeHistoryAdapter(activity, driverRechargeHistoryModel);
        lvRechargeRides.setAdapter(dashboardSummaryAdapter);
        // listPosition is 0 on a fresh load and firstVisibleItem + 1 after a scroll-triggered
        // page.
        lvRechargeRides.setSelection(listPosition);
    }

    /**
     * Returns paging to the first page. It is called when the history tab opens and when the first
     * page comes back empty.
     */
    private void resetRechargeHistoryList() {
        start = 0;
        loadMore = true;
        listPosition = 0;
        if (driverRechargeHistoryModel != null) {
            driverRechargeHistoryModel.clear();
        }
    }

    /**
     * Called only from the history callback; true also resets the paging state.
     */
    private void hideViews(boolean hide) {
        if (hide) {
            resetRechargeHistoryList();
            txtNoData.setVisibility(View.VISIBLE);
            lvRechargeRides.setVisibility(View.GONE);
        } else {
            txtNoData.setVisibility(View.GONE);
            lvRechargeRides.setVisibility(View.VISIBLE);
        }
    }

    private void showRequestCodeDialog(double perRideFare) {
        // The dialog receives the current fare; its delegate ignores every message it sends back.
        rechargeRequestCodeDialog = new DriverRechargeRequestCodeDialog(activity, new RequestCodeDialogDelegate(), perRideFare);
        rechargeRequestCodeDialog.show();
    }

    public class RequestCodeDialogDelegate implements CommunicationInterfaceBoth {
        @Override
        public void setCommunication(String message, String actionType) {

        }
    }

    public void callGetRSAKeyApiTask(String access_code, String numberOfRide, String env) {
        ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getCCAVENUEDriverRechargeRSAKey(
                activity, new GetRSAKeyApiCallResult(), numberOfRide, access_code, env);
        // Unlike the other requests, this one shows the progress bar while the key is fetched.
        pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
        pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }

    private class GetRSAKeyApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // Unlike the other callbacks, a null result shows an error message here.
            if (result == null || result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                // The response is parsed with Gson straight into the model here, not through
                // responseParser.
                DriverRechargeRSAResponseModel rSAResponseModel = new Gson().fromJson(result, DriverRechargeRSAResponseModel.class);
                if (rSAResponseModel != null) {
                    if (rSAResponseModel.getRechargeRsaKey().contains("<!DOCTYPE html><html><head>")) {
                        displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    } else if (rSAResponseModel.getRechargeRsaKey().contains("ERROR")) {
                        displayToastMessage(rSAResponseModel.getRechargeRsaKey());
                    } else {
                        try {
                            // A missing or non-numeric price throws here and falls to the generic
                            // error; a price of 0 or less gets its own message.
                            double price = Double.parseDouble(rSAResponseModel.getPrice());
                            if (price > 0) {
                                // The whole raw JSON is passed on, not just the key field.
                                goToPayment(result);
                            } else {
                                displayToastMessage(activity.getResources().getString(R.string.invalid_recharge_price));
                            }
                        } catch (Exception e) {
                            displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                        }
                    }
                }
            }
        }
    }


    // goto payment screen
    private void goToPayment(String rsaKeyResult) {
        // The bundle keys are what the payment web view activity reads; redirect and cancel both
        // point to the same server URL.
        Bundle bundle = new Bundle();
        bundle.putString("access_code", "YOUR_ACCESS_CODE");
        bundle.putString("merchant_id", "YOUR_MERCHANT_ID");
        bundle.putString("currency", activity.getResources().getString(R.string.currency_ccavenue));
        bundle.putString("redirect_url", AbstractApiModel.CCAVENUE_DRIVER_RECHARGE_REDIRECTION_URL);
        bundle.putString("cancel_url", AbstractApiModel.CCAVENUE_DRIVER_RECHARGE_REDIRECTION_URL);
        bundle.putString("rsa_key_url", AbstractApiModel.CCAVENUE_DRIVER_RECHARGE_RSA_KEY_URL);
        // The full RSA response is handed to the payment screen for it to use.
        bundle.putString("rsa_response", rsaKeyResult);
        goToActivity(activity, CCAvenueDriverRechargeWebViewActivity.class, bundle);
    }
}
