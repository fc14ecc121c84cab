package com.bellebex.mei_utils.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bellebex.mei_utils.GpsUtil;
import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.Data.Parameter;
import com.bellebex.mei_utils.core.Communication;
import com.bellebex.mei_utils.core.DeviceLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import platformserver.PlatformServer;

/** Server commands the device handles itself on its link to Parameter.ip/port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class ServerCommandsTest {
    private PlatformServer server;

    @Before
    public void link() throws Exception {
        Parameter.INSTANCE.setIMEI("861234567890123");
        DeviceLink.reset();
        DeviceLink.wifiUp();
        server = new PlatformServer();
        Parameter.INSTANCE.setIp(server.host());
        Parameter.INSTANCE.setPort(server.tcpPort());
        new Communication(RuntimeEnvironment.getApplication());
        assertNotNull("no link to Parameter.ip/port", DeviceLink.awaitServer(server, "AAC", 10000));
    }

    @After
    public void tearDown() {
        DeviceLink.closeDevice();
        server.stop();
    }

    @Test
    public void f08SetsRuntimeAndJourney() throws Exception {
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
        GpsUtil.Companion.getInstance().setLastGNSSStr("$GPRMC,120000.00,A");
        server.send('g', "DDC", "2");
        for (int i = 0; i < 2; i++) {
            PlatformServer.Frame f = DeviceLink.awaitServer(server, "DDC", 5000);
            assertNotNull("GNSS sentence " + i + " not streamed", f);
            assertEquals("$GPRMC,120000.00,A", f.data);
        }
    }
}
