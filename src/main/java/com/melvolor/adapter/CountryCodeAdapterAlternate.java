package com.melvolor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvolor.R;

/**
 * Compact centred spinner adapter over a string array: the operator booking country codes and the card expiry months and years.
 */
public class CountryCodeAdapterAlternate extends ArrayAdapter<String> {

	private Typeface typeface;

	public CountryCodeAdapterAlternate(Context context, String[] items) {
		super(context, R.layout.item_spinner_country_code_alt, items);
		setDropDownViewResource(R.layout.item_spinner_country_code_alt);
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
