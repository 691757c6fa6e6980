/*
 * Lets the user pick phone-book numbers as emergency contacts and submits them to the
 * add-emergency-contact API. A background task reads the device contacts into a sorted list shown
 * in a ListView, and a search box swaps in a filtered copy with its own click listener. Tapping an
 * unselected contact opens a confirmation dialog, and only its callback marks the contact and
 * queues a name and phone map for the request. The done button sends the queued maps, and a
 * success reply is returned to the caller through the activity result before the screen finishes.
 */
package com.melvolor.passenger;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.adapter.ContactListAdapter;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.delegate.ContactConfirmationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.dialogs.ConfirmEmergencyContactDialog;
import com.melvolor.model.ContactModel;
import com.melvolor.model.EmergencyModel;
import com.melvolor.model.MessageModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragmentActivity;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectContactActivity extends AbstractFragmentActivity {

    /**
     * Shows either the full contactList or the filtered searchList, depending on which adapter the
     * search watcher last set.
     */
    private ListView lvContactList;
    private ArrayList<ContactModel> contactList;
    private Activity activity;
    private ContactListAdapter contactsAdapter;
    private EditText etSearchBar;
    private ContactModel mContactModel;
    private Button btnDone;
    /**
     * Counts contacts confirmed on this screen; it is compared against
     * currentEmergencyContactCount before any new confirmation dialog opens.
     */
    private int selectedContactCount = 0;
    /**
     * Upper limit on new selections, read from the EMERGENCY_CONTACT_COUNT extra; it stays 0 when
     * the extras are absent, so every selection attempt then shows the limit message.
     */
    private int currentEmergencyContactCount = 0;
    ConfirmEmergencyContactDialog confirmEmergencyContactDialog;
    /**
     * Request payload: one map per confirmed contact with the keys "name" and "phoneNo".
     */
    List<HashMap<String,Object>> addedContactList = new ArrayList<>();
    /**
     * Links each selected ContactModel to the exact payload map queued for it, so deselecting can
     * remove that same map from addedContactList.
     */
    HashMap<ContactModel, HashMap<String,Object>> pendingContactMap = new HashMap<>();
    /**
     * Contacts the caller already has, parsed from the emergencyJson extra and used only for
     * duplicate checks.
     */
    private EmergencyModel apiEmergencyModel;
    /**
     * Parsed reply of a successful add call, serialized back to the caller when the success dialog
     * is acknowledged.
     */
    private EmergencyModel emergencyModel;
    private AppPreferenceManager appPreferenceManager;
    private TextView txtTitle;
    private ProgressBar pbContact;
    private TextView txtProgressMessage;
    /**
     * Keyed by phone number string, so rows sharing an identical number collapse into one entry
     * and the last row read wins.
     */
    HashMap<String, ContactModel> mContactHashMap = new HashMap<>();
    private ArrayList<ContactModel> searchList = new ArrayList<>();
    /**
     * True while a filtered adapter is showing, so clearing the search restores the full list only
     * once.
     */
    private boolean searchFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);

        // Stored before initUI because initUI builds the preference manager from this reference.
        activity = this;
        initUI();
        getExtras();
        final ContentResolver reslover = getContentResolver();
        // The resolver argument is not passed on; the task fetches its own resolver inside
        // fetchContactDetails.
        getContactDetails(reslover);
    }

    private void getContactDetails(ContentResolver resolver) {
        new ContactAsynTask(this).execute();
    }

    /**
     * The spinner and its message are shown in place of the list while the phone book is read, and
     * swapped back afterwards.
     */
    private void showProgress(boolean isFetching) {
        if(isFetching) {
            pbContact.setVisibility(View.VISIBLE);
            txtProgressMessage.setVisibility(View.VISIBLE);
            lvContactList.setVisibility(View.GONE);
        }else{
            pbContact.setVisibility(View.GONE);
            txtProgressMessage.setVisibility(View.GONE);
            lvContactList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getResources().getString(R.string.select_contact));
        appPreferenceManager = new AppPreferenceManager(activity);
        setStatusBar();
        setHeaderTypeface();
        etSearchBar = (EditText) findViewById(R.id.et_search_bar);
        btnDone = (Button) findViewById(R.id.btn_done);
        lvContactList = (ListView) findViewById(R.id.lv_contact_list);
        pbContact = (ProgressBar) findViewById(R.id.pb_contact);
        txtProgressMessage = (TextView) findViewById(R.id.txt_progress_message);
        if(txtNotificationCount!=null)
            txtNotificationCount.setVisibility(View.GONE);
        setListener();
    }

    private void getExtras(){
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // getInt yields 0 when the key is missing, which blocks all selections in the click
            // listeners.
            currentEmergencyContactCount = bundle.getInt("EMERGENCY_CONTACT_COUNT");
            String apiEmergencyData = bundle.getString("emergencyJson");
            if(!TextUtils.isEmpty(apiEmergencyData)){
                Gson gson = new Gson();
                apiEmergencyModel = gson.fromJson(apiEmergencyData,EmergencyModel.class);
            }
        }
    }

    /**
     * This method is used to set the listener.
     */
    public void setListener(){
        lvContactList.setOnItemClickListener(new ListItemClickedListener());
        btnDone.setOnClickListener(new DoneButtonClickListener());
        etSearchBar.addTextChangedListener(new SearchContactFromList());
    }

    /**
     * This method is used to fetch contact details
     * from the phone book
     */
    private void fetchContactDetails(){
        ContentResolver cr = getContentResolver();
        // Queries phone rows rather than contacts, so a person with two numbers produces two
        // entries.
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, null);
        while (phones.moveToNext())
        {
            mContactModel = new ContactModel();
            String id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            mContactModel.setContactName(name);
            mContactModel.setContactNumber(phoneNumber);
            // Reuses the mContactModel field for each row; every row gets a fresh object before it
            // is stored.
            mContactHashMap.put(phoneNumber,mContactModel);

        }
        phones.close();
        contactList.addAll(mContactHashMap.values());
        // Sorts by display name with String.compareTo, which is case-sensitive, so "Zoe" sorts
        // before "adam"; null names are treated as empty and sort first.
        Collections.sort(contactList, new Comparator<ContactModel>(){
            public int compare(ContactModel obj1, ContactModel obj2) {
                String name1 = obj1.getContactName() == null ? "" : obj1.getContactName();
                String name2 = obj2.getContactName() == null ? "" : obj2.getContactName();
                return name1.compareTo(name2);
            }
        });
    }

    @Override
    public void setStatusBar(){
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    /**
     * This class is used to give functionality on the list item click.
     */
    private class ListItemClickedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // The position indexes contactList because this listener is attached only while the
            // full adapter is showing.
            ContactModel mContact = contactList.get(position);
            if(mContact.isSelected()){
                mContact.setIsSelected(false);
                selectedContactCount-=1;
                // pendingContactMap.remove returns the queued map for this contact, which is then
                // removed from the request list by identity.
                addedContactList.remove(pendingContactMap.remove(mContact));
                contactsAdapter.notifyDataSetChanged();
            }else{
                // With a limit of 2 and two contacts already confirmed, a third tap shows the
                // allowed-contacts message instead of the dialog.
                if(selectedContactCount < currentEmergencyContactCount) {
                    // Numbers of six characters or fewer are rejected; "12345" fails while "+1 555
                    // 0100" passes, since spaces still count here.
                    if(mContact.getContactNumber().toString().length() > 6) {
                        // The contact is not marked yet; ContactConfirmationDelegate marks it only
                        // after the user confirms.
                        showConfirmDialog(mContact);
                    }else{
                        displayToastMessage(activity.getResources().getString(R.string.invalid_phone_no));
                    }
                }else{
                    if(activity!=null) {
                        displayToastMessage(activity.getResources().getString(R.string.allowed_emergency_contact));
                    }
                }
            }
        }
    }

    /**
     * This class is used to give functionality on the list item click.
     */
    private class FilteredListItemClickedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // Positions index searchList, which holds the same ContactModel objects as
            // contactList, so a selection made here is still shown after the search is cleared.
            ContactModel mContact = searchList.get(position);
            if(mContact.isSelected()){
                mContact.setIsSelected(false);
                // This path lowers the counter and drops the contact's pending request entry.
                selectedContactCount-=1;
                addedContactList.remove(pendingContactMap.remove(mContact));
                // Refreshes the filtered adapter, which is the one held in contactsAdapter while
                // searching.
                contactsAdapter.notifyDataSetChanged();
            }else{
                if(selectedContactCount < currentEmergencyContactCount) {
                    if(mContact.getContactNumber().toString().length() > 6) {

                        showConfirmDialog(mContact);
                    }else{
                        displayToastMessage(activity.getResources().getString(R.string.invalid_phone_no));
                    }
                }else{
                    if(activity!=null) {
                        displayToastMessage(activity.getResources().getString(R.string.allowed_emergency_contact));
                    }
                }
            }
        }
    }

    /**
     * This class is used to give functionality on the done button click.
     */
    private class DoneButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the queued maps are sent; selections that were toggled back off have already
            // been removed.
            if(addedContactList != null && addedContactList.size() > 0 ) {
                addEmergencyContactDetails(addedContactList);
            }else{
                showDialog(activity.getResources().getString(R.string.empty_contact),"",false);
            }
        }
    }

    /**
     * This method is used to call add emergency contact api
     * and will show respone.
     * @param addContactList
     */
    private void addEmergencyContactDetails(List<HashMap<String, Object>> addContactList) {
        // The result arrives later on AddContactApiCallResult rather than as a return value.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.addEmergencyContactApiTask(this, addContactList, new AddContactApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * This class is used to get the result of add emergency contact api.
     */
    private class AddContactApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.info(result);
            Gson gson = new Gson();
            MessageModel messageModel = gson.fromJson(result, MessageModel.class);
            // Both error types are matched case-insensitively; any other reply, including a null
            // type, is treated as success.
            if(messageModel!=null && messageModel.getType()!=null && (messageModel.getType().equalsIgnoreCase("error") || messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS"))) {
                String errorMessage = "";
                if(messageModel.getMessages()!=null) {
                    for (String err : messageModel.getMessages()) {
                        // Each message is followed by a separator, so ["A","B"] builds "A,B,".
                        errorMessage += err + ",";
                    }
                }
                if (errorMessage.lastIndexOf(44) != -1) {
                    // Cuts the trailing separator added by the loop, turning "A,B," into "A,B"; an
                    // empty message list leaves an empty string.
                    errorMessage = errorMessage.substring(0, errorMessage.lastIndexOf(44));
                }
                showDialog(errorMessage,"",false);
            }else{
                // Kept in a field because the result is only handed back after the user taps OK in
                // the success dialog.
                emergencyModel = gson.fromJson(result, EmergencyModel.class);
                // The "CONTACT_ADDED" action tells DialogDelegate to return the result and close
                // the screen.
                showDialog(activity.getResources().getString(R.string.contact_added_success), "CONTACT_ADDED", false);
            }
        }
    }

    /**
     * This method is used show the common dialog to show the api's success message
     * or
     * error message.
     * @param title
     */
    private void showDialog(String title,String onOkAction,boolean isCancelAble) {
        CommonInfoDialog dialog;
        dialog = new CommonInfoDialog(activity,activity.getResources().getString(R.string.ok),title,onOkAction,new DialogDelegate());
        dialog.show();
        // Called after show with the given flag; every caller in this class passes false.
        dialog.setCancelable(isCancelAble);
    }

    /**
     * This class is used to get the result after clicking on the ok button
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {
            if(activity!=null){
                // Only the success action closes the screen; error and empty-selection dialogs
                // pass an empty action, so the user stays to retry.
                if(message.trim().equals("CONTACT_ADDED")){
                    // Reuses the intent that started this activity as the result intent, adding
                    // the success flag and the reply JSON.
                    Intent intent = activity.getIntent();
                    intent.putExtra("CONTACT", "SUCCESS");
                    Gson gson =new Gson();
                    String contactList = gson.toJson(emergencyModel).toString() ;
                    intent.putExtra("Emergency", contactList);
                    activity.setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * This method is used to check for duplicate contact.
     * @param mContactNumber
     * @return
     */
    private boolean checkDuplicateContact(String mContactNumber) {
        // First rejects numbers the caller already has, comparing after trimming both sides.
        if(apiEmergencyModel!=null && apiEmergencyModel.getmContactModel().size() > 0 ){
            for(int i =0; i < apiEmergencyModel.getmContactModel().size();i++){
                if(apiEmergencyModel.getmContactModel().get(i).getContactNumber().trim().equals(mContactNumber.trim())){
                    return true;
                }
            }
        }
        for(int i= 0 ; i< addedContactList.size();++i){
            // containsValue checks every value in the map, so the queued name is compared as well
            // as the number.
            if (addedContactList.get(i).containsValue(mContactNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method is used to show the confirm dialog at the time of adding
     * the emergency contact.
     * @param mContactModel
     */
    private void showConfirmDialog(ContactModel mContactModel){
        confirmEmergencyContactDialog = new ConfirmEmergencyContactDialog(activity, mContactModel.getContactName(), mContactModel.getContactNumber(), new ContactConfirmationDelegate(mContactModel));
        // Must run before show, because a window feature cannot be requested once the dialog
        // content is added.
        confirmEmergencyContactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmEmergencyContactDialog.show();

    }


    /**
     * This class is used get the contact number and
     * contact name and mark the contact as selected
     */
    public class ContactConfirmationDelegate implements ContactConfirmationInterface{
        /**
         * The contact whose row was tapped; the name and number confirmed in the dialog go into
         * the payload, not the model's own fields.
         */
        ContactModel mContact ;
        public ContactConfirmationDelegate(ContactModel mContactModel){
            this.mContact = mContactModel;
        }

        @Override
        public void setContactDetails(String name, String contactNo) {
            // Removes all whitespace, so "+1 555 0100" becomes "+15550100" before the duplicate
            // check and the payload.
            String mContactNo = contactNo.replaceAll("\\s+","");
            // An empty name does nothing, leaving the dialog open with no message.
            if(!TextUtils.isEmpty(name)){
                if(!checkDuplicateContact(mContactNo)) {
                    // Always sets the contact to selected here, since the dialog only opens for
                    // unselected contacts.
                    mContact.setIsSelected(!mContact.isSelected());
                    selectedContactCount+=1;
                    HashMap<String, Object> mContactInfo = new HashMap<>();
                    mContactInfo.put("name",name);
                    mContactInfo.put("phoneNo",mContactNo);
                    // Guards the request list against growing past the caller's limit even if the
                    // count check earlier was bypassed.
                    if(addedContactList.size()<currentEmergencyContactCount) {
                        addedContactList.add(mContactInfo);
                        pendingContactMap.put(mContact, mContactInfo);
                    }
                    contactsAdapter.notifyDataSetChanged();
                    // Dismissed only on success; a duplicate leaves the dialog open after the
                    // toast.
                    confirmEmergencyContactDialog.dismiss();
                    hideKeyboard(etSearchBar);
                }else {
                    if(activity!=null) {
                        displayToastMessage(activity.getResources().getString(R.string.msg_duplicate_number));
                    }
                }
            }

        }
    }

    /**
     * This class is used to apply the search on the contact name.
     */
    private class SearchContactFromList implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty query rebuilds the filtered list from the full list, so each keystroke
            // filters from scratch.
            if(s.length() >= 1) {
                searchFlag = true;
                searchList.clear();
                // A shallow clone: it holds the same ContactModel objects, so selection flags stay
                // shared with the full list.
                searchList = (ArrayList) contactList.clone();
                for (ContactModel mContact : contactList) {
                    if (mContact.getContactName() != null) {
                        // Pattern.quote makes the query literal, so "a.b" only matches that exact
                        // text; case is ignored, so "an" matches "Joanna" and "ANDY".
                        Pattern match = Pattern.compile(Pattern.quote(etSearchBar.getText().toString()), Pattern.CASE_INSENSITIVE);
                        Matcher matcher = match.matcher(mContact.getContactName());
                        boolean matchBool = matcher.find();
                        if (!matchBool) {
                            // Contacts with a null name are never removed and so appear in every
                            // search result.
                            searchList.remove(mContact);
                        }
                    }
                }
                if (activity != null) {
                    contactsAdapter = new ContactListAdapter(activity, searchList);
                    // The click listener is swapped with the adapter so that positions index the
                    // list actually displayed.
                    lvContactList.setOnItemClickListener(new FilteredListItemClickedListener());
                    lvContactList.setAdapter(contactsAdapter);
                }
            }else{
                // Skips rebuilding when the text was already empty and no filter was ever applied.
                if(searchFlag){
                    searchFlag = false;
                    contactsAdapter = null;
                    if(activity!=null){
                        contactsAdapter = new ContactListAdapter(activity,contactList);
                        lvContactList.setOnItemClickListener(new ListItemClickedListener());
                        lvContactList.setAdapter(contactsAdapter);
                    }
                }
            }
        }
    }

    /**
     * This class is used to get contact list
     * from phone book in the background thread
     *
     */
    private class ContactAsynTask extends AsyncTask<Void, Void, Void> {
        Context context ;
        ContactAsynTask (Context context){
            this.context = context;
            // Resets the list on the main thread before the background fill, so the list exists
            // when doInBackground adds to it.
            contactList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; it fills contactList and mContactHashMap, which are read
            // only after onPostExecute runs.
            fetchContactDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            showProgress(false);
            if(activity!=null) {
                // An empty phone book leaves the list with no adapter, so only the hidden progress
                // views change.
                if(contactList!=null && contactList.size() > 0) {
                    contactsAdapter = new ContactListAdapter(activity, contactList);
                    lvContactList.setAdapter(contactsAdapter);
                }
            }
        }
    }



}
