package com.bellebex.mei_utils.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.Data.Parameter;
import com.bratara.eep2idhelper.EEP2ID;
import com.bratara.eep2idhelper.GPSDBHelper;
import com.bratara.eep2idhelper.GpsBeen;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import platformserver.PlatformServer;

/** GPS records stored while the link was down are sent to the server and marked sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class StoredRecordsSendTest {
    private PlatformServer server;

    @After
    public void tearDown() {
        DeviceLink.closeDevice();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void storedRecordsAreSentAndMarked() throws Exception {
        GPSDBHelper db = GPSDBHelper.getGpsdbHelper();
        db.deleteAll();
        for (int i = 0; i < 2; i++) {
            GpsBeen record = new GpsBeen(22.5f + i, 113.9f, new Date(), 40f);
            record.setEepId(EEP2ID.EEP2_MDVR_EVENT_REBOOT.getValue());
            record.setEventCode(29);
            record.setIsSend(false);
            db.add(record);
        }
        Parameter.INSTANCE.setIMEI("861234567890123");
        DeviceLink.reset();
        DeviceLink.wifiUp();
        server = new PlatformServer();
        Parameter.INSTANCE.setIp(server.host());
        Parameter.INSTANCE.setPort(server.tcpPort());
        new Communication(RuntimeEnvironment.getApplication());

        for (int i = 0; i < 2; i++) {
            PlatformServer.Frame sent = DeviceLink.awaitServer(server, "CCE", 15000);
            assertNotNull("stored record " + i + " not sent", sent);
            assertEquals("861234567890123", sent.imei);
        }
        long end = System.currentTimeMillis() + 10000;
        while (db.searchUnSendGpsInfo() != null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNull("records left unmarked", db.searchUnSendGpsInfo());
    }
}
