package com.melvolor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melvolor.R;
import com.melvolor.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Place suggestions for the pickup / destination AutoCompleteTextView. As the user types, the
 * filter asks the Places Geo Data API (through the given, connected GoogleApiClient) for
 * predictions of the typed text, optionally biased to bounds and narrowed by filter, and lists
 * each as its place name over its address. The chosen item's place id is read by the caller.
 */
public class AddressAutoCompleteAdapter<T extends AutocompletePrediction> extends ArrayAdapter<T> implements Filterable {

	/**
	 * One shared span; the Places API applies it to the parts of each prediction that match the
	 * typed text, shown in bold.
	 */
	private static final StyleSpan STYLE_BOLD = new StyleSpan(Typeface.BOLD);

	/**
	 * getCount and getItem read this list, not the adapter's own (empty) list. publishResults
	 * replaces it instead of changing it in place.
	 */
	private ArrayList<T> resultList = new ArrayList<T>();
	private GoogleApiClient googleApiClient;
	private LatLngBounds bounds;
	private AutocompleteFilter placeFilter;
	private LayoutInflater inflater;

	/**
	 * @param bounds      area whose places come first, or null
	 * @param placeFilter autocomplete filter handed to the API, or null for all places
	 */
	public AddressAutoCompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter placeFilter) {
		super(context, R.layout.item_address_suggestion);
		this.googleApiClient = googleApiClient;
		this.bounds = bounds;
		this.placeFilter = placeFilter;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public T getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_address_suggestion, parent, false);
		}
		AutocompletePrediction item = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_address_primary)).setText(item.getPrimaryText(STYLE_BOLD));
		((TextView) convertView.findViewById(R.id.txt_address_secondary)).setText(item.getSecondaryText(STYLE_BOLD));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// runs on the filter's worker thread, so the API can be waited on
				FilterResults results = new FilterResults();
				// A null constraint, such as cleared text, leaves the results empty with count 0,
				// so publishResults clears the list.
				ArrayList<T> predictions = constraint != null ? getAutocomplete(constraint) : null;
				if (predictions != null) {
					results.values = predictions;
					results.count = predictions.size();
				}
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Count 0 covers no text, no connection, a failed query and no matches. Each of
				// them empties the list and invalidates the data.
				if (results != null && results.count > 0) {
					resultList = (ArrayList<T>) results.values;
					notifyDataSetChanged();
				} else {
					resultList = new ArrayList<T>();
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// When an item is picked, the field gets the prediction's full text rather than
				// the object's toString.
				if (resultValue instanceof AutocompletePrediction) {
					return ((AutocompletePrediction) resultValue).getFullText(null);
				}
				return super.convertResultToString(resultValue);
			}
		};
	}

	/** Predictions for the typed text, or null when the client is not connected or the query fails. */
	@SuppressWarnings("unchecked")
	private ArrayList<T> getAutocomplete(CharSequence constraint) {
		if (googleApiClient == null || !googleApiClient.isConnected()) {
			Logger.error("Google API client is not connected for autocomplete query.");
			return null;
		}
		// await blocks for up to 60 seconds. This is only acceptable because performFiltering runs
		// off the main thread.
		AutocompletePredictionBuffer buffer = Places.GeoDataApi
				.getAutocompletePredictions(googleApiClient, constraint.toString(), bounds, placeFilter)
				.await(60, TimeUnit.SECONDS);
		// The buffer is released on both the failure and success paths.
		if (!buffer.getStatus().isSuccess()) {
			Logger.error("Error getting autocomplete prediction API call: " + buffer.getStatus().toString());
			buffer.release();
			return null;
		}
		ArrayList<T> predictions = new ArrayList<T>();
		for (AutocompletePrediction prediction : buffer) {
			// freeze copies the prediction out of the buffer, so the item stays usable after
			// buffer.release() below.
			predictions.add((T) prediction.freeze());
		}
		buffer.release();
		return predictions;
	}
}
