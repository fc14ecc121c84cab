package com.bratara.adas_dms_controller.settings;

import static com.bratara.adas_dms_controller.settings.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bratara.adas_dms_controller.MyApplication;
import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.ShadowSoftApWifiManager;
import com.bratara.adas_dms_controller.ui.MainScreenActivity;
import com.bratara.adas_dms_controller.ui.SettingActivity;
import com.bratara.adas_dms_controller.ui.Setting.ResetAllActivity;
import com.bratara.adas_dms_controller.ui.Setting.TrackerSettingActivity;
import com.bratara.eep2idhelper.ByteUtilPlus;
import com.bratara.eep2idhelper.EEP2DBHelper;
import com.bratara.eep2idhelper.EEP2ID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's hidden rebuild row, Reset all (and the device's reply), SettingActivity's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSoftApWifiManager.class)
public class MenuAndResetTest {
    /**
     * Tests share one helper instance, so each test seeds or wipes it and then reads it back
     * directly.
     */
    private final EEP2DBHelper db = EEP2DBHelper.getEep2DBHelper();

    @After
    public void stopDevice() {
        // Both fields are null-checked, so tests that never called startConnected pass through
        // without touching a device or activity.
        stop();
    }

    private static String latestToast() {
        // Runs the queued UI work first, so a toast posted from a callback is already the latest
        // one.
        idle();
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void hiddenRowRebuildsTheLocalDbFromInitializeEep() {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // A stray id that the rebuild must drop; the null check on it shows the table is replaced,
        // not merged.
        db.updateEEP2(0x7777, new byte[]{1});
        // Overwrites over-speed with 80, so reading 120 afterwards proves the factory value came
        // back instead of the edit surviving.
        db.updateEEP2(EEP2ID.EEP2_OVER_SPEED.getValue(), ByteUtilPlus.get2lenBigEnd(80));
        main.findViewById(R.id.setting_but_upinit).performClick();
        idle();
        assertNull(db.searchEEP2(0x7777));
        assertEquals(120, db.getShortFromEEP(EEP2ID.EEP2_OVER_SPEED.getValue()));
        assertEquals(30, db.getEep2Count());          // every record of the manifest's InitializeEEP
    }

    @Test
    public void resetAllSendsTheChosenGroupsAndTheReplyResyncs() throws Exception {
        // After this call the device holds the factory set and the broadcast list is empty, so
        // sent() sees only this test's messages.
        MainScreenActivity main = startConnected();
        // Kept to show that the reset returns the device to exactly this value.
        String overSpeed = deviceValue(EEP2ID.EEP2_OVER_SPEED.getValue());
        TrackerSettingActivity tracker = open(main, R.id.setting_but_tracker);
        type(tracker, R.id.tracker_te1, "100");
        tracker.findViewById(R.id.tracker_submit).findViewById(R.id.but_left).performClick();
        drain();
        // 100 = 0x0064, the two-byte hex form the device stores.
        waitFor("changed on the device", () -> "0064".equals(deviceValue(EEP2ID.EEP2_OVER_SPEED.getValue())));

        ResetAllActivity s = open(main, R.id.setting_but_reset);
        s.findViewById(R.id.ts_tracker).findViewById(R.id.check1).performClick();
        s.findViewById(R.id.ts_alert).findViewById(R.id.check1).performClick();
        screenshot(s, "reset_all");
        s.findViewById(R.id.but_confirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Clears the count, so the two toasts expected later are only the ones that follow the
        // confirmation.
        ShadowToast.reset();
        confirm.findViewById(R.id.dialog_tv_right).performClick();
        drain();
        // Joins every broadcast since the sync, because the reset may span several messages.
        String msg = String.join("", sent());
        assertTrue(msg, msg.contains("\"type\":\"CMD_RESET_PARAMS\""));
        // The trailing comma keeps an id from matching the start of a longer one, e.g. 12 inside
        // 123.
        assertTrue(msg, msg.contains("\"id\":" + EEP2ID.EEP2_OVER_SPEED.getValue() + ","));
        assertTrue(msg, msg.contains("\"id\":" + EEP2ID.DMS_ALARM_CONFIG.getValue() + ","));
        // The common-switch group was left unticked, so its ADAS on/off id must not appear.
        assertFalse(msg, msg.contains("\"id\":" + EEP2ID.COMMON_ADAS_ON_OFF.getValue() + ","));

        // the device resets and answers on port 54322; the main screen shows it and syncs again
        received("\"type\":\"CMD_RESET_PARAMS\"");
        // Reading 120 again shows the resync after the reply rewrote the local DB and replaced the
        // earlier 100.
        waitFor("synced again", () -> EEP2DBHelper.getEep2DBHelper().getShortFromEEP(EEP2ID.EEP2_OVER_SPEED.getValue()) == 120);
        assertEquals(overSpeed, deviceValue(EEP2ID.EEP2_OVER_SPEED.getValue()));
        waitFor("reply shown", () -> ShadowToast.shownToastCount() == 2);   // this screen's, then the reply's
        assertEquals(main.getString(R.string.tip_reset_succeed), latestToast());
    }

    /** Nothing launches SettingActivity; on an empty DB (as the start leaves it) it fills it itself. */
    @Test
    public void settingMenuFillsAnEmptyDbAndRevealsItsHiddenRows() throws Exception {
        // Runs the app's start, and the DB is then emptied, so SettingActivity meets the empty
        // state described above.
        Robolectric.buildActivity(MainScreenActivity.class).setup();
        db.deleteEEP2All();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class,
                new Intent(MyApplication.getAppContext(), SettingActivity.class)).setup().get();
        idle();
        // A 63-byte record under the DMS alarm id shows that the activity refilled the DB.
        assertEquals(63, db.getBytesFrom(EEP2ID.DMS_ALARM_CONFIG.getValue()).length);
        assertEquals(View.GONE, s.findViewById(R.id.setting_but_eventwarm).getVisibility());
        // Five taps on the title make the hidden rows visible.
        for (int i = 0; i < 5; i++) {
            s.findViewById(R.id.title_name).performClick();
        }
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_but_eventwarm).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting_but_upinit).getVisibility());
        screenshot(s, "setting_menu");
        TrackerSettingActivity tracker = open(s, R.id.setting_but_tracker);
        // The tracker screen reads 120 from the records that SettingActivity wrote.
        assertEquals("120", shown(tracker, R.id.tracker_te1));
    }
}
