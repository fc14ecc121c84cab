/*
 * Stand-in for the JSALT host, the vehicle terminal that drives the device's ADAS/DMS unit (a
 * device this machine lacks). It listens on loopback TCP, where JsaltNetworkPort connects once the
 * settings "mei_utils.jsalt.ip" and "mei_utils.jsalt.port" point it at this machine (never the
 * unit's fixed address); each connect (one device start) replaces the link before. It speaks the 7E frames:
 *   7E | checksum | serial(2) | vendor(2) | peripheral | function | data | 7E
 * checksum = byte sum (mod 256) of vendor..data; between the flags 7D -> 7D 01 and 7E -> 7D 02.
 * Requests are sent with send(); every frame from the device is kept for await(). Alarm (0x36) and
 * working-state (0x38) reports are acknowledged with their serial, and multimedia packets (0x51)
 * are acknowledged one by one and joined into files by multimedia id.
 */
package com.standin.jsalt;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class JsaltHostStandIn implements Closeable {

    /** One frame received from the device, flags removed, unescaped, checksum verified. */
    public static final class Frame {
        public final int serial, vendor, peripheral, function;
        public final byte[] data;

        Frame(byte[] f) {
            serial = u16(f, 1);
            vendor = u16(f, 3);
            peripheral = f[5] & 0xFF;
            function = f[6] & 0xFF;
            data = java.util.Arrays.copyOfRange(f, 7, f.length);
        }
    }

    public static final int VENDOR = 0x0001;

    /** Multimedia files received through 0x51, by multimedia id; complete once the last packet came. */
    public final Map<Long, ByteArrayOutputStream> media = new ConcurrentHashMap<>();
    public final Map<Long, Boolean> mediaComplete = new ConcurrentHashMap<>();

    private final ServerSocket server;
    private final java.util.List<Frame> frames = new java.util.ArrayList<>();
    private volatile CountDownLatch connected = new CountDownLatch(1);
    private volatile Socket socket;
    private volatile OutputStream out;
    private int serial;

    public JsaltHostStandIn() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "jsalt-host");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public boolean awaitConnected(long timeoutMs) throws InterruptedException {
        return connected.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Closes the device's link; awaitConnected then waits for the next connect. */
    public void dropLink() throws IOException {
        connected = new CountDownLatch(1);
        if (socket != null) socket.close();
    }

    /** Sends a request and returns the serial number it carries. */
    public synchronized int send(int peripheral, int function, byte[] data) throws IOException {
        int s = serial++;
        write(frame(s, VENDOR, peripheral, function, data));
        return s;
    }

    /** Takes the oldest device frame with this function code, waiting for it; others stay kept. */
    public Frame await(int function, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (frames) {
            while (true) {
                for (java.util.Iterator<Frame> it = frames.iterator(); it.hasNext(); ) {
                    Frame f = it.next();
                    if (f.function == function) {
                        it.remove();
                        return f;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                frames.wait(left);
            }
        }
    }

    public static byte[] frame(int serial, int vendor, int peripheral, int function, byte[] data) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(vendor >> 8);
        body.write(vendor);
        body.write(peripheral);
        body.write(function);
        body.write(data, 0, data.length);
        byte[] b = body.toByteArray();
        int sum = 0;
        for (byte x : b) sum += x & 0xFF;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(sum);
        raw.write(serial >> 8);
        raw.write(serial);
        raw.write(b, 0, b.length);
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x7E);
        for (byte x : raw.toByteArray()) {
            if (x == 0x7D || x == 0x7E) {
                f.write(0x7D);
                f.write(x == 0x7D ? 0x01 : 0x02);
            } else {
                f.write(x);
            }
        }
        f.write(0x7E);
        return f.toByteArray();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = server.accept();
                synchronized (frames) {
                    frames.clear();
                }
                socket = s;
                out = s.getOutputStream();
                connected.countDown();
                Thread t = new Thread(() -> {
                    try {
                        readLoop(s.getInputStream());
                    } catch (IOException e) {
                        // closed
                    }
                }, "jsalt-host-link");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void readLoop(InputStream in) throws IOException {
        ByteArrayOutputStream cur = null;
        boolean esc = false;
        int b;
        while ((b = in.read()) >= 0) {
            if (b == 0x7E) {
                if (cur != null && cur.size() > 0) {
                    received(cur.toByteArray());
                    cur = null;
                } else {
                    cur = new ByteArrayOutputStream();
                }
            } else if (cur != null) {
                if (esc) {
                    cur.write(b == 0x01 ? 0x7D : 0x7E);
                    esc = false;
                } else if (b == 0x7D) {
                    esc = true;
                } else {
                    cur.write(b);
                }
            }
        }
    }

    private void received(byte[] f) throws IOException {
        if (f.length < 7) return;
        int sum = 0;
        for (int i = 3; i < f.length; i++) sum += f[i] & 0xFF;
        if ((sum & 0xFF) != (f[0] & 0xFF)) return;
        Frame fr = new Frame(f);
        if (fr.function == 0x36 || fr.function == 0x38) {
            write(frame(fr.serial, VENDOR, fr.peripheral, fr.function, new byte[0]));
        } else if (fr.function == 0x51) {
            // algorithm(1) multimedia id(4) total(2) packet(2) data
            long id = u32(fr.data, 1);
            int total = u16(fr.data, 5), packet = u16(fr.data, 7);
            ByteArrayOutputStream file = media.computeIfAbsent(id, k -> new ByteArrayOutputStream());
            if (packet == 0) file.reset();
            file.write(fr.data, 9, fr.data.length - 9);
            if (total > 0 && packet == total - 1) mediaComplete.put(id, true);
            byte[] ack = java.util.Arrays.copyOf(fr.data, 10);
            ack[9] = 0;
            write(frame(fr.serial, VENDOR, fr.peripheral, 0x51, ack));
        }
        synchronized (frames) {
            frames.add(fr);
            frames.notifyAll();
        }
    }

    private synchronized void write(byte[] b) throws IOException {
        out.write(b);
        out.flush();
    }

    static int u16(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    static long u32(byte[] b, int off) {
        return ((long) u16(b, off) << 16) | u16(b, off + 2);
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (socket != null) socket.close();
    }
}
