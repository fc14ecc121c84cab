/*
 * Walks the alert settings screens from a connected main screen and checks what each one shows,
 * rejects and saves. Each screen is opened with Screens' helpers and its fields are set with type.
 * After a submit the test drains, reads the ADAS and DMS alarm records back through adas() and
 * dms(), and compares them with the value on the device side. An out-of-range entry must show its
 * tip and send nothing before a valid entry is saved.
 */
package com.bratara.adas_dms_controller.settings;

import static com.bratara.adas_dms_controller.settings.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratara.adas_dms_controller.MyApplication;
import com.bratara.adas_dms_controller.Util.HexUtil;
import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.ShadowSoftApWifiManager;
import com.bratara.adas_dms_controller.ui.Setting.AlarmParameterActivity;
import com.bratara.adas_dms_controller.ui.Setting.AlertConditionsActivity;
import com.bratara.adas_dms_controller.ui.Setting.AlertCustomizedSettingActivity;
import com.bratara.adas_dms_controller.ui.Setting.SpeedSettingActivity;
import com.bratara.eep2idhelper.EEP2ID;
import com.bratara.eep2idhelper.model.ADASAlarmConfigInfo;
import com.bratara.eep2idhelper.model.DMSAlarmConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Alert conditions -> speed settings, alert customized settings; the older alarm parameter screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSoftApWifiManager.class)
public class AlertSettingsTest extends ConnectedSettingsTest {
    /**
     * Parses the record from the store on every call, so each read sees the latest save; dms()
     * below works the same way.
     */
    private ADASAlarmConfigInfo adas() {
        return new ADASAlarmConfigInfo(db.getBytesFrom(EEP2ID.ADAS_ALARM_CONFIG.getValue()));
    }

    private DMSAlarmConfigInfo dms() {
        return new DMSAlarmConfigInfo(db.getBytesFrom(EEP2ID.DMS_ALARM_CONFIG.getValue()));
    }

    /**
     * Only rows laid out on screen exist as children, so i must be a visible row.
     */
    private static String row(RecyclerView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    /** The stored speeds (tenths of km/h) survive a reload, and a changed one is saved. */
    @Test
    public void speedSettingsShowClampSaveReloadAndSend() throws Exception {
        // Read first and required to be positive, so the equality at the end shows that saving the
        // ADAS speeds did not zero the DMS record.
        int ddwMin = dms().getSpeed_ddw_min();
        assertTrue(ddwMin > 0);
        AlertConditionsActivity menu = open(main, R.id.setting_but_alert_conditions);
        screenshot(menu, "alert_conditions");
        SpeedSettingActivity s = open(menu, R.id.setting_but_speedsetting);
        screenshot(s, "speed_setting");
        RecyclerView list = s.findViewById(R.id.speed_limit_list);
        assertEquals("FCW_min_speed", row(list, 0, R.id.text_speed_type));
        assertEquals("3.0", row(list, 0, R.id.text_speed_value));
        assertEquals("20.0", row(list, 1, R.id.text_speed_value));

        // One press of add moves row 0 from 3.0 to 4.0, stored as 40 tenths, while the untouched
        // second row keeps its 200.
        list.getChildAt(0).findViewById(R.id.speed_limit_set_add).performClick();
        s.findViewById(R.id.speed_submit).findViewById(R.id.but_left).performClick();
        drain();
        assertEquals(40, adas().getSpeed_fcw_min());
        assertEquals(200, adas().getSpeed_fcw_max());
        received("\"type\":\"CMD_SPEED_SETTING\"");
        // The device's copy must equal the local record byte for byte, compared as hex.
        assertEquals(HexUtil.bytesToHexString(adas().toBytes()), deviceValue(EEP2ID.ADAS_ALARM_CONFIG.getValue()));

        // reload, then save again: nothing is wiped
        s.findViewById(R.id.speed_submit).findViewById(R.id.but_right).performClick();
        idle();
        // The reload reads the store again, so the saved 40 tenths show as 4.0.
        assertEquals("4.0", row(list, 0, R.id.text_speed_value));
        s.findViewById(R.id.speed_submit).findViewById(R.id.but_left).performClick();
        drain();
        assertEquals(40, adas().getSpeed_fcw_min());
        assertEquals(200, adas().getSpeed_fcw_max());
        // A second save with unchanged values must leave both records as they were.
        assertEquals(ddwMin, dms().getSpeed_ddw_min());
    }

    @Test
    public void alertCustomizedShowsChecksSavesAndSends() throws Exception {
        AlertConditionsActivity menu = open(main, R.id.setting_but_alert_conditions);
        AlertCustomizedSettingActivity s = open(menu, R.id.setting_but_alarmparameter);
        screenshot(s, "alert_customized_setting");
        // te6 shows its stored value divided by 1000, as the save below turns a typed 3.5 into
        // 3500.
        assertEquals("0", shown(s, R.id.alarm_te5));
        assertEquals("2.7", shown(s, R.id.alarm_te6));
        assertEquals("2000", shown(s, R.id.alarm_te9));
        assertEquals("30", shown(s, R.id.alarm_et_uangle));

        type(s, R.id.alarm_et_uangle, "50");
        s.findViewById(R.id.rlarm_submit).findViewById(R.id.but_left).performClick();
        drain();
        // 50 is above the allowed 10 to 45, so the field shows its tip and the submit sends
        // nothing.
        assertEquals("Enter a value from 10 to 45", tip(s, R.id.alarm_et_uangle));
        assertTrue(sent().isEmpty());

        type(s, R.id.alarm_et_uangle, "40");
        type(s, R.id.alarm_te6, "3.5");
        s.findViewById(R.id.rlarm_submit).findViewById(R.id.but_left).performClick();
        drain();
        // The typed 3.5 is stored as 3500 and the angle as 40, and te9's untouched 2000 is kept.
        assertEquals(3500, adas().getAlarm_fcw());
        assertEquals(40, dms().getAlarm_ddw_up().getAlarm_ddw_angle());
        assertEquals(2000, dms().getAlarm_dfw());
        received("\"type\":\"CMD_ALARM_PARAMETER\"");
        // Hex 0dac is 3500, so the device's copy holds the new value right after the record's
        // first two bytes.
        assertTrue(deviceValue(EEP2ID.ADAS_ALARM_CONFIG.getValue()).startsWith("0100" + "0dac"));
        assertEquals(HexUtil.bytesToHexString(dms().toBytes()), deviceValue(EEP2ID.DMS_ALARM_CONFIG.getValue()));
    }

    /** Nothing launches it; opened by the same kind of Intent the alert rows build. */
    @Test
    public void alarmParameterSavesWhatItShows() throws Exception {
        // Built from an explicit Intent; the idle after setup runs what the screen posted while
        // loading.
        AlarmParameterActivity s = Robolectric.buildActivity(AlarmParameterActivity.class,
                new Intent(MyApplication.getAppContext(), AlarmParameterActivity.class)).setup().get();
        idle();
        screenshot(s, "alarm_parameter");
        assertEquals("2.7", shown(s, R.id.alarm_te6));
        assertEquals("30", shown(s, R.id.alarm_te10));

        type(s, R.id.alarm_te5, "9");
        s.findViewById(R.id.rlarm_submit).findViewById(R.id.but_left).performClick();
        drain();
        // 9 is outside -5 to 5, so the tip shows and nothing is sent.
        assertEquals("Enter a value from -5 to 5", tip(s, R.id.alarm_te5));
        assertTrue(sent().isEmpty());

        type(s, R.id.alarm_te5, "-2");
        s.findViewById(R.id.rlarm_submit).findViewById(R.id.but_left).performClick();
        drain();
        // A valid save stores -2 and leaves te1's tip hidden.
        assertEquals(-2, adas().getAlarm_ldw());
        assertEquals(View.GONE, s.findViewById(R.id.alarm_te1).findViewById(R.id.text_tip).getVisibility());
        received("\"type\":\"CMD_ALARM_PARAMETER\"");
        // fe is -2 as a signed byte, and it follows the record's first byte.
        assertTrue(deviceValue(EEP2ID.ADAS_ALARM_CONFIG.getValue()).startsWith("01fe"));
    }
}
