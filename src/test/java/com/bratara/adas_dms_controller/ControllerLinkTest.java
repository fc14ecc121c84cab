package com.bratara.adas_dms_controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratara.adas_dms_controller.ui.LaunchActivity;
import com.bratara.adas_dms_controller.ui.MainScreenActivity;
import com.bratara.adas_dms_controller.ui.view.BaseCalibrationView;
import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil;
import com.bratara.adas_dms_controller.ui.Setting.TrackerSettingActivity;
import com.bratara.eep2idhelper.CommandConstants;
import com.bratara.eep2idhelper.EEP2DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.device.DeviceStandIn;

/**
 * The link to the device from the app's start: the Wi-Fi gateway (shadow WifiManager's DHCP
 * info) is this machine, where the device stand-in listens on wifi_hotspot_helper's hotspot side.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSoftApWifiManager.class)
public class ControllerLinkTest {
    /**
     * Made lazily by connect(), unless a test made it first to set silentOnce or shortOnce.
     */
    private DeviceStandIn device;
    private ActivityController<MainScreenActivity> main;

    @Before
    public void gatewayIsThisMachine() {
        // Runs before each test, so the app finds this gateway when it looks up the device.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, little-endian as Android stores it
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @After
    public void stop() {
        if (main != null) main.pause().stop().destroy();
        if (device != null) device.stop();
        // Called on every test, including after noDeviceShowsTheFailure, which called holdPorts.
        DeviceStandIn.releasePorts();
    }

    private MainScreenActivity startApp() {
        // LaunchActivity is only created, not resumed. The tap on tv_time starts the next
        // activity, whose intent is taken from the application's shadow and used to build and set
        // up MainScreenActivity. The launch controller is closed when the block ends.
        try (ActivityController<LaunchActivity> launch =
                Robolectric.buildActivity(LaunchActivity.class).create()) {
            launch.get().findViewById(R.id.tv_time).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            main = Robolectric.buildActivity(MainScreenActivity.class, next).setup();
            return main.get();
        }
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private MainScreenActivity connect() throws Exception {
        if (device == null) device = new DeviceStandIn(RuntimeEnvironment.getApplication());
        device.start();
        MainScreenActivity activity = startApp();
        activity.findViewById(R.id.btnConn).performClick();
        // The connect panel going to GONE is taken as the sign that the link is up.
        waitFor("connected", () -> activity.findViewById(R.id.rlPanelConn).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void connectSyncsTheParametersAndShowsTheLiveView() throws Exception {
        MainScreenActivity activity = connect();
        // job 5: sync_params, the chunks stored, the count checked, the sync icon free again
        waitFor("sync finished", () -> activity.findViewById(R.id.ivSync).isEnabled()
                && EEP2DBHelper.getEep2DBHelper().getEep2Count() == device.parameters().size());
        assertTrue(device.received().contains("sync_params"));
        assertEquals(device.parameters().get(0x611E),
                com.bratara.adas_dms_controller.Util.HexUtil.bytesToHexString(
                        EEP2DBHelper.getEep2DBHelper().getBytesFrom(0x611E)).toUpperCase());
        TextView imei = activity.findViewById(R.id.tvImei);
        // "ID:" or "IMEI:" after the function version, whichever record came first
        assertTrue(imei.getText().toString().endsWith(":" + DeviceStandIn.IMEI));
        TextView title = activity.findViewById(R.id.tvTitle);
        assertEquals(DeviceStandIn.NAME, title.getText().toString());

        // job 2: frames from port 54321 in the image view, turned upright (the device sends them
        // turned a quarter left)
        waitFor("a frame", () -> ((ImageView) activity.findViewById(R.id.imageView)).getDrawable() != null);
        BitmapDrawable frame = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable();
        assertEquals(640, frame.getBitmap().getWidth());
        assertEquals(360, frame.getBitmap().getHeight());
        Screenshots.write(activity, "03_live_view.png");
        // Each tap flips the requested orientation: first landscape, then back to portrait.
        activity.findViewById(R.id.btnScreenSwitch).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.btnScreenSwitch).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.findViewById(R.id.btnPar).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.svSetting).getVisibility());
        Screenshots.write(activity, "05_settings_rows.png");
        activity.findViewById(R.id.btnCam).performClick();

        // channel buttons and the ADAS/DMS switches reach the device
        activity.findViewById(R.id.btnDms).performClick();
        waitFor("switch_to_dms", () -> "DMS".equals(device.channel()));
        ((CompoundButton) activity.findViewById(R.id.switchADAS)).setChecked(true);
        waitFor("open_adas", device::isAdasOn);
        ((CompoundButton) activity.findViewById(R.id.switchADAS)).setChecked(false);
        waitFor("close_adas", () -> !device.isAdasOn());
    }

    @Test
    public void unansweredOrShortSyncIsAskedForAgain() throws Exception {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication());
        // Both flags are set before connect(), so they act on the first sync request.
        device.silentOnce = true;
        device.shortOnce = true;
        MainScreenActivity activity = connect();
        waitFor("sync_params", () -> syncs() == 1);
        // 10 s without an answer: asked again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("asked again after the silence", () -> syncs() == 2);
        // a count naming a record that did not come: asked again at once (the clock stands still)
        waitFor("asked again after the short count", () -> syncs() == 3);
        waitFor("full set stored", () -> activity.findViewById(R.id.ivSync).isEnabled()
                && EEP2DBHelper.getEep2DBHelper().getEep2Count() == device.parameters().size());
    }

    @Test
    public void leavingTheScreenDuringASyncStopsAskingAgain() throws Exception {
        device = new DeviceStandIn(RuntimeEnvironment.getApplication());
        device.silentOnce = true;
        connect();
        waitFor("sync_params", () -> syncs() == 1);
        main.pause().stop().destroy();
        main = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(1000);
        assertEquals("asked again after the screen was left", 1, syncs());
    }

    private long syncs() {
        // Counts only messages that are exactly "sync_params".
        return device.received().stream().filter("sync_params"::equals).count();
    }

    @Test
    public void adasCalibrationSendsTheMeasuresAndEnds() throws Exception {
        MainScreenActivity activity = connect();
        waitFor("sync finished", () -> activity.findViewById(R.id.ivSync).isEnabled());
        activity.findViewById(R.id.btnADASJust).performClick();
        View view = activity.findViewById(R.id.acv_adas_cali);
        assertEquals(View.VISIBLE, view.getVisibility());
        // the device answers with its page and its measures (ADAS_CALIBRATION)
        waitFor("measures shown", () -> "1.5".equals(editText(view, 0)));
        Screenshots.write(activity, "04_adas_calibration.png");

        BaseCalibrationView cali = (BaseCalibrationView) view;
        for (int page = 1; page <= 2; page++) {
            String reply = "\"page_flag\":" + page;
            clickText(view, "Next");
            waitFor("device on page " + page, () -> device.sent().stream().anyMatch(m -> m.contains(reply)));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, cali.getPage());
        }
        // 1.62 is typed on page 2. The next Next finishes, and 1.62 becomes 1620, which is 0654 in
        // hex, at characters 2 to 5 of the stored value.
        setEditText(view, 0, "1.62");
        clickText(view, "Next");
        waitFor("finish", () -> activity.findViewById(R.id.dialog_success).getVisibility() == View.VISIBLE);
        assertEquals("0654", device.parameters().get(0x611D).substring(2, 6)); // 1620 mm
    }

    @Test
    public void dmsCalibrationRunsFullScreenAndEndsInPortrait() throws Exception {
        MainScreenActivity activity = connect();
        waitFor("sync finished", () -> activity.findViewById(R.id.ivSync).isEnabled());
        activity.findViewById(R.id.btnDMSJust).performClick();
        View view = activity.findViewById(R.id.acv_dms_cali);
        assertEquals(View.VISIBLE, view.getVisibility());
        // DMS calibration asks for landscape as soon as it opens, unlike the ADAS one, which is
        // checked in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        waitFor("start_dms_calibration", () -> device.received().contains("start_dms_calibration"));
        clickText(view, "Right");
        // The Right button is checked to send a message whose instruction is 4.
        waitFor("move sent", () -> device.received().stream().anyMatch(m -> m.contains("\"instruction\":4")));
        clickText(view, "Next");
        waitFor("device on page 1", () -> device.sent().stream().anyMatch(m -> m.contains("\"page_flag\":1")));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        clickText(view, "Next");
        waitFor("finish", () -> activity.findViewById(R.id.dialog_success).getVisibility() == View.VISIBLE);
        // After the success dialog, the screen is back in portrait and the calibration layout is
        // hidden.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.llCalibration).getVisibility());
    }

    @Test
    public void wifiOffShowsThePanelAndWifiOnReconnects() throws Exception {
        MainScreenActivity activity = connect();
        waitFor("sync finished", () -> activity.findViewById(R.id.ivSync).isEnabled());
        // A broadcast of Wi-Fi disabled must bring the connect panel back. Enabled must reconnect
        // and trigger a second sync.
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        waitFor("connect panel", () -> activity.findViewById(R.id.rlPanelConn).getVisibility() == View.VISIBLE);
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        waitFor("connected again", () -> activity.findViewById(R.id.rlPanelConn).getVisibility() == View.GONE);
        waitFor("synced again", () -> device.received().stream().filter("sync_params"::equals).count() == 2);
    }

    @Test
    public void trackerSettingsSavedReachTheDevice() throws Exception {
        MainScreenActivity activity = connect();
        waitFor("sync finished", () -> activity.findViewById(R.id.ivSync).isEnabled());
        activity.findViewById(R.id.setting_but_tracker).performClick();
        // The tracker button only starts an activity. Its intent is built by hand here, and the
        // activity is closed with the block.
        Intent open = shadowOf(activity).getNextStartedActivity();
        try (ActivityController<TrackerSettingActivity> tracker =
                Robolectric.buildActivity(TrackerSettingActivity.class, open).setup()) {
            // the stored value (the device's, from the sync) is shown, a new one saved and sent
            TextView overSpeed = tracker.get().findViewById(R.id.tracker_te1).findViewById(R.id.text_content);
            // The value 120 comes from the sync, not from the layout.
            assertEquals("120", overSpeed.getText().toString());
            overSpeed.setText("100");
            tracker.get().findViewById(R.id.tracker_submit).findViewById(R.id.but_left).performClick();
            waitFor("saved on the device", () -> "0064".equalsIgnoreCase(device.parameters().get(0x3005)));
            assertEquals(100, EEP2DBHelper.getEep2DBHelper().getShortFromEEP(0x3005));
        }
    }

    @Test
    public void resetReplyShowsItsToastAndSyncsAgain() throws Exception {
        MainScreenActivity activity = connect();
        waitFor("sync finished", () -> activity.findViewById(R.id.ivSync).isEnabled());
        // A reset reply is injected as the hotspot helper's broadcast. Id 12293 is 0x3005, the
        // over-speed parameter of the tracker test. The app must show the reset toast and then
        // sync again.
        activity.sendBroadcast(new Intent(WifiHotSpotUtil.Companion.getACTION()).putExtra("MSG",
                "{\"type\":\"" + CommandConstants.CMD_RESET_PARAMS + "\",\"params\":[{\"id\":12293,\"name\":\"eep2_over_speed\",\"value\":\"\"}]}"));
        waitFor("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.tip_reset_succeed),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        waitFor("synced again", () -> device.received().stream().filter("sync_params"::equals).count() == 2);
    }

    @Test
    public void noDeviceShowsTheFailure() throws Exception {
        // Nothing listens while the ports are held, so the connect attempt must fail. The failure
        // shows a dialog and leaves the connect panel visible.
        DeviceStandIn.holdPorts(); // no stand-in of another test listens meanwhile
        MainScreenActivity activity = startApp();
        activity.findViewById(R.id.btnConn).performClick();
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPanelConn).getVisibility());
    }

    /**
     * Depth-first search in pre-order, root included. It returns the first view that matches, or
     * null if none does.
     */
    private static View find(View root, java.util.function.Predicate<View> p) {
        if (p.test(root)) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), p);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        // Matches only a Button whose text is exactly the given one. A missing button fails with
        // that text as the message.
        View b = find(root, v -> v instanceof android.widget.Button && text.equals(((TextView) v).getText().toString()));
        assertNotNull(text, b);
        b.performClick();
    }

    private static java.util.List<android.widget.EditText> edits(View root) {
        java.util.List<android.widget.EditText> out = new java.util.ArrayList<>();
        // The predicate always returns false, so find visits every view. The EditTexts are thus
        // collected in layout pre-order, which is what the index in editText and setEditText
        // counts.
        find(root, v -> {
            if (v instanceof android.widget.EditText) out.add((android.widget.EditText) v);
            return false;
        });
        return out;
    }

    private static String editText(View root, int i) {
        // An index past the last EditText throws IndexOutOfBoundsException.
        return edits(root).get(i).getText().toString();
    }

    private static void setEditText(View root, int i, String text) {
        edits(root).get(i).setText(text);
    }
}
