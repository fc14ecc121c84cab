package com.bellebex.mei_utils.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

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
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

import platformserver.PlatformServer;

/**
 * The device started without an MCU links to the stored address, Parameter.ip/port, itself
 * (Communication): server commands it handles itself on that link, and the records it stored while
 * the link was down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class, shadows = DeviceLink.OnWifi.class)
public class ServerCommandsTest {
    private static PlatformServer server;
    private Communication device;

    @BeforeClass
    public static void serverUp() throws Exception {
        server = DeviceLink.serverAtStoredAddress();
    }

    @AfterClass
    public static void serverDown() {
        server.stop();
    }

    /** The start's link to the stand-in, and its probe. */
    private void linkAndProbe() throws Exception {
        Parameter.INSTANCE.setIMEI("861234567890123");
        device = (Communication) MyApp.Companion.getCommunication();
        assertNotNull("no link to Parameter.ip/port", DeviceLink.awaitServer(server, "AAC", 10000));
    }

    @After
    public void tearDown() {
        DeviceLink.closeDevice();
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

    /** Journey and runtime are stored at shutdown and read back by the next start. */
    @Test
    public void journeyAndRuntimeSurviveARestart() throws Exception {
        GpsUtil gps = GpsUtil.Companion.getInstance();
        gps.setJourney(125);
        gps.setRuntime(3600);
        DeviceLink.restart();
        assertEquals(125, gps.getJourney());
        assertEquals(125, MyApp.Companion.getCommunication().getJounry());
        assertTrue(gps.getRuntime() >= 3600 && gps.getRuntime() < 3700);
        assertEquals(gps.getRuntime(), MyApp.Companion.getCommunication().getRuntime());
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

    /**
     * An event the device raises itself goes to the server by its EEP event route
     * (EEPUtil.sendEEPByIdPlus): time tracking, off at start, set to 1 s by the server's E01 SET of
     * 0x2804, which the device applies (changeParmters); the event is a CCE frame with code 35.
     */
    @Test
    public void deviceEventSetByTheServerReachesIt() throws Exception {
        EEP2DBHelper.getEep2DBHelper().addEEP2(new EEP2(0x2804, 2, new byte[]{0, 0}));
        Parameter.INSTANCE.setTimeTracking(0);
        linkAndProbe();
        server.send('e', "E01", chars(0, 1, 9, 0x28, 0x04, 0, 2, 0, 1));
        assertNotNull("E01 SET not answered", DeviceLink.awaitServer(server, "E01", 10000));
        // CCE data: 6-byte head, length, element count, count of 1-byte elements, then element 1
        // (id 1, the event code)
        long end = System.currentTimeMillis() + 15000;
        PlatformServer.Frame event = null;
        while (event == null && System.currentTimeMillis() < end) {
            PlatformServer.Frame f = DeviceLink.awaitServer(server, "CCE", 1000);
            if (f != null && f.data.charAt(11) == 1 && f.data.charAt(12) == 35) {
                event = f;
            }
        }
        assertNotNull("time-tracking event not sent", event);
        assertEquals(1, Parameter.INSTANCE.getTimeTracking());
    }

    /**
     * An event whose stored config has EVENT_GPRS off (time tracking, every second) stays off the
     * server, and the events queued after it (distance tracking, GPRS on) still reach it.
     */
    @Test
    public void eventWithGprsOffIsNotSentAndLaterEventsAre() throws Exception {
        EEP2DBHelper eep = EEP2DBHelper.getEep2DBHelper();
        // event config: SMS, GPRS, FTP, alarm text length
        eep.addEEP2(new EEP2(EEP2ID.EEP2_MDVR_EVENT_TIME_TRACK.getValue(), 4, new byte[]{0, 0, 0, 0}));
        eep.addEEP2(new EEP2(EEP2ID.EEP2_MDVR_EVENT_DISTANCE_TRACK.getValue(), 4, new byte[]{0, 1, 0, 0}));
        linkAndProbe();
        while (server.await("CCE", 500) != null) { // what the start sent
        }
        long start = System.currentTimeMillis();
        Parameter.INSTANCE.setTimeTracking(1);
        GPSDBHelper db = GPSDBHelper.getGpsdbHelper();
        long end = start + 10000;
        // a time-tracking event stored, so queued before the distance-tracking one
        while (db.getAllGPS().stream().noneMatch(g -> g.getEventCode() == 35 && g.getGpsTime().getTime() >= start)
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        GpsBeen record = new GpsBeen(22.5f, 113.9f, new Date(), 40f);
        record.setEepId(EEP2ID.EEP2_MDVR_EVENT_DISTANCE_TRACK.getValue());
        record.setEventCode(33);
        record.setIsSend(false);
        db.add(record);

        PlatformServer.Frame later = null;
        end = System.currentTimeMillis() + 15000;
        while (later == null && System.currentTimeMillis() < end) {
            PlatformServer.Frame f = DeviceLink.awaitServer(server, "CCE", 1000);
            if (f != null) {
                assertTrue("time-tracking event sent with GPRS off", f.data.charAt(12) != 35);
                later = f.data.charAt(12) == 33 ? f : null;
            }
        }
        eep.deleteEEP2(EEP2ID.EEP2_MDVR_EVENT_TIME_TRACK.getValue());
        assertNotNull("event queued after it not sent", later);
    }

    /** The server's answer to one command, or null. */
    private String ask(String cmd, String data) throws Exception {
        server.send('q', cmd, data);
        PlatformServer.Frame f = DeviceLink.awaitServer(server, cmd, 10000);
        return f == null ? null : f.data;
    }

    /** A11-A15 and B07 set the device's reporting values, each kept in memory and in the EEP store. */
    @Test
    public void settingCommandsStoreTheirValues() throws Exception {
        linkAndProbe();
        for (String[] c : new String[][]{{"A11", "30"}, {"A12", "6,0"}, {"A13", "40"}, {"A14", "500"}, {"A15", "20"}, {"B07", "80"}}) {
            assertEquals(c[0], "OK", ask(c[0], c[1]));
        }
        DeviceLink.idleMain();
        EEP2DBHelper eep = EEP2DBHelper.getEep2DBHelper();
        assertArrayEquals(new byte[]{0, 30}, eep.getBytesFrom(0x3007));
        // A12 counts in tens of seconds and ends at its last comma
        assertEquals(60, Parameter.INSTANCE.getTimeTracking());
        assertArrayEquals(new byte[]{0, 60}, eep.getBytesFrom(0x2804));
        assertArrayEquals(new byte[]{0, 40}, eep.getBytesFrom(0x3004));
        assertArrayEquals(new byte[]{0, 0, 1, (byte) 0xF4}, eep.getBytesFrom(0x3003));
        assertEquals(20, Parameter.INSTANCE.getStopcartime());
        assertEquals(80, Parameter.INSTANCE.getSpeedLimit());
        assertArrayEquals(new byte[]{0, 80}, eep.getBytesFrom(0x3005));
    }

    /**
     * Commands that check what they carry: FA1's resource type (0..2), AA0's cancel; C44 answers
     * from the IMEI.
     */
    @Test
    public void commandsCheckWhatTheyCarry() throws Exception {
        linkAndProbe();
        assertEquals("OK", ask("FA1", "1"));
        assertEquals(1, MyApp.Companion.getFtpResourceType());
        assertEquals("Parameter range error", ask("FA1", "7"));

        assertEquals("OK", ask("AA0", chars(2) + "clip.mp4"));
        // two records of the last six IMEI digits
        String c44 = ask("C44", "");
        assertEquals(chars(1, 0x28) + "890123" + chars(1), c44.substring(0, 9));
        assertEquals("890123" + chars(2), c44.substring(33, 40));
    }

    /**
     * AD8's set (item, value in hundredths, sign dropped) changes the ADAS calibration item AD8's
     * read lists at that place, in the read's units; an item out of range, or a field count other
     * than none or two, is an error.
     */
    @Test
    public void ad8SetIsReadBack() throws Exception {
        linkAndProbe();
        assertEquals("OK", ask("AD8", "3,-150"));
        assertEquals("OK", ask("AD8", "5,2430"));
        String read = ask("AD8", "");
        assertTrue(read, read.startsWith("0=") && read.contains(",3=1.5,4=") && read.endsWith(",5=24.3"));
        assertEquals("error", ask("AD8", "6,100"));
        assertEquals("error", ask("AD8", "1"));
    }

    /**
     * A01 sends the position once there is a fix; AA1 lists the Wi-Fi networks in sight; FC4
     * cancels an update and FC6 refuses a package of another model.
     */
    @Test
    public void answersFromTheDeviceState() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("yard", "00:11:22:33:44:55", "", -50, 2412)));
        linkAndProbe();
        GpsUtil.Companion.getInstance().setMGpsbeen(new GpsBeen(22.5f, 113.9f, new Date(), 40f));
        server.send('q', "A01", "");
        PlatformServer.Frame pos = null;
        for (int i = 0; i < 5 && (pos == null || pos.data.charAt(12) != 34); i++) {
            pos = DeviceLink.awaitServer(server, "CCE", 5000);
        }
        assertNotNull("A01: no position", pos);
        assertEquals(34, pos.data.charAt(12));

        String aa1 = ask("AA1", "");
        assertEquals(1, aa1.charAt(0));
        assertTrue(aa1.contains("yard"));

        assertEquals("OK", ask("FC4", ""));
        assertTrue(device.getMyCommand().getCancelDownlod());
        assertTrue(device.getMyCommand().getUpdataSP().getBoolean("is_cancel_updata"));
        assertEquals("2", ask("FC6", "MD900X-V1.0.zip"));
    }

    /** GPS records stored while the link was down are sent once the link is back, and marked sent. */
    @Test
    public void storedRecordsAreSentAndMarked() throws Exception {
        GPSDBHelper db = GPSDBHelper.getGpsdbHelper();
        linkAndProbe();
        long end = System.currentTimeMillis() + 10000;
        while (db.searchUnSendGpsInfo() != null && System.currentTimeMillis() < end) {
            Thread.sleep(100); // the start's turn-on record
        }
        MyApp.Companion.getSocketUtilmap().get(1).closeSocket(); // the link is lost
        while (server.await("CCE", 500) != null) {
        }
        for (int i = 0; i < 2; i++) {
            GpsBeen record = new GpsBeen(22.5f + i, 113.9f, new Date(), 40f);
            record.setEepId(EEP2ID.EEP2_MDVR_EVENT_REBOOT.getValue());
            record.setEventCode(29);
            record.setIsSend(false);
            db.add(record);
        }

        // the device links again on its 30 s check
        for (int i = 0; i < 2; i++) {
            PlatformServer.Frame sent = DeviceLink.awaitServer(server, "CCE", 40000);
            assertNotNull("stored record " + i + " not sent", sent);
            assertEquals("861234567890123", sent.imei);
        }
        end = System.currentTimeMillis() + 10000;
        while (db.searchUnSendGpsInfo() != null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNull("records left unmarked", db.searchUnSendGpsInfo());
    }
}
