package com.melvolor.fragment.driver;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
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
import com.melvolor.adapter.JobHistoryListAdapter;
import com.melvolor.dao.DbHelper;
import com.melvolor.dao.TaxiJetDAO;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.driver.JobHistoryInvoiceActivity;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.model.TourResponseModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Driver job history (menu 2): the trips stored in JOB_BOOKING_HISTORY_TABLE show at once, then
 * pages of 10 come from the history API and are stored there too (the invoice screen writes the
 * invoice into the same rows). Rows can call, cancel or report an absent passenger; a tap on an
 * ended or charged trip opens its invoice.
 */
@SuppressLint("InflateParams")
public class JobHistoryListFragment extends AbstractFragment {

    private PullToRefreshListView lvMyHistory;
    private TextView txtMessage;
    private List<TourDetailModel> driverJobHistoryList = new ArrayList<TourDetailModel>();
    private JobHistoryListAdapter driverJobHistoryAdapter;
    /**
     * Page index sent to the API (0 = first page); it moves on only after a full page of 10.
     */
    private int pageNo = 0;
    private boolean loadMore = true;
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_history_list, null);
        initView(view);
        // Stored history is shown while the first page loads.
        ArrayList<TourDetailModel> stored = TourDetailModel.getTourDetailList();
        if (stored != null) {
            driverJobHistoryList.addAll(stored);
            driverJobHistoryAdapter.notifyDataSetChanged();
        }
        callJobHistoryAsyncTask();
        return view;
    }

    private void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.menu_job_history));
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        lvMyHistory = (PullToRefreshListView) view.findViewById(R.id.lv_history);
        driverJobHistoryAdapter = new JobHistoryListAdapter(getActivity(), driverJobHistoryList,
                new TripCancelDelegate(), new PassUnavailableDelegate());
        lvMyHistory.setAdapter(driverJobHistoryAdapter);
        lvMyHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                callJobHistoryAsyncTask();
            }
        });
        lvMyHistory.setOnScrollListener(new NextPageScrollListener());
        lvMyHistory.setOnItemClickListener(new JobHistoryItemOnClickListener());
    }

    /**
     * Reloads the history from the first page. DriverMenuActivity calls it when a passenger
     * cancels a job while this list is shown.
     */
    public void callJobHistoryAsyncTask() {
        pageNo = 0;
        loadMore = true;
        loadPage(driverJobHistoryList.isEmpty());
    }

    private void loadPage(boolean isProgressBarVisible) {
        if (getActivity() == null) {
            return;
        }
        isLoading = true;
        ApiCallAsyncTask jobHistoryApiCallAsyncTask = AsyncTaskForRequest.getUserHistoryApiTask(getActivity(), pageNo,
                new JobHistoryApiCallResult(pageNo), appPreferenceManager.getAfterTime());
        jobHistoryApiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        jobHistoryApiCallAsyncTask.execute(jobHistoryApiCallAsyncTask);
    }

    private class JobHistoryApiCallResult implements ApiCallAsyncTaskDelegate {

        private final int requestedPage;

        JobHistoryApiCallResult(int requestedPage) {
            this.requestedPage = requestedPage;
        }

        @Override
        public void apiCallResult(String result) {
            isLoading = false;
            if (getActivity() == null || lvMyHistory == null) {
                return;
            }
            lvMyHistory.onRefreshComplete();
            responseParser.setToShowErrorDailog(false);
            responseParser.setTxtErrorMsg(driverJobHistoryList.isEmpty() ? txtMessage : null);
            TourResponseModel tourResponseModel = result == null ? null : responseParser.getTourResponseModel(result);
            if (tourResponseModel == null) {
                // Failed request: what is listed (stored rows included) stays.
                loadMore = false;
                return;
            }
            List<TourDetailModel> page = tourResponseModel.getTourList();
            if (page == null) {
                page = new ArrayList<TourDetailModel>();
            }
            if (requestedPage == 0) {
                driverJobHistoryList.clear();
                // An after-time of "0" means a full reload, so the stored rows are replaced.
                if ("0".equalsIgnoreCase(appPreferenceManager.getAfterTime())) {
                    TourDetailModel.clearHistoryTable();
                }
            }
            driverJobHistoryList.addAll(page);
            storeHistory(page);
            loadMore = page.size() >= 10;
            if (loadMore) {
                pageNo = requestedPage + 1;
            }
            if (driverJobHistoryList.isEmpty()) {
                txtMessage.setText(getResources().getString(R.string.data_unavailable));
            }
            txtMessage.setVisibility(driverJobHistoryList.isEmpty() ? View.VISIBLE : View.GONE);
            driverJobHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the rows of one page into JOB_BOOKING_HISTORY_TABLE (insert or update by tour id).
     */
    private static void storeHistory(List<TourDetailModel> tours) {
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

    private class NextPageScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (loadMore && pageNo > 0 && !isLoading && !driverJobHistoryList.isEmpty()
                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                loadPage(true);
            }
        }
    }

    /**
     * Ended trips, and passenger cancellations or no-shows that carry an invoice, open
     * JobHistoryInvoiceActivity; the pull-to-refresh header takes list position 0.
     */
    private class JobHistoryItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int index = position - lvMyHistory.getRefreshableView().getHeaderViewsCount();
            if (index < 0 || index >= driverJobHistoryList.size()) {
                return;
            }
            TourDetailModel tour = driverJobHistoryList.get(index);
            String status = tour.getStatus() == null ? "" : tour.getStatus();
            if (status.equalsIgnoreCase("ended") || ((status.equalsIgnoreCase("cancelled by passenger")
                    || status.equalsIgnoreCase("passenger unavailable")) && tour.isInvoice())) {
                Bundle bundle = new Bundle();
                bundle.putString("tourId", tour.getTourId());
                bundle.putString("userTourId", tour.getUserTourId());
                // The invoice screen parses this as a long.
                bundle.putString("tripDateTime", tour.getDateTime() != null ? tour.getDateTime() : "0");
                bundle.putString("trip_status", status);
                bundle.putString("PASSENGER_FIRST_NAME", tour.getFirstName());
                bundle.putString("PASSENGER_LAST_NAME", tour.getLastName());
                bundle.putDouble("S_LAT", tour.getSourceLatitude());
                bundle.putDouble("S_LNG", tour.getSourceLongitude());
                bundle.putDouble("D_LAT", tour.getDestinationLatitude());
                bundle.putDouble("D_LNG", tour.getDestinationLongitude());
                goToActivity(getActivity(), JobHistoryInvoiceActivity.class, bundle);
            } else if (status.equalsIgnoreCase("cancelled by passenger") || status.equalsIgnoreCase("passenger unavailable")) {
                showDialog(getResources().getString(R.string.no_invoice_generated));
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
            if (position < 0 || position >= driverJobHistoryList.size()) {
                return;
            }
            String tourId = driverJobHistoryList.get(position).getTourId();
            ApiCallAsyncTask cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripDriverApiTask(tourId,
                    getActivity(), new JobActionApiCallResult(tourId));
            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }
    }

    private class PassUnavailableDelegate implements PassengerUnavailableDelegate {
        @Override
        public void passengerUnavailableDelegate(int position) {
            if (position < 0 || position >= driverJobHistoryList.size()) {
                return;
            }
            String tourId = driverJobHistoryList.get(position).getTourId();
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
            if (getActivity() == null || result == null) {
                return;
            }
            responseParser.setToShowErrorDailog(true);
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && messageModel.getType() != null
                    && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                if (tourId != null && tourId.equals(appPreferenceManager.getTourId())) {
                    appPreferenceManager.setTourId("");
                }
                TourDetailModel.deleteJobDetail(tourId);
                showDialog(responseParser.getMessage(messageModel));
                callJobHistoryAsyncTask();
            }
        }
    }
}
