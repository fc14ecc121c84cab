package com.bratara.adas_dms_controller.settings;

import com.bratara.adas_dms_controller.ui.MainScreenActivity;
import com.bratara.eep2idhelper.EEP2DBHelper;

import org.junit.After;
import org.junit.Before;

/** A settings test from the app's main screen, connected to the device stand-in, stopped after each test. */
abstract class ConnectedSettingsTest {
    protected MainScreenActivity main;
    protected final EEP2DBHelper db = EEP2DBHelper.getEep2DBHelper();

    @Before
    public void start() throws Exception {
        main = Screens.startConnected();
    }

    @After
    public void stopDevice() {
        Screens.stop();
    }
}
