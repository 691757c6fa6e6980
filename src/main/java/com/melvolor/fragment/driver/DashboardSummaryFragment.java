/*
 * Pages through dashboard summary rows for one summary type and one year. reload resets the shared
 * state and requests offset 0. loadPage sends each request with the current list size as its
 * offset. Each DashboardApiCallResult appends its page only if its generation is still current.
 * summaryList, loadMore and isLoading are shared by the scroll listener, the tab buttons and the
 * year spinner. highlightTab runs before reload whenever summaryType changes, so the tab colours
 * match what is being loaded.
 */
package com.melvolor.fragment.driver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melvolor.R;
import com.melvolor.adapter.DashboardSummaryAdapter;
import com.melvolor.model.DashboardSummaryModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.AppConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Driver menu 1: trips, average rating and earnings per day, week or month of the chosen year,
 * from the dashboard summary API in pages of 10 (the next page when the list is scrolled to its
 * end). The reply is an object holding the DashboardSummaryModel rows as "summaryList".
 */
@SuppressLint("InflateParams")
public class DashboardSummaryFragment extends AbstractFragment implements AppConstants {

    /**
     * Sent as the page length; a reply with fewer rows ends paging.
     */
    private static final int PAGE_LENGTH = 10;

    private ListView lvDashboard;
    private TextView txtMessage;
    private Button btnDay, btnWeek, btnMonth;
    /**
     * One list kept for the fragment's life, cleared on reload and appended to by each current
     * reply.
     */
    private final ArrayList<DashboardSummaryModel> summaryList = new ArrayList<DashboardSummaryModel>();
    private String summaryType = SUMMARY_DAILY;
    /**
     * Turned off after a short, empty or failed page, and back on only by reload.
     */
    private boolean loadMore = true;
    /**
     * Set when a request is sent and cleared only by a reply from the current generation.
     */
    private boolean isLoading = false;
    /**
     * Bumped on every reload so that a late page of an earlier choice is dropped.
     */
    private int requestGeneration = 0;
    /**
     * The spinner item last loaded; the year listener compares against it to skip redundant
     * reloads.
     */
    private Object loadedYear;

    /**
     * The reply's object form.
     */
    private static class DashboardSummaryPage {
        /**
         * Gson fills this field by name from the reply's "summaryList" member.
         */
        ArrayList<DashboardSummaryModel> summaryList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, which the InflateParams suppression on the class covers.
        View view = inflater.inflate(R.layout.fragment_dashboard_summary, null);
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.scr_dashboard));
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        lvDashboard = (ListView) view.findViewById(R.id.lv_dashboard);
        btnDay = (Button) view.findViewById(R.id.btn_day);
        btnWeek = (Button) view.findViewById(R.id.btn_week);
        btnMonth = (Button) view.findViewById(R.id.btn_month);
        btnDay.setOnClickListener(new SummaryTypeOnClickListener(SUMMARY_DAILY));
        btnWeek.setOnClickListener(new SummaryTypeOnClickListener(SUMMARY_WEEKLY));
        btnMonth.setOnClickListener(new SummaryTypeOnClickListener(SUMMARY_MONTHLY));
        lvDashboard.setOnScrollListener(new NextPageScrollListener());

        // Years from the service's first year up to this one, newest first.
        List<String> years = new ArrayList<String>();
        // One entry per year from the current year down to STARTING_YEAR inclusive. If the list
        // comes out empty, the spinner has no selection and loadPage returns without sending a
        // request.
        for (int year = Calendar.getInstance().get(Calendar.YEAR); year >= STARTING_YEAR; year--) {
            years.add(String.valueOf(year));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnYear.setAdapter(yearAdapter);
        spnYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its first selection, which is already loaded.
                if (!parent.getItemAtPosition(position).equals(loadedYear)) {
                    reload();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        highlightTab();
        reload();
        return view;
    }

    private class SummaryTypeOnClickListener implements View.OnClickListener {
        private final String type;

        SummaryTypeOnClickListener(String type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // Tapping the active tab does nothing, so its rows and scroll position are kept.
            if (!type.equals(summaryType)) {
                summaryType = type;
                highlightTab();
                reload();
            }
        }
    }

    private void highlightTab() {
        Button[] buttons = {btnDay, btnWeek, btnMonth};
        String[] types = {SUMMARY_DAILY, SUMMARY_WEEKLY, SUMMARY_MONTHLY};
        for (int i = 0; i < buttons.length; i++) {
            boolean selected = types[i].equals(summaryType);
            buttons[i].setBackgroundColor(getResources().getColor(selected ? R.color.scr_accent : R.color.scr_tab_idle));
            buttons[i].setTextColor(getResources().getColor(selected ? R.color.scr_white : R.color.scr_text));
        }
    }

    /**
     * Clears the list and asks for the first page of the chosen summary type and year.
     */
    private void reload() {
        // Bumping first makes any reply still pending fail the generation check in apiCallResult.
        requestGeneration++;
        loadedYear = spnYear.getSelectedItem();
        summaryList.clear();
        loadMore = true;
        txtMessage.setVisibility(View.GONE);
        // Setting an adapter over the now-empty list clears the old rows at once, before the reply
        // arrives.
        setAdapter();
        loadPage();
    }

    private void loadPage() {
        // Covers a detached fragment and an empty year list.
        if (getActivity() == null || spnYear.getSelectedItem() == null) {
            return;
        }
        isLoading = true;
        // The offset is the row count so far: after two full pages it is 20, with length 10.
        ApiCallAsyncTask dashboardApiCallAsyncTask = AsyncTaskForRequest.getDashboardSummaryApiTask(summaryList.size(),
                PAGE_LENGTH, summaryType, spnYear.getSelectedItem().toString(), getActivity(),
                new DashboardApiCallResult(requestGeneration, summaryList.size()));
        dashboardApiCallAsyncTask.execute(dashboardApiCallAsyncTask);
    }

    private class DashboardApiCallResult implements ApiCallAsyncTaskDelegate {
        private final int generation, offset;

        DashboardApiCallResult(int generation, int offset) {
            this.generation = generation;
            this.offset = offset;
        }

        @Override
        public void apiCallResult(String result) {
            // Stale replies leave isLoading alone; the newer request has already set it.
            if (generation != requestGeneration || getActivity() == null) {
                return;
            }
            isLoading = false;
            responseParser.setToShowErrorDailog(false);
            // Error text goes to txtMessage only for the first page; failures on later pages show
            // nothing, because dialogs are also turned off here.
            responseParser.setTxtErrorMsg(offset == 0 ? txtMessage : null);
            List<DashboardSummaryModel> page = null;
            // A null from getDriverDashboardModel counts as a failure. Otherwise the same text is
            // parsed again by readPage.
            if (result != null && responseParser.getDriverDashboardModel(result) != null) {
                page = readPage(result);
            }
            if (page == null) {
                // A failed page stops further paging until the next reload.
                loadMore = false;
                return;
            }
            summaryList.addAll(page);
            // A reply of 10 rows keeps paging on; 7 rows ends it.
            loadMore = page.size() >= PAGE_LENGTH;
            if (summaryList.isEmpty()) {
                txtMessage.setText(getResources().getString(R.string.data_unavailable));
            }
            txtMessage.setVisibility(summaryList.isEmpty() ? View.VISIBLE : View.GONE);
            // A new adapter scrolls the list back to the top, so the first visible row is recorded
            // here and restored after setAdapter.
            int firstVisible = lvDashboard.getFirstVisiblePosition();
            setAdapter();
            lvDashboard.setSelection(firstVisible);
        }
    }

    private static List<DashboardSummaryModel> readPage(String result) {
        try {
            DashboardSummaryPage page = new Gson().fromJson(result, DashboardSummaryPage.class);
            // A reply missing the list becomes an empty page, which ends paging without an error.
            // Malformed JSON returns null, which counts as a failure.
            return page != null && page.summaryList != null ? page.summaryList : new ArrayList<DashboardSummaryModel>();
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DashboardSummaryAdapter copies the rows it is given, so a new one is set for every page.
     */
    private void setAdapter() {
        // Weekly and monthly have their own formats; any other type uses the daily one.
        String dateFormat = SUMMARY_WEEKLY.equals(summaryType) ? WEEKLY_DATE_FORMAT
                : SUMMARY_MONTHLY.equals(summaryType) ? MONTHLY_DATE_FORMAT : DAILY_DATE_FORMAT;
        lvDashboard.setAdapter(new DashboardSummaryAdapter(getActivity(), summaryList, dateFormat));
    }

    private class NextPageScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The non-empty check leaves the first page to reload. The end test fires when the
            // last row is on screen: 2 + 8 >= 10 loads, 0 + 8 >= 10 does not.
            if (loadMore && !isLoading && !summaryList.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount) {
                loadPage();
            }
        }
    }
}
