/*
 * Shows an operator's bookings in three tabs (current, cancelled and completed) inside a
 * pull-to-refresh list, loading them page by page from the server. The tab buttons, pull to
 * refresh, the scroll listener and the cancel reply all reset or move the shared paging state
 * (startIndex, canScroll, lastListPosition and operatorBookingHistoryList), then call
 * callCurrentBookingHistoryTask. BookingHistoryApiCallResult appends each reply's rows and
 * rebuilds the adapter. Tapping a row shows a status dialog or opens the invoice screen. The
 * adapter's cancel callback sends a cancel request, broadcasts the change and reloads the tab.
 */
package com.melvolor.operator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvolor.R;
import com.melvolor.adapter.OperatorBookingHistoryListAdapter;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.model.DriverLocationModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.TourResponseModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.BookingHistoryInvoiceActivity;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.AppConstants;
import com.melvolor.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OperatorBookingHistoryFragment extends AbstractFragment implements AppConstants {

    /**
     * Values sent as the transaction type of the history request, one per tab; transactionType
     * holds the one in use.
     */
    private static String              CURRENT_BOOKING   = "current";
    private static String              CANCELLED_BOOKING = "cancelled";
    private static String              COMPLETED_BOOKING = "completed";
    /**
     * Counts pages, not rows: it goes up by one for each full reply of 10 and is sent with the
     * next request.
     */
    private int                        startIndex        = 0;
    /**
     * Gates paging from the scroll listener; it is false while a page request is in flight and
     * after the last page.
     */
    private boolean                    canScroll         = true;
    /**
     * Row the list jumps to after the adapter is rebuilt, so a newly loaded page keeps the user
     * near where they were.
     */
    private int                        lastListPosition  = 0;
    private ApiCallAsyncTask           bookingHistoryApiCallAsyncTask;
    private PullToRefreshListView      lvMyHistory;
    private OperatorBookingHistoryListAdapter operatorBookingHistoryListAdapter;
    private Activity                   activity;
    /**
     * Resets replace this list with a new one rather than clearing it; setAdapter then builds a
     * new adapter over whatever list is current.
     */
    private List<TourDetailModel>      operatorBookingHistoryList;
    private ListView                   listView;
    private Button                     btnCurrent, btnCancelled, btnCompleted;
    private String                     transactionType;
    private TextView                   txtMessage;
    private ApiCallAsyncTask           cancelTripApiCallAsyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before setDefault, which styles the buttons that initView looks up.
        View view = inflater.inflate(R.layout.fragment_operator_booking_history, null);
        initView(view);
        // setDefault reads colours through activity, so activity has to be set before it runs.
        activity = getActivity();
        setDefault();
        btnCurrent.setBackgroundResource(R.drawable.shape_left_rounded);
        btnCurrent.setTextColor(activity.getResources().getColor(R.color.white));
        setHeaderTypeface();
        transactionType = CURRENT_BOOKING;
        // setDefault has just emptied the list, so this is true and the first load shows the
        // progress bar.
        callCurrentBookingHistoryTask(operatorBookingHistoryList.size() <= 0 ? true : false);
        return view;
    }

    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.menu_operator_bookings));
        lvMyHistory = (PullToRefreshListView) view.findViewById(R.id.lv_history);
        // The inner ListView is kept for setSelection in setAdapter.
        listView = lvMyHistory.getRefreshableView();
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        lvMyHistory.setOnItemClickListener(new BookingHistoryItemOnClickListener());
        lvMyHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull to refresh resets paging and replaces the list, so the refresh asks for
                // page 0 again. Paging waits for its reply.
                startIndex = 0;
                lastListPosition = 0;
                canScroll = false;
                operatorBookingHistoryList = new ArrayList<TourDetailModel>();
                // False keeps the progress bar hidden; the pull header stays until the reply calls
                // onRefreshComplete.
                callCurrentBookingHistoryTask(false);
            }
        });

        btnCancelled = (Button) view.findViewById(R.id.btn_cancelled);
        btnCompleted = (Button) view.findViewById(R.id.btn_completed);
        btnCurrent = (Button) view.findViewById(R.id.btn_current);
        ibtnRefresh.setVisibility(View.GONE);
        // On the first create the list is still null here, so setAdapter creates it.
        setAdapter();
        setListener();
    }

    private void setListener() {
        btnCurrent.setOnClickListener(new currentClickListener());
        btnCancelled.setOnClickListener(new cancelledClickListener());
        btnCompleted.setOnClickListener(new completedClickListener());
        // Scrolling to the end of the list drives loading of further pages.
        lvMyHistory.setOnScrollListener(new listViewScroll());
    }

    /**
     * Clears paging and the list, and shows all three tab buttons as unselected; callers then
     * highlight one tab and start a new request.
     */
    private void setDefault() {
        startIndex = 0;
        lastListPosition = 0;
        canScroll = true;
        operatorBookingHistoryList = new ArrayList<TourDetailModel>();
        btnCancelled.setBackgroundResource(R.drawable.shape_transparent);
        btnCompleted.setBackgroundResource(R.drawable.shape_transparent);
        btnCurrent.setBackgroundResource(R.drawable.shape_transparent);

        btnCancelled.setTextColor(activity.getResources().getColor(R.color.black));
        btnCompleted.setTextColor(activity.getResources().getColor(R.color.black));
        btnCurrent.setTextColor(activity.getResources().getColor(R.color.black));
    }

    private void setAdapter() {
        // The list is null only on the first call, from initView, before setDefault has run.
        if (operatorBookingHistoryList == null) {
            operatorBookingHistoryList = new ArrayList<TourDetailModel>();
        }
        // Each call makes a new adapter. Passing TripCancelDelegate lets a row ask for its trip to
        // be cancelled.
        operatorBookingHistoryListAdapter = new OperatorBookingHistoryListAdapter(getActivity(), operatorBookingHistoryList, new TripCancelDelegate());
        lvMyHistory.setAdapter(operatorBookingHistoryListAdapter);
        operatorBookingHistoryListAdapter.notifyDataSetChanged();
        // Example: if paging set lastListPosition to 10 and the list now has 20 rows, the view
        // jumps to row 10. After a reset it is 0, so any non-empty list shows its top.
        if (operatorBookingHistoryList.size() > lastListPosition) {
            listView.setSelection(lastListPosition);
        }
    }

    public void callCurrentBookingHistoryTask(boolean isProgressBarVisible) {
        // A stored after-time of "0" clears the local history table before the request.
        if (appPreferenceManager.getAfterTime().equalsIgnoreCase("0")) {
            TourDetailModel.clearHistoryTable();
        }
        // The request uses transactionType and startIndex as they stand now, so callers must set
        // both first.
        bookingHistoryApiCallAsyncTask = AsyncTaskForRequest.getCurrentHistoryApiTask(getActivity(), transactionType, startIndex,
                new BookingHistoryApiCallResult());
        bookingHistoryApiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        bookingHistoryApiCallAsyncTask.execute(bookingHistoryApiCallAsyncTask);
    }

    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(getActivity(), getActivity().getResources().getString(R.string.ok), message, action,
                new DialogDelegate());
        commonInfoDialog.show();
        // Whether the dialog can be dismissed is set after show; for row taps it is false.
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * Lets adapter rows report a cancel tap, with the row's index in operatorBookingHistoryList.
     */
    public interface CancelTripDelegate {
        void cancelTripDelegate(int position);
    }

    public class BookingHistoryItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            // ListView positions count the header view that the pull-to-refresh list adds, so the
            // data for a tapped row is at position - 1.
            String tripStatus = operatorBookingHistoryList.get(position - 1).getStatus();
            if (tripStatus.equalsIgnoreCase("expired")) {
                showDialog(getActivity().getResources().getString(R.string.trip_expired), "", false);
            } else if (tripStatus.equalsIgnoreCase("cancelled by driver")) {
                showDialog(getActivity().getResources().getString(R.string.driver_canceled), "", false);
            } else if (tripStatus.equalsIgnoreCase("ended") || tripStatus.equalsIgnoreCase("cancelled by passenger")
                    || tripStatus.equalsIgnoreCase("passenger unavailable")) {
                // Finished trips open the invoice screen only when an invoice exists; otherwise a
                // dialog says none was generated.
                if (operatorBookingHistoryList.get(position - 1).isInvoice()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tourId", operatorBookingHistoryList.get(position - 1).getTourId());
                    bundle.putString("userTourId", operatorBookingHistoryList.get(position - 1).getUserTourId());
                    bundle.putString("tripDateTime", operatorBookingHistoryList.get(position - 1).getDateTime());
                    bundle.putDouble("S_LAT", operatorBookingHistoryList.get(position - 1).getSourceLatitude());
                    bundle.putDouble("S_LNG", operatorBookingHistoryList.get(position - 1).getSourceLongitude());
                    bundle.putDouble("D_LAT", operatorBookingHistoryList.get(position - 1).getDestinationLatitude());
                    bundle.putDouble("D_LNG", operatorBookingHistoryList.get(position - 1).getDestinationLongitude());
                    bundle.putString("trip_status", tripStatus);
                    Logger.debug("User trip id" + operatorBookingHistoryList.get(position - 1).getUserTourId());
                    ((SlidingFragmentActivity) getActivity()).goToActivity(getActivity(), BookingHistoryInvoiceActivity.class, bundle);
                } else {
                    showDialog(getActivity().getResources().getString(R.string.no_invoice_generated), "", false);
                }
            }
        }
    }

    private class listViewScroll implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int lastItem = firstVisibleItem + visibleItemCount;
            // This fires on every scroll callback while the last row is on screen, not just once.
            // canScroll is cleared while a page request is in flight, so a second page request
            // does not start before the first one returns.
            if (lastItem == totalItemCount) {
                // A list of 9 or fewer items never asks for more, since a short first page is
                // already the last.
                if (canScroll && totalItemCount > 9) {
                    // The current count is stored so the view can come back to this row once the
                    // next page has been added.
                    lastListPosition = totalItemCount;
                    canScroll = false;
                    callCurrentBookingHistoryTask(true);
                }
            }
        }
    }

    private class BookingHistoryApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // Stops the pull-to-refresh indicator whatever the reply holds.
            lvMyHistory.onRefreshComplete();
            responseParser.setToShowErrorDailog(false);
            // Errors go to txtMessage only when no rows are shown; with rows on screen the target
            // is null and no dialog pops up.
            responseParser.setTxtErrorMsg(operatorBookingHistoryList != null && operatorBookingHistoryList.size() > 0 ? null : txtMessage);
            TourResponseModel tourResponseModel = responseParser.getTourResponseModel(result);
            if (tourResponseModel != null && tourResponseModel.getTourList() != null && tourResponseModel.getTourList().size() != 0) {
                // startIndex only moves forward when a full page of 10 comes back. A short page is
                // the last one, so paging stops after it.
                if (tourResponseModel.getTourList().size() == 10) {
                    startIndex++;
                    canScroll = true;
                } else {
                    canScroll = false;
                }
                txtMessage.setVisibility(View.GONE);
                // New rows are appended, and the adapter is rebuilt so it binds the current list
                // and restores lastListPosition.
                operatorBookingHistoryList.addAll(tourResponseModel.getTourList());
                setAdapter();
            } else if (operatorBookingHistoryList.size() > 0) {
                // An empty or failed reply after earlier pages keeps the rows and stops paging.
                canScroll = false;
            } else {
                // An empty or failed reply on an empty list stops paging and shows the message.
                operatorBookingHistoryList = new ArrayList<TourDetailModel>();
                // txtMessage is the only thing shown for an empty tab; a later non-empty reply
                // hides it again.
                txtMessage.setVisibility(View.VISIBLE);
                canScroll = false;
                setAdapter();
            }
        }
    }

    private class cancelledClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Switching tabs starts over from page 0 with an empty list and the progress bar
            // shown.
            setDefault();
            // Each tab button uses its own shape (left, centre or right) when selected.
            btnCancelled.setBackgroundResource(R.drawable.shape_right_rounded);
            btnCancelled.setTextColor(activity.getResources().getColor(R.color.white));
            transactionType = CANCELLED_BOOKING;
            callCurrentBookingHistoryTask(true);
        }
    }

    private class completedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setDefault();
            btnCompleted.setBackgroundResource(R.drawable.shape_center_button);
            btnCompleted.setTextColor(activity.getResources().getColor(R.color.white));
            transactionType = COMPLETED_BOOKING;
            callCurrentBookingHistoryTask(true);
        }
    }

    private class currentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setDefault();
            btnCurrent.setBackgroundResource(R.drawable.shape_left_rounded);
            btnCurrent.setTextColor(activity.getResources().getColor(R.color.white));
            transactionType = CURRENT_BOOKING;
            callCurrentBookingHistoryTask(true);
        }
    }

    /**
     * Dialog results are ignored; the dialogs here only show information.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String dialogResult) {
        }
    }

    private class TripCancelDelegate implements CancelTripDelegate {
        @Override
        public void cancelTripDelegate(int position) {
            // The tour id is read from the row at the time of the tap and is the only id sent in
            // the cancel request.
            cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripPassengerApiTask(operatorBookingHistoryList.get(position).getTourId(),
                    getActivity(), new CancelTripApiCallResult(position));
            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }

    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {

        int position;
        String userTourId;

        public CancelTripApiCallResult(int position) {
            this.position = position;
            // The user tour id is read now, because the list can be replaced by a refresh or tab
            // switch before the reply arrives, and then position may point at a different row.
            this.userTourId = operatorBookingHistoryList.get(position).getUserTourId();
        }

        @Override
        public void apiCallResult(String result) {
            MessageModel mMessageModel = responseParser.getSuccessModel(result);
            // Nothing happens unless the reply parses to a model with a type, and that type is
            // SUCCESS, ignoring case.
            if (!(mMessageModel == null || (mMessageModel != null && mMessageModel.getType() == null))) {
                if (mMessageModel.getType() != null && mMessageModel.getType().equalsIgnoreCase("SUCCESS")) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("trip_id", userTourId);
                    params.put("passenger_name", appPreferenceManager.getFirstName() + " " + appPreferenceManager.getLastName());
                    // The broadcast is sent only when the server message does not contain "sorry"
                    // or "Sorry"; the dialog and reload below happen either way.
                    if (!(responseParser.getMessage(mMessageModel).contains("sorry") || responseParser.getMessage(mMessageModel).contains("Sorry"))) {
                        Intent intent = new Intent();
                        intent.setAction("com.melvolor.driver.PassengerCurrentBookingBrodcast");
                        DriverLocationModel driverLocationModel = new DriverLocationModel();
                        driverLocationModel.setLatitude(-1.0);
                        driverLocationModel.setLongitude(-1.0);
                        driverLocationModel.setSlatitude(-1.0);
                        driverLocationModel.setSlongitude(-1.0);
                        driverLocationModel.setStatus("cancelled by passenger");
                        // Receivers get the change as Gson JSON under this extra key, with status
                        // "cancelled by passenger".
                        intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", new Gson().toJson(driverLocationModel));
                        getActivity().sendBroadcast(intent);
                    }

                    showDialog(responseParser.getMessage(mMessageModel), "", true);
                    // Reloads the tab from its first page, in place of the rows shown.
                    startIndex = 0;
                    lastListPosition = 0;
                    canScroll = true;
                    operatorBookingHistoryList = new ArrayList<TourDetailModel>();
                    callCurrentBookingHistoryTask(true);
                }
            }
        }
    }

}
