package com.bratara.adas_dms_controller.settings;

import static com.bratara.adas_dms_controller.settings.Screens.*;
import static org.junit.Assert.*;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.ShadowSoftApWifiManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratara.adas_dms_controller.controls.ControlConfirm;
import com.bratara.adas_dms_controller.ui.Setting.CommonSwitchActivity;
import com.bratara.adas_dms_controller.ui.Setting.EventWarnActivity;
import com.bratara.adas_dms_controller.ui.Setting.FakeSpeedActivity;
import com.bratara.adas_dms_controller.ui.Setting.SDKGeneralSettingActivity;
import com.bratara.adas_dms_controller.ui.Setting.TrackerSettingActivity;
import com.bratara.eep2idhelper.EEP2ID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/** Main screen rows: tracker, common switch, event selector, event warning test, fake speed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSoftApWifiManager.class)
public class TrackerAndSwitchSettingsTest extends ConnectedSettingsTest {
    @Test
    public void trackerShowsChecksSavesAndSends() throws Exception {
        // Factory values are direction report 30 and tracker 120.
        TrackerSettingActivity s = open(main, R.id.setting_but_tracker);
        screenshot(s, "tracker_setting");
        assertEquals("120", shown(s, R.id.tracker_te1));
        assertEquals("30", shown(s, R.id.tracker_te2));

        type(s, R.id.tracker_te2, "400");
        s.findViewById(R.id.tracker_submit).findViewById(R.id.but_left).performClick();
        idle();
        // 400 is above 359, so the control shows its range tip.
        assertEquals("Enter a value from 0 to 359", tip(s, R.id.tracker_te2));
        // The DB still holds 30, so validation rejected the entry before any save.
        assertEquals(30, db.getShortFromEEP(EEP2ID.EEP2_DIRECTION_REPORT.getValue()));
        assertTrue(sent().isEmpty());

        type(s, R.id.tracker_te2, "90");
        s.findViewById(R.id.tracker_submit).findViewById(R.id.but_left).performClick();
        // Waits for the packet on the worker thread, then runs the UI queue so the tip is hidden.
        drain();
        assertNull(tip(s, R.id.tracker_te2));
        assertEquals(90, db.getShortFromEEP(EEP2ID.EEP2_DIRECTION_REPORT.getValue()));
        received("\"type\":\"CMD_TRACKER_SETTING\"");
        // 90 = 0x005a, written as two bytes.
        assertEquals("005a", deviceValue(EEP2ID.EEP2_DIRECTION_REPORT.getValue()));
    }

    @Test
    public void commonSwitchShowsChecksSavesAndSends() throws Exception {
        CommonSwitchActivity s = open(main, R.id.setting_but_commonswitch);
        screenshot(s, "common_switch");
        // Factory state has sw1 and sw3 on and te4 at 5.
        assertTrue(((ControlConfirm) s.findViewById(R.id.common_sw1)).getState());
        assertTrue(((ControlConfirm) s.findViewById(R.id.common_sw3)).getState());
        assertEquals("5", shown(s, R.id.common_te4));

        type(s, R.id.common_te4, "101");
        s.findViewById(R.id.common_submit).findViewById(R.id.but_left).performClick();
        idle();
        // 101 is outside 1..100, so only the tip appears and nothing is broadcast.
        assertEquals("Enter a value from 1 to 100", tip(s, R.id.common_te4));
        assertTrue(sent().isEmpty());

        type(s, R.id.common_te4, "80");
        ((CompoundButton) s.findViewById(R.id.common_sw1).findViewById(R.id.switchs)).setChecked(false);
        s.findViewById(R.id.common_submit).findViewById(R.id.but_left).performClick();
        drain();
        assertFalse(db.getBooleanFromEEP(EEP2ID.COMMON_ADAS_ON_OFF.getValue()));
        // Only the last byte follows te4 (80); the first three keep their stored values.
        assertArrayEquals(new byte[]{1, 3, 0, 80}, db.getBytesFrom(EEP2ID.ADAS_DMS_SYS_CONFIG.getValue()));
        received("\"type\":\"CMD_COMMON_SWITCH\"");
        // The same four bytes as hex: 80 = 0x50, giving 01030050.
        assertEquals("01030050", deviceValue(EEP2ID.ADAS_DMS_SYS_CONFIG.getValue()));
        // The unchecked sw1 becomes the single byte 00.
        assertEquals("00", deviceValue(EEP2ID.COMMON_ADAS_ON_OFF.getValue()));
    }

    /** Fake speed lives at EVENT_RUN_MODE_SPEED (60 km/h in the factory DB), not at the run mode. */
    @Test
    public void eventSelectorKeepsFakeSpeedApartFromRunMode() throws Exception {
        // Factory radios are GPS-only speed source, option 3 and ADAS run mode.
        SDKGeneralSettingActivity s = open(main, R.id.setting_but_eventselector);
        assertTrue(((RadioButton) s.findViewById(R.id.radio_gps_only)).isChecked());
        assertTrue(((RadioButton) s.findViewById(R.id.radio_3)).isChecked());
        assertTrue(((RadioButton) s.findViewById(R.id.radio_adas_mode_run)).isChecked());

        ((RadioButton) s.findViewById(R.id.radio_fake_speed)).setChecked(true);
        // Runs the UI work that follows the radio change, so the fake speed panel is laid out
        // before the visibility check.
        idle();
        screenshot(s, "sdk_general_event_selector");
        assertEquals(View.VISIBLE, s.findViewById(R.id.fake_speed_set_layout).getVisibility());
        assertEquals("Fake speed: 60 km/h", ((TextView) s.findViewById(R.id.fake_speed_text)).getText().toString());
        // One press of add raises 60 to 61.
        s.findViewById(R.id.fake_speed_add).performClick();
        s.findViewById(R.id.event_submit).findViewById(R.id.but_left).performClick();
        drain();
        assertEquals(2, db.getBytesFrom(EEP2ID.EVENT_SPEED_LIMIT_MODE.getValue())[0]);
        assertEquals(0, db.getBytesFrom(EEP2ID.EVENT_ADAS_RUN_MODE.getValue())[0]);
        // 61 is stored at EVENT_RUN_MODE_SPEED, while the run mode record stays 0.
        assertEquals(61, db.getBytesFrom(EEP2ID.EVENT_RUN_MODE_SPEED.getValue())[0]);
        received("\"type\":\"CMD_EVENT_SELECTOR\"");
        assertEquals("00", deviceValue(EEP2ID.EVENT_ADAS_RUN_MODE.getValue()));
        // 61 = 0x3d.
        assertEquals("3d", deviceValue(EEP2ID.EVENT_RUN_MODE_SPEED.getValue()));
        assertEquals("02", deviceValue(EEP2ID.EVENT_SPEED_LIMIT_MODE.getValue()));

        // Leaving fake speed mode sends the run mode still, and no fake speed.
        clearSent();
        s.findViewById(R.id.event_submit).findViewById(R.id.but_right).performClick();
        ((RadioButton) s.findViewById(R.id.radio_imu_gps)).setChecked(true);
        s.findViewById(R.id.event_submit).findViewById(R.id.but_left).performClick();
        drain();
        // The first broadcast after clearSent, i.e. the one from this submit.
        String msg = sent().get(0);
        assertTrue(msg, msg.contains("\"id\":" + EEP2ID.EVENT_ADAS_RUN_MODE.getValue() + ","));
        // No fake speed is sent once fake speed mode is left.
        assertFalse(msg, msg.contains("event_run_mode_speed"));
        waitFor("device speed source", () -> "01".equals(deviceValue(EEP2ID.EVENT_SPEED_LIMIT_MODE.getValue())));
        // The device keeps the earlier 61 (3d), because nothing overwrote it.
        assertEquals("3d", deviceValue(EEP2ID.EVENT_RUN_MODE_SPEED.getValue()));
    }

    @Test
    public void eventWarningTestReachesTheForwardedAction() throws Exception {
        EventWarnActivity s = open(main, R.id.setting_but_eventwarm);
        RecyclerView list = s.findViewById(R.id.include_ADAS);
        // The RecyclerView binds rows only after measure and layout, so without this getChildAt
        // would find nothing.
        layout(s);
        screenshot(s, "event_warn");
        // The second bound row; the device must then receive a CMD_EVENT_WARN message naming FCW.
        list.getChildAt(1).findViewById(R.id.warn_btn).performClick();
        idle();
        received("\"type\":\"CMD_EVENT_WARN\"", "FCW");
    }

    @Test
    public void fakeSpeedShowsClampsSavesAndSends() throws Exception {
        FakeSpeedActivity s = open(main, R.id.setting_but_testmode);
        screenshot(s, "fake_speed");
        SeekBar bar = s.findViewById(R.id.fake_speed_bar);
        // Factory speed 60, and the bar stays disabled until the switch is turned on.
        assertEquals(60, bar.getProgress());
        assertEquals("60 km/h", ((TextView) s.findViewById(R.id.fake_speed_text)).getText().toString());
        assertFalse(bar.isEnabled());

        ((CompoundButton) s.findViewById(R.id.tracker_fake_speed_swtich).findViewById(R.id.switchs)).setChecked(true);
        bar.setProgress(300);
        // The bar clamps 300 to its maximum of 255.
        assertEquals(255, bar.getProgress());
        s.findViewById(R.id.tracker_submit).findViewById(R.id.but_left).performClick();
        drain();
        // 255 is stored as the signed byte -1, hence the cast in the comparison.
        assertEquals((byte) 255, db.getBytesFrom(EEP2ID.EVENT_RUN_MODE_SPEED.getValue())[0]);
        assertTrue(db.getBooleanFromEEP(EEP2ID.EVENT_RUN_MODE_SPEED_SWTTCH.getValue()));
        received("\"type\":\"CMD_FAKE_SPEED_SETTING\"");
        // 255 = 0xff.
        assertEquals("ff", deviceValue(EEP2ID.EVENT_RUN_MODE_SPEED.getValue()));
    }
}
