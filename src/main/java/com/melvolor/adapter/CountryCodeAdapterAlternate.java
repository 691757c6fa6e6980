package com.melvolor.adapter;

import android.content.Context;

import com.melvolor.R;

/**
 * Compact centred spinner adapter over a string array: the operator booking country codes and the card expiry months and years.
 */
public class CountryCodeAdapterAlternate extends CountryCodeAdapter {

	public CountryCodeAdapterAlternate(Context context, String[] items) {
		// Same font and behaviour as the base; only the row layout differs.
		super(context, R.layout.item_spinner_country_code_alt, items);
	}
}
