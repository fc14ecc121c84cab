package com.bratara.adas_dms_controller.settings;

import static com.bratara.adas_dms_controller.settings.Screens.*;
import static org.junit.Assert.*;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.ui.MainScreenActivity;
import com.bratara.adas_dms_controller.ui.Setting.TrackerSettingActivity;
import com.bratara.eep2idhelper.EEP2DBHelper;
import com.bratara.eep2idhelper.EEP2ID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Main screen rows: tracker, common switch, event selector, event warning test, fake speed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackerAndSwitchSettingsTest {
    private MainScreenActivity main;
    private final EEP2DBHelper db = EEP2DBHelper.getEep2DBHelper();

    @Before
    public void start() {
        main = startWithFactoryDb();
        clearSent();
    }

    @Test
    public void trackerShowsChecksSavesAndSends() throws Exception {
        TrackerSettingActivity s = open(main, R.id.setting_but_tracker);
        screenshot(s, "tracker_setting");
        assertEquals("120", shown(s, R.id.tracker_te1));
        assertEquals("30", shown(s, R.id.tracker_te2));

        type(s, R.id.tracker_te2, "400");
        s.findViewById(R.id.tracker_submit).findViewById(R.id.but_left).performClick();
        idle();
        assertEquals("Enter a value from 0 to 359", tip(s, R.id.tracker_te2));
        assertEquals(30, db.getShortFromEEP(EEP2ID.EEP2_DIRECTION_REPORT.getValue()));
        assertTrue(sent().isEmpty());

        type(s, R.id.tracker_te2, "90");
        s.findViewById(R.id.tracker_submit).findViewById(R.id.but_left).performClick();
        drain();
        assertNull(tip(s, R.id.tracker_te2));
        assertEquals(90, db.getShortFromEEP(EEP2ID.EEP2_DIRECTION_REPORT.getValue()));
        List<String> msgs = sent();
        assertEquals(1, msgs.size());
        assertTrue(msgs.get(0), msgs.get(0).contains("\"type\":\"CMD_TRACKER_SETTING\""));
        assertTrue(msgs.get(0), msgs.get(0).contains("\"value\":\"005a\""));
    }
}
