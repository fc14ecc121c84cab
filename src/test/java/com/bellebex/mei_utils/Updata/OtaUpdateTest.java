package com.bellebex.mei_utils.Updata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.Application;
import android.content.Intent;

import com.bellebex.mei_utils.DeviceUtil;
import com.bellebex.mei_utils.FileUtils2;
import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.ServerLinkForTest;
import com.bellebex.mei_utils.BroadcastReceiver.InstallResultReceiver;
import com.bellebex.mei_utils.command.CommandUtil;
import com.bellebex.mei_utils.command.ReceiveDataRunnable;
import com.bellebex.mei_utils.ftp.FtpTestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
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

/**
 * OTA from the platform server's commands: FC6 names the package, FC7 gives the FTP server; the
 * device downloads it by FTP, unzips it, checks MD5.txt, then hands the apk to the installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class OtaUpdateTest {
    private static final String PACKAGE = "MD500S-V2.1.zip";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FtpTestServer ftp;
    private ServerLinkForTest platform;
    private Context context;
    private byte[] apk;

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
        platform = new ServerLinkForTest(context);
        apk = new byte[64 * 1024];
        new Random(3).nextBytes(apk);
    }

    @After
    public void tearDown() throws Exception {
        platform.close();
        ftp.stop();
    }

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

    private void serverSends(CommandUtil device, String type, String content) {
        String frame = "@@A00,860000000000017," + type + "," + content + "*00\r\n";
        new ReceiveDataRunnable(device, frame, frame.getBytes(StandardCharsets.ISO_8859_1), 1, context).run();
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
        assertNotNull(platform.reply("FC6", 10));
        serverSends(device, "FC7", "127.0.0.1," + ftp.port + ",1," + FtpTestServer.USER + ","
                + FtpTestServer.PASSWORD + ",/ota/");
        String downloaded = platform.reply("FC7", 30);
        assertTrue(String.valueOf(downloaded), downloaded != null && downloaded.contains(",FC7,OK*"));
    }

    @Test
    public void packageWithRightMd5GoesToTheInstaller() throws Exception {
        File probe = tmp.newFile("probe.apk");
        java.nio.file.Files.write(probe.toPath(), apk);
        downloadAndCheck(FileUtils2.getFileMD5s(probe, 16).toUpperCase() + "\r\n");
        String started = platform.reply("FC3", 20);
        assertTrue(String.valueOf(started), started != null && started.contains(",FC3,1*"));
        long until = System.currentTimeMillis() + 10000;
        while (installResults() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertEquals(1, installResults());
    }

    @Test
    public void packageWithWrongMd5IsRefused() throws Exception {
        downloadAndCheck("0123456789ABCDEF0123456789ABCDEF\r\n");
        assertNotNull(platform.reply("FC4", 20));
        assertEquals(0, installResults());
    }
}
