/*
 * Application subclass whose onCreate adds nothing beyond the default startup.
 */
package com.melvolor.facebook;

import android.app.Application;

public class MessengerSendSampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
