package com.melvolor.adapter;

import android.content.Context;

import com.melvolor.R;

/**
 * Spinner adapter over the country codes of the emergency contact dialog; the selected item is prefixed to the number.
 */
public class CountryCodeEmergencyAdapter extends CountryCodeAdapter {

	public CountryCodeEmergencyAdapter(Context context, String[] countryCodes) {
		// Same font and behaviour as the base; only the row layout differs.
		super(context, R.layout.item_spinner_country_code_emergency, countryCodes);
	}
}
