package com.melvolor.fragment.passenger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvolor.R;
import com.melvolor.adapter.BookingHistoryListAdapter;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.BookingHistoryInvoiceActivity;
import com.melvolor.ui.AbstractFragment;

import java.util.ArrayList;

/**
 * Passenger booking history (menu 1): pages of 10 trips from the history API, pull to refresh,
 * the next page when the list is scrolled to its end, cancel through the row buttons and a tap on
 * an ended or charged trip opens its invoice.
 */
@SuppressLint("InflateParams")
public class BookingHistoryListFragment extends AbstractFragment {

    private PullToRefreshListView lvMyHistory;
    private TextView txtMessage;
    private ArrayList<TourDetailModel> bookingHistoryList = new ArrayList<TourDetailModel>();
    private BookingHistoryListAdapter bookingHistoryListAdapter;
    /**
     * Page index sent to the API (0 = first page); it moves on only after a full page of 10.
     */
    private int pageNo = 0;
    private boolean loadMore = true;
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_history_list, null);
        initView(view);
        callBookingHistoryTask(true);
        return view;
    }

    private void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.scr_booking_history));
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        lvMyHistory = (PullToRefreshListView) view.findViewById(R.id.lv_history);
        bookingHistoryListAdapter = new BookingHistoryListAdapter(getActivity(), bookingHistoryList, new TripCancelDelegate());
        lvMyHistory.setAdapter(bookingHistoryListAdapter);
        lvMyHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                callBookingHistoryTask(false);
            }
        });
        lvMyHistory.setOnScrollListener(new NextPageScrollListener());
        lvMyHistory.setOnItemClickListener(new BookingHistoryItemOnClickListener());
    }

    /**
     * Reloads the history from the first page; the progress dialog shows only when asked.
     */
    public void callBookingHistoryTask(boolean isProgressBarVisible) {
        pageNo = 0;
        loadMore = true;
        loadPage(isProgressBarVisible);
    }

    /**
     * Called by PassengerMenuActivity when a trip status changes while this list is shown.
     */
    public void updateBookingHistoyList() {
        callBookingHistoryTask(false);
    }

    private void loadPage(boolean isProgressBarVisible) {
        if (getActivity() == null) {
            return;
        }
        isLoading = true;
        ApiCallAsyncTask bookingHistoryApiCallAsyncTask = AsyncTaskForRequest.getPassengerHistoryApiTask(getActivity(), pageNo,
                new BookingHistoryApiCallResult(pageNo));
        bookingHistoryApiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        bookingHistoryApiCallAsyncTask.execute(bookingHistoryApiCallAsyncTask);
    }

    private class BookingHistoryApiCallResult implements ApiCallAsyncTaskDelegate {

        private final int requestedPage;

        BookingHistoryApiCallResult(int requestedPage) {
            this.requestedPage = requestedPage;
        }

        @Override
        public void apiCallResult(String result) {
            isLoading = false;
            if (getActivity() == null || lvMyHistory == null) {
                return;
            }
            lvMyHistory.onRefreshComplete();
            // Errors go to the message line, and only while nothing is listed.
            responseParser.setToShowErrorDailog(false);
            responseParser.setTxtErrorMsg(bookingHistoryList.isEmpty() ? txtMessage : null);
            ArrayList<TourDetailModel> page = result == null ? null : responseParser.getPassengerBookingHistoryList(result);
            if (page != null) {
                // A failed reload keeps what is listed; a good first page replaces it.
                if (requestedPage == 0) {
                    bookingHistoryList.clear();
                }
                bookingHistoryList.addAll(page);
                // A short page is the last one.
                loadMore = page.size() >= 10;
                if (loadMore) {
                    pageNo = requestedPage + 1;
                }
                if (bookingHistoryList.isEmpty()) {
                    txtMessage.setText(getResources().getString(R.string.data_unavailable));
                }
                txtMessage.setVisibility(bookingHistoryList.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                loadMore = false;
            }
            bookingHistoryListAdapter.notifyDataSetChanged();
        }
    }

    private class NextPageScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (loadMore && pageNo > 0 && !isLoading && !bookingHistoryList.isEmpty()
                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                loadPage(true);
            }
        }
    }

    /**
     * Row taps: ended trips, and cancelled or no-show trips that carry an invoice, open
     * BookingHistoryInvoiceActivity; the pull-to-refresh header takes list position 0.
     */
    private class BookingHistoryItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int index = position - lvMyHistory.getRefreshableView().getHeaderViewsCount();
            if (index < 0 || index >= bookingHistoryList.size()) {
                return;
            }
            TourDetailModel tour = bookingHistoryList.get(index);
            String status = tour.getStatus() == null ? "" : tour.getStatus();
            if (status.equalsIgnoreCase("expired")) {
                showDialog(getResources().getString(R.string.trip_expired));
            } else if (status.equalsIgnoreCase("cancelled by driver")) {
                showDialog(getResources().getString(R.string.driver_canceled));
            } else if (status.equalsIgnoreCase("ended") || status.equalsIgnoreCase("cancelled by passenger")
                    || status.equalsIgnoreCase("passenger unavailable")) {
                if (status.equalsIgnoreCase("ended") || tour.isInvoice()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tourId", tour.getTourId());
                    bundle.putString("userTourId", tour.getUserTourId());
                    // The invoice screen parses this as a long.
                    bundle.putString("tripDateTime", tour.getDateTime() != null ? tour.getDateTime() : "0");
                    bundle.putDouble("S_LAT", tour.getSourceLatitude());
                    bundle.putDouble("S_LNG", tour.getSourceLongitude());
                    bundle.putDouble("D_LAT", tour.getDestinationLatitude());
                    bundle.putDouble("D_LNG", tour.getDestinationLongitude());
                    bundle.putString("trip_status", status);
                    goToActivity(getActivity(), BookingHistoryInvoiceActivity.class, bundle);
                } else {
                    showDialog(getResources().getString(R.string.no_invoice_generated));
                }
            }
        }
    }

    private void showDialog(String message) {
        CommonInfoDialog dialog = new CommonInfoDialog(getActivity(), getResources().getString(R.string.ok), message, "",
                new DialogDelegate());
        dialog.show();
        dialog.setCancelable(true);
    }

    private class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
        }
    }

    /**
     * Implemented here and handed to BookingHistoryListAdapter: cancels the trip at a list index.
     */
    public interface CancelTripDelegate {
        void cancelTripDelegate(int position);
    }

    private class TripCancelDelegate implements CancelTripDelegate {
        @Override
        public void cancelTripDelegate(int position) {
            if (position < 0 || position >= bookingHistoryList.size()) {
                return;
            }
            ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripPassengerApiTask(
                    bookingHistoryList.get(position).getTourId(), getActivity(), new CancelTripApiCallResult());
            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }
    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (getActivity() == null || result == null) {
                return;
            }
            // Errors are shown as a dialog by the parser; success shows the server's message.
            responseParser.setToShowErrorDailog(true);
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && messageModel.getType() != null
                    && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                String message = responseParser.getMessage(messageModel);
                showDialog(message.length() > 0 ? message : getResources().getString(R.string.trip_cancelled));
                callBookingHistoryTask(false);
            }
        }
    }
}
