/*
 * Stand-in for the peripheral host, the recorder (MDVR) that uses the device as its modem and GPS
 * (a device this machine lacks). It sits at the far end of a pty pair (Debian socat) whose near
 * end is linked at <dir>/ttyHS2, the port the device opens once the setting "mei_utils.serial.dir"
 * points its serial paths at <dir>. Frames both ways:
 *   '@' | type | address | 00 00 | code(2) | len(2) | data | CRC(2) | 0x0D
 * CRC16-CCITT (poly 0x1021, start 0x1526, high byte first) over type..data. The host sends as type
 * 0x11, address 0. Every frame from the device is kept for await(). An alarm report (0x0A01:
 * event(2) speed(2) name-length name size(4) packets(4)) is confirmed with 1 and its picture is
 * fetched packet by packet with 0x0A02 (name-length name packet(4)) into pictures[name].
 */
package com.standin.peripheral;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PeripheralHostStandIn implements Closeable {

    /** One frame from the device, CRC checked. */
    public static final class Frame {
        public final int code;
        public final byte[] data;

        Frame(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }
    }

    /** Pictures fetched after alarm reports, by name; present once every packet came. */
    public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    private final Map<String, ByteArrayOutputStream> fetching = new ConcurrentHashMap<>();
    private final Map<String, Long> packets = new ConcurrentHashMap<>();
    private final List<Frame> frames = new ArrayList<>();
    private final Process socat;
    private final FileOutputStream out;
    private final FileInputStream in;

    public PeripheralHostStandIn(File dir) throws IOException, InterruptedException {
        dir.mkdirs();
        File near = new File(dir, "ttyHS2");
        File far = new File(dir, "ttyHS2.host");
        near.delete();
        far.delete();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + near.getPath(),
                "pty,raw,echo=0,link=" + far.getPath()).redirectErrorStream(true).start();
        long end = System.currentTimeMillis() + 5000;
        while (!(near.exists() && far.exists()) && System.currentTimeMillis() < end) Thread.sleep(20);
        if (!far.exists()) throw new IOException("socat gave no pty");
        in = new FileInputStream(far);
        out = new FileOutputStream(far);
        Thread t = new Thread(this::readLoop, "peripheral-host");
        t.setDaemon(true);
        t.start();
    }

    public void send(int code, byte[] data) throws IOException {
        write(frame(code, data));
    }

    /** Takes the oldest device frame with this code, waiting for it; others stay kept. */
    public Frame await(int code, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (frames) {
            while (true) {
                for (Iterator<Frame> it = frames.iterator(); it.hasNext(); ) {
                    Frame f = it.next();
                    if (f.code == code) {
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

    public static byte[] frame(int code, byte[] data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x11);
        b.write(0);
        b.write(0);
        b.write(0);
        b.write(code >> 8);
        b.write(code);
        b.write(data.length >> 8);
        b.write(data.length);
        b.write(data, 0, data.length);
        int crc = crc(b.toByteArray(), 0, b.size());
        b.write(crc >> 8);
        b.write(crc);
        b.write(0x0D);
        byte[] body = b.toByteArray();
        byte[] f = new byte[body.length + 1];
        f[0] = '@';
        System.arraycopy(body, 0, f, 1, body.length);
        return f;
    }

    static int crc(byte[] d, int off, int len) {
        int crc = 0x1526;
        for (int i = off; i < off + len; i++) {
            crc ^= (d[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            crc &= 0xFFFF;
        }
        return crc;
    }

    private void readLoop() {
        ByteArrayOutputStream cur = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = in.read(buf)) >= 0) {
                cur.write(buf, 0, n);
                byte[] all = cur.toByteArray();
                int pos = 0;
                while (true) {
                    while (pos < all.length && all[pos] != '@') pos++;
                    if (all.length - pos < 9) break;
                    int len = u16(all, pos + 7);
                    if (all.length - pos < len + 12) break;
                    byte[] f = Arrays.copyOfRange(all, pos, pos + len + 12);
                    pos += len + 12;
                    if (crc(f, 1, len + 8) == u16(f, len + 9)) received(new Frame(u16(f, 5), Arrays.copyOfRange(f, 9, 9 + len)));
                }
                cur.reset();
                cur.write(all, pos, all.length - pos);
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void received(Frame f) throws IOException {
        if (f.code == 0x0A01) {
            int nameLen = f.data[4] & 0xFF;
            String name = new String(f.data, 5, nameLen, "ISO-8859-1");
            long count = u32(f.data, 5 + nameLen + 4);
            send(0x0A01, new byte[]{1});
            if (count > 0 && !fetching.containsKey(name)) {
                fetching.put(name, new ByteArrayOutputStream());
                packets.put(name, count);
                request(name, 0);
            }
        } else if (f.code == 0x0A02 && f.data.length > 1) {
            // flag name-length name packet(4) len(2) data
            int nameLen = f.data[1] & 0xFF;
            String name = new String(f.data, 2, nameLen, "ISO-8859-1");
            long packet = u32(f.data, 2 + nameLen);
            ByteArrayOutputStream file = fetching.get(name);
            if (f.data[0] == 1 && file != null) {
                file.write(f.data, 8 + nameLen, u16(f.data, 6 + nameLen));
                if (packet + 1 < packets.get(name)) {
                    request(name, packet + 1);
                } else {
                    pictures.put(name, file.toByteArray());
                    fetching.remove(name);
                }
            }
        }
        synchronized (frames) {
            frames.add(f);
            frames.notifyAll();
        }
    }

    private void request(String name, long packet) throws IOException {
        byte[] n = name.getBytes("ISO-8859-1");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(n.length);
        b.write(n, 0, n.length);
        b.write((int) (packet >> 24));
        b.write((int) (packet >> 16));
        b.write((int) (packet >> 8));
        b.write((int) packet);
        send(0x0A02, b.toByteArray());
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
        socat.destroy();
        in.close();
        out.close();
    }
}
