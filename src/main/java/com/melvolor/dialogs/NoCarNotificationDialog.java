/*
 * Informs the passenger that no car was found, putting the stored first and last name into the
 * message text. onCreate inflates the shared notification layout, and then initUI fills the
 * message, applies one font to every text view and wires the button. OK closes the dialog and
 * opens PassengerMenuActivity.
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
import com.melvolor.passenger.PassengerMenuActivity;
import com.melvolor.utils.AppPreferenceManager;
import com.melvolor.utils.UiUtils;

/**
 * Notification dialog telling the passenger that no car was found.
 */
public class NoCarNotificationDialog extends Dialog {

	private Activity activity;
	private TextView txtMessage;
	private Button btnOkey;
	private RelativeLayout rltLayoutRoot;
	private Typeface typeFaceMyriad;
	
	
	public NoCarNotificationDialog(Activity activity) {
		super(activity);
	    this.activity=activity;		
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
		rltLayoutRoot = (RelativeLayout)findViewById(R.id.rlt_layout_root);
		txtMessage=(TextView)findViewById(R.id.txt_message);
		// Joins the stored first and last names with one space, so first "A" and last "B" give "A
		// B". That string replaces each "{passenger_name}" in the no_car_notification_msg
		// resource.
		String passName=new AppPreferenceManager(activity).getFirstName()+" "+new AppPreferenceManager(activity).getLastName();
		String message=activity.getResources().getString(R.string.no_car_notification_msg);
		txtMessage.setText(message.replace("{passenger_name}", passName));
		btnOkey=(Button)findViewById(R.id.btn_okey);
		btnOkey.setTypeface(UiUtils.getInstance().createTypeFace(activity, "VarelaRound-Regular.ttf"));
		btnOkey.setOnClickListener(new OkeyButtonOnClickListener());
		// Must be assigned before setAllTypeface runs, because the walk applies this field to
		// every TextView it finds.
		typeFaceMyriad = UiUtils.getInstance().createTypeFace(activity, "VarelaRound-Regular.ttf");
	    setAllTypeface(rltLayoutRoot);
	}
	private class OkeyButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Dismisses before navigating, so the dialog is not left attached to the activity it
			// was opened from.
			dismiss();
			UiUtils.getInstance().goToActivity(activity, PassengerMenuActivity.class, null);
		}
	}
	
	
	/*************************************Font type Setting**********************************************/
	private void setAllTypeface(View v){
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
