package com.bellebex.mei_utils.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bellebex.mei_utils.GpsUtil;
import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.Data.Parameter;
import com.bellebex.mei_utils.core.Communication;
import com.bellebex.mei_utils.core.DeviceLink;
import com.bratara.eep2idhelper.EEP2;
import com.bratara.eep2idhelper.EEP2DBHelper;
import com.bratara.eep2idhelper.EEP2ID;
import com.bratara.eep2idhelper.GPSDBHelper;
import com.bratara.eep2idhelper.GpsBeen;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import platformserver.PlatformServer;

/**
 * Without an MCU the device links to Parameter.ip/port itself (Communication): server commands it
 * handles itself on that link, and the records it stored while the link was down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class ServerCommandsTest {
    private PlatformServer server;

    /** The device's own link to the platform server stand-in at Parameter.ip/port. */
    private void link() throws Exception {
        Parameter.INSTANCE.setIMEI("861234567890123");
        DeviceLink.reset();
        DeviceLink.wifiUp();
        server = new PlatformServer();
        Parameter.INSTANCE.setIp(server.host());
        Parameter.INSTANCE.setPort(server.tcpPort());
        new Communication(RuntimeEnvironment.getApplication());
    }

    private void linkAndProbe() throws Exception {
        link();
        assertNotNull("no link to Parameter.ip/port", DeviceLink.awaitServer(server, "AAC", 10000));
    }

    @After
    public void tearDown() {
        DeviceLink.closeDevice();
        if (server != null) {
            server.stop();
        }
    }

    private static String chars(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void f08SetsRuntimeAndJourney() throws Exception {
        linkAndProbe();
        server.send('f', "F08", "3600,125");
        long end = System.currentTimeMillis() + 10000;
        while (GpsUtil.Companion.getInstance().getJourney() != 125 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(125, GpsUtil.Companion.getInstance().getJourney());
        assertEquals(3600L, GpsUtil.Companion.getInstance().getRuntime());
        assertEquals(125, MyApp.Companion.getSetting().getInt("journey", 0));
    }

    @Test
    public void ddcStreamsTheLastGnssSentences() throws Exception {
        linkAndProbe();
        GpsUtil.Companion.getInstance().setLastGNSSStr("$GPRMC,120000.00,A");
        server.send('g', "DDC", "2");
        for (int i = 0; i < 2; i++) {
            PlatformServer.Frame f = DeviceLink.awaitServer(server, "DDC", 5000);
            assertNotNull("GNSS sentence " + i + " not streamed", f);
            assertEquals("$GPRMC,120000.00,A", f.data);
        }
    }

    /** The server's E01 parameter SET and GET go through the device's EEP store (EEP2CommHelper). */
    @Test
    public void e01SetThenGetGoesThroughTheEepStore() throws Exception {
        EEP2DBHelper eep = EEP2DBHelper.getEep2DBHelper();
        eep.addEEP2(new EEP2(0x3005, 2, new byte[]{0, 3}));
        linkAndProbe();

        // SET (0) on channel 1, serial 7: tag 0x3005, 2 bytes, 0x0050
        server.send('e', "E01", chars(0, 1, 7, 0x30, 0x05, 0, 2, 0, 0x50));
        PlatformServer.Frame set = DeviceLink.awaitServer(server, "E01", 10000);
        assertNotNull("E01 SET not answered", set);
        assertArrayEquals(new byte[]{0, 1, 7, 0x30, 0x05, 0, 2, 0, 0},
                set.data.getBytes(StandardCharsets.ISO_8859_1));
        assertArrayEquals(new byte[]{0, 0x50}, eep.getBytesFrom(0x3005));

        // GET (1), serial 8: the stored value comes back
        server.send('e', "E01", chars(1, 1, 8, 0x30, 0x05, 0, 2));
        PlatformServer.Frame get = DeviceLink.awaitServer(server, "E01", 10000);
        assertNotNull("E01 GET not answered", get);
        assertArrayEquals(new byte[]{1, 1, 8, 0x30, 0x05, 0, 2, 0, 0x50},
                get.data.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** GPS records stored while the link was down are sent to the server and marked sent. */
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
        link();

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
