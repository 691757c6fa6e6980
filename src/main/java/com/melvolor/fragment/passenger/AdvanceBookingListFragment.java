/*
 * Shows the passenger's advance bookings in a pull-to-refresh list that loads page by page and
 * lets a booking be cancelled. Each load (on resume, on pull or on reaching the list's end) sends
 * a request starting at offset start. BookingHistoryApiCallResult then appends the returned tours
 * to tourDetailModels and rebinds the adapter through setAdapter. The flag loadMore stops a new
 * page request while one is pending or after a short or empty page. Cancelling goes through
 * TripCancelDelegate, and CancelTripApiCallResult then broadcasts the cancellation and reloads the
 * list.
 */
package com.melvolor.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvolor.R;
import com.melvolor.adapter.AdvanceBookingListAdapter;
import com.melvolor.adapter.BookingHistoryListAdapter;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.model.DriverLocationModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.TourResponseModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The layout is inflated without a parent in onCreateView, which is why the InflateParams lint
 * warning is suppressed for the class.
 */
@SuppressLint("InflateParams")
public class AdvanceBookingListFragment extends AbstractFragment {
    /**
     * The list the current adapter displays; setAdapter points it at tourDetailModels, so it is
     * the list that the row positions in the cancel callbacks refer to.
     */
    private List<TourDetailModel> bookingHistoryList;
    private PullToRefreshListView lvMyHistory;
    private BookingHistoryListAdapter passengerBookingHistoryAdapter;
    /**
     * Rows gathered from every page loaded since the last reset; onResume and pull-to-refresh
     * replace it with an empty list.
     */
    private ArrayList<TourDetailModel> tourDetailModels;
    /**
     * Offset sent with the request, set to the row count already held when a further page is
     * requested.
     */
    private int start = 0;
    private TextView txtMessage;
    /**
     * Cleared while a page request is pending or after an empty response; set again when a
     * non-empty page arrives.
     */
    private boolean loadMore = true;
    /**
     * Row to scroll to after each rebind, so adding a page keeps the user near where they were
     * scrolling.
     */
    private int listPosition;

    private ApiCallAsyncTask bookingHistoryApiCallAsyncTask;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, layout params from the container are not applied to the inflated view.
        View v = inflater.inflate(R.layout.fragment_advance_job_history, null);
        initView(v);
        setHeaderTypeface();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        start = 0;
        listPosition = 0;
        loadMore = true;
        tourDetailModels = new ArrayList<>();
        // The progress bar shows only when no rows were displayed before. bookingHistoryList still
        // holds the old rows here, because the new empty tourDetailModels is not bound until the
        // next setAdapter.
        callBookingHistoryTask(bookingHistoryList.size() <= 0);
    }

    public void initView(View v) {
        super.initUI(v);
        txtHeader
                .setText(getResources().getString(R.string.my_advance_booking));
        lvMyHistory = (PullToRefreshListView) v.findViewById(R.id.lv_history);
        txtMessage = (TextView) v.findViewById(R.id.txt_msg);

        lvMyHistory
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Starting a new list drops the rows already shown, and start goes back
                        // to 0, so the request begins again from the first page.
                        tourDetailModels = new ArrayList<>();
                        start = 0;
                        listPosition = 0;
                        callBookingHistoryTask(false);
                    }
                });

        ibtnRefresh.setVisibility(View.GONE);
        lvMyHistory.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Adding one to firstVisibleItem makes the test below true once the last item is
                // on screen: with firstVisibleItem 5, 5 visible and 10 total, 6 + 5 > 10.
                int position = firstVisibleItem + 1;
                // Load the next page once the end of the list is reached and the last page was full
                if (position + visibleItemCount > totalItemCount
                        && tourDetailModels != null && loadMore) {
                    // A further page is requested only if the last page brought more than 9 rows.
                    // With start 0 and 10 rows, start becomes 10 and a request is sent. If that
                    // page adds 7 rows (17 - 10 = 7), paging stops.
                    if (tourDetailModels.size() - start > 9) {
                        listPosition = position;
                        start = tourDetailModels.size();
                        callBookingHistoryTask(false);
                        // Set after the request is sent so that further scroll events do not
                        // request the same page again before the response arrives.
                        loadMore = false;
                    }
                }
            }
        });
        // Gives the first setAdapter call an empty list, since tourDetailModels is still null when
        // initView runs.
        bookingHistoryList = new ArrayList<TourDetailModel>();
        setAdapter();
    }

    private void setAdapter() {
        // The adapter shares the accumulating list. A new adapter is built on each call, and the
        // selection is restored from listPosition.
        bookingHistoryList = tourDetailModels;
        if (bookingHistoryList == null) {
            bookingHistoryList = new ArrayList<TourDetailModel>();
        }
        AdvanceBookingListAdapter advanceBookingListAdapter = new AdvanceBookingListAdapter(
                getActivity(), bookingHistoryList);
        lvMyHistory.setAdapter(advanceBookingListAdapter);
        lvMyHistory.getRefreshableView().setSelection(listPosition);
    }

    public void callBookingHistoryTask(boolean isProgressBarVisible) {
        // When the afterTime preference is "0", the local history table is cleared before the
        // request.
        if (appPreferenceManager.getAfterTime().equalsIgnoreCase("0"))
            TourDetailModel.clearHistoryTable();
         bookingHistoryApiCallAsyncTask = AsyncTaskForRequest.getAdvanceBookingApiTask(
                getActivity(), start, new BookingHistoryApiCallResult());
        bookingHistoryApiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        bookingHistoryApiCallAsyncTask.execute(bookingHistoryApiCallAsyncTask);
    }

    private ApiCallAsyncTask cancelTripApiCallAsyncTask;

    private class BookingHistoryApiCallResult implements
            ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // Stops the pull-to-refresh spinner whatever the response contains.
            lvMyHistory.onRefreshComplete();

            responseParser.setToShowErrorDailog(false);
            TextView textView = null;
            // The parser gets a view for error text only when no rows are shown; otherwise it gets
            // null. Its error dialog is turned off in both cases.
            if (!(bookingHistoryList != null && bookingHistoryList.size() > 0)) {
                textView = txtMessage;
            }
            responseParser.setTxtErrorMsg(textView);


            TourResponseModel tourResponseModel = responseParser
                    .getTourResponseModel(result);

            // A null response or an empty tour list stops paging; the list is hidden only when no
            // rows are loaded.
            if (tourResponseModel == null
                    || (tourResponseModel != null
                    && (tourResponseModel.getTourList() == null || tourResponseModel
                    .getTourList().size() == 0))) {
                if (tourDetailModels == null || tourDetailModels.size() == 0) {
                    lvMyHistory.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.VISIBLE);
                }
                loadMore = false;
            } else {
                txtMessage.setVisibility(View.GONE);
                lvMyHistory.setVisibility(View.VISIBLE);
                // Nothing is appended if tourDetailModels is null, but the adapter is still
                // rebound.
                if (tourDetailModels != null) {
                    tourDetailModels.addAll(tourResponseModel.getTourList());
                }
                setAdapter();
                loadMore = true;
            }
        }

    }

    private class TripCancelDelegate implements CancelTripDelegate {

        @Override
        public void cancelTripDelegate(int position) {
            // position indexes bookingHistoryList, and the tour id is read from that row when the
            // cancellation is sent.
            cancelTripApiCallAsyncTask = AsyncTaskForRequest
                    .getCancelTripPassengerApiTask(
                            bookingHistoryList.get(position).getTourId(),
                            getActivity(), new CancelTripApiCallResult(position));
            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }

    }

    public interface CancelTripDelegate {
        void cancelTripDelegate(int position);
    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
        int position;

        public CancelTripApiCallResult(int position) {
            this.position = position;
        }

        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // Continues only when a message with a non-null type was parsed; the inner check then
            // requires the type to be "SUCCESS", ignoring case.
            if (messageModel != null && (messageModel == null
                    || (messageModel.getType() != null))) {
                if (messageModel != null && messageModel.getType() != null
                        && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                    HashMap<String, String> paraM = new HashMap<>();
                    // Reads the same row index again, so bookingHistoryList must not have been
                    // rebuilt between the cancel request and its response.
                    paraM.put("trip_id", bookingHistoryList.get(position)
                            .getUserTourId());
                    paraM.put("passenger_name", appPreferenceManager.getFirstName()
                            + " " + appPreferenceManager.getLastName());
                    // A success whose message contains "sorry" or "Sorry" still shows the dialog
                    // and reloads, but sends no broadcast.
                    if(!responseParser.getMessage(messageModel).contains("sorry") && !responseParser.getMessage(messageModel).contains("Sorry")){
                        Intent intent = new Intent();
                        intent.setAction("com.melvolor.driver.PassengerCurrentBookingBrodcast");
                        DriverLocationModel locationModel = new DriverLocationModel();
                        // Coordinates of -1 are sent together with the "cancelled by passenger"
                        // status in the broadcast JSON.
                        locationModel.setLatitude(-1);
                        locationModel.setLongitude(-1);
                        locationModel.setSlatitude(-1);
                        locationModel.setSlongitude(-1);
                        locationModel.setStatus("cancelled by passenger");
                        String currentBOOKING_JSON = new Gson().toJson(locationModel);
                        intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON", currentBOOKING_JSON);
                        getActivity().sendBroadcast(intent);
                    }
                    showDialog(responseParser.getMessage(messageModel), "", true);

                    // Reloads with the progress bar shown, starting at the current start offset
                    // and adding to the rows already in tourDetailModels.
                    callBookingHistoryTask(true);
                }
            }
        }
    }

    private void showDialog(String message, final String action,
                            boolean cancelable) {
        CommonInfoDialog infoDialog = new CommonInfoDialog(getActivity(),
                getActivity().getResources().getString(R.string.ok), message,
                action, new DialogDelegate());
        infoDialog.show();
        // The cancelable flag is applied after the dialog is already showing.
        infoDialog.setCancelable(cancelable);

    }

    public class DialogDelegate implements CommunicationInterface {

        /**
         * The dialog's callback value is ignored.
         */
        @Override
        public void setCommunication(String value) {
        }
    }

    public void showNoDataMessage() {
        // A null list hides the message, the same as a non-empty one.
        if (bookingHistoryList != null && bookingHistoryList.size() == 0) {
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(getActivity().getResources().getString(
                    R.string.data_unavailable));
        } else {
            txtMessage.setVisibility(View.GONE);
        }
    }
}
