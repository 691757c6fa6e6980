/*
 * Shows the support screen: contact details fetched from the server, a map centred on the office
 * location, and tap-to-call phone numbers. onCreateView sets up the views and map first and then
 * starts the contact request, so the result callback can fill fields that already exist. The
 * parsed model is kept in contactModel and the coordinates in latLng. The phone listeners and the
 * location button read that shared state and do nothing until a response has arrived.
 */
package com.melvolor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvolor.R;
import com.melvolor.model.ContactUsModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.ui.AbstractFragment;

public class SupportFragment extends AbstractFragment {

	/**
	 * Captured in onCreateView and used later for resources, toasts and the API task.
	 */
	private Activity			activity;
	private View				view;
	private TextView			txtAddress, txtFax, txtEmail, txtPhone1,
			txtPhone2;
	private GoogleMap			contactMap;
	/**
	 * Null until setData receives non-zero coordinates, which is how the location button knows
	 * whether there is anything to show.
	 */
	private LatLng				latLng;
	private ImageButton			ibtnMyLocation;
	/**
	 * Last successfully parsed contact data; the call listeners read the numbers from here rather
	 * than from the text views.
	 */
	private ContactUsModel		contactModel;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_support, null);

		activity = getActivity();
		initView(view);

		// The request starts on every view creation, so returning to this screen fetches the
		// contact data again.
		callContactApiTask();
		return view;
	}

	public void initView(View view) {
		super.initUI(view);

		txtHeader.setText(getResources().getString(R.string.menu_support));

		// The map lives in a child fragment of this fragment's layout, so it is looked up through
		// the child fragment manager rather than the activity's.
		contactMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
		txtAddress = (TextView) view.findViewById(R.id.txt_address_val);
		txtFax = (TextView) view.findViewById(R.id.txt_fax_val);
		txtEmail = (TextView) view.findViewById(R.id.txt_email_val);
		txtPhone1 = (TextView) view.findViewById(R.id.txt_phone1_val);
		txtPhone2 = (TextView) view.findViewById(R.id.txt_phone2_val);
		txtPhone1.setOnClickListener(new Phone1CallOnClickListener());
		txtPhone2.setOnClickListener(new Phone2CallOnClickListener());

		ibtnMyLocation = (ImageButton) view.findViewById(R.id.ibtn_my_location);
		ibtnMyLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Location is only known once the contact data has loaded
				if (latLng != null) {
					setLocation(latLng);
				}
			}
		});

	}

	// -------Contact Us Api Call----------------

	public void callContactApiTask() {
		ApiCallAsyncTask contactApiCallAsyncTask = AsyncTaskForRequest.getContactApiTask(activity, new ContactApiCallResult());
		contactApiCallAsyncTask.setProgressBarMessage(getString(R.string.loading));
		// The task is passed to itself as its execute argument.
		contactApiCallAsyncTask.execute(contactApiCallAsyncTask);
	}

	private class ContactApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			if (result != null) {
				// A response containing an HTML page header is treated as a server error page and
				// is shown as a toast instead of being parsed.
				if (result.contains("<!DOCTYPE html><html><head>")) {
					displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
				} else {
					ContactUsModel model = responseParser.getContactUsModel(result);
					if (model != null) {
						// Stored before setData, so the call listeners work even if coordinate
						// parsing later fails.
						contactModel = model;
						// Set into screen fields
						setData(contactModel);
					}
				}
			}
		}
	}

	// ---------Set data---------------

	private void setData(ContactUsModel model) {
		txtPhone1.setText(model.getPhoneNumberOne());
		txtPhone2.setText(model.getPhoneNumberTwo());
		txtEmail.setText(model.getEmail());
		txtAddress.setText(model.getAddress());
		txtFax.setText(model.getFax());
		// The coordinates arrive as strings; a value parseDouble cannot read throws here, after
		// the text fields are already filled.
		double latitude = Double.parseDouble(model.getLatitude());
		double longitude = Double.parseDouble(model.getLongitude());

		// A zero latitude or longitude counts as no location, so latLng stays null and the map is
		// left unmoved.
		if (latitude != 0 && longitude != 0) {
			latLng = new LatLng(latitude, longitude);
			setLocation(latLng);
		}
	}

	private void setLocation(LatLng latLng) {
		// --------Set location on map---------------
		CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(12).bearing(
				0).build();
		contactMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		// Each call adds a new marker, so pressing the location button again places another marker
		// on the same point.
		contactMap.addMarker(new MarkerOptions().position(latLng));
	}

	// ----------OnClickListener for Phone Number-----------------
	// --------Makes a call to the phone number by the available call
	// application----

	private class Phone1CallOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (contactModel != null) {
				if (contactModel.getPhoneNumberOne() != null && !contactModel.getPhoneNumberOne().equalsIgnoreCase("")) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// Colons are stripped so a number such as "Tel: 123" becomes the dialable URI
					// "tel:Tel 123". ACTION_CALL dials directly and needs the CALL_PHONE
					// permission.
					callIntent.setData(Uri.parse("tel:" + contactModel.getPhoneNumberOne().replace(":", "")));
					startActivity(callIntent);
				} else {
					// Only reached after data has loaded with an empty or null number; taps made
					// before loading are ignored silently.
					Toast.makeText(activity, "Number not available", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private class Phone2CallOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (contactModel != null) {
				if (contactModel.getPhoneNumberTwo() != null && !contactModel.getPhoneNumberTwo().equalsIgnoreCase("")) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + contactModel.getPhoneNumberTwo().replace(":", "")));
					startActivity(callIntent);
				} else {
					Toast.makeText(activity, "Number not available", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
