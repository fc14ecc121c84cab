package com.bellebex.mei_utils;

import android.content.Context;

import com.bellebex.mei_utils.socket.Listen;
import com.bellebex.mei_utils.socket.TCPSocket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The platform server's end of link 1 for tests: a loopback listener that the device's own
 * TCPSocket connects to (put in MyApp.socketUtilmap), collecting the device's "$$.." reply lines.
 */
public final class ServerLinkForTest {
    private final ServerSocket server;
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    public final TCPSocket deviceSide = new TCPSocket();

    public ServerLinkForTest(Context context) throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread reader = new Thread(() -> {
            try (Socket s = server.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        }, "server-link");
        reader.setDaemon(true);
        reader.start();
        deviceSide.initAddress("127.0.0.1", server.getLocalPort());
        deviceSide.setListen(new Listen.SocketListen() {
            @Override public void ConnectionSuccessful(int linkNo) { }
            @Override public void disconnect() { }
            @Override public void changeParmters() { }
            @Override public void Senddata(String str) { }
            @Override public void Receivedata(String s, short[] d, byte[] d2, int linkno) { }
        });
        deviceSide.initSocket(context, 1);
        long until = System.currentTimeMillis() + 10000;
        while (!deviceSide.isConnect() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        MyApp.Companion.getSocketUtilmap().put(1, deviceSide);
        MyApp.Companion.setLastLinkNO(1);
    }

    /** The next reply line whose instruction type is {@code type}, or null after the timeout. */
    public String reply(String type, long seconds) throws InterruptedException {
        long until = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < until) {
            String l = lines.poll(200, TimeUnit.MILLISECONDS);
            if (l != null && l.contains("," + type + ",")) {
                return l;
            }
        }
        return null;
    }

    public void close() throws Exception {
        deviceSide.closeSocket();
        server.close();
    }
}
