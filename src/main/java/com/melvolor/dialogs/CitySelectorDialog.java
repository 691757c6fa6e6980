/*
 * Lets the user pick one city from a list that is filtered as they type. The constructor keeps a
 * private copy of the full list in mainCityList. The list passed in backs the adapter and is
 * cleared and refilled on each text change, so the caller's list changes too. A tap passes the
 * city at that position to the delegate through setState, hides the keyboard and closes the
 * dialog.
 */
package com.melvolor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.melvolor.R;
import com.melvolor.listeners.CityDialogResult;
import com.melvolor.model.CityModel;
import com.melvolor.utils.InputUtils;

import java.util.ArrayList;

public class CitySelectorDialog extends Dialog {

    private Activity activity;

    private ArrayAdapter<CityModel> cityAdapter;
    private EditText etSelectCity;
    private ListView lvCity;

    /**
     * Unfiltered snapshot that every filter pass starts from. It must stay a separate list from
     * cityList, because cityList is cleared before it is refilled.
     */
    private ArrayList<CityModel> mainCityList;
    private ArrayList<CityModel> cityList;
    private CityDialogResult delegate;

    public CitySelectorDialog(Activity pActivity, ArrayList<CityModel> pCityList, CityDialogResult pDelegate) {

        super(pActivity);
        this.activity = pActivity;
        this.cityList = pCityList;
        this.delegate = pDelegate;

        mainCityList = new ArrayList<CityModel>();
        mainCityList.addAll(pCityList);
    }

    @Override
    protected void onCreate(final Bundle bundle) {

        super.onCreate(bundle);
        setTitle(activity.getResources().getString(R.string.select_city));

        setContentView(R.layout.dialog_state_selector);

        initUI();
    }

    private void initUI() {

        etSelectCity = (EditText) findViewById(R.id.et_state);
        etSelectCity.setHint(activity.getResources().getString(R.string.enter_city));
        lvCity = (ListView) findViewById(R.id.lv_states);
        setListener();
        setAdapter();
    }

    private void setAdapter() {

        // The adapter holds cityList itself, so refilling that list and calling
        // notifyDataSetChanged is enough to update the rows.
        cityAdapter = new ArrayAdapter<CityModel>(activity, android.R.layout.simple_dropdown_item_1line, cityList);
        lvCity.setAdapter(cityAdapter);
    }

    private void setListener() {

        etSelectCity.addTextChangedListener(new CityTextWatcher());
        lvCity.setOnItemClickListener(new CityListViewOnItemClickListener());
    }

    private class CityTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(final CharSequence s, final int arg1, final int arg2, final int arg3) {

            ArrayList<CityModel> nCityModelList;
            String constraint = s.toString();

            // Matching is a case-insensitive prefix test: typing "ma" keeps "Madrid" but not
            // "Amman". Empty text brings back the whole list.
            if (constraint != null && constraint.length() != 0) {
                nCityModelList = new ArrayList<CityModel>();

                for (CityModel cityModel : mainCityList) {
                    if (cityModel.getCityName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        nCityModelList.add(cityModel);
                    }
                }

            } else {
                nCityModelList = mainCityList;
            }

            // Clearing here is fine even when nCityModelList is mainCityList, since that copy is a
            // different list object from cityList.
            cityList.clear();
            cityList.addAll(nCityModelList);
            cityAdapter.notifyDataSetChanged();

        }

        @Override
        public void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {
        }

        @Override
        public void afterTextChanged(final Editable arg0) {
        }
    }

    private class CityListViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int index, long l) {

            // The index is a position in the filtered list the adapter shows, so it is looked up
            // in cityList and not in mainCityList.
            delegate.setState(cityList.get(index));
            InputUtils.getInstance().hideKeyboard(activity, etSelectCity);
            CitySelectorDialog.this.dismiss();

        }
    }
}
