/*
 * Lists a driver's advance jobs in a pull-to-refresh list, loaded page by page from the server
 * using an offset. Each resume and each pull-to-refresh starts a new list at offset zero. Each
 * response is appended to tourDetailModels, and the adapter is rebuilt on that list. Scrolling
 * near the bottom asks for the next page only when loadMore is set and the previous page was full.
 * The loadMore flag blocks repeat requests until a response arrives. Separate result handlers
 * cancel a trip or report a passenger unavailable, addressing jobs by their list position and then
 * reloading the jobs.
 */
package com.melvolor.fragment.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvolor.R;
import com.melvolor.adapter.AdvanceJobListAdapter;
import com.melvolor.adapter.JobHistoryListAdapter;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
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

@SuppressLint("InflateParams")
public class AdvanceJobListFragment extends AbstractFragment {

    private JobHistoryListAdapter              driverJobHistoryAdapter;
    private TextView                          txtMessage;
    private PullToRefreshListView              lvMyHistory;
    private Activity                          activity;
    private List<TourDetailModel>              driverJobHistoryList;
    private ApiCallAsyncTask                  jobHistoryApiCallAsyncTask, cancelTripApiCallAsyncTask;
    /**
     * start is the offset sent with the next request, equal to how many jobs were held when that
     * request was made. listPosition is the row to scroll back to after the adapter is rebuilt.
     */
    private int                              start              = 0, listPosition = 0;
    /**
     * Cleared while a page request is running and after an empty page. It is set again by a
     * non-empty response or by initAdvanceJobBookingAPI.
     */
    private boolean                          loadMore           = true;
    /**
     * Accumulates every page since the last reset; setAdapter hands this same list to the adapter.
     */
    private ArrayList<TourDetailModel>        tourDetailModels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        activity = getActivity();
        View view = inflater
                .inflate(R.layout.fragment_advance_job_history, null);

        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen is resumed, paging resets and the first page is requested again.
        initAdvanceJobBookingAPI();
    }

    public void initView(View view) {

        super.initUI(view);
        txtHeader.setText(activity.getResources().getString(
                R.string.my_advance_jobs));
        // -----------Message Text View----------

        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        // ---------ListView of advance jobs--------

        lvMyHistory = (PullToRefreshListView) view
                .findViewById(R.id.lv_history);

        // ------Pull to Refresh Listener-----------

        lvMyHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh starts a new list and resets start, so the request begins at offset zero.
                start = 0;
                listPosition = 0;
                // The adapter keeps showing the old list until the response calls setAdapter with
                // this new one. loadMore is not reset here.
                tourDetailModels= new ArrayList<TourDetailModel>();
                callJobHistoryAsyncTask();
            }
        });

        // ----Load more items when list is scrolled to
        // bottom--------

        lvMyHistory.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // True once the last visible row is within one row of the end. For example, with
                // firstVisibleItem 12, visibleItemCount 8 and totalItemCount 20, the sum 12+1+8=21
                // exceeds 20.
                if (firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
                    if (tourDetailModels != null) {

                        // size minus start is how many jobs the last response added, so another
                        // page is requested only after a page of at least 10. With start 0 and 10
                        // jobs, 10>9 requests offset 10. If that page adds 4, then 14-10=4 and
                        // paging stops.
                        if (loadMore
                                && (tourDetailModels.size() - start > 9 ? true
                                : false)) {
                            listPosition = firstVisibleItem + 1;
                            start = tourDetailModels.size();
                            callJobHistoryAsyncTask();
                            // Cleared right after the request starts, so scroll events fired
                            // before the response cannot request the same offset again.
                            loadMore = false;
                        }
                    }
                }
            }
        });
        driverJobHistoryList = new ArrayList<TourDetailModel>();
        // Called before any data has arrived: tourDetailModels is still null here, so the list
        // starts with an empty adapter.
        setAdapter ();
    }

    private void setAdapter() {
        // The adapter is rebuilt on the accumulated list, so the whole list is shown again after
        // each page and the saved scroll position is then restored.
        driverJobHistoryList = tourDetailModels;

        if (driverJobHistoryList == null) {
            driverJobHistoryList = new ArrayList<TourDetailModel>();
        }
        AdvanceJobListAdapter advanceJobListAdapter = new AdvanceJobListAdapter(
                activity, driverJobHistoryList);

        lvMyHistory.setAdapter(advanceJobListAdapter);
        // Restores the row recorded when the page was requested, because replacing the adapter
        // would otherwise jump back to the top.
        lvMyHistory.getRefreshableView().setSelection(listPosition);
    }

    // ------------Driver's Job History API Call----------------------

    public void callJobHistoryAsyncTask() {
        // ---If the after-time is "0", remove previous history
        // from db---
        if (appPreferenceManager.getAfterTime().equalsIgnoreCase("0")) {
            // An after-time of "0" wipes the locally stored job history before the request.
            TourDetailModel.clearHistoryTable();
        }

        // ---Progress bar only when no history is stored-
        boolean progressVisible = true;

        // The blocking progress bar appears only when the local table returns no list; otherwise
        // loading runs quietly.
        if (TourDetailModel.getTourDetailList() != null) {
            progressVisible = false;
        }

        jobHistoryApiCallAsyncTask = AsyncTaskForRequest.getAdvanceBookingApiTask(
                getActivity(), start, new JobHistoryApiCallResult());
        jobHistoryApiCallAsyncTask.setProgressBarMessage(activity
                .getResources().getString(R.string.advance_job_wait));
        jobHistoryApiCallAsyncTask.setProgressBarVisible(progressVisible);
        jobHistoryApiCallAsyncTask.execute(jobHistoryApiCallAsyncTask);
    }

    private class JobHistoryApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            // The pull-to-refresh indicator is stopped first, whatever the response contains.
            lvMyHistory.onRefreshComplete();
            responseParser.setToShowErrorDailog(false);

            // Error dialogs are turned off for list loads. Errors go to txtMessage only while the
            // shown list is empty, so a failed later page leaves visible jobs untouched.
            responseParser
                    .setTxtErrorMsg(driverJobHistoryList.size() > 0 ? null
                            : txtMessage);

            TourResponseModel tourResponseModel = responseParser
                    .getTourResponseModel(result);
            if (tourResponseModel == null
                    || tourResponseModel.getTourList() == null
                    || tourResponseModel.getTourList().size() == 0) {

                // A missing or empty page stops paging, and the adapter is left as it was.
                loadMore = false;
            } else {
                if (tourDetailModels != null) {
                    tourDetailModels.addAll(tourResponseModel.getTourList());
                 
                }
                setAdapter();
                // Reopened only after the new page is shown, which lets the next bottom scroll
                // fetch the following offset.
                loadMore = true;
            }

        }
    }

    // ---------------Info pop up----------------------------

    private void showDialog(String message, String header,
            boolean isCancelable) {
        CommonInfoDialog dialog = new CommonInfoDialog(getActivity(),
                getActivity().getResources().getString(R.string.ok), message,
                header, new DialogDelegate());
        dialog.show();
        // Whether the dialog can be dismissed by back or outside touch is set after it is shown.
        dialog.setCancelable(isCancelable);
    }

    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String result) {

        }
    }

    /**
     * A size of zero shows the data-unavailable text; any other size hides the message.
     */
    public void showNoDataMessage(int arraySize) {
        if (arraySize == 0) {
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(getActivity().getResources().getString(
                    R.string.data_unavailable));
        } else {
            txtMessage.setVisibility(View.GONE);
        }
    }

    // ---------Reset paging and reload advance jobs----------

    public void initAdvanceJobBookingAPI() {
        start = 0;
        listPosition = 0;
        loadMore = true;
        // A fresh list plus start 0 makes the following request load the first page. Hiding
        // txtMessage clears any earlier no-data text; txtMessage can still be null if this runs
        // before initView.
        tourDetailModels = new ArrayList<TourDetailModel>();
        if (txtMessage != null) {
            txtMessage.setVisibility(View.GONE);
        }
        callJobHistoryAsyncTask();
    }

    // ----------Cancel trip----------

    private class TripCancelDelegate implements DriverCancelTripDelegate {

        @Override
        public void cancelTripDelegate(int position) {
            // position indexes driverJobHistoryList, and the job's tour id is read when the
            // request is made.
            cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripDriverApiTask(
                    driverJobHistoryList.get(position).getTourId(),
                    getActivity(), new CancelTripApiCallResult(position));
            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }

    }

    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {

        /**
         * Index into driverJobHistoryList captured when the request was made; the response reads
         * whatever job is at that index when it arrives.
         */
        int position;

        public CancelTripApiCallResult(int position) {
            this.position = position;
        }

        @Override
        public void apiCallResult(String result) {

            // Unlike list loads, cancel and unavailable responses let the parser show its error
            // dialog.
            responseParser.setToShowErrorDailog(true);

            MessageModel successModel = responseParser.getSuccessModel(result);

            // A response with no parsed model or no type does nothing more here.
            if (successModel == null
                    || (successModel != null && successModel.getType() == null)) {

            } else {
                if (successModel.getType().equalsIgnoreCase("SUCCESS")) {

                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("trip_id", driverJobHistoryList.get(position)
                            .getUserTourId());
                    hashMap.put(
                            "passenger_name",
                            driverJobHistoryList.get(position).getFirstName()
                                    + " "
                                    + driverJobHistoryList.get(position)
                                            .getLastName());
                    hashMap.put("pickup", driverJobHistoryList.get(position)
                            .getSourceAddress());
                    hashMap.put("destination", driverJobHistoryList.get(position)
                            .getDestinationAddress());

                    // On success, the job's row is deleted locally so the reloaded table no longer
                    // contains it.
                    TourDetailModel.deleteJobDetail(driverJobHistoryList.get(
                            position).getTourId()); // Deletes row from history

                    ArrayList<TourDetailModel> modelList = TourDetailModel
                            .getTourDetailList(); // Fetch elements

                    if (modelList != null) {
                        driverJobHistoryList.clear();
                        driverJobHistoryList.addAll(modelList);
                        driverJobHistoryAdapter.notifyDataSetChanged();
                    }
                }
                // This runs for any typed response, not just SUCCESS. The list is refreshed from
                // the local table, then the server list is requested again and the parser shows
                // the response message.
                ArrayList<TourDetailModel> modelList = TourDetailModel
                        .getTourDetailList(); // Fetch elements

                if (modelList != null) {
                    driverJobHistoryList.clear();
                    driverJobHistoryList.addAll(modelList);
                    driverJobHistoryAdapter.notifyDataSetChanged();
                }
                callJobHistoryAsyncTask();

                responseParser.showSuccessMsg(result);
            }
        }
    }

    public interface DriverCancelTripDelegate { // Delegate to execute the API
                                               // call

        public void cancelTripDelegate(int position);
    }

    // ----------Call in case of passenger unavailability----------

    private class PassUnavailableDelegate implements
            PassengerUnavailableDelegate {

        @Override
        public void passengerUnavailableDelegate(int position) {
            ApiCallAsyncTask passengerUnavailableApiCallAsyncTask = AsyncTaskForRequest.getpassengerUnavailableApiTask(
                    driverJobHistoryList.get(position).getTourId(),
                    getActivity(),
                    new PassengerUnavailableApiCallResult(position));
            passengerUnavailableApiCallAsyncTask
                    .execute(passengerUnavailableApiCallAsyncTask);
        }

    }

    private class PassengerUnavailableApiCallResult implements
            ApiCallAsyncTaskDelegate {

        int position;

        public PassengerUnavailableApiCallResult(int position) {
            this.position = position;
        }

        @Override
        public void apiCallResult(String result) {
            responseParser.setToShowErrorDailog(true);

            MessageModel successModel = responseParser.getSuccessModel(result);

            if (successModel == null
                    || (successModel != null && successModel.getType() == null)) {

            } else if (successModel.getType().equalsIgnoreCase("SUCCESS")) {

                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("trip_id", driverJobHistoryList.get(position)
                        .getUserTourId());
                hashMap.put(
                        "passenger_name",
                        driverJobHistoryList.get(position).getFirstName()
                                + " "
                                + driverJobHistoryList.get(position)
                                        .getLastName());
                hashMap.put("pickup", driverJobHistoryList.get(position)
                        .getSourceAddress());
                hashMap.put("destination", driverJobHistoryList.get(position)
                        .getDestinationAddress());

                // On success, the stored current tour id is cleared before the jobs are reloaded
                // from the server.
                appPreferenceManager.setTourId("");

                callJobHistoryAsyncTask();

            }
        }
    }

    public interface PassengerUnavailableDelegate { // Delegate to execute the API call

        public void passengerUnavailableDelegate(int position);
    }
}
