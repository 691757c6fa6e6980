/*
 * Shows the passenger's referral code, read from the user JSON saved in the preferences. If there
 * is a code, it can be shared as an invitation text through a share chooser. Without a code, a
 * placeholder is shown and sharing stays off.
 */
package com.melvolor.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvolor.R;
import com.melvolor.model.UserModel;
import com.melvolor.ui.AbstractFragment;

/**
 * Passenger menu 5: shows the passenger's own referral code, kept in the stored user, and shares
 * it with an invitation text through any app that takes plain text.
 */
@SuppressLint("InflateParams")
public class ReferFriendsFragment extends AbstractFragment {

    /**
     * Set only in onCreateView. The share listener reads it and is attached only when the code is
     * non-empty.
     */
    private String referralCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_friends, null);
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.scr_refer_friends));
        TextView txtReferralCode = (TextView) view.findViewById(R.id.txt_referral_code);
        Button btnShareCode = (Button) view.findViewById(R.id.btn_share_code);

        referralCode = readReferralCode();
        // With no code, the button is disabled and neither share control gets a listener, so the
        // invitation is never built without a code.
        if (TextUtils.isEmpty(referralCode)) {
            txtReferralCode.setText(getResources().getString(R.string.scr_no_referral_code));
            btnShareCode.setEnabled(false);
        } else {
            txtReferralCode.setText(referralCode);
            ShareCodeOnClickListener shareListener = new ShareCodeOnClickListener();
            btnShareCode.setOnClickListener(shareListener);
            // The header share icon stays hidden unless there is a code, and it uses the same
            // listener as the button.
            ibtnShare.setVisibility(View.VISIBLE);
            ibtnShare.setOnClickListener(shareListener);
        }
        return view;
    }

    /**
     * The code from the user stored at login or after a profile update; null when absent.
     */
    private String readReferralCode() {
        try {
            UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
            // A code that is the literal text "null", in any letter case, counts as no code, the
            // same as a missing field.
            if (userModel != null && userModel.getReferralCode() != null
                    && !userModel.getReferralCode().trim().equalsIgnoreCase("null")) {
                return userModel.getReferralCode().trim();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class ShareCodeOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Fills the invitation template with the app name, the code and this app's package
            // name, in that order.
            String text = getString(R.string.scr_share_code_text, getString(R.string.app_name), referralCode,
                    getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // The chooser lets the user pick any app that handles ACTION_SEND with plain text.
            startActivity(Intent.createChooser(intent, getString(R.string.scr_share_code)));
        }
    }
}
