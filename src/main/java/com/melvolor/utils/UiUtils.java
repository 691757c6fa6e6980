package com.melvolor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class UiUtils {

    private static UiUtils instance;

    /**
     * Fonts loaded once per name; creating a Typeface from an asset each time leaks memory.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private UiUtils() {
    }

    public static synchronized UiUtils getInstance() {
        if (instance == null) {
            instance = new UiUtils();
        }
        return instance;
    }

    /**
     * Loads the font asset "NAME" or "fonts/NAME". When neither asset exists the default
     * typeface is used, so screens still work without the font files.
     */
    public Typeface createTypeFace(Context context, String name) {
        // HashMap is not thread safe. Locking also means each name is loaded at most once, even
        // from two threads at the same time.
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(name);
            if (typeface == null) {
                // The bare name is tried before the fonts folder. "Roboto.ttf" looks for
                // "Roboto.ttf", then "fonts/Roboto.ttf".
                for (String path : new String[]{name, "fonts/" + name}) {
                    try {
                        typeface = Typeface.createFromAsset(context.getAssets(), path);
                        break;
                    } catch (RuntimeException e) {
                        Logger.debug("Font asset not found: " + path);
                    }
                }
                if (typeface == null) {
                    typeface = Typeface.DEFAULT;
                }
                // DEFAULT is cached too, so a missing font is searched for only once per process.
                TYPEFACES.put(name, typeface);
            }
            return typeface;
        }
    }

    /**
     * Starts the screen to with params as extras; the current screen stays open.
     */
    public void goToActivity(Activity from, Class<? extends Activity> to, Bundle params) {
        Intent intent = new Intent(from, to);
        if (params != null) {
            intent.putExtras(params);
        }
        // Started from an Activity context, so the intent needs no new-task flag.
        from.startActivity(intent);
    }
}
