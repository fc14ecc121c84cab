package com.bellebex.mei_utils.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.bellebex.mei_utils.DeviceUtil;
import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.ServerLinkForTest;
import com.bellebex.mei_utils.command.CommandUtil;
import com.bellebex.mei_utils.command.ReceiveDataRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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

/**
 * Log upload from the server: WB8 lists the log sets on the SD card for a time range, W9F zips
 * the set it names and uploads the zip by FTP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class LogUploadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FtpTestServer ftp;
    private ServerLinkForTest platform;
    private Context context;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DeviceUtil.Companion.getInstance().init(context);
        ftp = new FtpTestServer(tmp.newFolder("ftproot"));
        platform = new ServerLinkForTest(context);
    }

    @After
    public void tearDown() throws Exception {
        platform.close();
        ftp.stop();
    }

    private void serverSends(CommandUtil device, String type, String content) {
        String frame = "@@A00,860000000000017," + type + "," + content + "*00\r\n";
        new ReceiveDataRunnable(device, frame, frame.getBytes(StandardCharsets.ISO_8859_1), 1, context).run();
    }

    private static String bcd(String digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 2) {
            b.append((char) Integer.parseInt(digits.substring(i, i + 2), 16));
        }
        return b.toString();
    }

    @Test
    public void w9fZipsTheListedLogSetAndUploadsIt() throws Exception {
        // an SD card holding two log files written a minute apart (FAT keeps whole seconds)
        File sd = tmp.newFolder("sdcard");
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", sd, "SD", UserHandle.getUserHandleForUid(0),
                "mounted").setIsRemovable(true).build());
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
        serverSends(device, "WB8", bcd("01" + "231005070000" + "231005090000"));
        assertNotNull(platform.reply("WB8", 10));
        serverSends(device, "W9F", ftp.ftpInfo("LOGS", 1, "231005080000", "231005080100"));
        String reply = platform.reply("W9F", 10);
        assertTrue(String.valueOf(reply), reply != null && reply.contains(",W9F,OK*"));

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
}
