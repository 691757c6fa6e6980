/*
 * Asks the system only for those requested permissions not yet granted, given either as names or
 * as request codes, and shows one explanation dialog at a time. Code-based requests turn each code
 * into a permission name through getPermission and then use the name-based list request. The
 * single instance from getInstance owns the dialog reference, so showPermissionDialog first closes
 * any earlier dialog and closeDialog forgets it.
 */
package com.melvolor.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melvolor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runtime permission requests of the app, by permission name or by the request codes of
 * SplashActivity, plus the dialog that explains denied permissions. Each request method returns
 * false when everything is already granted (nothing was asked), true when the system was asked;
 * the answer then arrives in the activity's onRequestPermissionsResult.
 */
public class AppPermission implements AppPermissionsInterface {

    // Request codes of SplashActivity
    private static final int PERMISSION_REQUEST_CAMERA = 102;
    private static final int PERMISSION_REQUEST_PHONE_STATE = 106;
    private static final int PERMISSION_REQUEST_CALL = 108;
    private static final int PERMISSION_REQUEST_STORAGE = 109;
    /**
     * requestPermission(Activity, int) also sends the code as the request code, so a location
     * request comes back to onRequestPermissionsResult as 113.
     */
    private static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;
    private static final int PERMISSION_REQUEST_READ_CONTACTS = 123;

    /**
     * Created on the first getInstance call; synchronized, so concurrent callers still get a
     * single object.
     */
    private static AppPermission instance;

    /**
     * The dialog on screen, or null once closeDialog has run.
     */
    private Dialog permissionDialog;

    private AppPermission() {
    }

    public static synchronized AppPermission getInstance() {
        if (instance == null) {
            instance = new AppPermission();
        }
        return instance;
    }

    /**
     * The permission behind a request code, or null when none is needed on this Android version:
     * since Android 10 the app writes only to its own directories, which needs no storage
     * permission (and Android 13+ would always deny it).
     */
    private static String getPermission(int permCode) {
        switch (permCode) {
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
                return Manifest.permission.ACCESS_FINE_LOCATION;
            case PERMISSION_REQUEST_CAMERA:
                return Manifest.permission.CAMERA;
            case PERMISSION_REQUEST_PHONE_STATE:
                return Manifest.permission.READ_PHONE_STATE;
            case PERMISSION_REQUEST_STORAGE:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Manifest.permission.WRITE_EXTERNAL_STORAGE : null;
            case PERMISSION_REQUEST_READ_CONTACTS:
                return Manifest.permission.READ_CONTACTS;
            case PERMISSION_REQUEST_CALL:
                return Manifest.permission.CALL_PHONE;
            default:
                // One unknown code throws, so a list request with it asks for nothing, even for
                // the valid codes before it.
                throw new IllegalArgumentException("Unknown permission request code " + permCode);
        }
    }

    @Override
    public boolean requestPermission(Activity activity, String permission) {
        // Name-based single requests report their result under request code 0.
        return requestPermissionList(activity, new String[]{permission}, 0);
    }

    @Override
    public boolean requestPermission(Activity activity, int permCode) {
        // The code selects the permission and is the request code too: 102 asks for CAMERA under
        // request code 102.
        return requestPermissionList(activity, new int[]{permCode}, permCode);
    }

    @Override
    public boolean requestPermissionList(Activity activity, int[] permCodeList, int requestCode) {
        List<String> permissions = new ArrayList<>();
        for (int permCode : permCodeList) {
            String permission = getPermission(permCode);
            // Codes that need no permission here are skipped; if every code is skipped, the list
            // is empty and the overload below returns false without asking.
            if (permission != null) {
                permissions.add(permission);
            }
        }
        return requestPermissionList(activity, permissions.toArray(new String[permissions.size()]), requestCode);
    }

    @Override
    public boolean requestPermissionList(Activity activity, String[] permCodeList, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permCodeList) {
            // Granted permissions are left out, so the system prompt lists only the missing ones.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Also reached for an empty list: nothing is asked, and false lets the caller continue at
        // once.
        if (missing.isEmpty()) {
            return false;
        }
        // Returns at once; the user's answer reaches the activity later.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return true;
    }

    /**
     * Lists the permissions (as readable names) with the buttons, colours and listeners of
     * alertProps. The listeners decide what happens and call closeDialog.
     */
    @Override
    public void showPermissionDialog(Activity theActivity, AlertDialogProperties alertProps, String[] theMessage) {
        // Keeps a single dialog: an earlier one still showing is dismissed first.
        closeDialog();
        StringBuilder message = new StringBuilder(theActivity.getString(R.string.core_permission_message));
        for (String permission : theMessage) {
            // Each permission goes on its own line after a dash, e.g. "- Camera".
            message.append("\n- ").append(getPermissionName(permission));
        }
        Dialog dialog = new Dialog(theActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.core_dialog_message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(alertProps.isCancelable());
        TextView txtMessage = (TextView) dialog.findViewById(R.id.core_txt_dialog_message);
        txtMessage.setText(message.toString());
        txtMessage.setTextColor(alertProps.getMessageTextColor());
        setButton((Button) dialog.findViewById(R.id.core_btn_dialog_positive), alertProps.getOkayButtonText(),
                alertProps.getOkayButtonColor(), alertProps.getButtonTextColor(), alertProps.getOkayButtonListener());
        setButton((Button) dialog.findViewById(R.id.core_btn_dialog_negative), alertProps.getCancelButtonText(),
                alertProps.getCancelButtonColor(), alertProps.getButtonTextColor(), alertProps.getCancelButtonListener());
        // Stored before show so closeDialog, called from a button listener, can dismiss this
        // dialog.
        permissionDialog = dialog;
        dialog.show();
    }

    private void setButton(Button button, String text, int backgroundColor, int textColor, View.OnClickListener listener) {
        button.setText(text);
        button.setBackgroundColor(backgroundColor);
        button.setTextColor(textColor);
        // Without a listener from AlertDialogProperties the button only closes the dialog.
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    /**
     * "android.permission.ACCESS_FINE_LOCATION" -> "Access fine location".
     */
    private static String getPermissionName(String permission) {
        // "android.permission.READ_PHONE_STATE" keeps "READ_PHONE_STATE" after the last dot and
        // becomes "read phone state"; a name with no dot is used whole. Locale.ENGLISH keeps
        // lower-casing the same under any device locale.
        String name = permission.substring(permission.lastIndexOf('.') + 1).replace('_', ' ').toLowerCase(Locale.ENGLISH);
        // A name ending in a dot leaves nothing after it, so the raw permission string is shown
        // instead.
        return name.isEmpty() ? permission : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public void closeDialog() {
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            // Cleared even when already hidden, so later calls do nothing until the next dialog is
            // shown.
            permissionDialog = null;
        }
    }
}
