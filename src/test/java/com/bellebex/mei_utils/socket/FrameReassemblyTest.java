package com.bellebex.mei_utils.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.Data.Parameter;
import com.bellebex.mei_utils.core.DeviceLink;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import platformserver.PlatformServer;

/** Server frames split over two reads, or two frames in one read, each get their own answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class FrameReassemblyTest {
    private PlatformServer server;

    @BeforeClass
    public static void serialPorts() throws Exception {
        DeviceLink.open();
    }

    @AfterClass
    public static void stopMcu() throws Exception {
        DeviceLink.close();
    }

    @After
    public void tearDown() {
        DeviceLink.closeDevice();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void splitAndJoinedFramesAreAnswered() throws Exception {
        Parameter.INSTANCE.setIMEI("861234567890123");
        DeviceLink.reset();
        DeviceLink.wifiUp();
        server = new PlatformServer();
        assertNotNull(DeviceLink.orderLink(server, 3, true));

        byte[] a = PlatformServer.frame('a', server.imei(), "FC0", "");
        server.write(Arrays.copyOfRange(a, 0, 12));
        Thread.sleep(300);
        server.write(Arrays.copyOfRange(a, 12, a.length));
        PlatformServer.Frame answer = DeviceLink.awaitServer(server, "FC0", 10000);
        assertNotNull("split frame not answered", answer);
        assertEquals('a', answer.flag);
        assertEquals("OK", answer.data);

        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(PlatformServer.frame('b', server.imei(), "FC0", ""));
        joined.write(PlatformServer.frame('c', server.imei(), "FC0", ""));
        server.write(joined.toByteArray());
        HashSet<Character> flags = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            PlatformServer.Frame f = DeviceLink.awaitServer(server, "FC0", 10000);
            assertNotNull("joined frame not answered", f);
            flags.add(f.flag);
        }
        assertEquals(new HashSet<>(Arrays.asList('b', 'c')), flags);
    }
}
