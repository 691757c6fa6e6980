/*
 * Shows each police number as a one-TextView row with the app font. A recycled row is reused when
 * one is given; otherwise the row layout is inflated.
 */
package com.melvolor.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.model.PoliceNumberModel;

import java.util.ArrayList;

/**
 * List adapter of the police numbers in PoliceNumberDialog: one row per number, which the dialog
 * dials when tapped.
 */
public class PoliceNumberAdapter extends ArrayAdapter<PoliceNumberModel> {

	private Typeface typeface;

	public PoliceNumberAdapter(Activity activity, ArrayList<PoliceNumberModel> policeNumberList) {
		super(activity, R.layout.item_police_number_row, policeNumberList);
		typeface = Typeface.createFromAsset(activity.getAssets(), "VarelaRound-Regular.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs the row layout's root to be the TextView itself. A recycled view is
		// assumed to be one of these rows.
		TextView txtNumber = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.item_police_number_row, parent, false));
		txtNumber.setTypeface(typeface);
		txtNumber.setText(getItem(position).getPhoneNo());
		return txtNumber;
	}
}
