package com.melvolor.adapter;

import android.content.Context;

import com.melvolor.R;

/**
 * Spinner adapter over the US states of the add card screen; the first entry is the "select state" placeholder.
 */
public class StatesAdapter extends CountryCodeAdapter {

	public StatesAdapter(Context context, String[] states) {
		// Same font and behaviour as the base; only the row layout differs.
		super(context, R.layout.item_spinner_state, states);
	}
}
