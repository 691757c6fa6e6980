/*
 * Shows a list of emergency contacts that cannot be dismissed by back or outside touches, and
 * phones the contact that is tapped. The constructor stores the list and builds the font through
 * an ActivityHelperImpl. onCreate sets the layout and calls iniUI, which applies the font, bolds
 * the sub-header, attaches EmergencyCallListAdapter and sets the listeners. Tapping a row looks up
 * its ContactModel by position, and callPoliceNumber dismisses the dialog and starts an
 * ACTION_CALL intent. The close icon is the other way to dismiss it.
 */
package com.melvolor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.adapter.EmergencyCallListAdapter;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.delegate.CommunicationInterfaceBoth;
import com.melvolor.model.ContactModel;
import com.melvolor.ui.ActivityHelper;
import com.melvolor.ui.ActivityHelperImpl;

import java.util.ArrayList;

public class EmergencyCallDialog extends Dialog {

	private RelativeLayout rltLayoutRoot;
	private TextView txtHeader, txtSubHeader;
	private ListView lvContactNumbers;
	private EmergencyCallListAdapter contactNumberListAdapter;
	private ArrayList<ContactModel> contactList;
	private Typeface typeFaceMyriad;
	private Activity activity;
	private ImageView imgClose;
	private String actionType;
	private ActivityHelper ah;
	CommunicationInterfaceBoth communicationInterface;

	public EmergencyCallDialog(Activity activity,CommunicationInterfaceBoth communicationInterface,
			ArrayList<ContactModel> contactList) {
		super(activity);
		this.activity = activity;
		// With cancel and outside-touch both off, the dialog closes only through the close icon or
		// by placing a call.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.contactList = contactList;
		this.ah = new ActivityHelperImpl(activity);
		typeFaceMyriad = ah.createTypeFace("VarelaRound-Regular.ttf");
		this.communicationInterface = communicationInterface;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_emergency_call);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iniUI();
		super.onCreate(savedInstanceState);
	}

	private void iniUI() {
		rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);
		lvContactNumbers = (ListView) findViewById(R.id.lv_contact_numbers);
		imgClose = (ImageView) findViewById(R.id.img_close);
		txtHeader = (TextView) findViewById(R.id.txt_header);
		txtSubHeader = (TextView) findViewById(R.id.txt_sub_header);
		txtHeader.setTypeface(typeFaceMyriad);
		setAllTypeface(rltLayoutRoot);
		// Has to run after setAllTypeface, which would otherwise overwrite it; it keeps the font
		// just applied and adds bold.
		txtSubHeader.setTypeface(txtSubHeader.getTypeface(), Typeface.BOLD);
		setAdapter();
		setListeners();
	}

	private void setListeners() {
		lvContactNumbers.setOnItemClickListener(new ListItemClickedListener());
		imgClose.setOnClickListener(new DialogCloseListener());
	}

	private class DialogCloseListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();
		}

	}

	private void setAllTypeface(View view) {
		if (view instanceof ViewGroup) {
			if (((ViewGroup) view).getChildCount() == 0)
				return;
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(typeFaceMyriad);
		}
	}

	private class ListItemClickedListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The row position indexes contactList directly; this is the same list handed to the
			// adapter, so rows and entries line up.
			ContactModel mcontactModel = contactList.get(position);
			callPoliceNumber(mcontactModel.getContactNumber());

		}

	}

	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String result) {

		}

	}

	public void sendMessage() {
		// Passes an empty result together with the current actionType to the stored interface.
		communicationInterface.setCommunication("",actionType);
	}

	private void setAdapter() {
		contactNumberListAdapter = new EmergencyCallListAdapter(activity,
				contactList);
		lvContactNumbers.setAdapter(contactNumberListAdapter);
	}

	private void callPoliceNumber(String policeNumber) {
		if (!TextUtils.isEmpty(policeNumber)) {
			// An empty or null number does nothing and keeps the dialog open. Otherwise the dialog
			// closes before the call starts, and ACTION_CALL dials at once, which needs the
			// CALL_PHONE permission, or startActivity throws SecurityException.
			dismiss();
			final Intent callIntent = new Intent(
					Intent.ACTION_CALL, Uri.parse("tel:"
							+ policeNumber));
			activity.startActivity(callIntent);
		}
	}
}
