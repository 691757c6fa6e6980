/*
 * Runs a passenger's emergency screen. When the view is created it fetches emergency details, and
 * setData spreads the response into three fields: the police numbers, the track-me text and the
 * contact list. Swiping a contact left and tapping delete calls the delete service, and its
 * response goes through setData the same way. Add Contact opens a contact picker with the number
 * of free slots and the cached details JSON; the picker's JSON result comes back through
 * onActivityResult into setData. Share Location, Track Me and Police Number each act on the state
 * that setData has set. All three network callbacks reject an HTML page and gather server error
 * messages into one dialog.
 */
package com.melvolor.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.SwipeListView.SwipeMenu;
import com.melvolor.SwipeListView.SwipeMenuCreator;
import com.melvolor.SwipeListView.SwipeMenuItem;
import com.melvolor.SwipeListView.SwipeMenuListView;
import com.melvolor.adapter.EmergencyListAdapter;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.delegate.CommunicationInterfaceBoth;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.PoliceNumberDialog;
import com.melvolor.model.ContactModel;
import com.melvolor.model.EmergencyModel;
import com.melvolor.model.MessageModel;
import com.melvolor.model.PoliceNumberModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.passenger.SelectContactActivity;
import com.melvolor.ui.AbstractFragment;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.Logger;
import com.melvolor.utils.NetworkUtils;

import java.util.ArrayList;

public class EmergencyFragment extends AbstractFragment {
    //region PROPERTY
    private Activity activity;
    private View view;
    private ImageButton ibtnAddContact, ibtnShareLocation, ibtnTrackMe, ibtnPoliceNumber;
    private SwipeMenuListView lvEmergencyContact;

    private EmergencyListAdapter emergencyListAdapter;
    private AppPreferenceManager appPreferenceManager;
    private PoliceNumberDialog policeNumberDialog;
    /**
     * Row index of the contact most recently sent for deletion, stored by deleteEmergencyContact.
     */
    private int position;
    /**
     * Text shared by the Track Me button. It starts empty, so the button does nothing until a
     * details response supplies a non-empty value.
     */
    private String trackMe = "";
    /**
     * Raw JSON of the last successful details or delete response. It is null until then, and Add
     * Contact refuses to open the picker while it is empty. Otherwise it is forwarded to
     * SelectContactActivity.
     */
    private String emergencyJson;

    private RelativeLayout rltLayoutEmergency, rltLayoutShareLocation, rltLayoutTrackMe
            , rltLayoutPoliceNumber;

    /**
     * Replaced as a whole by setData, not merged. The Add Contact listener keeps it at two entries
     * at most by blocking additions at size 2.
     */
    private ArrayList<ContactModel> contactList=new ArrayList<>();
    /**
     * Police numbers from the details response. Its size decides whether the police button dials,
     * shows a chooser or shows an empty notice.
     */
    private ArrayList<PoliceNumberModel> policeNumberList = new ArrayList<>();

    //endregion

    //region EVENTS

    /**
     * inflate fragment layout and Initialize the fragment view and object.
     *
     * @param inflater           used for creates fragment.
     * @param container          parent layout.
     * @param savedInstanceState
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent. The returned view is handed back to the framework rather than
        // attached here.
        this.view = inflater.inflate(R.layout.fragment_emergency, null);
        activity = getActivity();
        // The views must be looked up before setListener attaches handlers to them, and before the
        // details request whose callback fills the list.
        initView(view);
        setListener();

        getEmergencyDetails();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Initialize all listener in this class.
     */
    private void setListener() {
        ibtnAddContact.setOnClickListener(new AddContactClickListener());
        rltLayoutEmergency.setOnClickListener(new AddContactClickListener());
        ibtnShareLocation.setOnClickListener(new ShareLocationClickListener());
        ibtnTrackMe.setOnClickListener(new TrackMeClickListener());
        ibtnPoliceNumber.setOnClickListener(new PoliceNumberClickListener());
    }

    /**
     * return the current emergency contact count.
     *
     * @return
     */
    private int getCurrentEmergencyContact() {
        //if contact list null or size is zero 2.
        int emergencyCount;
        // Remaining contact slots out of two. No contacts gives 2, and one contact gives 1. The
        // Add Contact listener returns early at two or more, so only 1 or 2 reaches the picker.
        if (contactList == null || contactList.size() == 0) {
            emergencyCount = 2;
        } else {
            emergencyCount = 2 - contactList.size();
        }
        return emergencyCount;
    }

    /**
     * off the keyboard
     */
    @Override
    public void onResume() {
        super.onResume();
        hideKeyboardIfAny();

    }

    /**
     * Initialize the view and assign ID to object
     *
     * @param view - created view of this activity
     */
    public void initView(View view) {
        // Runs the base class UI setup before txtHeader, an inherited field, is used on the next
        // line.
        super.initUI(view);
        //Set header title of fragment.

        txtHeader.setText(getResources().getString(R.string.menu_emergency));

        appPreferenceManager = new AppPreferenceManager(activity);

        ibtnShareLocation = (ImageButton) view.findViewById(R.id.ibtn_share_location);
        ibtnTrackMe = (ImageButton) view.findViewById(R.id.ibtn_track_me);
        ibtnPoliceNumber = (ImageButton) view.findViewById(R.id.ibtn_police_number);
        ibtnAddContact = (ImageButton) view.findViewById(R.id.ibtn_add_contact);
        lvEmergencyContact = (SwipeMenuListView) view.findViewById(R.id.lv_emergency_contact);

        rltLayoutEmergency = (RelativeLayout) view.findViewById(R.id.rlt_layout_emergency);
        rltLayoutShareLocation = (RelativeLayout) view.findViewById(R.id.rlt_layout_share_location);
        rltLayoutTrackMe = (RelativeLayout) view.findViewById(R.id.rlt_layout_track_me);
        rltLayoutPoliceNumber = (RelativeLayout) view.findViewById(R.id.rlt_layout_police_number);
        // Rows reveal their menu only when swiped to the left.
        lvEmergencyContact.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // Each row gets a single delete item, so the delete action is index 0 in
        // MenuItemClickListener.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(198,
                        5, 21)));
                // set item width
                deleteItem.setWidth((dp2px(100)));
                // // set a icon
                deleteItem.setIcon(R.drawable.icon_trash);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        lvEmergencyContact.setMenuCreator(creator);

        lvEmergencyContact
                .setOnMenuItemClickListener(new MenuItemClickListener());
        // Turns off the over-scroll effect at the list ends.
        lvEmergencyContact.setOverScrollMode(SwipeMenuListView.OVER_SCROLL_NEVER);

    }
    /**
     * Handles taps on the swipe menu items. Index 0, the only item created, deletes the contact in
     * that row.
     */
    class MenuItemClickListener implements
            SwipeMenuListView.OnMenuItemClickListener {

        /**
         * @param position
         * @param menu
         * @param index
         * @return
         */

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // swipe operation

            switch (index) {
                case 0:
                    // The row position indexes contactList directly, because the adapter is built
                    // from this same list.
                    ContactModel contactModel = contactList.get(position);
                    if (contactModel != null) {
                        String emergencyId = contactModel.getEmergencyNumberPersonalId();
                        //call delete emergeny number service.
                        deleteEmergencyContact(emergencyId, position);
                    }
                    break;
            }
            // false : close the menu; true : not close the menu
            return false;
        }

    }

    /**
     * AsyncTask Delegate for handles communication between {@link com.melvolor.networking.ApiCallAsyncTask}
     */
    private class EmergencyApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // An HTML page instead of JSON means the server returned an error page. It is detected
            // by this exact substring and reported as a generic failure.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getActivity().getResources()
                        .getString(R.string.something_went_wrong));
                return;
            }

            Gson gson = new Gson();
            // The same string is parsed twice: first as MessageModel to test the type field, then
            // as EmergencyModel if it is not an error.
            MessageModel messageModel = gson.fromJson(result, MessageModel.class);
            //Check message type for error
            if (messageModel != null && messageModel.getType() != null
                    && (messageModel.getType().equalsIgnoreCase("error")
                    || messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS"))) {
                // Joins the messages with commas, then drops the trailing comma. For example,
                // ["A","B"] becomes "A,B," and then "A,B". A null or empty array leaves "",
                // because lastIndexOf returns -1.
                String msg = "";
                if (messageModel.getMessages() != null) {
                    for (String str : messageModel.getMessages()) {
                        msg += str + ",";
                    }
                }
                if (msg.lastIndexOf(',') != -1) {
                    msg = msg.substring(0, msg.lastIndexOf(','));
                }

                showDialog(msg, "", false);
            } else {
                // Cached for the Add Contact flow, which passes it on to the picker.
                emergencyJson=result;
                EmergencyModel emergencyModel = gson.fromJson(emergencyJson,EmergencyModel.class);
                setData(emergencyModel);

            }
        }
    }

    /**Set data to the view*/
    private void setData(EmergencyModel emergencyModel){
        if(emergencyModel!=null){
            if (emergencyModel.getPoliceNumberList() != null) {
                policeNumberList = emergencyModel.getPoliceNumberList();
            }
            if (!TextUtils.isEmpty(emergencyModel.getTrackMe())) {
                trackMe = emergencyModel.getTrackMe().trim();
            }
            if (emergencyModel.getmContactModel() != null) {
                contactList = emergencyModel.getmContactModel();
                setContactAdapter();
            }
        }
    }
    /**
     * this method display the dialog.
     *
     * @param message message to display info.
     */
    private void showDialog(String message, String actionType, boolean isScroll) {

        CommonInfoDialog infoDialog = new CommonInfoDialog(activity, activity.getResources().
                getString(R.string.ok), message,actionType, new DialogDelegate());
        infoDialog.show();
        infoDialog.setCancelable(isScroll);
    }

    /**
     * Dialog delegate for performing desired action after On click.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String actionType) {

        }
    }

    /**
     * set adapter and notify data
     */
    private void setContactAdapter() {
        // Builds a fresh adapter on every call instead of updating the old one. An empty list
        // hides the view entirely.
        if (contactList != null && contactList.size() > 0) {
            lvEmergencyContact.setVisibility(View.VISIBLE);
            emergencyListAdapter = new EmergencyListAdapter(activity, contactList);
            lvEmergencyContact.setAdapter(emergencyListAdapter);
        } else {
            lvEmergencyContact.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the add button and the emergency layout. It checks in order: the network is
     * available, fewer than two contacts exist, and details JSON has been received.
     */
    private class AddContactClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            //If the internet network not available then return from this section.
            if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                displayToastMessage(activity.getString(R.string.internet_connection_slow));
                return;
            }
            if (contactList != null && contactList.size() >= 2) {
                if (activity != null) {
                    displayLongToastMessage(getActivity().getResources()
                            .getString(R.string.remove_emergency_contact));
                }
                return;
            }
            //Check if emergency json is empty or not .
            if (TextUtils.isEmpty(emergencyJson)) {
                displayToastMessage(activity.getString(R.string.something_went_wrong));
                return;
            }
            // Request code 12346 is the value onActivityResult checks for.
            Intent intent = new Intent(getActivity(), SelectContactActivity.class);
            intent.putExtra("EMERGENCY_CONTACT_COUNT", getCurrentEmergencyContact());
            intent.putExtra("emergencyJson", emergencyJson);
            // Started through the host activity rather than the fragment.
            activity.startActivityForResult(intent, 12346);
        }
    }

    /**
     * With no contacts it shows an explanatory dialog. Otherwise it requests a location share with
     * an empty shared id.
     */
    private class ShareLocationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (contactList == null || contactList.isEmpty()) {
                showDialog(activity.getResources()
                        .getString(R.string.empty_emergency_sharing), "", false);
            } else {
                shareLocation("");
            }
        }
    }

    /**
     * share location Asynctask callback.
     */
    private class ShareLocationApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getActivity().getResources()
                        .getString(R.string.something_went_wrong));
                return;
            }
            Gson gson = new Gson();
            MessageModel messageModel = gson.fromJson(result, MessageModel.class);
            if (messageModel != null && messageModel.getType() != null
                    && (messageModel.getType().equalsIgnoreCase("error")
                    || messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS"))) {
                String msg = "";
                if (messageModel.getMessages() != null) {
                    for (String str : messageModel.getMessages()) {
                        msg += str + ",";
                    }
                }
                if (msg.lastIndexOf(',') != -1) {
                    msg = msg.substring(0, msg.lastIndexOf(','));
                }

                showDialog(msg, "", false);
            } else {
                // Success shows only the first entry of the messages array.
                showDialog(messageModel.getMessages()[0], "", false);

            }
        }
    }

    /**
     * Does nothing while trackMe is empty, that is, before the details response supplies a value.
     */
    private class TrackMeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(trackMe)) {
                shareTrackMe();
            }
        }
    }

    /**
     * No numbers shows a notice. Exactly one number is dialled directly if it is non-empty. Two or
     * more open a chooser dialog.
     */
    private class PoliceNumberClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (policeNumberList == null || policeNumberList.size() <= 0) {
                showDialog(activity.getResources().getString(R.string.empty_police_number), "", false);
            } else if (policeNumberList.size() == 1) {
                if (!TextUtils.isEmpty(policeNumberList.get(0).getPhoneNo())) {
                    callPoliceNumber(policeNumberList.get(0).getPhoneNo());
                }
            } else {
                showPoliceNumberDialog(policeNumberList);
            }
        }
    }

    //endregion

    //region SATELLITE METHODS

    private void callPoliceNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // ACTION_CALL places the call without a confirmation screen and needs the CALL_PHONE
            // permission.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            activity.startActivity(callIntent);
        }
    }

    /**
     * Shares the track-me text as plain text through the system chooser.
     */
    private void shareTrackMe() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, trackMe);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.title_share_track_me)));
    }

    /**
     * This method converts dp to pixels
     *
     * @param dp
     * @return int
     */
    private int dp2px(int dp) {
        // Scales by the display density. The cast truncates any fraction, for example 100 dp at
        // 1.5 density gives exactly 150 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    //endregion

    //region INTERNAL METHODS

    /**
     * This method hide keyboard if any.
     */
    private void hideKeyboardIfAny() {
        // Skipped when the fragment is detached. Otherwise the window is set so the soft keyboard
        // stays hidden.
        if (getActivity() != null) {
            getActivity().getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    //endregion

    //region SERVICE CALL

    /**
     * call service get emergency details.
     */
    private void getEmergencyDetails() {
        // get Api Task and call execute
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .getEmergencyCallAsyncTask(getActivity(), new EmergencyApiCallResult());
        // The task object is passed as its own execute argument.
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * call service Delete contact.
     */
    private void deleteEmergencyContact(String contactId, int pos) {
        // The row index is recorded before the request is sent.
        position = pos;
        // get Api Task and call execute
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .deleteEmergencyContactApiTask(getActivity(), contactId,
                        new EmergencyContactDeleteApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * delete Asynctask callback.
     */
    private class EmergencyContactDeleteApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            //check the web response string if it is in html than throw error messages(Something went wrong).
            Logger.info("deleteapiresult"+result);
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(getActivity().getResources()
                        .getString(R.string.something_went_wrong));
                return;
            }

            Gson gson = new Gson();
            MessageModel messageModel = gson.fromJson(result, MessageModel.class);
            //Check message type for error
            if (messageModel != null && messageModel.getType() != null
                    && (messageModel.getType().equalsIgnoreCase("error")
                    || messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS"))) {
                String msg = "";
                if (messageModel.getMessages() != null) {
                    for (String str : messageModel.getMessages()) {
                        msg += str + ",";
                    }
                }
                if (msg.lastIndexOf(',') != -1) {
                    msg = msg.substring(0, msg.lastIndexOf(','));
                }

                showDialog(msg, "", false);
            } else {
                // The delete response carries updated emergency data. It replaces the cached JSON
                // and, through setData, the contact list, so a new adapter drops the deleted row.
                displayToastMessage(activity.getResources().
                        getString(R.string.contact_delete_success));
                EmergencyModel emergencyModel = gson.fromJson(result,
                        EmergencyModel.class);
                emergencyJson=result;
                setData(emergencyModel);

            }
        }
    }

    /**
     * call service Share location.
     *
     * @param sharedId shared contact id.
     */
    private void shareLocation(String sharedId) {
        // get Api Task and call execute
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
                .sendSMSApiTask(getActivity(), sharedId, new ShareLocationApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }
    //endregion

    //region ACTIVITY RESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the picker's result JSON from the "Emergency" extra and applies it when non-empty.
        // emergencyJson is not updated here.
        if(requestCode==12346){
            String json= data.getStringExtra("Emergency");
            Logger.info("emergencyModelJson"+json);
            if(!TextUtils.isEmpty(json)){
                Gson gson = new Gson();
                EmergencyModel emergencyModel = gson.fromJson(json, EmergencyModel.class);
                setData(emergencyModel);
            }
        }
    }
    //endregion


    //region POLICE NUMBER

    private void showPoliceNumberDialog(ArrayList<PoliceNumberModel> policeNumberList) {
        // The dialog gets the full police list and a delegate that does nothing. The title bar is
        // removed before show, because window features must be requested before the dialog is
        // displayed.
        policeNumberDialog = new PoliceNumberDialog(activity, new policeDialogDelegate(), policeNumberList);
        policeNumberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        policeNumberDialog.show();
    }

    /**
     * Receives the police dialog's callback. The body is empty, so choosing a number triggers
     * nothing in this fragment.
     */
    public class policeDialogDelegate implements CommunicationInterfaceBoth {
        @Override
        public void setCommunication(String message, String actionType) {

        }

    }

    //endregion
}
