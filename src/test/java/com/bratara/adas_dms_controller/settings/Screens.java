package com.bratara.adas_dms_controller.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil;
import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.Screenshots;
import com.bratara.adas_dms_controller.Util.ThreadUtils;
import com.bratara.adas_dms_controller.ui.LaunchActivity;
import com.bratara.adas_dms_controller.ui.MainScreenActivity;
import com.bratara.eep2idhelper.EEP2DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


import standin.device.DeviceStandIn;

/**
 * Opens the settings screens the way the app does (connected to ctl-code's device stand-in) and
 * reads what they show, store and send.
 */
final class Screens {
    private Screens() {}

    private static DeviceStandIn device;
    private static ActivityController<MainScreenActivity> main;

    /**
     * The app's start (LaunchActivity, tapped -> MainScreenActivity) connected to the device
     * stand-in at the Wi-Fi gateway (this machine), after the parameter sync has filled the local
     * DB from the device (its records are the app's InitializeEEP factory set).
     */
    static MainScreenActivity startConnected() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, little-endian as Android stores it
        shadowOf(wifi).setDhcpInfo(dhcp);
        EEP2DBHelper.getEep2DBHelper().deleteEEP2All();   // the helper outlives each test's app
        device = new DeviceStandIn(RuntimeEnvironment.getApplication());
        device.start();
        Thread.sleep(300); // both ports listening
        try (ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).create()) {
            launch.get().findViewById(R.id.tv_time).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            main = Robolectric.buildActivity(MainScreenActivity.class, next).setup();
        }
        MainScreenActivity activity = main.get();
        activity.findViewById(R.id.btnConn).performClick();
        waitFor("connected", () -> activity.findViewById(R.id.rlPanelConn).getVisibility() == View.GONE);
        // a reply missed on the first try is asked for again after the app's own 10 s timeout
        waitFor("sync finished", 25000, () -> activity.findViewById(R.id.ivSync).isEnabled());
        clearSent();
        return activity;
    }

    static void stop() {
        if (main != null) main.pause().stop().destroy();
        if (device != null) device.stop();
        main = null;
        device = null;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, 10000, condition);
    }

    static void waitFor(String what, long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            Thread.sleep(20);
            idle();
        }
    }

    /** Waits until the device stand-in has received a message (port 54322) holding all parts. */
    static String received(String... parts) throws Exception {
        String[] hit = new String[1];
        waitFor("device received " + String.join(" ", parts), () -> {
            for (String m : device.received()) {
                boolean all = true;
                for (String p : parts) all &= m.contains(p);
                if (all) {
                    hit[0] = m;
                    return true;
                }
            }
            return false;
        });
        return hit[0];
    }

    /** The value the device now holds for an id (hex, as sent). */
    static String deviceValue(int id) {
        return device.parameters().get(id);
    }

    /** Clicks a row of {@code from} and starts the activity its Intent names, with that Intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int rowId) throws Exception {
        from.findViewById(rowId).performClick();
        return follow(from);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the parameter packets UpData hands to its worker thread, then runs the UI queue. */
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.runOnSubThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        idle();
    }

    /** Lays the window out at the test's screen size, so lists bind their rows. */
    static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    static void type(Activity a, int controlId, String text) {
        ((TextView) a.findViewById(controlId).findViewById(R.id.text_content)).setText(text);
    }

    static String shown(Activity a, int controlId) {
        return ((TextView) a.findViewById(controlId).findViewById(R.id.text_content)).getText().toString();
    }

    /** The control's own error tip, or null while it is hidden. */
    static String tip(Activity a, int controlId) {
        TextView tip = a.findViewById(controlId).findViewById(R.id.text_tip);
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
    }

    /** The MSG extras broadcast with WifiHotSpotUtil.ACTION (what MainScreen forwards to port 54322). */
    static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (WifiHotSpotUtil.Companion.getACTION().equals(i.getAction())) {
                out.add(i.getStringExtra("MSG"));
            }
        }
        return out;
    }

    static void clearSent() {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    /** Draws the window into target/screenshots/<name>.png (needs @GraphicsMode(NATIVE)). */
    static void screenshot(Activity a, String name) throws Exception {
        idle();
        a.getWindow().getDecorView().jumpDrawablesToCurrentState();   // check marks end their animation
        Screenshots.write(a, name + ".png");
    }
}
