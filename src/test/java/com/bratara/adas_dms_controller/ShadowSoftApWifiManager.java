package com.bratara.adas_dms_controller;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's soft access point, which Robolectric's WifiManager lacks: the hidden calls
 * wifi_hotspot_helper makes to open the device's hotspot (startSoftAp, stopSoftAp,
 * isWifiApEnabled, a configuration to start from).
 */
@Implements(WifiManager.class)
public class ShadowSoftApWifiManager extends ShadowWifiManager {
    private boolean apOn;

    @Implementation
    protected boolean startSoftAp(WifiConfiguration config) {
        setWifiApConfiguration(config);
        apOn = true;
        return true;
    }

    @Implementation
    protected boolean stopSoftAp() {
        apOn = false;
        return true;
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return apOn;
    }

    @Implementation
    protected WifiConfiguration getWifiApConfiguration() {
        WifiConfiguration config = super.getWifiApConfiguration();
        return config != null ? config : new WifiConfiguration();
    }
}
