package com.melvolor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvolor.R;

/**
 * Spinner adapter over the country codes of the emergency contact dialog; the selected item is prefixed to the number.
 */
public class CountryCodeEmergencyAdapter extends ArrayAdapter<String> {

	private Typeface typeface;

	public CountryCodeEmergencyAdapter(Context context, String[] countryCodes) {
		super(context, R.layout.item_spinner_country_code_emergency, countryCodes);
		setDropDownViewResource(R.layout.item_spinner_country_code_emergency);
		typeface = Typeface.createFromAsset(context.getAssets(), "VarelaRound-Regular.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, convertView, parent);
		textView.setTypeface(typeface);
		return textView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
		textView.setTypeface(typeface);
		return textView;
	}
}
