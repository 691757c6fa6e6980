/*
 * Shows a searchable list of states in a dialog and hands the tapped one to a StateDialogResult.
 * The constructor snapshots the full list into mainStatesList, while the list passed in becomes
 * the adapter's backing list. Each text change rebuilds that backing list from the snapshot by a
 * case-insensitive prefix match and refreshes the adapter. A tap reads the filtered list at the
 * tapped position, reports it, hides the keyboard and dismisses the dialog.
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
import com.melvolor.listeners.StateDialogResult;
import com.melvolor.model.StateModel;
import com.melvolor.utils.InputUtils;

import java.util.ArrayList;

public class StateSelectorDialog extends Dialog {

    private Activity activity;
    private ArrayList<StateModel> statesList;
    private ArrayList<StateModel> mainStatesList;
    private EditText etSelectState;
    private ListView lvStates;
    private ArrayAdapter<StateModel> stateAdapter;
    private StateDialogResult delegate;

    /**
     * @param activity    host activity
     * @param statesList  statesList
     * @param delegate    receives the selected state
     */
    public StateSelectorDialog(Activity activity, ArrayList<StateModel> statesList, StateDialogResult delegate) {
        super(activity);
        this.activity = activity;
        this.statesList = statesList;
        this.delegate = delegate;
        // A separate copy is required because the watcher clears statesList before refilling it;
        // if both names pointed at one list, the full set would be lost on the first keystroke.
        mainStatesList = new ArrayList<>();
        mainStatesList.addAll(statesList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(activity.getResources().getString(R.string._select_state));
        setContentView(R.layout.dialog_state_selector);
        // Runs after setContentView, since the view lookups in initUI need the inflated layout.
        initUI();
    }

    /**
     * initialized all UI componenet
     */
    private void initUI() {
        etSelectState = (EditText) findViewById(R.id.et_state);
        lvStates = (ListView) findViewById(R.id.lv_states);
        setListener();
        setAdapter();
    }

    /**
     * set stateAdapter to listView
     */
    private void setAdapter() {
        etSelectState.setHint(activity.getResources().getString(R.string.enter_state));
        // The adapter wraps statesList itself, not a copy, so the watcher's clear and addAll on
        // that list are what it displays after notifyDataSetChanged.
        stateAdapter = new ArrayAdapter<>
                (activity, android.R.layout.simple_dropdown_item_1line, statesList);
        lvStates.setAdapter(stateAdapter);
    }

    /**
     * set listener to UI component
     */
    private void setListener() {
        etSelectState.addTextChangedListener(new StateTextWatcher());
        lvStates.setOnItemClickListener(new StatesListViewOnItemClickListener());
    }

    /**
     * private inner class that filters the state list as the search text changes
     */
    private class StateTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String constraint = s.toString();
            ArrayList<StateModel> nStateModelList;
            // An empty search restores every state from the snapshot.
            if (constraint == null || constraint.length() == 0) {
                nStateModelList = mainStatesList;
            } else {
                nStateModelList = new ArrayList<>();
                for (StateModel stateModel : mainStatesList) {
                    // The match is a prefix test on uppercased text: typing "ne" keeps "Nevada"
                    // and "New York" but not "Maine".
                    if (stateModel.getStateName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        nStateModelList.add(stateModel);
                    }
                }
            }
            // Changing the list in place also changes the caller's list, which ends up holding
            // only the latest filtered result.
            statesList.clear();
            statesList.addAll(nStateModelList);
            stateAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * private inner class for list view on item click listener callbacks on the list view
     */
    private class StatesListViewOnItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * @param parent   AdapterView<?>
         * @param view     View
         * @param position int
         * @param id       id
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the filtered list, which is the same list the adapter shows, so it
            // matches the tapped row.
            delegate.setState(statesList.get(position));
            InputUtils.getInstance().hideKeyboard(activity, etSelectState);
            dismiss();
        }
    }

}
