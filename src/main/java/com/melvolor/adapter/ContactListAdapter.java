/*
 * Shows each contact in the caller's list as a row with its name and number, plus a checkbox and
 * row background that both follow the contact's selected flag. Rows are recycled, and their child
 * views are cached in a holder.
 */
package com.melvolor.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.model.ContactModel;

import java.util.ArrayList;

/**
 * List adapter of the phone book contacts in SelectContactActivity: name, number and a tick on the
 * contacts picked as emergency contacts. It shares the caller's list, so selection changes show
 * after notifyDataSetChanged.
 */
public class ContactListAdapter extends ArrayAdapter<ContactModel> {

	private LayoutInflater inflater;
	/**
	 * Loaded from assets once per adapter. It is applied only when a row is first inflated,
	 * because a recycled row keeps its font.
	 */
	private Typeface typeface;

	public ContactListAdapter(Activity activity, ArrayList<ContactModel> contactList) {
		super(activity, R.layout.item_select_contact, contactList);
		inflater = LayoutInflater.from(activity);
		typeface = Typeface.createFromAsset(activity.getAssets(), "VarelaRound-Regular.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_contact, parent, false);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_contact_name);
			holder.txtNumber = (TextView) convertView.findViewById(R.id.txt_contact_number);
			holder.chkSelected = (CheckBox) convertView.findViewById(R.id.chk_contact_selected);
			holder.txtName.setTypeface(typeface);
			holder.txtNumber.setTypeface(typeface);
			// Storing the holder as the row's tag lets a recycled row skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactModel contact = getItem(position);
		holder.txtName.setText(contact.getContactName());
		holder.txtNumber.setText(contact.getContactNumber());
		holder.chkSelected.setChecked(contact.isSelected());
		// Both the checkbox and the background are set on every bind, in both branches, because a
		// recycled row still shows the previous contact's selection.
		convertView.setBackgroundResource(contact.isSelected() ? R.color.wdg_row_selected_bg : android.R.color.transparent);
		return convertView;
	}

	private static class ViewHolder {
		TextView txtName;
		TextView txtNumber;
		CheckBox chkSelected;
	}
}
