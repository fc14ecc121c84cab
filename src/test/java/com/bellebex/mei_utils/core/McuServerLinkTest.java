package com.bellebex.mei_utils.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.Data.Parameter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import platformserver.PlatformServer;

/**
 * The device program as MyApp starts it, with links the MCU stand-in (DeviceLink) orders to the
 * platform server stand-in. Robolectric starts each test's device before @Before, so the stand-in
 * a test talks to is made when the previous test ends: after each test the device's links are
 * closed and a stand-in on a fresh pty replaces the used one, so nothing one test's device left in
 * the pty reaches the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class McuServerLinkTest {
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
    public void tearDown() throws Exception {
        DeviceLink.closeDevice();
        if (server != null) {
            server.stop();
        }
        DeviceLink.close();
        DeviceLink.open();
    }

    /** A link ordered by the MCU to the platform server (TCP link 3), its probe checked. */
    private void mcuOrdersTcpLink() throws Exception {
        Parameter.INSTANCE.setIMEI("861234567890123");
        DeviceLink.reset();
        DeviceLink.wifiUp();
        server = new PlatformServer();
        PlatformServer.Frame probe = DeviceLink.orderLink(server, 3, true);
        assertNotNull("no AAC probe over TCP", probe);
        assertEquals("861234567890123", probe.imei);
    }

    /**
     * The MCU orders a TCP and a UDP link to the platform server (0x0C2C), MCU data goes to the
     * server (0x0C2F) and a server command the device does not handle itself goes to the MCU
     * (0x0C31).
     */
    @Test
    public void mcuOrdersLinksAndDataPassesBothWays() throws Exception {
        assertTrue(MyApp.Companion.getCommunication() instanceof CommunicationWithMcu);
        // TCP link 3: acknowledged to the MCU, then the device's probe reaches the server
        mcuOrdersTcpLink();
        assertArrayEquals(new byte[]{1}, DeviceLink.mcuAwait(0x0C2C, 5000));

        // MCU -> server: the payload of 0x0C2F is written to link 3 as it is
        byte[] frame = PlatformServer.frame("$$", 'x', "861234567890123", "ZZ1", "hello");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(3);
        out.write(frame.length >> 8);
        out.write(frame.length);
        out.write(frame);
        DeviceLink.mcuSend(0x0C2F, out.toByteArray());
        assertArrayEquals(new byte[]{1}, DeviceLink.mcuAwait(0x0C2F, 5000));
        PlatformServer.Frame passed = DeviceLink.awaitServer(server, "ZZ1", 10000);
        assertNotNull("MCU data did not reach the server", passed);
        assertEquals("hello", passed.data);

        // server -> MCU: B07 is the MCU's, so it arrives as 0x0C31 with the link number first
        server.send('A', "B07", "60");
        byte[] toMcu = DeviceLink.mcuAwait(0x0C31, 10000);
        assertNotNull("server command did not reach the MCU", toMcu);
        assertEquals(3, toMcu[0]);
        assertTrue(new String(toMcu, StandardCharsets.ISO_8859_1).contains(",B07,60*"));

        // UDP link 4: the probe arrives as a datagram
        PlatformServer.Frame udpProbe = DeviceLink.orderLink(server, 4, false);
        assertNotNull("no AAC probe over UDP", udpProbe);
        assertTrue(udpProbe.udp);
        // each datagram is one command, whatever the length of the one before: the long one's data
        // holds a frame's text past the end of the shorter ones, never answered on its own
        String inner = new String(PlatformServer.frame('x', server.imei(), "FC0", ""), StandardCharsets.ISO_8859_1);
        server.sendUdp('k', "FC0", "0123456789012345678901234567890123456789" + inner);
        server.sendUdp('l', "FC0", "");
        server.sendUdp('m', "FC0", "");
        List<Character> flags = new ArrayList<>();
        PlatformServer.Frame f;
        while ((f = DeviceLink.awaitServer(server, "FC0", flags.size() < 3 ? 10000 : 3000)) != null) {
            assertTrue(f.udp);
            flags.add(f.flag);
        }
        Collections.sort(flags);
        assertEquals(Arrays.asList('k', 'l', 'm'), flags);
    }

    /** Server frames split over two reads, or two frames in one read, each get their own answer. */
    @Test
    public void splitAndJoinedFramesAreAnswered() throws Exception {
        mcuOrdersTcpLink();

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
