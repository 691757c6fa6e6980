package com.melvolor.fragment.passenger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvolor.R;
import com.melvolor.adapter.BookingHistoryListAdapter;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.BookingHistoryInvoiceActivity;
import com.melvolor.ui.AbstractHistoryListFragment;

import java.util.List;

/**
 * Passenger booking history (menu 1): pages of 10 trips from the history API, pull to refresh,
 * the next page when the list is scrolled to its end, cancel through the row buttons and a tap on
 * an ended or charged trip opens its invoice.
 */
@SuppressLint("InflateParams")
public class BookingHistoryListFragment extends AbstractHistoryListFragment {

    private BookingHistoryListAdapter bookingHistoryListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_history_list, null);
        initView(view);
        // The first page is loaded with the progress dialog each time the view is created, so
        // coming back to this screen always reloads it.
        callBookingHistoryTask(true);
        return view;
    }

    private void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.scr_booking_history));
        bookingHistoryListAdapter = new BookingHistoryListAdapter(getActivity(), historyList, new TripCancelDelegate());
        initHistoryList(view, bookingHistoryListAdapter);
    }

    /**
     * Reloads the history from the first page; the progress dialog shows only when asked.
     */
    public void callBookingHistoryTask(boolean isProgressBarVisible) {
        reloadHistory(isProgressBarVisible);
    }

    /**
     * Called by PassengerMenuActivity when a trip status changes while this list is shown.
     */
    public void updateBookingHistoyList() {
        // No progress dialog, since this reload comes from a status change and not from the user.
        callBookingHistoryTask(false);
    }

    @Override
    protected void onPullToRefresh() {
        callBookingHistoryTask(false);
    }

    @Override
    protected ApiCallAsyncTask createPageTask(int pageNo, ApiCallAsyncTaskDelegate delegate) {
        return AsyncTaskForRequest.getPassengerHistoryApiTask(getActivity(), pageNo, delegate);
    }

    @Override
    protected List<TourDetailModel> parsePage(String result) {
        return responseParser.getPassengerBookingHistoryList(result);
    }

    /**
     * Row taps: ended trips, and cancelled or no-show trips that carry an invoice, open
     * BookingHistoryInvoiceActivity.
     */
    @Override
    protected void onHistoryItemClick(TourDetailModel tour, String status) {
        // Statuses are matched ignoring case. A status not named here does nothing on tap.
        if (status.equalsIgnoreCase("expired")) {
            showDialog(getResources().getString(R.string.trip_expired));
        } else if (status.equalsIgnoreCase("cancelled by driver")) {
            showDialog(getResources().getString(R.string.driver_canceled));
        } else if (status.equalsIgnoreCase("ended") || status.equalsIgnoreCase("cancelled by passenger")
                || status.equalsIgnoreCase("passenger unavailable")) {
            // An ended trip always opens the invoice. A trip cancelled by the passenger or marked
            // passenger unavailable opens it only when tour.isInvoice() is true.
            if (status.equalsIgnoreCase("ended") || tour.isInvoice()) {
                goToActivity(getActivity(), BookingHistoryInvoiceActivity.class, getInvoiceBundle(tour, status));
            } else {
                showDialog(getResources().getString(R.string.no_invoice_generated));
            }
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
            // An index outside the current list, for example after a reload shrank it, is ignored
            // instead of throwing.
            if (position < 0 || position >= historyList.size()) {
                return;
            }
            ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripPassengerApiTask(
                    historyList.get(position).getTourId(), getActivity(), new CancelTripApiCallResult());
            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }
    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // Errors are shown as a dialog by the parser; success shows the server's message.
            MessageModel messageModel = getActionSuccess(result);
            // A null model leaves the list as it is, with no reload.
            if (messageModel != null) {
                String message = responseParser.getMessage(messageModel);
                // An empty server message falls back to the trip_cancelled text. The reload runs
                // without a dialog so the row shows its new status.
                showDialog(message.length() > 0 ? message : getResources().getString(R.string.trip_cancelled));
                callBookingHistoryTask(false);
            }
        }
    }
}
