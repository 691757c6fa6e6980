/*
 * Shows upload progress as a bar and a percentage label over a transparent window background. The
 * views are looked up in onCreate, so setProgressBar works only after the dialog has been created,
 * for example after show. The bar's maximum is fixed at 100, so a progress of 40 fills 40 of 100
 * and shows "40%".
 */
package com.melvolor.fileupload;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvolor.R;

public class ProgressUpdateDialog extends Dialog {

	private TextView txtLoadingPer;
	private ProgressBar pbLoading;

	public ProgressUpdateDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_images_load);
		initLayout();
	}

	private void initLayout() {
		pbLoading = (ProgressBar) findViewById(R.id.pb_images_loading);
		pbLoading.setMax(100);
		txtLoadingPer = (TextView) findViewById(R.id.txt_loading_perc);
		txtLoadingPer.setText("0%");
	}

	public void setProgressBar(int progress) {
		pbLoading.setProgress(progress);
		txtLoadingPer.setText(progress + "%");
	}
}
