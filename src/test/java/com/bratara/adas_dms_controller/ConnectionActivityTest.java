package com.bratara.adas_dms_controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.bratara.adas_dms_controller.ui.ConnectionActivity;
import com.bratara.adas_dms_controller.ui.MainScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.device.DeviceStandIn;

/**
 * ConnectionActivity without Wi-Fi sends the user to the system Wi-Fi settings; with Wi-Fi on and
 * the device (stand-in) reachable at the gateway, a tap opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {

    @Test
    public void withoutWifiOpensTheWifiSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-Wi-Fi case. It is set before the activity is built.
        shadowOf(cm).setActiveNetworkInfo(null);
        try (ActivityController<ConnectionActivity> c = Robolectric.buildActivity(ConnectionActivity.class).setup()) {
            c.get().findViewById(R.id.rlConnection).performClick();
            // The intent the click started. If nothing was started, this is null and getAction
            // fails.
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, next.getAction());
        }
    }

    @Test
    @Config(shadows = ShadowSoftApWifiManager.class)
    public void withWifiAndTheDeviceReachableOpensTheMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DeviceStandIn device = new DeviceStandIn(app);
        device.start();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // A connected network of type Wi-Fi, subtype 0, marked available.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        try (ActivityController<ConnectionActivity> c = Robolectric.buildActivity(ConnectionActivity.class).setup()) {
            // a tap before the device has answered does nothing; the user taps again
            Intent next = null;
            for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                c.get().findViewById(R.id.rlConnection).performClick();
                next = shadowOf(c.get()).getNextStartedActivity();
            }
            assertNotNull("main screen not opened", next);
            assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
            // The connection screen finishes itself once it has started the main screen.
            assertTrue(c.get().isFinishing());
        } finally {
            device.stop();
        }
    }
}
