/*
 * Stand-in for the vehicle MCU, a device this machine lacks. It sits at the far end of a pty pair
 * (Debian socat) whose near end is linked at <dir>/ttyHS0, <dir>/ttyHS1 ..., the names the device
 * program opens once the setting "mei_utils.serial.dir" points its serial paths at <dir>. It
 * speaks the MCU's two frame families:
 *   order frames  '@' | type 8 | addr 0 | MM 00 00 | cmd(2) | len(2) | data | CRC16-CCITT(2) | 0x0D
 *                 (pad -> MCU commands carry 0x8000 + code)
 *   "MM" frames   AB AB | len(2) = 1 + content | type (0x94 set, 0x95 get, 0x9B restart,
 *                 0x9C device info) | content | CRC16-CCITT(2)
 * CRC16-CCITT: polynomial 0x1021, start 0xFFFF, low byte first, over the frame less head/CRC/end.
 * Order frames from the pad are kept for the caller to read, alarm (0x0C95) and error-state
 * (0x0CB0) reports are acknowledged, a firmware upgrade (0x0C35-0x0C39) is taken in and checked; MM requests are answered from the MCU's own parameter table
 * (id -> value), which set requests change.
 */
package com.standin.mcu;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class McuStandIn implements Closeable {

    /** One order frame received from the pad. */
    public static final class Order {
        public final String port;
        public final int cmd;
        public final byte[] data;

        Order(String port, int cmd, byte[] data) {
            this.port = port;
            this.cmd = cmd;
            this.data = data;
        }
    }

    /** The MCU's parameter table answered to MM reads (insertion order = its id list order). */
    public final Map<Integer, byte[]> params = new LinkedHashMap<>();
    /** Ids changed on the MCU side since the pad last cleared them (reported by 0x2007). */
    public final List<Integer> changed = new ArrayList<>();
    /** Text of the 0x9C device-info reply: version,build,SN,logo. */
    public String deviceInfo = "V1.0,0,SN0001,LOGO";

    private final File dir;
    private final Map<String, Process> socats = new LinkedHashMap<>();
    private final Map<String, FileOutputStream> outs = new LinkedHashMap<>();
    private final List<Thread> readers = new ArrayList<>();
    private final LinkedBlockingQueue<Order> orders = new LinkedBlockingQueue<>();
    private volatile boolean running = true;

    public McuStandIn(File dir, String... ports) throws IOException, InterruptedException {
        this.dir = dir;
        dir.mkdirs();
        for (String port : ports) {
            File near = new File(dir, port);
            File far = new File(dir, port + ".mcu");
            near.delete();
            far.delete();
            Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + near.getPath(),
                    "pty,raw,echo=0,link=" + far.getPath()).redirectErrorStream(true).start();
            socats.put(port, p);
            long end = System.currentTimeMillis() + 5000;
            while (!(near.exists() && far.exists()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            if (!far.exists()) throw new IOException("socat gave no pty for " + port);
            FileInputStream in = new FileInputStream(far);
            outs.put(port, new FileOutputStream(far));
            Thread t = new Thread(() -> readLoop(port, in), "mcu-" + port);
            t.setDaemon(true);
            t.start();
            readers.add(t);
        }
    }

    /** Changes a parameter on the MCU side, as a driver's keypad would. */
    public synchronized void change(int id, byte[] value) {
        params.put(id, value);
        if (!changed.contains(id)) changed.add(id);
    }

    public File getDir() {
        return dir;
    }

    /** Sends an MCU -> pad order frame with the given code. */
    public void sendOrder(String port, int code, byte[] data) throws IOException {
        write(port, orderFrame(code, data));
    }

    /** Waits for the next pad -> MCU order frame carrying 0x8000 + code; others are dropped. */
    public Order awaitOrder(int code, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            Order o = orders.poll(left, TimeUnit.MILLISECONDS);
            if (o != null && o.cmd == (0x8000 | code)) return o;
        }
        return null;
    }

    public static byte[] orderFrame(int cmd, byte[] data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(8);
        b.write(0);
        b.write(0);
        b.write(0);
        b.write(cmd >> 8);
        b.write(cmd);
        b.write(data.length >> 8);
        b.write(data.length);
        b.write(data, 0, data.length);
        return frame(new byte[]{'@'}, b.toByteArray(), new byte[]{0x0D});
    }

    public static byte[] mmFrame(int type, byte[] content) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0xAB);
        b.write(0xAB);
        b.write((content.length + 1) >> 8);
        b.write(content.length + 1);
        b.write(type);
        b.write(content, 0, content.length);
        return frame(new byte[0], b.toByteArray(), new byte[0]);
    }

    /**
     * A CCE position/event record as the MCU reports it in 0x0C20: a 10-byte head (length and id
     * count at 6 and 8), then the 1-, 2-, 4- and n-byte parameter groups, each a count and
     * (id, value) pairs: 0x01 event, 0x05 fix valid, 0x0A satellites, 0x1C flags; 0x08 speed;
     * 0x02 latitude and
     * 0x03 longitude in millionths of a degree, 0x04 seconds since 2000.
     */
    public static byte[] cce(int event, int flags, double lat, double lng, int speed) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[10], 0, 10);
        b.write(4);
        b.write(0x01); b.write(event);
        b.write(0x05); b.write(1);
        b.write(0x0A); b.write(9);
        b.write(0x1C); b.write(flags);
        b.write(1);
        b.write(0x08); put(b, speed);
        b.write(3);
        b.write(0x02); put(b, (int) Math.round(lat * 1e6) >> 16, (int) Math.round(lat * 1e6));
        b.write(0x03); put(b, (int) Math.round(lng * 1e6) >> 16, (int) Math.round(lng * 1e6));
        long secs = System.currentTimeMillis() / 1000 - 946656000L;
        b.write(0x04); put(b, (int) (secs >> 16), (int) secs);
        b.write(0);
        byte[] r = b.toByteArray();
        r[6] = (byte) (r.length >> 8);
        r[7] = (byte) r.length;
        r[9] = 8;
        return r;
    }

    private static byte[] frame(byte[] head, byte[] body, byte[] end) {
        int crc = crc16(body, 0, body.length);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(head, 0, head.length);
        b.write(body, 0, body.length);
        b.write(crc);
        b.write(crc >> 8);
        b.write(end, 0, end.length);
        return b.toByteArray();
    }

    static int crc16(byte[] d, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= (d[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private synchronized void write(String port, byte[] frame) throws IOException {
        FileOutputStream out = outs.get(port);
        out.write(frame);
        out.flush();
    }

    private void readLoop(String port, FileInputStream in) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (running) {
                int n = in.read(buf);
                if (n < 0) break;
                pending.write(buf, 0, n);
                byte[] all = pending.toByteArray();
                int used = parse(port, all);
                pending.reset();
                pending.write(all, used, all.length - used);
            }
        } catch (IOException e) {
            // the pty closes with close()
        }
    }

    /** Takes every whole frame from b and returns how many bytes were used. */
    private int parse(String port, byte[] b) throws IOException {
        int i = 0;
        while (i < b.length) {
            int u = b[i] & 0xFF;
            if (u == '@') {
                if (b.length - i < 9) break;
                int len = ((b[i + 7] & 0xFF) << 8) | (b[i + 8] & 0xFF);
                int total = len + 12;
                if (b.length - i < total) break;
                int crc = crc16(b, i + 1, i + total - 3);
                if ((b[i + total - 3] & 0xFF) == (crc & 0xFF) && (b[i + total - 2] & 0xFF) == (crc >> 8)
                        && b[i + total - 1] == 0x0D) {
                    int cmd = ((b[i + 5] & 0xFF) << 8) | (b[i + 6] & 0xFF);
                    byte[] data = new byte[len];
                    System.arraycopy(b, i + 9, data, 0, len);
                    orders.add(new Order(port, cmd, data));
                    if (cmd == 0x8C95 || cmd == 0x8CB0) { // alarm / error state: taken, ack 1
                        write(port, orderFrame(cmd & 0x7FFF, new byte[]{1}));
                    } else if (cmd >= 0x8C35 && cmd <= 0x8C38) {
                        upgrade(port, cmd & 0x7FFF, data);
                    }
                    i += total;
                } else {
                    i++;
                }
            } else if (u == 0xAB && i + 1 < b.length && (b[i + 1] & 0xFF) == 0xAB) {
                if (b.length - i < 5) break;
                int len = ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
                int total = len + 6;
                if (b.length - i < total) break;
                int crc = crc16(b, i, i + total - 2);
                if ((b[i + total - 2] & 0xFF) == (crc & 0xFF) && (b[i + total - 1] & 0xFF) == (crc >> 8)) {
                    byte[] content = new byte[len - 1];
                    System.arraycopy(b, i + 5, content, 0, len - 1);
                    answerMM(port, b[i + 4] & 0xFF, content);
                    i += total;
                } else {
                    i++;
                }
            } else if (u == 0xAB && i + 1 == b.length) {
                break;
            } else {
                i++;
            }
        }
        return i;
    }

    private synchronized void answerMM(String port, int type, byte[] c) throws IOException {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        if (type == 0x95) { // get: [id(2) len(2) (request data)]... -> [id len value]...
            for (int i = 0; i + 4 <= c.length; ) {
                int id = u16(c, i);
                int len = u16(c, i + 2);
                if (id == 0x2000) { // id list header: count, pages of the 0x2001 list
                    put(r, id, 4);
                    put(r, params.size(), (params.size() + PAGE - 1) / PAGE);
                } else if (id == 0x2001) { // one page of the id list: 6-byte slots id, maxlen, 0
                    int page = u16(c, i + 4);
                    put(r, id, len, page);
                    int k = 0;
                    for (Map.Entry<Integer, byte[]> e : params.entrySet()) {
                        if (k++ / PAGE == page) put(r, e.getKey(), e.getValue().length, 0);
                    }
                } else if (id == 0x2007) { // ids changed since the last clear
                    put(r, id, changed.size() * 2);
                    for (int changedId : changed) put(r, changedId);
                } else { // 0x02A1 and the stored parameters
                    byte[] v = params.containsKey(id) ? params.get(id) : new byte[len];
                    put(r, id, v.length);
                    r.write(v, 0, v.length);
                }
                i += 4 + (id == 0x2001 ? len : 0);
            }
        } else if (type == 0x94) { // set: [id len data]... -> [id len result(2)]...
            for (int i = 0; i + 4 <= c.length; ) {
                int id = u16(c, i);
                int len = u16(c, i + 2);
                byte[] v = new byte[Math.min(len, c.length - i - 4)];
                System.arraycopy(c, i + 4, v, 0, v.length);
                if (id == 0x2007) { // clear: the listed ids are no longer reported
                    for (int k = 0; k + 1 < v.length; k += 2) changed.remove((Integer) u16(v, k));
                } else if (id != 0x3017) {
                    params.put(id, v);
                }
                put(r, id, len, 0);
                i += 4 + len;
            }
        } else if (type == 0x9C) { // device info: type(2), 25 reserved bytes, then the text
            put(r, 0x0001);
            r.write(new byte[25], 0, 25);
            byte[] t = deviceInfo.getBytes();
            r.write(t, 0, t.length);
        }
        write(port, mmFrame(type, r.toByteArray()));
    }

    /** Firmware image sent by the pad (0x0C36 chunks), sized by its 0x0C35 request. */
    public volatile byte[] firmware;
    private String firmwareVersion = "";

    /**
     * MCU firmware upgrade: 0x0C35 version(32) size(4) -> allowed (1); 0x0C36 offset(4) len(2)
     * data -> stored, 1; 0x0C37 checksum(2), the byte sum of the image mod 256 -> 1 when it
     * matches, else 2; 0x0C38 1 -> started (1), then 0x0C39 result 1 and the version.
     */
    private void upgrade(String port, int code, byte[] d) throws IOException {
        byte result = 1;
        if (code == 0x0C35) {
            firmwareVersion = new String(d, 0, 32).trim();
            firmware = new byte[(int) (((d[32] & 0xFFL) << 24) | ((d[33] & 0xFF) << 16) | ((d[34] & 0xFF) << 8) | (d[35] & 0xFF))];
        } else if (code == 0x0C36) {
            int off = ((d[0] & 0xFF) << 24) | ((d[1] & 0xFF) << 16) | ((d[2] & 0xFF) << 8) | (d[3] & 0xFF);
            System.arraycopy(d, 6, firmware, off, u16(d, 4));
        } else if (code == 0x0C37) {
            int sum = 0;
            for (byte b : firmware) sum = (sum + (b & 0xFF)) & 0xFF;
            result = (byte) (u16(d, 0) == sum ? 1 : 2);
        }
        write(port, orderFrame(code, new byte[]{result}));
        if (code == 0x0C38 && d[0] == 1) {
            byte[] r = new byte[33];
            r[0] = 1;
            byte[] v = firmwareVersion.getBytes();
            System.arraycopy(v, 0, r, 1, Math.min(32, v.length));
            write(port, orderFrame(0x0C39, r));
        }
    }

    private static final int PAGE = 100;

    private static int u16(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    private static void put(ByteArrayOutputStream r, int... shorts) {
        for (int s : shorts) {
            r.write(s >> 8);
            r.write(s);
        }
    }

    @Override
    public void close() {
        running = false;
        for (FileOutputStream o : outs.values()) {
            try {
                o.close();
            } catch (IOException ignored) {
            }
        }
        for (Process p : socats.values()) p.destroy();
        for (Thread t : readers) t.interrupt();
    }
}
