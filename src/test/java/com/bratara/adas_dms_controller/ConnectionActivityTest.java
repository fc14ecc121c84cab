package com.bratara.adas_dms_controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.bratara.adas_dms_controller.ui.ConnectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** ConnectionActivity without Wi-Fi sends the user to the system Wi-Fi settings. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {

    @Test
    public void withoutWifiOpensTheWifiSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        try (ActivityController<ConnectionActivity> c = Robolectric.buildActivity(ConnectionActivity.class).setup()) {
            c.get().findViewById(R.id.rlConnection).performClick();
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, next.getAction());
        }
    }
}
