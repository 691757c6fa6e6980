package com.melvolor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvolor.R;

/**
 * Spinner adapter over the country codes (e.g. "+91") of the phone number fields; the selected item is the code itself.
 */
public class CountryCodeAdapter extends ArrayAdapter<String> {

	private Typeface typeface;

	public CountryCodeAdapter(Context context, String[] countryCodes) {
		this(context, R.layout.item_spinner_country_code, countryCodes);
	}

	/** Shared by the other spinner adapters: the same font over another row layout (also used for the drop down). */
	protected CountryCodeAdapter(Context context, int rowLayout, String[] items) {
		super(context, rowLayout, items);
		// The open drop down uses the same layout as the closed spinner row.
		setDropDownViewResource(rowLayout);
		// The font is loaded once per adapter and applied to every row in both views.
		typeface = Typeface.createFromAsset(context.getAssets(), "VarelaRound-Regular.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the root of each row layout passed in, including the subclasses'
		// layouts, to be a TextView.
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
