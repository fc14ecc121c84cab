package com.bellebex.mei_utils.core;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bellebex.mei_utils.Data.Parameter;
import com.bellebex.mei_utils.EEPUtil;
import com.bellebex.mei_utils.GpsUtil;
import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.command.mcu.McuPorts;
import com.bellebex.mei_utils.socket.SocketUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.standin.mcu.McuStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import platformserver.PlatformServer;

/**
 * Test side of the device's links: the MCU stand-in on a pty pair at the path the device opens for
 * /dev/ttyHS0 (setting SerialTool.SERIAL_DIR), and the platform server stand-in on loopback. Call
 * {@link #open()} from @BeforeClass, before Robolectric creates MyApp, and {@link #close()} from
 * @AfterClass.
 */
public final class DeviceLink {
    private static McuPorts ports;
    private static final List<FileInputStream> holders = new ArrayList<>();

    private DeviceLink() {
    }

    /**
     * For one test class: the MCU stand-in on fresh pty pairs, the device's serial nodes pointed at
     * them: the order port ttyHS0 and any more named (ttyHS1, the MCU's GPS port).
     */
    public static void open(String... more) throws Exception {
        List<String> names = new ArrayList<>(Arrays.asList(more));
        names.add(0, "ttyHS0");
        ports = new McuPorts(names.toArray(new String[0]));
        // held open so the pty stays up while one test's device closes its end and the next opens it
        for (String name : names) {
            holders.add(new FileInputStream(new File(ports.getDir(), name)));
        }
    }

    /** Stops the stand-in and gives the serial setting back its earlier value. */
    public static void close() throws IOException {
        for (FileInputStream holder : holders) {
            holder.close();
        }
        holders.clear();
        ports.close();
    }

    public static McuStandIn mcu() {
        return ports.getMcu();
    }

    public static void mcuSend(int cmd, byte[] data) throws IOException {
        ports.getMcu().sendOrder("ttyHS0", cmd, data);
    }

    /** A CCE record (McuStandIn.cce) the MCU reports on its GPS port (0x0C20). */
    public static void gpsSend(byte[] cce) throws IOException {
        ports.getMcu().sendOrder("ttyHS1", 0x0C20, cce);
    }

    /** Payload of the next frame the device sent to the MCU with this order code, or null. */
    public static byte[] mcuAwait(int cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idleMain();
            McuStandIn.Order o = ports.getMcu().awaitOrder(cmd, 50);
            if (o != null) {
                return o.data;
            }
        }
        return null;
    }

    /** The MCU orders link linkNo (mode 1 TCP, 0 UDP) to the stand-in; the probe must arrive. */
    public static PlatformServer.Frame orderLink(PlatformServer server, int linkNo, boolean tcp) throws Exception {
        String ip = server.host();
        String port = String.valueOf(tcp ? server.tcpPort() : server.udpPort());
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(tcp ? 1 : 0);
        p.write(linkNo);
        p.write(ip.length());
        p.write(ip.getBytes(StandardCharsets.US_ASCII));
        p.write(port.length());
        p.write(port.getBytes(StandardCharsets.US_ASCII));
        p.write(new byte[]{0, 0, 0});
        mcuSend(0x0C2C, p.toByteArray());
        return awaitServer(server, "AAC", 20000);
    }

    /** A listener whose port is two bytes of printable ASCII, as the A9A/A9D commands carry it. */
    public static ServerSocket a9aListener() throws IOException {
        for (int hi = 0x30; ; hi++) {
            try {
                return new ServerSocket(hi << 8 | 0x31, 1, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                if (hi == 0x7E) {
                    throw e;
                }
            }
        }
    }

    /** The started device linked by the MCU (TCP link 3) to a new platform-server stand-in. */
    public static PlatformServer linkToPlatform() throws Exception {
        Parameter.INSTANCE.setIMEI("861234567890123");
        reset();
        wifiUp();
        PlatformServer server = new PlatformServer();
        assertNotNull("no link to the platform server", orderLink(server, 3, true));
        return server;
    }

    /**
     * For the start without an MCU (from @BeforeClass): the platform-server stand-in at the stored
     * address, Parameter.ip/port (its settings), so each test's start links to it at once.
     */
    public static PlatformServer serverAtStoredAddress() throws IOException {
        PlatformServer server = new PlatformServer();
        System.setProperty("mei_utils.server.ip", server.host());
        System.setProperty("mei_utils.server.port", String.valueOf(server.tcpPort()));
        return server;
    }

    /** The host's network is Wi-Fi from the start on (the start without an MCU links at once). */
    @Implements(ConnectivityManager.class)
    public static class OnWifi extends ShadowConnectivityManager {
        @Implementation
        protected NetworkInfo getActiveNetworkInfo() {
            return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        }
    }

    /** Waits for a device frame at the stand-in, running the main looper meanwhile. */
    public static PlatformServer.Frame awaitServer(PlatformServer server, String cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idleMain();
            PlatformServer.Frame f = server.await(cmd, 50);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Starts a test from no links and link 1 as the last one: earlier tests' devices may have left
     * entries in the shared link map.
     */
    public static void reset() {
        MyApp.Companion.getSocketUtilmap().clear();
        MyApp.Companion.setLastLinkNO(1);
    }

    /** The host's network is Wi-Fi (the device's sockets check it before each connect and write). */
    public static void wifiUp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device program restarted: the shutdown broadcast, what it opened closed, the values a new
     * process has (journey, runtime, tracker settings, uploads off, event configs as the store
     * holds them), then MyApp's start again.
     */
    public static void restart() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idleMain();
        closeDevice();
        GpsUtil gps = GpsUtil.Companion.getInstance();
        gps.stopGPS(app);
        gps.setJourney(0);
        gps.setRuntime(0);
        Parameter p = Parameter.INSTANCE;
        p.setSpeedLimit(3);
        p.setHeartbeatTime(60);
        p.setRoundTheCorner(1);
        p.setDistanceTracking(10);
        p.setTimeTracking(10);
        UploadUtil.Companion.getInstance().setEnableUpload(false);
        EEPUtil.INSTANCE.initEEPEventCFG();
        app.onCreate();
    }

    /** Closes what the test's device opened, so the next test's device has the ports alone. */
    public static void closeDevice() {
        BaseCommunication<?> c = MyApp.Companion.getCommunication();
        if (c instanceof CommunicationWithMcu) {
            c.getMyCommand().getSerialTool().close();
            ((CommunicationWithMcu) c).getSerialToolForGPS().close();
        }
        for (SocketUtil s : MyApp.Companion.getSocketUtilmap().values()) {
            s.closeSocket();
            s.setnull();
        }
        MyApp.Companion.getSocketUtilmap().clear();
    }
}
