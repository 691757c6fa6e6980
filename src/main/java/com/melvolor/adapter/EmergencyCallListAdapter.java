/*
 * Shows emergency contacts as rows with a name, a number and a phone button that places a call to
 * that number. The contacts are copied from the caller's list at construction. getView reuses
 * recycled rows through a ViewHolder stored in the row tag. It rebinds the text and a new click
 * listener for the current position on every call.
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

import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.dialogs.CommonInfoDialog;
import com.melvolor.model.ContactModel;

import java.util.ArrayList;

public class EmergencyCallListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater mLayoutInflater;
    private boolean[] itemChecked;
    private ArrayList<ContactModel> contactList = new ArrayList<ContactModel>();
    private boolean hideSMS;


    public EmergencyCallListAdapter(Activity activity, ArrayList<ContactModel> list) {
        this.activity = activity;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contactList.addAll(list);
        // Sized once from the copied list, so it matches the contact count at construction.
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
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A null parent means the root layout params of item_emergency_call are not resolved
            // against the list.
            convertView = mLayoutInflater.inflate(R.layout.item_emergency_call, null);
            viewHolder = new ViewHolder();
            viewHolder.txtEmergencyName = (TextView) convertView.findViewById(R.id.txt_emergency_name);
            viewHolder.ibtnPhone = (ImageButton) convertView.findViewById(R.id.ibtn_phone);
            viewHolder.txtEmergencyNnumber = (TextView) convertView.findViewById(R.id.txt_emergency_number);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.txtEmergencyName.setText(contactList.get(position).getContactName());
        viewHolder.txtEmergencyNnumber.setText(contactList.get(position).getContactNumber());

        // A fresh listener is attached on every bind, so a recycled row's button always dials the
        // number of the position now shown, not the one the row was built for.
        viewHolder.ibtnPhone.setOnClickListener(new PhoneClickListener(contactList.get(position).getContactNumber()));

        return convertView;
    }

    private class PhoneClickListener implements View.OnClickListener {
        /**
         * Captures the number at bind time, so each listener dials only the contact it was made
         * for.
         */
        String contactNumber = "";

        public PhoneClickListener(String contactNumber) {
            this.contactNumber = contactNumber;
        }

        @Override
        public void onClick(View view) {
            // A null or empty number makes the tap do nothing. Otherwise ACTION_CALL dials
            // straight away, which needs the CALL_PHONE permission granted or startActivity throws
            // SecurityException.
            if (!TextUtils.isEmpty(contactNumber)) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactNumber));
                activity.startActivity(intent);
            }
        }
    }

    private static class ViewHolder {
        private TextView txtEmergencyName;
        private TextView txtEmergencyNnumber;
        private ImageButton ibtnPhone;
    }

    /**
     * Builds a one-button info dialog labelled with the ok string and shows it. The flag then
     * decides whether back or an outside touch may dismiss it; false keeps it until the button is
     * pressed.
     */
    private void showDialog(String message, String hint,
                            boolean dialogFinishCallFlag) {
        String buttonText1 = activity.getResources().getString(R.string.ok);
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, buttonText1, message, hint, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(dialogFinishCallFlag);
    }

    /**
     * Receives the dialog's callback and ignores the data passed back.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String data) {
        }
    }
}
