/*
 * Lists police phone numbers and dials the one the user taps. The constructor makes the dialog
 * non-cancelable and loads the font. onCreate then inflates the layout and iniUI applies fonts,
 * binds the list to an adapter and wires the listeners. Tapping a row with a non-empty number
 * dismisses the dialog and starts an ACTION_CALL intent; the close icon only dismisses.
 * sendMessage forwards an empty string and actionType to the interface supplied at construction.
 */
package com.melvolor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolor.R;
import com.melvolor.adapter.PoliceNumberAdapter;
import com.melvolor.delegate.CommunicationInterface;
import com.melvolor.delegate.CommunicationInterfaceBoth;
import com.melvolor.model.PoliceNumberModel;
import com.melvolor.ui.ActivityHelper;
import com.melvolor.ui.ActivityHelperImpl;

import java.util.ArrayList;

public class PoliceNumberDialog extends Dialog {

    private Activity activity;
    private ListView lvPoliceNumbers;
    private PoliceNumberAdapter policeNumberAdapter;
    private ArrayList<PoliceNumberModel> policeNumberList;
    private ActivityHelper ah;
    private RelativeLayout rltLayoutRoot;
    private ImageView imgClose;
    private Typeface typeFaceMyriad;
    private TextView txtHeader;
    private String localeCode;
    private String actionType;
    CommunicationInterfaceBoth communicationInterface;

    public PoliceNumberDialog(Activity activity, CommunicationInterfaceBoth communicationInterface, ArrayList<PoliceNumberModel> policeNumberList) {
        super(activity);
        this.activity = activity;
        // Back presses and outside taps are ignored, so the close icon or a successful dial are
        // the only ways the shown code closes it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // The same list backs both the adapter and the click handler, which keeps list positions
        // and indexes in step.
        this.policeNumberList = policeNumberList;
        ah = new ActivityHelperImpl(activity);
        typeFaceMyriad = ah.createTypeFace("VarelaRound-Regular.ttf");
		this.communicationInterface = communicationInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_police_number);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        iniUI();
        super.onCreate(savedInstanceState);
    }

    private void iniUI() {
        rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);
        lvPoliceNumbers = (ListView) findViewById(R.id.lv_police_numbers);
        imgClose = (ImageView) findViewById(R.id.img_close);
        txtHeader = (TextView) findViewById(R.id.txt_header);
        txtHeader.setTypeface(typeFaceMyriad);
        setAllTypeface(rltLayoutRoot);
        setAdapter();
        setListeners();
    }

    private void setListeners() {
        lvPoliceNumbers.setOnItemClickListener(new ListItemClickedListener());
        imgClose.setOnClickListener(new DialogCloseListener());
    }

    private class DialogCloseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    private class ListItemClickedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Indexes the constructor's list directly with the clicked position, relying on the
            // adapter showing that list in order.
            PoliceNumberModel mPoliceNumber = (PoliceNumberModel) policeNumberList.get(position);
            callPoliceNumber(mPoliceNumber.getPhoneNo());
        }
    }

    private void setAllTypeface(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vG = (ViewGroup) v;
            if (vG.getChildCount() == 0) {
                if (v instanceof TextView) {
                    ((TextView) v).setTypeface(typeFaceMyriad);
                }
            } else {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    setAllTypeface(((ViewGroup) v).getChildAt(i));
                }
            }
        } else {
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeFaceMyriad);
            }
        }
    }
	
	
	public class DialogDelegate implements CommunicationInterface{

		@Override
		public void setCommunication(String txtView) {

		}

	}
	
	public void sendMessage() {
		// Passes an empty string as the first argument and the current actionType as the second;
		// this class never assigns actionType itself.
		communicationInterface.setCommunication("", actionType);
	}

    private void setAdapter() {
        policeNumberAdapter = new PoliceNumberAdapter(activity, policeNumberList);
        lvPoliceNumbers.setAdapter(policeNumberAdapter);
    }

    /**
     * An empty or null number is ignored and the dialog stays open. Otherwise the dialog closes
     * first, and ACTION_CALL places the call directly, which Android allows only with the
     * CALL_PHONE permission.
     */
    private void callPoliceNumber(String policeNumber) {
        if (!TextUtils.isEmpty(policeNumber)) {
            dismiss();
            // The number is appended to the "tel:" scheme as it is, so a value of "100" produces
            // the URI "tel:100".
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + policeNumber));
            activity.startActivity(callIntent);
        }
    }
}
