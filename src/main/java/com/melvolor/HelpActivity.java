package com.melvolor;

import android.os.Bundle;
import android.widget.TextView;

import com.melvolor.ui.AbstractFragmentActivity;

/**
 * Settings → Help: a plain page of usage notes, the driver's or the passenger's version as the
 * "is_driver" extra says.
 */
public class HelpActivity extends AbstractFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initUI();
		setStatusBar();
		// A missing extra shows the passenger text.
		boolean isDriver = getIntent().getBooleanExtra("is_driver", false);
		((TextView) findViewById(R.id.txt_help_content)).setText(
				getString(isDriver ? R.string.scr_help_driver : R.string.scr_help_passenger));
	}

	@Override
	public void initUI() {
		super.initUI();
		initPlainHeader(R.string.scr_help, true);
	}
}
