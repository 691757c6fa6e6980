/*
 * Tells the driver a new job has arrived, greeting them by their stored name above the
 * new_job_dialog_notification_msg text. onCreate inflates the shared notification layout, and then
 * initUI builds the text, wires the button and applies fonts, with the heading and button set
 * explicitly last. OK closes the dialog and opens DriverMenuActivity with NEW_JOB_NOTIFICATION set
 * to true and the tour JSON from the constructor under TOUR_MODEL.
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

/**
 * New Job notification shown to the driver inside the application.
 */
public class NotificationDialogNewJob extends Dialog{

	private Activity activity;
	private TextView txtHeading,txtMsg;
	private Button btnOkey;
	private RelativeLayout rltLayoutRoot;
	private Typeface typeFaceMyriad;
	private String tourDataJson;
	private AppPreferenceManager appPreferenceManager;


	public NotificationDialogNewJob(Activity activity,String tourDataJson) {
		super(activity);
		this.activity=activity;
		appPreferenceManager = new AppPreferenceManager(activity);
		// The JSON string is held unchanged and is only forwarded to DriverMenuActivity when OK is
		// tapped.
		this.tourDataJson=tourDataJson;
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
		// The root comes from the host activity's view hierarchy, not the dialog's. A null result
		// makes setAllTypeface do nothing, since null fails both instanceof checks.
		rltLayoutRoot = (RelativeLayout)activity.findViewById(R.id.rlt_layout_dialog_fare_calculator);
		txtMsg = (TextView)findViewById(R.id.txt_message);
		// Unlike the cancel-job dialog, the greeting line ends in a newline with no comma. For
		// example, names "A" and "B" give hi_text + " A B\n" before the job message.
		String title=activity.getResources().getString(R.string.hi_text)+ " "
				+appPreferenceManager.getFirstName() +" "+appPreferenceManager.getLastName()+"\n";
		title+=activity.getResources().getString(R.string.new_job_dialog_notification_msg);
		txtHeading=(TextView)findViewById(R.id.txt_notification);
		txtMsg.setText(title);
		btnOkey=(Button)findViewById(R.id.btn_okey);
		setListener();
		setAllTypeface(rltLayoutRoot);
		// Applied after the tree walk so the heading and button end with this font whatever the
		// walk reached.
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
			dismiss();
			Bundle bundle=new Bundle();
			bundle.putBoolean("NEW_JOB_NOTIFICATION", true);
			// The driver menu receives the same tour JSON passed to the constructor; a null here
			// is forwarded as null.
			bundle.putString("TOUR_MODEL", tourDataJson);
			UiUtils.getInstance().goToActivity(activity, DriverMenuActivity.class, bundle);
		}
	}

	/*************************************Font type Setting**********************************************/
	private void setAllTypeface(View v){
		// Creates a fresh Typeface on every recursive call before applying it, once for each
		// visited view.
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
