/*
 * Static helpers for device checks: whether the SIM is ready, whether an address answers ping
 * (judged by the shell command's exit code), the current Wi-Fi scan results, and the IMEI read
 * through the call that fits the API level.
 */
package com.bellebex.mei_utils.production;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bratara.adas_dms_controller.Util.PermissionUtil;

import java.io.IOException;
import java.util.List;

public class TelephonyUtil {

    private static final String TGA = "productiontest";

    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        Log.e(TGA, "simState:"+simState);
        // Only SIM_STATE_READY counts; absent, locked or unknown states all return false.
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean ping(String ipAddress) {
        boolean result = false;
        // -c 3 sends three echo requests and -w 100 caps the whole run at 100 seconds.
        String pingCommand = "ping -c 3 -w 100 " + ipAddress;
        try {
            Process exec = Runtime.getRuntime().exec(pingCommand);
            // waitFor blocks the calling thread until the ping process exits.
            if (exec.waitFor() == 0) {  // 当返回值是0的时候，指的是ping的返回状态是成功；非0，例如2，则指“Request time out”
                result = true;
                Log.d(TGA, "result = " + "success");
            } else {
                result = false;
                Log.d(TGA, "result = " + "failed");
            }
        } catch (IOException e) {
            result = false;
            Log.d(TGA, "result = " + "IOException");
        } catch (InterruptedException e) {
            result = false;
            Log.d(TGA, "result = " + "InterruptedException");
        } catch (RuntimeException | Error e) {
            Log.d(TGA, "result = " + null);
            throw e;
        }
        return result;
    }


    public static List<ScanResult> getwifiList(Context context){
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        List<ScanResult> list = null;
        // Returns null when Wi-Fi is not enabled; the enable request doesn't wait for scans, so a
        // caller must ask again later.
        if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            list = wm.getScanResults();
        }else{
            Log.e("wifi_sta","openwifi444");
            wm.setWifiEnabled(true);
        }
        return list;
    }


    public static String getIMEI(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        Log.e(TGA, "SDK_INT:" + Build.VERSION.SDK_INT + "    imei1");
        // Without READ_PHONE_STATE the method returns "" and never calls the telephony manager.
        if (PermissionUtil.checkPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
            // API 26 and up use getImei on slot 0, API 23 to 25 use getDeviceId on slot 0, and
            // older versions use the slotless getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei(0);
                Log.e(TGA, "imei2" + imei);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = telephonyManager.getDeviceId(0);
                Log.e(TGA, "imei3" + imei);
            } else {
                imei = telephonyManager.getDeviceId();
                Log.e(TGA, "imei4" + imei);
            }
        }
        Log.e(TGA, "imei" + imei);
        return imei;
    }

}
