package com.melvolor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.model.MessageModel;
import com.melvolor.model.TourDetailModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the trip history lists (passenger booking history, driver job history): pages of 10
 * trips from a history API in a pull-to-refresh list (lv_history, message line txt_msg), the next
 * page when the list is scrolled to its end, and a tap on a row handed to the subclass.
 */
public abstract class AbstractHistoryListFragment extends AbstractFragment {

    protected PullToRefreshListView lvMyHistory;
    protected TextView txtMessage;
    protected final List<TourDetailModel> historyList = new ArrayList<TourDetailModel>();
    private BaseAdapter historyAdapter;
    /**
     * Page index sent to the API (0 = first page); it moves on only after a full page of 10.
     */
    private int pageNo = 0;
    /**
     * False after a short or failed page; scrolling then loads no more pages until reloadHistory
     * sets it again.
     */
    private boolean loadMore = true;
    /**
     * True while a page request is out, so the scroll listener, which fires many times, starts no
     * second request.
     */
    private boolean isLoading = false;

    /**
     * The request for one page of history, answering to the given delegate.
     */
    protected abstract ApiCallAsyncTask createPageTask(int pageNo, ApiCallAsyncTaskDelegate delegate);

    /**
     * The trips of one reply, or null when the reply is no list (a failed request).
     */
    protected abstract List<TourDetailModel> parsePage(String result);

    /**
     * What a pull on the list reloads.
     */
    protected abstract void onPullToRefresh();

    /**
     * A tap on a listed trip; status is never null.
     */
    protected abstract void onHistoryItemClick(TourDetailModel tour, String status);

    /**
     * Called with each good page, after it is listed (first page: after the list is cleared).
     */
    protected void onPageReceived(int requestedPage, List<TourDetailModel> page) {
    }

    /**
     * Finds the list and message line in the layout and wires the adapter, pull, scroll and taps.
     */
    protected void initHistoryList(View view, BaseAdapter adapter) {
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        lvMyHistory = (PullToRefreshListView) view.findViewById(R.id.lv_history);
        historyAdapter = adapter;
        lvMyHistory.setAdapter(adapter);
        lvMyHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullToRefresh();
            }
        });
        lvMyHistory.setOnScrollListener(new NextPageScrollListener());
        lvMyHistory.setOnItemClickListener(new HistoryItemOnClickListener());
    }

    /**
     * Reloads the history from the first page.
     */
    protected void reloadHistory(boolean isProgressBarVisible) {
        pageNo = 0;
        loadMore = true;
        loadPage(isProgressBarVisible);
    }

    /**
     * Does nothing once the fragment is detached, because the delegate and the progress bar need
     * an activity.
     */
    private void loadPage(boolean isProgressBarVisible) {
        if (getActivity() == null) {
            return;
        }
        isLoading = true;
        // The reply delegate keeps the page number asked for. That way a reply is filed under its
        // own page even if reloadHistory resets pageNo while it is out.
        ApiCallAsyncTask historyApiCallAsyncTask = createPageTask(pageNo, new HistoryApiCallResult(pageNo));
        historyApiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        historyApiCallAsyncTask.execute(historyApiCallAsyncTask);
    }

    /**
     * Needs initHistoryList to have set the adapter first.
     */
    protected void notifyHistoryChanged() {
        historyAdapter.notifyDataSetChanged();
    }

    private class HistoryApiCallResult implements ApiCallAsyncTaskDelegate {

        private final int requestedPage;

        HistoryApiCallResult(int requestedPage) {
            this.requestedPage = requestedPage;
        }

        @Override
        public void apiCallResult(String result) {
            // Cleared before the detached check, so a reply that arrives after detaching still
            // frees the list for the next load.
            isLoading = false;
            if (getActivity() == null || lvMyHistory == null) {
                return;
            }
            // Ends the pull spinner for every reply, good or failed.
            lvMyHistory.onRefreshComplete();
            // Errors go to the message line, and only while nothing is listed.
            responseParser.setToShowErrorDailog(false);
            responseParser.setTxtErrorMsg(historyList.isEmpty() ? txtMessage : null);
            // A null reply counts as a failed request, and parsePage is not called for it.
            List<TourDetailModel> page = result == null ? null : parsePage(result);
            if (page == null) {
                // Failed request: what is listed stays.
                loadMore = false;
                return;
            }
            // A good first page replaces what is listed.
            if (requestedPage == 0) {
                historyList.clear();
            }
            historyList.addAll(page);
            onPageReceived(requestedPage, page);
            // A short page is the last one.
            loadMore = page.size() >= 10;
            if (loadMore) {
                // The next page is asked for only after a full one, e.g. page 0 with 10 trips
                // makes the next request page 1. After a short page pageNo stays where it was.
                pageNo = requestedPage + 1;
            }
            if (historyList.isEmpty()) {
                // The message line is visible only while nothing is listed.
                txtMessage.setText(getResources().getString(R.string.data_unavailable));
            }
            txtMessage.setVisibility(historyList.isEmpty() ? View.VISIBLE : View.GONE);
            notifyHistoryChanged();
        }
    }

    private class NextPageScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // pageNo > 0 means the first page came back full, so scrolling never requests page 0
            // itself. The list is at its end when the last row is on screen, e.g. first 5 +
            // visible 6 >= total 11.
            if (loadMore && pageNo > 0 && !isLoading && !historyList.isEmpty()
                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                loadPage(true);
            }
        }
    }

    /**
     * The pull-to-refresh header takes list position 0.
     */
    private class HistoryItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int index = position - lvMyHistory.getRefreshableView().getHeaderViewsCount();
            // Taps on the header or on footer rows fall outside the list and are ignored.
            if (index < 0 || index >= historyList.size()) {
                return;
            }
            TourDetailModel tour = historyList.get(index);
            onHistoryItemClick(tour, tour.getStatus() == null ? "" : tour.getStatus());
        }
    }

    /**
     * The extras both invoice screens read for a trip.
     */
    protected Bundle getInvoiceBundle(TourDetailModel tour, String status) {
        Bundle bundle = new Bundle();
        bundle.putString("tourId", tour.getTourId());
        bundle.putString("userTourId", tour.getUserTourId());
        // The invoice screen parses this as a long.
        bundle.putString("tripDateTime", tour.getDateTime() != null ? tour.getDateTime() : "0");
        bundle.putString("trip_status", status);
        bundle.putDouble("S_LAT", tour.getSourceLatitude());
        bundle.putDouble("S_LNG", tour.getSourceLongitude());
        bundle.putDouble("D_LAT", tour.getDestinationLatitude());
        bundle.putDouble("D_LNG", tour.getDestinationLongitude());
        return bundle;
    }

    /**
     * The message of a SUCCESS reply to a row action (cancel, no-show), or null; errors are shown
     * as a dialog by the parser.
     */
    protected MessageModel getActionSuccess(String result) {
        if (getActivity() == null || result == null) {
            return null;
        }
        // The history replies turn the parser's error dialog off, so it is turned on again for
        // each row action.
        responseParser.setToShowErrorDailog(true);
        MessageModel messageModel = responseParser.getSuccessModel(result);
        if (messageModel != null && messageModel.getType() != null
                && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
            return messageModel;
        }
        return null;
    }

    protected void showDialog(String message) {
        CommonInfoDialog dialog = new CommonInfoDialog(getActivity(), getResources().getString(R.string.ok), message, "",
                new DialogDelegate());
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * The info dialog needs a delegate, but OK has no further action.
     */
    private class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
        }
    }
}
