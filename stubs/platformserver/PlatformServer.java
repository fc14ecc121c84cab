package platformserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the platform server the device links to (Meitrack-style ASCII): listens on
 * loopback for TCP and UDP, reads the device's frames "$$<flag><len>,<IMEI>,<CMD>,<data>*<sum>\r\n",
 * answers the device's link probe (AAC) by echoing it as a server frame, and sends commands
 * "@@<flag><len>,<IMEI>,<CMD>,<data>*<sum>\r\n" to the IMEI it has heard from. len counts from the
 * first comma to the end of the frame; sum is the byte sum (mod 256) of everything before it, in
 * two upper-case hex digits. Frames are kept one byte per char (ISO-8859-1).
 */
public class PlatformServer {

    /** One frame the device sent. */
    public static class Frame {
        public final char flag;
        public final String imei;
        public final String cmd;
        public final String data;
        public final boolean udp;

        Frame(char flag, String imei, String cmd, String data, boolean udp) {
            this.flag = flag;
            this.imei = imei;
            this.cmd = cmd;
            this.data = data;
            this.udp = udp;
        }

        @Override
        public String toString() {
            return (udp ? "udp " : "tcp ") + flag + "," + imei + "," + cmd + "," + data;
        }
    }

    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final LinkedBlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
    private volatile Socket client;
    private volatile SocketAddress udpPeer;
    private volatile String imei = "";
    private volatile boolean running = true;

    public PlatformServer() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket(0, 5, lo);
        udp = new DatagramSocket(new InetSocketAddress(lo, 0));
        Thread accept = new Thread(this::acceptLoop, "platform-tcp");
        accept.setDaemon(true);
        accept.start();
        Thread datagrams = new Thread(this::udpLoop, "platform-udp");
        datagrams.setDaemon(true);
        datagrams.start();
    }

    public String host() {
        return tcp.getInetAddress().getHostAddress();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    /** The IMEI of the last device frame. */
    public String imei() {
        return imei;
    }

    public boolean connected() {
        Socket s = client;
        return s != null && !s.isClosed();
    }

    /** A server frame, built as the device parses it. */
    public static byte[] frame(char flag, String imei, String cmd, String data) {
        return frame("@@", flag, imei, cmd, data);
    }

    /** A frame led by "@@" (server) or "$$" (device). */
    public static byte[] frame(String lead, char flag, String imei, String cmd, String data) {
        String tail = "," + imei + "," + cmd + "," + data + "*";
        String head = lead + flag + (tail.length() + 4) + tail;
        String sum = checksum(head.getBytes(StandardCharsets.ISO_8859_1));
        return (head + sum + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String checksum(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum = (sum + b) & 0xFF;
        }
        return String.format("%02X", sum);
    }

    /** Sends one command over TCP to the device heard last. */
    public void send(char flag, String cmd, String data) throws IOException {
        write(frame(flag, imei, cmd, data));
    }

    /** Writes bytes as they are over TCP (for frames split or joined on purpose). */
    public void write(byte[] bytes) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    /** Sends one command over UDP to the device's last datagram address. */
    public void sendUdp(char flag, String cmd, String data) throws IOException {
        byte[] b = frame(flag, imei, cmd, data);
        udp.send(new DatagramPacket(b, b.length, udpPeer));
    }

    /** The next device frame with this command, or null after timeoutMs. */
    public Frame await(String cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        long left;
        while ((left = end - System.currentTimeMillis()) > 0) {
            Frame f = frames.poll(left, TimeUnit.MILLISECONDS);
            if (f != null && f.cmd.equals(cmd)) {
                return f;
            }
        }
        return null;
    }

    public void stop() {
        running = false;
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        udp.close();
        Socket s = client;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = tcp.accept();
                client = s;
                Thread t = new Thread(() -> readLoop(s), "platform-tcp-read");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket s) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                pending.write(buf, 0, n);
                String text = new String(pending.toByteArray(), StandardCharsets.ISO_8859_1);
                int consumed = take(text, false);
                byte[] rest = pending.toByteArray();
                pending.reset();
                pending.write(rest, consumed, rest.length - consumed);
            }
        } catch (IOException ignored) {
        }
    }

    private void udpLoop() {
        byte[] buf = new byte[4096];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                udpPeer = p.getSocketAddress();
                take(new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1), true);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Parses the complete frames of text (by their length field), returns the chars used. */
    private int take(String text, boolean fromUdp) {
        int used = 0;
        int start;
        while ((start = text.indexOf("$$", used)) >= 0) {
            int comma = text.indexOf(',', start);
            if (comma < 0) {
                return start;
            }
            int end;
            try {
                end = comma + Integer.parseInt(text.substring(start + 3, comma));
            } catch (NumberFormatException e) {
                used = start + 2;
                continue;
            }
            if (end > text.length()) {
                return start;
            }
            // <flag><len>,<IMEI>,<CMD>,<data>*<sum> without the closing CR LF
            onFrame(text.substring(start + 2, end - 2), fromUdp);
            used = end;
        }
        // what is left holds no frame start, except maybe a lone '$' at the end
        return !fromUdp && text.endsWith("$") ? text.length() - 1 : text.length();
    }

    private void onFrame(String body, boolean fromUdp) {
        // body: <flag><len>,<IMEI>,<CMD>,<data>*<sum>
        String[] p = body.split(",", 4);
        if (p.length < 3 || p[0].isEmpty()) {
            return;
        }
        int star = p.length == 4 ? p[3].lastIndexOf('*') : -1;
        if (star < 0) {
            return;
        }
        String data = p[3].substring(0, star);
        String cmd = p[2];
        imei = p[1];
        Frame f = new Frame(p[0].charAt(0), p[1], cmd, data, fromUdp);
        if (f.cmd.equals("AAC")) {
            // the link probe: echoed back with the device's own flag, IMEI and data
            byte[] echo = frame(f.flag, f.imei, "AAC", f.data);
            try {
                if (fromUdp) {
                    udp.send(new DatagramPacket(echo, echo.length, udpPeer));
                } else {
                    write(echo);
                }
            } catch (IOException ignored) {
            }
        }
        frames.add(f);
    }
}
