package com.melvolor.fragment.driver;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvolor.R;
import com.melvolor.adapter.JobHistoryListAdapter;
import com.melvolor.dao.DbHelper;
import com.melvolor.dao.TaxiJetDAO;
import com.melvolor.driver.JobHistoryInvoiceActivity;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.TourResponseModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractHistoryListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Driver job history (menu 2): the trips stored in JOB_BOOKING_HISTORY_TABLE show at once, then
 * pages of 10 come from the history API and are stored there too (the invoice screen writes the
 * invoice into the same rows). Rows can call, cancel or report an absent passenger; a tap on an
 * ended or charged trip opens its invoice.
 */
@SuppressLint("InflateParams")
public class JobHistoryListFragment extends AbstractHistoryListFragment {

    private JobHistoryListAdapter driverJobHistoryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_history_list, null);
        initView(view);
        // Stored history is shown while the first page loads.
        ArrayList<TourDetailModel> stored = TourDetailModel.getTourDetailList();
        // A null from the store leaves the list empty, which changes the flag passed to
        // reloadHistory.
        if (stored != null) {
            historyList.addAll(stored);
            driverJobHistoryAdapter.notifyDataSetChanged();
        }
        callJobHistoryAsyncTask();
        return view;
    }

    private void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.menu_job_history));
        driverJobHistoryAdapter = new JobHistoryListAdapter(getActivity(), historyList,
                new TripCancelDelegate(), new PassUnavailableDelegate());
        initHistoryList(view, driverJobHistoryAdapter);
    }

    /**
     * Reloads the history from the first page. DriverMenuActivity calls it when a passenger
     * cancels a job while this list is shown.
     */
    public void callJobHistoryAsyncTask() {
        // The flag is true only when nothing is shown yet, for example when no history is stored.
        reloadHistory(historyList.isEmpty());
    }

    @Override
    protected void onPullToRefresh() {
        callJobHistoryAsyncTask();
    }

    @Override
    protected ApiCallAsyncTask createPageTask(int pageNo, ApiCallAsyncTaskDelegate delegate) {
        // The stored after-time limits which trips are requested; "0" asks for all of them.
        return AsyncTaskForRequest.getUserHistoryApiTask(getActivity(), pageNo, delegate,
                appPreferenceManager.getAfterTime());
    }

    /**
     * A reply without a tour list is an empty page.
     */
    @Override
    protected List<TourDetailModel> parsePage(String result) {
        TourResponseModel tourResponseModel = responseParser.getTourResponseModel(result);
        // null, unlike an empty list, marks a reply the parser rejected.
        if (tourResponseModel == null) {
            return null;
        }
        List<TourDetailModel> page = tourResponseModel.getTourList();
        return page != null ? page : new ArrayList<TourDetailModel>();
    }

    @Override
    protected void onPageReceived(int requestedPage, List<TourDetailModel> page) {
        // An after-time of "0" means a full reload, so the stored rows are replaced.
        if (requestedPage == 0 && "0".equalsIgnoreCase(appPreferenceManager.getAfterTime())) {
            // Cleared only for the first page, so later pages of the same reload add to the table.
            TourDetailModel.clearHistoryTable();
        }
        storeHistory(page);
    }

    /**
     * Writes the rows of one page into JOB_BOOKING_HISTORY_TABLE (insert or update by tour id).
     */
    private static void storeHistory(List<TourDetailModel> tours) {
        // Each page opens and closes the shared database; closeDatabase runs even when an insert
        // throws.
        SQLiteDatabase database = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(database);
            for (TourDetailModel tour : tours) {
                dao.insertHistoryData(tour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Ended trips, and passenger cancellations or no-shows that carry an invoice, open
     * JobHistoryInvoiceActivity.
     */
    @Override
    protected void onHistoryItemClick(TourDetailModel tour, String status) {
        // Status is matched ignoring case; statuses not named here do nothing on tap.
        if (status.equalsIgnoreCase("ended") || ((status.equalsIgnoreCase("cancelled by passenger")
                || status.equalsIgnoreCase("passenger unavailable")) && tour.isInvoice())) {
            Bundle bundle = getInvoiceBundle(tour, status);
            bundle.putString("PASSENGER_FIRST_NAME", tour.getFirstName());
            bundle.putString("PASSENGER_LAST_NAME", tour.getLastName());
            goToActivity(getActivity(), JobHistoryInvoiceActivity.class, bundle);
        } else if (status.equalsIgnoreCase("cancelled by passenger") || status.equalsIgnoreCase("passenger unavailable")) {
            showDialog(getResources().getString(R.string.no_invoice_generated));
        }
    }

    /**
     * Implemented here and handed to JobHistoryListAdapter: cancels (or refuses) the job at a
     * list index.
     */
    public interface DriverCancelTripDelegate {
        void cancelTripDelegate(int position);
    }

    /**
     * Implemented here and handed to JobHistoryListAdapter: reports the passenger of the job at a
     * list index as absent.
     */
    public interface PassengerUnavailableDelegate {
        void passengerUnavailableDelegate(int position);
    }

    private class TripCancelDelegate implements DriverCancelTripDelegate {
        @Override
        public void cancelTripDelegate(int position) {
            // An index outside the current list is ignored.
            if (position < 0 || position >= historyList.size()) {
                return;
            }
            String tourId = historyList.get(position).getTourId();
            ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripDriverApiTask(tourId,
                    getActivity(), new JobActionApiCallResult(tourId));
            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }
    }

    private class PassUnavailableDelegate implements PassengerUnavailableDelegate {
        @Override
        public void passengerUnavailableDelegate(int position) {
            if (position < 0 || position >= historyList.size()) {
                return;
            }
            String tourId = historyList.get(position).getTourId();
            ApiCallAsyncTask passengerUnavailableApiCallAsyncTask = AsyncTaskForRequest.getpassengerUnavailableApiTask(tourId,
                    getActivity(), new JobActionApiCallResult(tourId));
            passengerUnavailableApiCallAsyncTask.execute(passengerUnavailableApiCallAsyncTask);
        }
    }

    /**
     * Result of a cancel or passenger-unavailable request. On SUCCESS the job stops being the
     * driver's current tour, its stored row goes, the server's message is shown and the list
     * reloads; errors are shown as a dialog by the parser.
     */
    private class JobActionApiCallResult implements ApiCallAsyncTaskDelegate {

        private final String tourId;

        JobActionApiCallResult(String tourId) {
            this.tourId = tourId;
        }

        @Override
        public void apiCallResult(String result) {
            // A null model means failure, and the list is then left unchanged.
            MessageModel messageModel = getActionSuccess(result);
            if (messageModel != null) {
                // Cleared only when this job is the driver's current tour; otherwise the stored
                // tour id is kept.
                if (tourId != null && tourId.equals(appPreferenceManager.getTourId())) {
                    appPreferenceManager.setTourId("");
                }
                // The stored row is deleted before the reload starts.
                TourDetailModel.deleteJobDetail(tourId);
                showDialog(responseParser.getMessage(messageModel));
                callJobHistoryAsyncTask();
            }
        }
    }
}
