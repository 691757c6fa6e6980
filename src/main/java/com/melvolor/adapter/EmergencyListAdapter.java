/*
 * Lists emergency contacts with a name, number, call button and SMS button. The call button starts
 * a direct phone call. The SMS button instead hands the contact's personal id to a network task
 * built by AsyncTaskForRequest, with SendSMSApiCallResult as the delegate for the reply. That
 * delegate shows an error toast for an HTML reply, or a success dialog when the parsed JSON holds
 * at least one contact. Rows are recycled through a ViewHolder tag, and both listeners are rebuilt
 * for the current position on every getView.
 */
package com.melvolor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.model.ContactModel;
import com.melvolor.model.EmergencyModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;

import java.util.ArrayList;

public class EmergencyListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater mLayoutInflater;
    private boolean[] itemChecked;
    private ArrayList<ContactModel> contactList = new ArrayList<ContactModel>();


    public EmergencyListAdapter(Activity activity, ArrayList<ContactModel> list){
        this.activity = activity;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contactList.addAll(list);
        // Sized from the copied list at construction, one flag per contact.
        itemChecked = new boolean[contactList.size()];
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public ContactModel getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            // A null parent means the row's root layout params are not resolved against the list.
            convertView = mLayoutInflater.inflate(R.layout.item_emergency_contact,null);
            viewHolder = new ViewHolder();
            viewHolder.txtEmergencyName = (TextView)convertView.findViewById(R.id.txt_emergency_name);
            viewHolder.ibtnPhone = (ImageButton)convertView.findViewById(R.id.ibtn_phone);
            viewHolder.ibtnSms = (ImageButton)convertView.findViewById(R.id.ibtn_sms);
            viewHolder.txtEmergencyNnumber=(TextView)convertView.findViewById(R.id.txt_emergency_number);
            convertView.setTag(viewHolder);

        }else{

            viewHolder = (ViewHolder)convertView.getTag();

        }

        viewHolder.txtEmergencyName.setText(contactList.get(position).getContactName());
        // New listeners on each bind keep a recycled row's buttons tied to the contact now shown.
        viewHolder.ibtnPhone.setOnClickListener(new PhoneClickListener(contactList.get(position).getContactNumber()));
        // The SMS button carries the emergency personal id, not the phone number, so a contact
        // without that id cannot trigger a send.
        viewHolder.ibtnSms.setOnClickListener(new SMSClickListener(contactList.get(position).getEmergencyNumberPersonalId()));
        viewHolder.txtEmergencyNnumber.setText(contactList.get(position).getContactNumber());

        return convertView;
    }

    private class PhoneClickListener implements View.OnClickListener{
        String contactNumber="";
        public PhoneClickListener(String contactNumber){
            this.contactNumber = contactNumber;
        }
        @Override
        public void onClick(View view) {
            // Null or empty numbers are ignored. ACTION_CALL dials directly and needs the
            // CALL_PHONE permission, or startActivity throws SecurityException.
            if(!TextUtils.isEmpty(contactNumber)){
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+contactNumber));
               activity.startActivity(intent);
            }
        }
    }

    private class SMSClickListener implements View.OnClickListener{
        String contactId="";
        public SMSClickListener(String contactId){
            this.contactId = contactId;
        }
        @Override
        public void onClick(View view) {
            // The request is made only for a non-empty id; an empty one makes the tap silent.
            if(!TextUtils.isEmpty(contactId)){
                sendSMS(contactId);
            }
        }
    }

    private static class ViewHolder{
        private TextView txtEmergencyName;
        private TextView txtEmergencyNnumber;
        private ImageButton ibtnPhone;
        private ImageButton ibtnSms;
    }

    private void sendSMS(String contactId) {
        // The task comes pre-built with SendSMSApiCallResult as its delegate, so the response
        // handling lives in that class rather than here.
        ApiCallAsyncTask apiCallTask = AsyncTaskForRequest.sendSMSApiTask(activity, contactId, new SendSMSApiCallResult());
        // The task object is passed as its own execute argument; execute also means each task
        // instance can run only once, and a new one is built per tap.
        apiCallTask.execute(apiCallTask);
    }

    private class SendSMSApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // A null result is dropped without any message to the user.
            if (result != null) {

                // A reply containing the start of an HTML document is treated as a server error
                // page and gets the something_went_wrong toast instead of being parsed as JSON.
                if (result
                        .contains("<!DOCTYPE html><html><head>")) {
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(R.string.something_went_wrong),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Any other text is parsed into EmergencyModel. The success dialog appears
                    // only when the parsed contact list is non-empty; an empty list shows nothing.
                    Gson gson = new Gson();
                    EmergencyModel responseBody = gson.fromJson(result,
                            EmergencyModel.class);

                    if(responseBody.getmContactModel().size()>0){
                        showDialog(activity.getResources()
                                .getString(R.string.sms_sent_success), "", false);
                    }

                }
            }
        }
    }

    /**
     * Shows a one-button info dialog labelled ok. Passing false keeps it open until the button is
     * pressed, since back and outside touches cannot cancel it.
     */
    private void showDialog(String message, String hint,
                            boolean dialogFinishCallFlag) {
        String buttonText1 = activity.getResources().getString(R.string.ok);
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, buttonText1, message, hint,new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(dialogFinishCallFlag);
    }
    /**
     * Receives the dialog's callback and does nothing with it.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String data) {
        }
    }
}
