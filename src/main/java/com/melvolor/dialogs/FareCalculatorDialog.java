/*
 * Runs an in-screen fare calculator for one vehicle type on a view that the host activity owns.
 * show() binds the widgets, writes the tariff read from stored car-type data, and wires the
 * listeners. The pickup and destination taps open a map activity for a result, and the host passes
 * each chosen point back through setLatLngDataToFareDialog. Calculate then requests the route
 * distance and duration, and the async callback feeds calculateFare, which writes the estimated
 * total and the distance. All of this state sits in instance fields, so the steps must run in that
 * order.
 */
package com.melvolor.dialogs;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolor.R;
import com.melvolor.app.SlidingFragmentActivity;
import com.melvolor.application.ApplicationController;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.model.FareDetailModel;
import com.melvolor.models.DistanceResponseModel;
import com.melvolor.models.ElementModel;
import com.melvolor.models.RowsModel;
import com.melvolor.networking.ApiCallAsyncTask;
import com.melvolor.networking.ApiCallAsyncTaskDelegate;
import com.melvolor.networking.AsyncTaskForRequest;
import com.melvolor.networking.ResponseParser;
import com.melvolor.passenger.FareDialogLocationFromMapActivity;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class FareCalculatorDialog {
	/**
	 * These values match the type numbers that setViews compares against for the heading and for
	 * the car-type id lookup.
	 */
	public static final int VEHICLE_TYPE_ONE = 1;
	public static final int VEHICLE_TYPE_TWO = 2;
	public static final int VEHICLE_TYPE_THREE = 3;
	public static final int VEHICLE_TYPE_FOUR = 4;
	public static final int VEHICLE_TYPE_FIVE = 5;

	private AppPreferenceManager appPreferenceManager;
	private ApiCallAsyncTask apiCallAsyncTaskCalculateRoute;
	private ResponseParser responseParser;

	/**
	 * The shared application formatter is used only when the device language is Arabic. The
	 * DecimalFormat fields below cover every other language.
	 */
	private NumberFormat formatter = ApplicationController
			.getNumberFormatter();
	private SlidingFragmentActivity activity;
	private View view;
	/**
	 * The vehicle type number is matched as a string against each FareDetailModel car-type id.
	 */
	private int type;

	private TextView txtFareDetails;
	private TextView txtInitialFareValue;
	private TextView txtMinimumFareValue;
	private TextView txtPerKmValue;
	private TextView txtPerMinuteValue;
	private TextView txtBookingFeeValue;
	private TextView txtInitialKMValue;
	private TextView txtCancellationChargesValue;
	private RelativeLayout rltLayoutFareParameters;

	/**
	 * Tariff values are copied from the matching car-type record in setViews. They stay 0 until a
	 * record matches, and they keep the previous values if later data has no match.
	 */
	private double mInitialFare, mMinimumFare, mPerKm, mPerMinute, mBookingFee,
			mDiscount, mCancellationCharges, mFreeDistance;
	/**
	 * Scratch value for the metres of one route element after the free distance is taken off. It
	 * never goes below 0.
	 */
	private double distanceInMts;
	private double distanceInKM;
	private double durationInMinute;
	private double totalFare;
	/**
	 * The fare after the minimum-fare floor is applied. This, not totalFare, is what gets
	 * displayed.
	 */
	private double totalFareWithDiscount;
	private double baseFare;

	private Double currentLatitude, currentLongitude;
	private Double pickUpLat, pickUpLng, destinationLat, destinationLng;
	private String pickUpLocation;
	private String destination;

	private TextView txtHeading, txtDestination, txtTotalFare, txtTotalDistance,
			txtPickUp, txtPickUpHead, txtDestinationHead;
	private Button ibtnCancel, ibtnCalculateFare;
	private DecimalFormat decimalFormat;
	private DecimalFormat decimalFormatForConstants;

	private RelativeLayout rltLayoutRoot;
	private Typeface typeFaceMyriad;

	/**
	 * Only stores the references. No views are looked up until show() calls initLayout, so widget
	 * fields stay null until then.
	 */
	public FareCalculatorDialog(SlidingFragmentActivity activity, View view,
			int type, Double currentLatitude, Double currentLongitude) {
		this.activity = activity;
		this.view = view;
		this.type = type;
		appPreferenceManager = new AppPreferenceManager(activity);
		responseParser = new ResponseParser(activity);

		this.currentLatitude = currentLatitude;
		this.currentLongitude = currentLongitude;
	}

	/**
	 * Every call rebinds the views, resets the total text to zero and attaches fresh listeners
	 * before the view is made visible.
	 */
	public void show() {
		initLayout(view);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Only hides the view. The entered locations, coordinates and tariff fields are kept for the
	 * next show().
	 */
	public void dismiss() {
		view.setVisibility(View.GONE);

	}

	/**
	 * Both formats use US symbols with '.' as the separator. "00.00" pads to two integer digits
	 * (5.5 becomes "05.50"). "#0.00" does not pad (5.5 becomes "5.50").
	 */
	private void initLayout(View view) {
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		decimalFormat = new DecimalFormat("00.00", otherSymbols);
		decimalFormatForConstants = new DecimalFormat("#0.00", otherSymbols);
		// The root is looked up through the activity, not through the passed view, before the
		// typeface walk.
		rltLayoutRoot = (RelativeLayout) activity
				.findViewById(R.id.rlt_layout_dialog_fare_calculator);
		setAllTypeface(rltLayoutRoot);

		txtHeading = (TextView) view
				.findViewById(R.id.txt_fare_calculator_heading);
		ibtnCancel = (Button) view.findViewById(R.id.ibtn_cancel);
		ibtnCalculateFare = (Button) view
				.findViewById(R.id.ibtn_calculate_fare);

		txtPickUpHead = (TextView) view.findViewById(R.id.txt_pickup);
		txtDestinationHead = (TextView) view.findViewById(R.id.txt_destination);
		txtInitialFareValue = (TextView) view
				.findViewById(R.id.txt_initial_fare_value);
		txtMinimumFareValue = (TextView) view
				.findViewById(R.id.txt_min_charges_value);
		txtPerKmValue = (TextView) view
				.findViewById(R.id.txt_per_km_fare_value);
		txtPerMinuteValue = (TextView) view
				.findViewById(R.id.txt_per_min_fare_value);
		txtBookingFeeValue = (TextView) view
				.findViewById(R.id.txt_booking_fare_value);
		txtInitialKMValue = (TextView) view
				.findViewById(R.id.txt_initial_km_value);
		txtCancellationChargesValue = (TextView) view
				.findViewById(R.id.txt_cancellation_charges_value);
		txtFareDetails = (TextView) view.findViewById(R.id.txt_fare_details);
		rltLayoutFareParameters = (RelativeLayout) view
				.findViewById(R.id.rlt_layout_fare_parameters);
		txtDestination = (TextView) view
				.findViewById(R.id.txt_destination_value);
		txtPickUp = (TextView) view.findViewById(R.id.txt_pickup_value);

		txtTotalFare = (TextView) view.findViewById(R.id.txt_charges_value);
		// The starting total is the zero amount in the shared formatter, followed by the "approx"
		// label in parentheses.
		txtTotalFare.setText(activity.getResources().getString(
				R.string.total_fare)
				+ " : "
				+ activity.getResources().getString(R.string.currency_name)
				+ " "
				+ formatter.format(0.0)
				+ "("
				+ activity.getResources().getString(R.string.fare_calculator_approx) + ")");
		
		
		txtTotalDistance = (TextView) view.findViewById(R.id.txt_distance_value);
		// setViews runs before setListeners, so the tariff text is in place before any button can
		// be tapped.
		setViews();
		setListeners(view);
		setTypeFace();

	}

	private void setTypeFace() {
		 // These fonts are applied after setAllTypeface, so they override the recursive pass for
		 // the heading and the four value fields.
		 Typeface typeface = activity.createTypeFace("VarelaRound-Regular.ttf");
		Typeface typefaceGeosans = activity.createTypeFace("Varela-Regular.ttf");
		txtHeading.setTypeface(typefaceGeosans);
		txtDestination.setTypeface(typeface);
		txtPickUp.setTypeface(typeface);
		txtTotalFare.setTypeface(typeface);
		txtTotalDistance.setTypeface(typeface);
	}

	private void setViews() {

		// Types 1 to 4 each get their own heading string. Any other value, including 0 or a
		// negative number, falls through to the type-5 heading.
		txtHeading
				.setText(type == 1 ? activity.getResources().getString(
						R.string.fare_calculator_for_cartype_1)
						: (type == 2 ? activity.getResources().getString(
								R.string.fare_calculator_for_cartype_2) : (type == 3 ? activity
								.getResources().getString(
										R.string.fare_calculator_for_cartype_3)
								: (type == 4 ? activity.getResources()
										.getString(
												R.string.fare_calculator_for_cartype_4)
										: activity
												.getResources()
												.getString(
														R.string.fare_calculator_for_cartype_5)))));
		Logger.debug("Check data availability");
		// The car-type list is parsed again from stored preferences on every show(). It is not
		// cached in this class.
		String response = appPreferenceManager.getCarTypeData();
		Logger.debug(response);
		ArrayList<FareDetailModel> fareDetailModels = responseParser
				.getCarTypeList(response);
		// A null or empty list skips the loop entirely, so the tariff rows keep whatever text the
		// layout or an earlier show() left there.
		if (fareDetailModels != null
				&& (fareDetailModels == null || fareDetailModels.size() != 0)) {
			for (FareDetailModel carTypeModel : fareDetailModels) {
				// The comparison is a string compare. For example, type 3 becomes "3" and matches
				// an id of "3" or "3" in any letter case. If several records share an id, the last
				// one wins.
				if (carTypeModel.getCarTypeId().equalsIgnoreCase(type + "")) {
					mInitialFare = carTypeModel.getInitialFare();
					mMinimumFare = carTypeModel.getMinimumFare();
					mPerKm = carTypeModel.getPerKmFare();
					mPerMinute = carTypeModel.getPerMinuteFare();
					mBookingFee = carTypeModel.getBookingFees();
					mDiscount = carTypeModel.getDiscount();
					mCancellationCharges = carTypeModel
							.getCancellationCharges();
					mFreeDistance = carTypeModel.getFreeDistance();

					/**
					 * checking the current language and printing the value
					 */
					if (!Locale.getDefault().getLanguage().equals("ar")) {
						txtInitialFareValue.setText(activity.getResources()
								.getString(R.string.currency_name)
								+ " "
								+ decimalFormatForConstants.format(mInitialFare));
						txtMinimumFareValue.setText(activity.getResources()
								.getString(R.string.currency_name)
								+ " "
								+ decimalFormatForConstants.format(mMinimumFare));
						txtPerKmValue.setText(activity.getResources()
								.getString(R.string.currency_name)
								+ " "
								+ decimalFormatForConstants.format(mPerKm));
						txtPerMinuteValue.setText(activity.getResources()
								.getString(R.string.currency_name)
								+ " "
								+ decimalFormatForConstants.format(mPerMinute));
						txtBookingFeeValue.setText(activity.getResources()
								.getString(R.string.currency_name)
								+ " "
								+ decimalFormatForConstants.format(mBookingFee));
						txtCancellationChargesValue
								.setText(activity.getResources().getString(
										R.string.currency_name)
										+ " "
										+ decimalFormatForConstants.format(mCancellationCharges));
						// The free distance is stored in metres and shown in km. The same formula
						// is used in both language branches.
						txtInitialKMValue
								.setText(CommonUtils
										.formatFigureToTwoPlaces(CommonUtils
												.metersToKilometers(mFreeDistance))
										+ " "
										+ activity.getResources().getString(
												R.string.unit_km));

					} else {
						// In Arabic, amounts go through the shared formatter instead of the fixed
						// US-symbol format.
						txtInitialFareValue.setText(activity.getResources()
								.getString(R.string.currency_name)
								+ " " + formatter.format(mInitialFare));
						txtMinimumFareValue.setText(activity.getResources()
								.getString(R.string.currency_name)
								+ " " + formatter.format(mMinimumFare));
						txtPerKmValue.setText(activity.getResources()
								.getString(R.string.currency_name)
								+ " " + formatter.format(mPerKm));
						txtPerMinuteValue.setText(activity.getResources()
								.getString(R.string.currency_name)
								+ " " + formatter.format(mPerMinute));
						txtBookingFeeValue.setText(activity.getResources()
								.getString(R.string.currency_name)
								+ " " + formatter.format(mBookingFee));
						txtCancellationChargesValue
								.setText(activity.getResources().getString(
										R.string.currency_name)
										+ " "
										+ formatter.format(mCancellationCharges));
						txtInitialKMValue
								.setText(CommonUtils
										.formatFigureToTwoPlaces(CommonUtils
												.metersToKilometers(mFreeDistance))
										+ " "
										+ activity.getResources().getString(
												R.string.unit_km));
					}
					Logger.debug(carTypeModel.getInitialFare() + ":::"
							+ carTypeModel.getCarTypeId() + ":::"
							+ carTypeModel.getPerKmFare());
				}
			}
		}

	}

	private void setListeners(View view) {
		ibtnCancel.setOnClickListener(new CancelButtonOnClickListener());
		ibtnCalculateFare
				.setOnClickListener(new CalculateFareButtonOnClickListener());
		// The empty listener on the root view still consumes taps on the dialog background.
		view.setOnClickListener(new DialogOnClickListener());
		txtDestination
				.setOnClickListener(new GetDestinationOnClickListener());
		txtDestinationHead
				.setOnClickListener(new GetDestinationOnClickListener());
		// The pickup and destination value text and their headings share the same handlers, so
		// tapping either one opens the map picker.
		txtPickUp.setOnClickListener(new GetPickUpLocationOnClickListener());
		txtPickUpHead.setOnClickListener(new GetPickUpLocationOnClickListener());
		txtFareDetails.setOnClickListener(new FareDetailOnClickListener());

	}

	/**
	 * Used to set the typeface for all sub views
	 */
	private void setAllTypeface(View view) {

		// The method walks the tree depth first. A ViewGroup with no children falls to the
		// TextView check, which a plain group fails, so nothing is set on it.
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				setAllTypeface(child);
			}

		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(typeFaceMyriad);
		}
	}

	/**
	 * Passed to CommonInfoDialog, but its callback does nothing, so closing the message has no
	 * side effect here.
	 */
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String gotomain) {
		}

	}

	// Page Related Event Listeners
	private class DialogOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

		}
	}

	private class CancelButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Clearing both location texts makes the next Calculate tap stop at the "select
			// pickup" message until a point is chosen again. The stored coordinates themselves are
			// not cleared.
			txtDestination.setText("");
			txtPickUp.setText("");
			txtTotalFare.setText(activity.getResources().getString(
					R.string.total_fare)
					+ " : "
					+ activity.getResources().getString(R.string.currency_name)
					+ "  0.0"
					+ " ("
					+ activity.getResources().getString(
							R.string.fare_calculator_approx) + ")");
			
			txtTotalDistance.setText("");
			dismiss();
		}
	}

	private class CalculateFareButtonOnClickListener implements
			OnClickListener {

		@Override
		public void onClick(View v) {
			// The accumulators are zeroed before validation, so a rejected tap still discards the
			// previous result values.
			totalFare = 0;
			distanceInKM = 0.0d;
			durationInMinute = 0;
			// The button stays unclickable until a location listener sets it clickable again.
			ibtnCalculateFare.setClickable(false);
			// Validation reads the displayed text, not the coordinate fields. Pickup is checked
			// first, so the destination message only appears once a pickup is shown.
			if (txtPickUp.getText().toString().equalsIgnoreCase("")) {
				showDialog(activity.getResources().getString(
						R.string.select_pickup));
			} else if (txtDestination.getText().toString()
					.equalsIgnoreCase("")) {
				showDialog(activity.getResources().getString(
						R.string.select_destination));
			} else {
				// The coordinates are boxed Doubles. They are set only through
				// setLatLngDataToFareDialog.
				calculateRoute(pickUpLat, pickUpLng, destinationLat,
						destinationLng);
			}
		}
	}

	private class GetDestinationOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			ibtnCalculateFare.setClickable(true);
			Intent i = new Intent(activity,
					FareDialogLocationFromMapActivity.class);
			// Both pickers use the same request code. The IS_DESTINATION extra is what tells the
			// result apart, and the current position is passed along as the map's starting point.
			i.putExtra("IS_DESTINATION", true);
			i.putExtra("latitude", currentLatitude);
			i.putExtra("longitude", currentLongitude);
			activity.startActivityForResult(i, 1234);
		}
	}

	private class GetPickUpLocationOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			ibtnCalculateFare.setClickable(true);
			Intent i = new Intent(activity,
					FareDialogLocationFromMapActivity.class);
			i.putExtra("IS_DESTINATION", false);
			i.putExtra("latitude", currentLatitude);
			i.putExtra("longitude", currentLongitude);
			activity.startActivityForResult(i, 1234);

		}
	}

	/**
	 * This method needs show() to have run first, because it writes to widgets bound in
	 * initLayout. It also clears the previous distance and total, so a stale estimate never sits
	 * beside a new location.
	 */
	public void setLatLngDataToFareDialog(Double lat, Double lng,
			String address, boolean isDestination) {
		txtTotalDistance.setText("");
		txtTotalFare.setText(activity.getResources().getString(
				R.string.total_fare)
				+ " : ");
		// The flag chooses which pair of coordinate fields and which text view receive the point.
		// The other pair is left as it was.
		if (isDestination) {
			Logger.debug("destination...." + address);
			Logger.debug("destLat...." + lat);
			Logger.debug("destLng...." + lng);

			destination = address;
			destinationLat = lat;
			destinationLng = lng;
			txtDestination.setText(destination);
		} else {
			Logger.debug("pickup...." + address);
			pickUpLocation = address;
			pickUpLat = lat;
			pickUpLng = lng;
			txtPickUp.setText(pickUpLocation);
		}
	}

	private void calculateRoute(Double srcLat, Double srcLng, Double destLat,
			Double destLng) {
		// The totals are reset again here because this is the only path into the network call. The
		// callback adds to distanceInKM.
		distanceInKM = 0;
		totalFare = 0;
		totalFareWithDiscount = 0;
		// The result arrives later through RouteCalculateApiCallResult, which this method does not
		// wait for.
		apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest
				.getDistanceAsyncTask(srcLat, srcLng, destLat, destLng,
						activity, new RouteCalculateApiCallResult());
		apiCallAsyncTaskCalculateRoute.setProgressBarVisible(true);
		apiCallAsyncTaskCalculateRoute
				.execute(apiCallAsyncTaskCalculateRoute);
	}

	private class RouteCalculateApiCallResult implements
			ApiCallAsyncTaskDelegate {

		// getting the route details here in this overridden method
		@Override
		public void apiCallResult(String result) {
			// Any exception while parsing or walking the response is caught below and shown as a
			// generic error. This includes a null result, which makes Gson return null, and empty
			// rows or elements.
			Gson gson = new Gson();
			try {
				DistanceResponseModel model = gson.fromJson(result,
						DistanceResponseModel.class);
				// A top-level ZERO_RESULTS or INVALID_REQUEST status ends the callback before any
				// element is read.
				if (model.getStatus().equalsIgnoreCase("ZERO_RESULTS")
						|| model.getStatus().equalsIgnoreCase(
								"INVALID_REQUEST")) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.error_occured),
							Toast.LENGTH_LONG).show();
					return;
				}
				// Only the first element's status is checked before the loop runs.
				if (model.getRows().get(0).getElements().get(0).getStatus() == null
						|| model.getRows().get(0).getElements().get(0)
								.getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.error_occured),
							Toast.LENGTH_LONG).show();
				} else {
					int size = model.getRows().get(0).getElements().size();
					for (int i = 0; i < size; i++) {
						distanceInMts = model.getRows().get(0).getElements()
								.get(0).getDistance().getValue();
						// The free distance is subtracted from each element. For example, 7,500 m
						// with 2,000 m free gives 5,500 m, which adds 5.5 km. A route of 1,500 m
						// gives 0 km.
						if (mFreeDistance > 0) {
							distanceInMts = distanceInMts - mFreeDistance;
							if (distanceInMts < 0) {
								distanceInMts = 0;
							}
						}

						distanceInKM += (double) (distanceInMts / 1000);
						double durationInSeconds = model.getRows().get(0)
								.getElements().get(i).getDuration().getValue();
						// Seconds are turned into fractional minutes. For example, 720 s adds 12.0
						// minutes.
						durationInMinute += (double) (durationInSeconds / 60);

					}
					// The fare is computed only on this success path. Error toasts leave the total
					// text as setLatLngDataToFareDialog or cancel left it.
					calculateFare();

				}
			} catch (Exception e) {
				Logger.debug("Route response could not be read: " + e);
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.error_occured),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void calculateFare() {
		// Worked example: initial 3, booking fee 1, 5.5 km at 2 per km, and 12 minutes at 0.5 per
		// minute scaled by 0.10. With no discount that gives 3 + 1 + 11 + 0.6 = 15.6.
		totalFare = mInitialFare + (mBookingFee)
				+ (distanceInKM * mPerKm)
				+ (((double) (durationInMinute) * mPerMinute) * 0.10)
				- (mDiscount);
		// The minimum fare acts as a floor after the discount. With a minimum of 20, the 15.6
		// above is shown as "20.00", while 25 would stay 25.
		if (totalFare < mMinimumFare) {
			totalFareWithDiscount = mMinimumFare;
		} else {
			totalFareWithDiscount = totalFare;
		}

		/*
		 * checking the current language and printing the Fare as per the
		 * language
		 */
		if (!Locale.getDefault().getLanguage().equals("ar")) {
			txtTotalFare.setText(activity.getResources().getString(
					R.string.total_fare)
					+ " : "
					+ activity.getResources().getString(R.string.currency_name)
					+ " "
					+ decimalFormat.format(totalFareWithDiscount)
					+ " ("
					+ activity.getResources().getString(
							R.string.fare_calculator_approx) + ")");
		} else {
			txtTotalFare.setText(activity.getResources().getString(
					R.string.total_fare)
					+ " : "
					+ activity.getResources().getString(R.string.currency_name)
					+ " "
					+ formatter.format(totalFareWithDiscount)
					+ " ("
					+ activity.getResources().getString(
							R.string.fare_calculator_approx) + ")");
		}
		txtTotalFare.setVisibility(View.VISIBLE);
		// The distance always uses the padded US-symbol format, whatever the language. It is the
		// post-free-distance km, so 5.5 shows as "05.50".
		txtTotalDistance.setText(decimalFormat.format(distanceInKM) + " "
				+ activity.getString(R.string.unit_km));
	}

	private class FareDetailOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The toggle is driven by isShown(), which is also false when a parent is hidden.
			// Tapping while hidden therefore always results in VISIBLE.
			rltLayoutFareParameters.setVisibility(rltLayoutFareParameters
					.isShown() ? View.GONE : View.VISIBLE);

		}

	}

	private void showDialog(String message) {
		// The message is shown with an OK label and an empty third string, and it can be
		// cancelled.
		CommonInfoDialog dialog = new CommonInfoDialog(activity,
				activity.getResources().getString(R.string.ok), message, "",
				new DialogDelegate());
		dialog.show();
		dialog.setCancelable(true);
	}
}
