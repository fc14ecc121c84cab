package com.bellebex.mei_utils.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.bellebex.mei_utils.BroadcastReceiver.InstallResultReceiver;
import com.bellebex.mei_utils.DeviceUtil;
import com.bellebex.mei_utils.FileUtils2;
import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.command.CommandUtil;
import com.bellebex.mei_utils.command.ReceiveDataRunnable;
import com.bellebex.mei_utils.socket.Listen;
import com.bellebex.mei_utils.socket.TCPSocket;
import com.bratara.eep2idhelper.FtpEvidenceBean;
import com.bratara.eep2idhelper.FtpEvidenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import platformserver.PlatformServer;

/**
 * Platform server commands that move files by FTP: evidence (A9F) and log (WB8/W9F) uploads and
 * the OTA download (FC6/FC7). The device's link 1 is a TCPSocket to the platform server stand-in;
 * the commands reach the device as ReceiveDataRunnable hands them on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class ServerFtpCommandsTest {
    private static final String PACKAGE = "MD500S-V2.1.zip";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FtpTestServer ftp;
    private PlatformServer server;
    private final TCPSocket link = new TCPSocket();
    private Context context;
    private File videos;
    private byte[] apk;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the device is on Wi-Fi (its link to the platform server must count as up)
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // what the device start does (MCUOrderCommunication on the MCU variant)
        DeviceUtil.Companion.getInstance().init(context);
        ftp = new FtpTestServer(tmp.newFolder("ftproot"));
        server = new PlatformServer();
        link.initAddress(server.host(), server.tcpPort());
        link.setListen(new Listen.SocketListen() {
            @Override public void ConnectionSuccessful(int linkNo) { }
            @Override public void disconnect() { }
            @Override public void changeParmters() { }
            @Override public void Senddata(String str) { }
            @Override public void Receivedata(String s, short[] d, byte[] d2, int linkno) { }
        });
        link.initSocket(context, 1);
        long until = System.currentTimeMillis() + 10000;
        while (!link.isConnect() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        MyApp.Companion.getSocketUtilmap().put(1, link);
        MyApp.Companion.setLastLinkNO(1);
        videos = tmp.newFolder("Video");
        apk = new byte[64 * 1024];
        new Random(3).nextBytes(apk);
    }

    @After
    public void tearDown() throws Exception {
        link.closeSocket();
        server.stop();
        ftp.stop();
    }

    private void serverSends(CommandUtil device, String type, String content) {
        String frame = "@@A00,860000000000017," + type + "," + content + "*00\r\n";
        new ReceiveDataRunnable(device, frame, frame.getBytes(StandardCharsets.ISO_8859_1), 1, context).run();
    }

    /** The device's next reply of this type at the platform server, or null after the timeout. */
    private PlatformServer.Frame reply(String type, long seconds) throws InterruptedException {
        return server.await(type, seconds * 1000);
    }

    /** A clip as the recorder stores it: the file, and its row in the evidence table. */
    private FtpEvidenceBean record(int channel, String start, String end, boolean keepFile) throws Exception {
        File f = new File(videos, "CH" + channel + "_" + start + "_" + end + "_E0S0_0_1_1_" + (keepFile ? 0 : 1) + ".avmsg");
        byte[] data = new byte[32 * 1024 + channel];
        new Random(channel).nextBytes(data);
        Files.write(f.toPath(), data);
        FtpEvidenceBean bean = new FtpEvidenceBean();
        bean.setFileName(f.getAbsolutePath());
        bean.setFileType("VIDEO");
        bean.setCreateDate(sdf.parse(start));
        bean.setStartDate(sdf.parse(start));
        bean.setEndDate(sdf.parse(end));
        bean.setChannnel(channel);
        bean.setFileSize(f.length());
        FtpEvidenceHelper.getFtpdbHelper().add(bean);
        if (!keepFile) {
            assertTrue(f.delete());
        }
        return bean;
    }

    /**
     * Server command A9F: find the recorded clip of a channel and time range in the evidence table
     * and upload it by FTP to the server the command names; AB8 lists such clips.
     */
    @Test
    public void a9fFindsTheClipAndUploadsIt() throws Exception {
        FtpEvidenceBean gone = record(1, "231005083000", "231005083100", false);
        FtpEvidenceBean wanted = record(1, "231005083000", "231005083100", true);
        record(2, "231005083000", "231005083100", true);
        record(1, "231005083100", "231005083200", true);

        serverSends(new CommandUtil(), "A9F", ftp.ftpInfo("EVID", 1, "231005083000", "231005083100"));

        PlatformServer.Frame reply = reply("A9F", 10);
        assertNotNull("no A9F reply", reply);
        assertEquals("OK", reply.data);
        File local = new File(wanted.getFileName());
        File remote = new File(ftp.home, "EVID/2023-10-05/" + local.getName());
        long until = System.currentTimeMillis() + 30000;
        while (remote.length() < local.length() && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(remote.toPath()));
        assertEquals(1, new File(ftp.home, "EVID/2023-10-05").list().length);
        // the row whose file is gone is dropped from the evidence table
        assertNull(FtpEvidenceHelper.getFtpdbHelper().selectByName(gone.getFileName()));
        // the upload's result leaves the device's clip and its row in place
        for (long end = System.currentTimeMillis() + 5000; local.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the uploaded clip was deleted", local.exists());
        assertNotNull(FtpEvidenceHelper.getFtpdbHelper().selectByName(wanted.getFileName()));

        // AB8 lists a channel's clips in a time range: pages, this page, total, on this page, then
        // 30 bytes a clip (channel, start and end in BCD...); none found gives an empty page
        String ab8 = bcd("0123100508300023100508320000000000000000000000000000");
        serverSends(new CommandUtil(), "AB8", ab8);
        String list = reply("AB8", 10).data;
        assertEquals(bcd("0001" + "0000" + "00000002" + "00000002"), list.substring(0, 12));
        assertEquals(12 + 2 * 30, list.length());
        assertEquals(bcd("01" + "231005083000" + "231005083100"), list.substring(12, 25));
        serverSends(new CommandUtil(), "AB8", "\u0003" + ab8.substring(1));
        assertEquals(bcd("0001" + "0000" + "00000000" + "00000000"), reply("AB8", 10).data);
    }

    /** A9D plays a clip back to the host and TCP port it names; A9E stops it. */
    @Test
    @Config(shadows = com.bellebex.mei_utils.rtmp.ShadowRtmpHelper.class)
    public void a9dPlaysBackToTheHostItNames() throws Exception {
        record(1, "231005083000", "231005083100", true);
        try (java.net.ServerSocket host = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            host.setSoTimeout(10000);
            int port = host.getLocalPort();
            serverSends(new CommandUtil(), "A9D", "\u0009127.0.0.1" + (char) (port >> 8) + (char) (port & 0xFF)
                    + bcd("0000" + "010000000000" + "231005083000" + "231005083100"));
            assertEquals("OK", reply("A9D", 10).data);
            try (java.net.Socket s = host.accept()) {
                assertTrue(s.isConnected());
            }
            serverSends(new CommandUtil(), "A9E", bcd("010200000000000000"));
            assertEquals("OK", reply("A9E", 10).data);
        }
    }

    private static String bcd(String digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 2) {
            b.append((char) Integer.parseInt(digits.substring(i, i + 2), 16));
        }
        return b.toString();
    }

    /** An SD card as the device sees it (FileUtils2.getStoragePath). */
    private File sdCard() throws Exception {
        File sd = tmp.newFolder("sdcard");
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", sd, "SD", UserHandle.getUserHandleForUid(0),
                "mounted").setIsRemovable(true).build());
        return sd;
    }

    /**
     * Log upload from the server: WA4 marks the days of a month that have logs, WB8 lists the log
     * sets on the SD card for a time range, W9F zips the set it names and uploads the zip by FTP.
     */
    @Test
    public void w9fZipsTheListedLogSetAndUploadsIt() throws Exception {
        // an SD card holding two log files written a minute apart (FAT keeps whole seconds)
        File sd = sdCard();
        File logDir = new File(sd, "MD500S_Log");
        assertTrue(logDir.mkdirs());
        long t0 = sdf.parse("231005080000").getTime();
        Map<String, String> logs = new HashMap<>();
        logs.put("a.log", "boot\n");
        logs.put("b.log", "gps fix\n");
        Files.write(new File(logDir, "a.log").toPath(), logs.get("a.log").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(logDir, "b.log").toPath(), logs.get("b.log").getBytes(StandardCharsets.UTF_8));
        assertTrue(new File(logDir, "a.log").setLastModified(t0));
        assertTrue(new File(logDir, "b.log").setLastModified(t0 + 60000));

        CommandUtil device = new CommandUtil();
        // October 2023: the logs are of the 5th, bit 4; the second mask is always zero
        serverSends(device, "WA4", bcd("2310"));
        assertEquals(bcd("2310" + "00000010" + "00000000"), reply("WA4", 10).data);
        serverSends(device, "WB8", bcd("01" + "231005070000" + "231005090000"));
        assertNotNull(reply("WB8", 10));
        serverSends(device, "W9F", ftp.ftpInfo("LOGS", 1, "231005080000", "231005080100"));
        PlatformServer.Frame reply = reply("W9F", 10);
        assertNotNull("no W9F reply", reply);
        assertEquals("OK", reply.data);

        String zipName = t0 + "_" + (t0 + 60000) + ".zip";
        File remote = null;
        long until = System.currentTimeMillis() + 30000;
        while (remote == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
            remote = find(new File(ftp.home, "LOGS"), zipName);
        }
        assertNotNull(remote);
        Map<String, String> got = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(remote))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.isDirectory()) {
                    got.put(new File(e.getName()).getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        assertEquals(logs, got);
    }

    /**
     * D9D uploads a file of the GPSLog folder to the device's FTP server; a name leading out of
     * that folder is refused without an answer.
     */
    @Test
    public void d9dUploadsOnlyFromTheGpsLogFolder() throws Exception {
        File gpsLog = new File(sdCard(), "GPSLog");
        assertTrue(gpsLog.mkdirs());
        Files.write(new File(gpsLog, "track.txt").toPath(), "$GPRMC\n".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(gpsLog.getParentFile(), "secret.txt").toPath(), new byte[]{1});
        FTPClientConnectPoolImpl pool = FTPClientConnectPoolImpl.getInstance();
        pool.setHostname("127.0.0.1");
        pool.setPort(ftp.port);
        pool.setUsername(FtpTestServer.USER);
        pool.setPassword(FtpTestServer.PASSWORD);

        CommandUtil device = new CommandUtil();
        serverSends(device, "D9D", "../secret.txt");
        serverSends(device, "D9D", "track.txt");
        PlatformServer.Frame reply = reply("D9D", 20);
        assertNotNull("no D9D reply", reply);
        assertEquals("OK", reply.data);
        // the reply goes out when the upload starts
        for (long end = System.currentTimeMillis() + 10000; find(ftp.home, "track.txt") == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertNotNull(find(ftp.home, "track.txt"));
        assertNull(find(ftp.home, "secret.txt"));
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (File f : files) {
            if (f.isDirectory()) {
                File r = find(f, name);
                if (r != null) return r;
            } else if (f.getName().equals(name) && f.length() > 0) {
                return f;
            }
        }
        return null;
    }

    /**
     * OTA from the platform server's commands: FC6 names the package, FC7 gives the FTP server; the
     * device downloads it by FTP, unzips it, checks MD5.txt, then hands the apk to the installer.
     */
    private void putPackageOnServer(String md5Line) throws Exception {
        File dir = new File(ftp.home, "ota");
        assertTrue(dir.mkdirs());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, PACKAGE)))) {
            zip.putNextEntry(new ZipEntry("MD500S_V2.apk"));
            zip.write(apk);
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("MD5.txt"));
            zip.write(md5Line.getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
    }

    /** Install sessions committed so far: each one's result is broadcast to InstallResultReceiver. */
    private int installResults() {
        int n = 0;
        for (Intent i : shadowOf((Application) context).getBroadcastIntents()) {
            if (i.getComponent() != null
                    && i.getComponent().getClassName().equals(InstallResultReceiver.class.getName())) {
                n++;
            }
        }
        return n;
    }

    private void downloadAndCheck(String md5Line) throws Exception {
        putPackageOnServer(md5Line);
        CommandUtil device = new CommandUtil();
        serverSends(device, "FC6", PACKAGE);
        assertNotNull(reply("FC6", 10));
        serverSends(device, "FC7", "127.0.0.1," + ftp.port + ",1," + FtpTestServer.USER + ","
                + FtpTestServer.PASSWORD + ",/ota/");
        PlatformServer.Frame downloaded = reply("FC7", 30);
        assertNotNull("no FC7 reply", downloaded);
        assertEquals("OK", downloaded.data);
    }

    @Test
    public void packageWithRightMd5GoesToTheInstaller() throws Exception {
        File probe = tmp.newFile("probe.apk");
        java.nio.file.Files.write(probe.toPath(), apk);
        downloadAndCheck(FileUtils2.getFileMD5s(probe, 16).toUpperCase() + "\r\n");
        PlatformServer.Frame started = reply("FC3", 20);
        assertNotNull("no FC3 reply", started);
        assertEquals("1", started.data);
        long until = System.currentTimeMillis() + 10000;
        while (installResults() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertEquals(1, installResults());
    }

    @Test
    public void packageWithWrongMd5IsRefused() throws Exception {
        downloadAndCheck("0123456789ABCDEF0123456789ABCDEF\r\n");
        assertNotNull(reply("FC4", 20));
        assertEquals(0, installResults());
    }
}
