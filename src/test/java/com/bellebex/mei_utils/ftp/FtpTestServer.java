package com.bellebex.mei_utils.ftp;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** A real Apache FtpServer on 127.0.0.1 with one made-up user whose home is a temp folder. */
public final class FtpTestServer {
    public static final String USER = "devuser";
    public static final String PASSWORD = "devpass";

    public final File home;
    public final int port;
    private final FtpServer server;

    public FtpTestServer(File home) throws Exception {
        this(home, null);
    }

    /** With a Ftplet that sees each command first (one that holds an upload, say). */
    public FtpTestServer(File home, Ftplet ftplet) throws Exception {
        this.home = home;
        // Binding port 0 picks a free port, and the socket is closed at once so the FTP listener
        // can bind that number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Both passive addresses are loopback, so PASV replies send the client's data connection
        // to 127.0.0.1.
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listener.createListener());
        // The Ftplet is set only when one is given. The one-argument constructor passes null and
        // keeps the factory's defaults.
        if (ftplet != null) serverFactory.setFtplets(new java.util.HashMap<>(Collections.singletonMap("test", ftplet)));
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        // Write permission lets the client create the date folders and store or append files.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
    }

    /**
     * The FTP part of a server upload command (A9F/W9F): this server, remote path, channel, and
     * the time range as BCD yyMMddHHmmss; alarm flags and media fields zero.
     */
    public String ftpInfo(String path, int channel, String startBcd, String endBcd) {
        java.io.ByteArrayOutputStream p = new java.io.ByteArrayOutputStream();
        // Fields go in the order host, port, user, password, path, and null stands for the port.
        // The port is written as two big-endian bytes, so 2121 gives 0x08 0x49. Each string is one
        // length byte then its UTF-8 bytes, so a length over 255 would wrap.
        for (String f : new String[]{"127.0.0.1", null, USER, PASSWORD, path}) {
            if (f == null) {
                p.write(port >> 8);
                p.write(port);
                continue;
            }
            byte[] b = f.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            p.write(b.length);
            p.write(b, 0, b.length);
        }
        p.write(channel);
        for (String t : new String[]{startBcd, endBcd}) {
            // Each 12-digit time is read two digits at a time as hex, so "23" becomes byte 0x23.
            // This is BCD at six bytes per time: 231005083000 gives 23 10 05 08 30 00.
            for (int i = 0; i < 12; i += 2) {
                p.write(Integer.parseInt(t.substring(i, i + 2), 16));
            }
        }
        // Twelve zero bytes fill the alarm-flag and media fields.
        p.write(new byte[12], 0, 12);
        // ISO-8859-1 maps each byte to one char of the same value, so the binary layout survives
        // inside the String command text.
        return new String(p.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public void stop() {
        server.stop();
    }
}
