/*
 * Loads the user's favourite drivers from the favourite driver API when the view is created and
 * shows them in a list. The parsed drivers replace the contents of the single list that the
 * adapter was built with. A load error or an empty result is shown in the message line instead of
 * the list.
 */
package com.melvolor.fragment.passenger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.adapter.FavouriteDriverAdapter;
import com.melvolor.model.FavouriteDriverModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragment;

import java.util.ArrayList;

/**
 * Operator / corporate menu 2: the drivers marked favourite from trip invoices, loaded from the
 * favourite driver API each time the screen opens.
 */
@SuppressLint("InflateParams")
public class FavouriteDriverFragment extends AbstractFragment {

    private TextView txtMessage;
    /**
     * The adapter holds this same list object, so later loads clear and refill it rather than
     * replace it.
     */
    private ArrayList<FavouriteDriverModel> favouriteDriverList = new ArrayList<FavouriteDriverModel>();
    private FavouriteDriverAdapter favouriteDriverAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite_driver, null);
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.scr_favourite_drivers));
        txtMessage = (TextView) view.findViewById(R.id.txt_msg);
        ListView lvFavDriver = (ListView) view.findViewById(R.id.lv_fav_driver);
        favouriteDriverAdapter = new FavouriteDriverAdapter(getActivity(), favouriteDriverList);
        lvFavDriver.setAdapter(favouriteDriverAdapter);
        // The view is created again each time the screen opens, so this reload runs every time.
        callFavouriteDriverApiTask();
        return view;
    }

    private void callFavouriteDriverApiTask() {
        ApiCallAsyncTask favDriverApiCallAsyncTask = AsyncTaskForRequest.getFavDriverApiTask(getActivity(),
                new FavouriteDriverApiCallResult());
        favDriverApiCallAsyncTask.setProgressBarMessage(getResources().getString(R.string.loading_wait));
        favDriverApiCallAsyncTask.execute(favDriverApiCallAsyncTask);
    }

    private class FavouriteDriverApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // getResources() below needs an attached fragment, so a reply that arrives after the
            // fragment is detached, or an empty reply, is dropped.
            if (getActivity() == null || result == null) {
                return;
            }
            // Errors are written in the message line instead of a dialog.
            responseParser.setToShowErrorDailog(false);
            responseParser.setTxtErrorMsg(txtMessage);
            ArrayList<FavouriteDriverModel> drivers = responseParser.getDriverList(result);
            // A null list means the reply could not be used, and the parser has already written
            // the error into txtMessage; the rows loaded before are kept.
            if (drivers != null) {
                favouriteDriverList.clear();
                favouriteDriverList.addAll(drivers);
                favouriteDriverAdapter.notifyDataSetChanged();
                if (favouriteDriverList.isEmpty()) {
                    txtMessage.setText(getResources().getString(R.string.data_unavailable));
                }
                // The message line is shown only for an empty list, which is why a successful load
                // with drivers hides any earlier error text.
                txtMessage.setVisibility(favouriteDriverList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
