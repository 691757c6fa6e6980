/*
 * Notifies the driver that a job was cancelled, greeting them by their stored name with one of two
 * messages chosen by isCancelledByAdmin. onCreate inflates the notification layout, and then
 * initUI builds the text, wires the button and applies fonts. The general walk runs first and
 * setTypeFace sets the button and heading fonts last. OK closes the dialog and opens
 * DriverMenuActivity with the CANCEL_JOB_BY_PASSENGER_NOTIFICATION flag set to true, whichever
 * message was shown.
 */
package com.melvolor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.driver.DriverMenuActivity;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.UiUtils;

public class NotificationDialogCancelJob extends Dialog {

	private Activity activity;
	private TextView txtHeading, txtMsg;
	private Button btnOkey;
	private RelativeLayout rltLayoutRoot;
	private Typeface typeFaceMyriad;
	private boolean isCancelledByAdmin;
	private AppPreferenceManager appPreferenceManager;


	public NotificationDialogCancelJob(Activity activity, boolean isCancelledByAdmin) {
		super(activity);
		this.isCancelledByAdmin=isCancelledByAdmin;
		this.activity=activity;
		// The preference manager is created once here and reused for both name reads in initUI.
		appPreferenceManager = new AppPreferenceManager(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_notification);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	
		initUI();
	}
	
	//initialization of UI component
	private void initUI() {
		// The root is looked up in the host activity's views, not in the dialog's own layout. If
		// it is absent the result is null, and setAllTypeface then does nothing because null fails
		// both instanceof checks.
		rltLayoutRoot = (RelativeLayout)activity.findViewById(R.id.rlt_layout_dialog_fare_calculator);
		txtMsg = (TextView)findViewById(R.id.txt_message);
		// Builds "<hi_text> <first> <last>,\n" followed by the admin or passenger cancellation
		// message. For example, with names "A" and "B" the first line reads hi_text, then " A B,".
		String title=activity.getResources().getString(R.string.hi_text)+ " "
		+appPreferenceManager.getFirstName() +" "+appPreferenceManager.getLastName()+",\n";
		if(isCancelledByAdmin){
			title+=activity.getResources().getString(R.string.cancel_job_dialog_notification_msg_admin);
		}else{
			title+=activity.getResources().getString(R.string.cancel_job_dialog_notification_msg);
		}
		txtHeading = (TextView)findViewById(R.id.txt_notification); 
		txtMsg.setText(title);
		btnOkey = (Button)findViewById(R.id.btn_okey);
		setListener();
	    setAllTypeface(rltLayoutRoot);
	    // Runs after setAllTypeface, so the heading and button keep this font even if the walk
	    // skipped them.
	    setTypeFace();
	}

	/******************set type face*****************/
	private void setTypeFace(){
		Typeface typeface = UiUtils.getInstance().createTypeFace(activity, "VarelaRound-Regular.ttf");
		btnOkey.setTypeface(typeface);
		txtHeading.setTypeface(typeface);
	}
	/******************set listener*****************/
	private void setListener(){
		btnOkey.setOnClickListener(new OkayButtonOnClickListener());
	}
	
	//okey button click
	private class OkayButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// Dismisses first, then passes the flag in the Bundle so DriverMenuActivity can tell
			// it was opened from this notification.
			dismiss();
			Bundle bundle = new Bundle();
			bundle.putBoolean("CANCEL_JOB_BY_PASSENGER_NOTIFICATION", true);
			UiUtils.getInstance().goToActivity(activity, DriverMenuActivity.class, bundle);
		}
	}
	
	
	/*************************************Font type Setting**********************************************/
	private void setAllTypeface(View v){
    	// A new Typeface is created on every recursive call, once for each view visited, before it
    	// is applied.
    	typeFaceMyriad = UiUtils.getInstance().createTypeFace(activity, "VarelaRound-Regular.ttf");
    	if(v instanceof ViewGroup){
    		ViewGroup vG = (ViewGroup) v;
    		if(vG.getChildCount() == 0){
    			if(v instanceof TextView){
    				((TextView)v).setTypeface(typeFaceMyriad);
    			}
    		}else{
    			for(int i=0;i<((ViewGroup)v).getChildCount();i++){
    				setAllTypeface(((ViewGroup)v).getChildAt(i));
    			}
    		}
    	}else{
    		if(v instanceof TextView){
    			((TextView)v).setTypeface(typeFaceMyriad);
    		}
    	}
    }
}
