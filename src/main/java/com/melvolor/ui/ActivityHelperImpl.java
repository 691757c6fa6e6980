package com.melvolor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melvolor.utils.NetworkUtils;
import com.melvolor.utils.UiUtils;

/**
 * The ActivityHelper behaviour shared by AbstractFragmentActivity, AbstractFragment and the
 * dialogs: navigation, fonts, keyboard and network checks for one activity.
 */
public class ActivityHelperImpl implements ActivityHelper {

    /**
     * Used for fonts and drawables only; navigation uses the from activity passed in.
     */
    private Activity activity;

    public ActivityHelperImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uses the view's own context, so it also works for a view of a dialog.
     */
    @Override
    public void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Opens the screen to (with params as extras) and closes from, so back does not return to it.
     */
    @Override
    public void switchToActivity(Activity from, Class<? extends Activity> to, Bundle params) {
        goToActivity(from, to, params);
        // Finished after startActivity, so the new screen is launched before this one closes.
        from.finish();
    }

    /**
     * Opens the screen to (with params as extras) on top of from.
     */
    @Override
    public void goToActivity(Activity from, Class<? extends Activity> to, Bundle params) {
        Intent intent = new Intent(from, to);
        // With null params the screen is started without extras.
        if (params != null) {
            intent.putExtras(params);
        }
        from.startActivity(intent);
    }

    @Override
    public Typeface createTypeFace(String name) {
        return UiUtils.getInstance().createTypeFace(activity, name);
    }

    /**
     * The bitmap resource tiled in both directions; other drawables (shapes, selectors) are
     * returned as they are.
     */
    @Override
    public Drawable createRepeatableDrawable(int drawableResId) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableResId);
        // decodeResource gives null for a resource that is not a bitmap, such as an XML shape or
        // selector.
        if (bitmap == null) {
            return ContextCompat.getDrawable(activity, drawableResId);
        }
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }

    @Override
    public boolean isNetworkAvailable(Activity act) {
        // Checks against the given activity, not the one this helper was made for.
        return NetworkUtils.getInstance().isNetworkAvailable(act);
    }

    /**
     * The helper owns no views; the activity or fragment using it sets up its own header.
     */
    @Override
    public void initUI() {
    }

    /**
     * See initUI: the header belongs to the activity or fragment, not to this helper.
     */
    @Override
    public void setHeaderTypeface() {
    }
}
