package com.bellebex.mei_utils.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.SerialTool;
import com.bellebex.mei_utils.socket.SocketUtil;
import com.bratara.eep2idhelper.Crc16Ccitt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import platformserver.PlatformServer;

/**
 * Test side of the device's links: the MCU end of a pty pair (socat) at the path the device opens
 * for /dev/ttyHS0 (setting SerialTool.SERIAL_DIR), speaking the '@' order frames, and the platform
 * server stand-in on loopback. Call {@link #open()} from @BeforeClass, before Robolectric creates
 * MyApp.
 */
public final class DeviceLink {
    private static Process socat;
    private static FileOutputStream mcuOut;
    /** frames the device sent to the MCU: order code (0x8000 set) and payload */
    private static final LinkedBlockingQueue<Object[]> fromDevice = new LinkedBlockingQueue<>();

    private DeviceLink() {
    }

    /** Starts the pty pair once per test run and points the device's serial nodes at it. */
    public static synchronized void open() throws Exception {
        if (socat != null) {
            return;
        }
        File dir = Files.createTempDirectory("serial").toFile();
        File device = new File(dir, "ttyHS0");
        File mcu = new File(dir, "mcuHS0");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + mcu)
                .redirectErrorStream(true).start();
        for (int i = 0; i < 100 && !(device.exists() && mcu.exists()); i++) {
            Thread.sleep(50);
        }
        System.setProperty(SerialTool.SERIAL_DIR, dir.getPath());
        // held open so the pty stays up while one test's device closes its end and the next opens it
        new FileInputStream(device);
        mcuOut = new FileOutputStream(mcu);
        final FileInputStream in = new FileInputStream(mcu);
        Thread reader = new Thread(() -> readFrames(in), "mcu-stand-in");
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> socat.destroy()));
    }

    /** Sends one order frame from the MCU: '@' 8 0 MM(2) cmd(2) len(2) data CRC16-CCITT(2) 0x0D. */
    public static void mcuSend(int cmd, byte[] data) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[]{8, 0, 0, 0, (byte) (cmd >> 8), (byte) cmd, (byte) (data.length >> 8), (byte) data.length});
        body.write(data);
        byte[] crc = new Crc16Ccitt(0xFFFF).ComputeChecksumBytes(body.toByteArray());
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write('@');
        frame.write(body.toByteArray());
        frame.write(crc);
        frame.write(0x0D);
        synchronized (DeviceLink.class) {
            mcuOut.write(frame.toByteArray());
            mcuOut.flush();
        }
    }

    /** Payload of the next frame the device sent to the MCU with this order (0x8000 cleared). */
    public static byte[] mcuAwait(int cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idleMain();
            Object[] f = fromDevice.poll(50, TimeUnit.MILLISECONDS);
            if (f != null && ((Integer) f[0] & 0x7FFF) == cmd) {
                return (byte[]) f[1];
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
        return awaitServer(server, "AAC", 10000);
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

    /** Closes what the test's device opened, so the next test's device has the ports alone. */
    public static void closeDevice() {
        BaseCommunication<?> c = MyApp.Companion.getCommunication();
        if (c != null) {
            c.getMyCommand().getSerialTool().close();
            if (c instanceof CommunicationWithMcu) {
                ((CommunicationWithMcu) c).getSerialToolForGPS().close();
            }
        }
        for (SocketUtil s : MyApp.Companion.getSocketUtilmap().values()) {
            s.closeSocket();
            s.setnull();
        }
        MyApp.Companion.getSocketUtilmap().clear();
        fromDevice.clear();
    }

    private static void readFrames(FileInputStream in) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[2048];
        try {
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
                byte[] b = buf.toByteArray();
                int at = 0;
                while (true) {
                    while (at < b.length && b[at] != '@') {
                        at++;
                    }
                    if (b.length - at < 12) {
                        break;
                    }
                    int len = ((b[at + 7] & 0xFF) << 8) | (b[at + 8] & 0xFF);
                    if (b.length - at < 12 + len) {
                        break;
                    }
                    int cmd = ((b[at + 5] & 0xFF) << 8) | (b[at + 6] & 0xFF);
                    byte[] data = new byte[len];
                    System.arraycopy(b, at + 9, data, 0, len);
                    fromDevice.add(new Object[]{cmd, data});
                    at += 12 + len;
                }
                buf.reset();
                buf.write(b, at, b.length - at);
            }
        } catch (IOException ignored) {
        }
    }
}
