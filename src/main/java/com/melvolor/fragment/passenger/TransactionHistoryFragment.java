/*
 * Shows the passenger's transaction history as a paged list. onCreateView builds the views,
 * registers a payment-update receiver and requests the first page. Each response arrives in
 * TransactionHistoryResult, which appends the rows, rebuilds the adapter and turns paging back on.
 * The scroll listener uses the shared start and loadMore fields to request the next page, offset
 * by the current list size, once the last row is on screen. A matching broadcast clears the list
 * and reloads it from offset zero.
 */
package com.melvolor.fragment.passenger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.adapter.TransactionHistoryAdapter;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.model.TransactionHistoryModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.AlertDialogMessage;
import com.melvolor.utils.Logger;

import java.util.ArrayList;

public class TransactionHistoryFragment extends AbstractFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View view;
    private Activity mActivity;
    private View fragmentView;
    private ImageButton ibtnMenu;

    private SlidingFragmentActivity slidingFragmentActivity;
    private ListView lvTransactionHistory;
    private ArrayList<TransactionHistoryModel> transactionHistoryModels;

    private TransactionHistoryAdapter transactionHistoryAdapter;

    private PaymenUpdateReceiver paymentUpdateReciver;
    private IntentFilter paymentUpdateFilter;
    /**
     * Offset sent with each request. It is set to the list size when a page is requested, so size
     * minus start is the number of rows the last page added.
     */
    private int start = 0;
    /**
     * Set true only after a parsed response, and cleared when a page is requested or parsing
     * yields null, so scrolling cannot fire a second request while one is pending.
     */
    private boolean loadMore = false;
    private TextView txtMessage;
    /**
     * Row selected after the adapter is rebuilt, so appending a page does not jump the list back
     * to the top.
     */
    private int listPosition = 0;

    /**
     * Both strings go into the arguments bundle, so onCreate can read them again after the system
     * recreates the fragment.
     */
    public static TransactionHistoryFragment newInstance(String param1, String param2) {
        TransactionHistoryFragment fragment = new TransactionHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TransactionHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_transaction_history, container, false);
        mActivity = getActivity();
        initView(view);
        initListener();

        // Registered on the application context, so it must be unregistered in onDestroyView or
        // it outlives the fragment's view.
        registerPaymentUpdateReceiver();
        // The list must exist before the first request, because results are appended to it in
        // apiCallResult; a recreated view starts again from the first page.
        transactionHistoryModels = new ArrayList<TransactionHistoryModel>();
        start = 0;
        transactionHistoryApi();

        return view;
    }

    /**
     * private method to initialize the views from the layout
     * @param view
     */
    private void initView(View view) {
        super.initUI(view);
        this.fragmentView = view;

        txtHeader.setText(mActivity.getResources().getString(R.string.menu_transaction));
        ibtnMenu = (ImageButton) view.findViewById(R.id.ibtn_left);
        ibtnMenu.setVisibility(View.VISIBLE);

        ibtnRight = (ImageButton) view.findViewById(R.id.ibtn_right);
        ibtnRight.setVisibility(View.GONE);

        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        // Hidden until a response shows there is nothing to list.
        txtMessage.setVisibility(View.GONE);

        lvTransactionHistory = (ListView) view.findViewById(R.id.lv_transaction_history);

        // The host activity must be a SlidingFragmentActivity, or this cast throws
        // ClassCastException.
        slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
    }

    /**
     * private method for listeners
     */
    private void initListener() {

        ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());
        lvTransactionHistory.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row is visible. For example, first=4, visible=6, total=10
                // gives 5+6=11 > 10.
                if ((firstVisibleItem + 1) + visibleItemCount > totalItemCount
                        && transactionHistoryModels != null
                        && loadMore) {
                    // Requests more only if the last page added at least 10 rows. For example,
                    // start=0 and size=10 gives 10 > 9, so the next request uses start=10. A short
                    // page of 7 rows gives 17-10=7, which stops paging.
                    if ((transactionHistoryModels.size() - start) > 9) {
                        listPosition = firstVisibleItem + 1;
                        start = transactionHistoryModels.size();
                        transactionHistoryApi();
                        // Blocks repeated onScroll calls from issuing duplicate requests until
                        // apiCallResult runs.
                        loadMore = false;
                    }
                }
            }
        });
    }

    /**
     * private method to call the transaction history api using async task
     */
    private void transactionHistoryApi() {

        TransactionHistoryResult historyResult = new TransactionHistoryResult();
        // The current start value is the offset for this request, and a fresh delegate receives
        // its response.
        ApiCallAsyncTask transactionHistoryApi = AsyncTaskForRequest.transactionHistoryApiTask(mActivity, historyResult, start);
        transactionHistoryApi.execute(transactionHistoryApi);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each created view has exactly one
        // receiver registered.
        this.unregisterBroadcastReceiver();
    }

    /**
     * private method to initialize and set adapter
     */
    private void setAdapter() {
        // The adapter is recreated over the whole list after every page instead of being notified
        // of the appended rows.
        transactionHistoryAdapter = new TransactionHistoryAdapter(mActivity, transactionHistoryModels);
        lvTransactionHistory.setAdapter(transactionHistoryAdapter);
        lvTransactionHistory.setSelection(listPosition);
    }

    /**
     * private method to unregister BroadcastReceiver
     */
    private void unregisterBroadcastReceiver() {
        getActivity().getApplicationContext().unregisterReceiver(
                this.paymentUpdateReciver);
    }

    /**
     * private method to register BroadcastReceiver
     */
    private void registerPaymentUpdateReceiver() {
        this.paymentUpdateReciver = new PaymenUpdateReceiver();
        paymentUpdateFilter = new IntentFilter("0124");
        getActivity().getApplicationContext().registerReceiver(
                this.paymentUpdateReciver, paymentUpdateFilter);
        Logger.debug("");
    }

    /**
     * the button click listener for menu button.
     */
    private class MenuButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // While the low-credit flag is set, the menu button clears both low-credit flags and,
            // in a PassengerMenuActivity, selects menu item 0 instead of opening the sliding menu.
            if(appPreferenceManager.getLowCreditStatus()) {
                appPreferenceManager.setLowCreditStatus(false);
                appPreferenceManager.setIsLowCreditUpdate(false);
                if(mActivity instanceof PassengerMenuActivity){
                    ((PassengerMenuActivity)mActivity).onMenuSelected(0);
                }
            } else {
                slidingFragmentActivity.toggle();
            }
        }
    }

    private class ApiErrorOkButtonListener implements AlertDialogMessage.AlertDialogListener {
        @Override
        public void onAlertDialogOkButtonListener() {

        }
    }

    private class TransactionHistoryResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {

            responseParser.setAlertDialogListener(new ApiErrorOkButtonListener());
            // The message text is set before parsing, so the parser can show it in txtMessage.
            txtMessage.setText(getActivity().getResources().getString(R.string.data_unavailable));
            responseParser.setToShowErrorDailog(false);
            // The parser receives the message view only while nothing is listed yet. Once rows
            // exist it gets null, so the rows already on screen are not replaced by an error
            // message.
            responseParser.setTxtErrorMsg((transactionHistoryModels != null && transactionHistoryModels.size() > 0) ? null : txtMessage);
            ArrayList<TransactionHistoryModel> tempList = responseParser.getTransactionHistoryResponse(result);
            // Clearing the listener after parsing keeps this fragment's listener off later parser
            // use.
            responseParser.setAlertDialogListener(null);

            // A null list stops paging until a later successful response sets loadMore again.
            if(tempList == null) {
                loadMore = false;
                txtMessage.setVisibility(View.GONE);
            } else {
                transactionHistoryModels.addAll(tempList);
                if (transactionHistoryModels == null || transactionHistoryModels.isEmpty()) {
                    txtMessage.setVisibility(View.VISIBLE);
                } else {
                    txtMessage.setVisibility(View.GONE);
                }

                setAdapter();

                Logger.debug("moov money result" + result);
                // Paging is re-enabled only after the new rows are in the adapter.
                loadMore = true;
            }
        }
    }

    /*BROADCASTRECEIVER*/ /*-----------------------------------*/

    private class PaymenUpdateReceiver extends BroadcastReceiver {

        /**
         * A payment update loads the list again from the first page.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new list and offset zero make the reload replace the old rows rather than append
            // to them.
            transactionHistoryModels = new ArrayList<TransactionHistoryModel>();
            start = 0;
            transactionHistoryApi();
        }
    }
}
