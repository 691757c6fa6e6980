package com.melvolor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvolor.R;

/**
 * Spinner adapter over the US states of the add card screen; the first entry is the "select state" placeholder.
 */
public class StatesAdapter extends ArrayAdapter<String> {

	private Typeface typeface;

	public StatesAdapter(Context context, String[] states) {
		super(context, R.layout.item_spinner_state, states);
		setDropDownViewResource(R.layout.item_spinner_state);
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
