package com.bellebex.mei_utils.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellebex.mei_utils.DeviceUtil;
import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.ServerLinkForTest;
import com.bellebex.mei_utils.command.CommandUtil;
import com.bellebex.mei_utils.command.ReceiveDataRunnable;
import com.bratara.eep2idhelper.FtpEvidenceBean;
import com.bratara.eep2idhelper.FtpEvidenceHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Random;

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
 * Server command A9F: find the recorded clip of a channel and time range in the evidence table
 * and upload it by FTP to the server the command names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class EvidenceUploadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FtpTestServer ftp;
    private ServerLinkForTest platform;
    private Context context;
    private File videos;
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
        videos = tmp.newFolder("Video");
    }

    @After
    public void tearDown() throws Exception {
        platform.close();
        ftp.stop();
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

    @Test
    public void a9fFindsTheClipAndUploadsIt() throws Exception {
        FtpEvidenceBean gone = record(1, "231005083000", "231005083100", false);
        FtpEvidenceBean wanted = record(1, "231005083000", "231005083100", true);
        record(2, "231005083000", "231005083100", true);
        record(1, "231005083100", "231005083200", true);

        String frame = "@@A00,860000000000017,A9F," + ftp.ftpInfo("EVID", 1, "231005083000", "231005083100") + "*00\r\n";
        new ReceiveDataRunnable(new CommandUtil(), frame, frame.getBytes(StandardCharsets.ISO_8859_1), 1, context).run();

        String reply = platform.reply("A9F", 10);
        assertTrue(String.valueOf(reply), reply != null && reply.contains(",A9F,OK*"));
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
    }
}
