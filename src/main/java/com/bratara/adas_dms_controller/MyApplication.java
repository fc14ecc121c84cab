/*
 * At app startup, stores the application context in a static field for getAppContext, passes it to
 * BaseDbHelper.initDb1 and applies a global BToast duration configuration.
 */
package com.bratara.adas_dms_controller;

import android.app.Application;
import android.content.Context;

import com.bravin.btoast.BToast;
import com.bratara.eep2idhelper.BaseDbHelper;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        BaseDbHelper.initDb1(context);
        BToast.Config.getInstance()
                .setDuration(BToast.DURATION_LONG)
                .setShortDurationMillis(1000)
                .apply(this);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return MyApplication.context;
    }
}
