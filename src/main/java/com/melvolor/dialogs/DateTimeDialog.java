/*
 * Lets the user pick a date and then a time for a later booking, showing one picker at a time in
 * the same dialog. The result is accepted only inside a window computed once at creation from the
 * model's minimum and maximum booking minutes. On the second okay the chosen moment is checked
 * against that window. Outside it, an info dialog states the allowed range. Inside it, the
 * activity receives formatted and raw strings through setDateTime and the dialog closes.
 */
package com.melvolor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvolor.R;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.model.DateTimeModel;
import com.melvolor.model.MinMaxTimeModel;
import com.melvolor.passenger.ConfirmLaterBookingActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeDialog extends AlertDialog {

	private int mYear, mMonth, mDay, mHour, mMinute;
	private Button btnOk;
	private TimePicker timePicker;
	private DatePicker datePicker;
	private ConfirmLaterBookingActivity activity;
	private ImageButton ibtnBack;
	/**
	 * True while the date step is shown. Okay and back both branch on it to move between the two
	 * steps.
	 */
	private boolean isFirst = true;
	private Date selectedDate;
	private MinMaxTimeModel minMaxTimeModel;
	private Date rideLaterMinTime;
	private Date rideLaterMaxTime;
	private DateTimeModel dateTimeModel;
	private TextView txtHeader;
	private String minTime;

	private String maxTime;

	public DateTimeDialog(Activity activity, MinMaxTimeModel pMinMaxTimeModel) {

		super(activity);
		// The activity must be a ConfirmLaterBookingActivity: this cast throws ClassCastException
		// otherwise, and setDateTime is called on it later.
		this.activity = (ConfirmLaterBookingActivity) activity;
		this.minMaxTimeModel = pMinMaxTimeModel;

	}

	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		setContentView(R.layout.dialog_date_time);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iniUI();
		initTime();
	}

	private void iniUI() {

		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setVisibility(View.GONE);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		btnOk = (Button) findViewById(R.id.btn_okay);
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		txtHeader = (TextView) findViewById(R.id.txt_header);
		txtHeader.setText(activity.getString(R.string.select_date));

		initListener();

	}

	private void initListener() {

		ibtnBack.setOnClickListener(new backClickListener());
		btnOk.setOnClickListener(new okClickListener());

		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		// The date picker starts at today. Its listener, like the time listener below, only
		// records values in mYear through mMinute, and validation does not read those fields.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;

					}
				});

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {

				mHour = hourOfDay;
				mMinute = minute;

			}
		});
	}

	private boolean validateDate(String pSelectedDate) {

		boolean isValid = true;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy, hh:mm aa",
				Locale.ENGLISH);

		Calendar cal = Calendar.getInstance();

		// Calendar.getInstance keeps the current seconds and milliseconds, because set only
		// replaces the year through the minute.
		cal.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(),
				timePicker.getCurrentHour().intValue(),
				timePicker.getCurrentMinute().intValue());
		selectedDate = cal.getTime();

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy, hh:mm aa");

		// Both checks are strict, so a moment exactly at the minimum or maximum is accepted.
		// Either failure shows the same message, with "mintym" and "maxtym" replaced by the
		// formatted bounds.
		if (selectedDate.before(rideLaterMinTime)) {
			isValid = false;
			showDialog(
					String.format(activity
							.getString(R.string.date_time_between)
							.replace("mintym", df.format(rideLaterMinTime))
							.replace("maxtym", df.format(rideLaterMaxTime))),
					"", true);
		} else if (selectedDate.after(rideLaterMaxTime)) {
			isValid = false;
			showDialog(
					String.format(activity
							.getString(R.string.date_time_between)
							.replace("mintym", df.format(rideLaterMinTime))
							.replace("maxtym", df.format(rideLaterMaxTime))),
					"", true);
		}

		return isValid;
	}

	private class okClickListener implements View.OnClickListener {

		@Override
		public void onClick(View pView) {

			if (isFirst) {
				isFirst = false;
				datePicker.setVisibility(View.GONE);
				timePicker.setVisibility(View.VISIBLE);
				txtHeader.setText(activity.getString(R.string.select_time));
			} else {

				// DatePicker months start at 0, hence the + 1. Month index 2, day 5 at 14:07 gives
				// "3-5-", then the year, then " 14:7:0", with no zero padding.
				String InputDate = (datePicker.getMonth() + 1) + "-"
						+ datePicker.getDayOfMonth() + "-" + datePicker.getYear()
						+ " " + timePicker.getCurrentHour() + ":"
						+ timePicker.getCurrentMinute() + ":0";

				if (validateDate(InputDate)) {
					SimpleDateFormat df = new SimpleDateFormat(
							"dd/MM/yyyy, hh:mm aa");
					String tempDateTime = InputDate;
					// The activity receives the dd/MM/yyyy, hh:mm aa form first and the raw
					// M-d-yyyy H:m:0 string second.
					InputDate = df.format(selectedDate);
					activity.setDateTime(InputDate, tempDateTime);
					DateTimeDialog.this.dismiss();
				}
			}
		}
	}

	private class backClickListener implements View.OnClickListener {

		@Override
		public void onClick(View pView) {

			if (isFirst) {
				DateTimeDialog.this.dismiss();
			} else {
				isFirst = true;
				datePicker.setVisibility(View.VISIBLE);
				timePicker.setVisibility(View.GONE);
				txtHeader.setText(activity.getString(R.string.select_date));

			}

		}
	}

	private void initTime() {

		Calendar cal = Calendar.getInstance();
		Date current = cal.getTime();
		// Both bounds are taken from the current time when the dialog is created. With 30 and 1440
		// minutes at 10:00, the window runs from 10:30 today to 10:00 tomorrow, and it does not
		// move while the dialog stays open.
		cal.add(Calendar.MINUTE, minMaxTimeModel.getMinBookingTime());
		rideLaterMinTime = cal.getTime();

		cal = Calendar.getInstance();
		current = cal.getTime();
		cal.add(Calendar.MINUTE, minMaxTimeModel.getMaxBookingTime());
		rideLaterMaxTime = cal.getTime();

	}

	private void showDialog(String pMsg, String pAction,
			boolean pIsExit) {

		CommonInfoDialog m = new CommonInfoDialog(activity, activity
				.getResources().getString(R.string.ok), pMsg, pAction,
				new DialogDelegate());
		m.show();

		// pIsExit is applied after show and decides whether the info dialog can be cancelled. Its
		// DialogDelegate ignores the callback.
		m.setCancelable(pIsExit);
	}

	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String message) {
		}
	}
}
