/*
 * Runs FTPUtil uploads against a real FtpTestServer on loopback. Results come back as Handler
 * messages on a HandlerThread and are collected into blocking queues, which the tests poll with
 * timeouts. Each test calls init and waits for FTP_CONNECTED or FTP_CONNECTED_FAILED before it
 * uploads anything. Progress messages (Local_File_UPLOADING) are kept apart from result codes.
 * FTPUtil is a shared instance, so tearDown puts it to sleep before its handler thread and server
 * go away.
 */
package com.bellebex.mei_utils.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Evidence upload through the connection pool (the path MCU 0x0C46 file transfer ends in): the
 * pool logs in, a partial copy on the server is resumed, progress is reported, the picture lands
 * in its own date folder, and the result is stored under the name the MCU queries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FTPUtilUploadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FtpTestServer server;
    private HandlerThread thread;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server in its own temp root. The watchdog test stops this one and
        // starts one that holds uploads.
        server = new FtpTestServer(tmp.newFolder("ftproot"));
        // FTPUtil's messages are handled on this thread, so results arrive while the test thread
        // blocks in poll.
        thread = new HandlerThread("ftp-results");
        thread.start();
    }

    @After
    public void tearDown() {
        // The shared FTPUtil is put to sleep first, while the thread and server it was given are
        // still alive.
        FTPUtil.getInstance().sleep();
        thread.quit();
        server.stop();
    }

    @Test
    public void uploadResumesPartialFileIntoItsDateFolder() throws Exception {
        final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<Long> progress = new LinkedBlockingQueue<>();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The long under "process" is read as a percentage by the checks for 100 and for
                // more than 50 below.
                if (msg.what == FTPUtil.Local_File_UPLOADING) {
                    progress.add(msg.getData().getLong("process"));
                } else {
                    results.add(msg.what);
                }
            }
        };
        String imei = "860000000000017";
        FTPUtil ftp = FTPUtil.getInstance();
        ftp.init(imei, "127.0.0.1", server.port, FtpTestServer.USER, FtpTestServer.PASSWORD, handler);
        // The upload starts only after the login result, so it does not race the connection.
        assertEquals(Integer.valueOf(FTPUtil.FTP_CONNECTED), results.poll(20, TimeUnit.SECONDS));

        // This is 200 KiB of bytes from a fixed seed, so the data is the same each run and the
        // byte-for-byte comparison catches any misplaced part.
        byte[] picture = new byte[200 * 1024];
        new Random(7).nextBytes(picture);
        // The name begins with 231005083000, and the expected remote folder is the IMEI folder
        // plus 2023-10-05, the date that name starts with.
        File local = new File(tmp.newFolder("evidence"), "231005083000_1.jpg");
        Files.write(local.toPath(), picture);
        // half of it is already on the server from an interrupted upload
        File remoteDir = new File(server.home, imei + "/2023-10-05");
        assertTrue(remoteDir.mkdirs());
        File remote = new File(remoteDir, local.getName());
        // Half is 102400 bytes, the picture's first half. A resumed upload must append the other
        // 102400 bytes to give the whole file.
        byte[] half = new byte[picture.length / 2];
        System.arraycopy(picture, 0, half, 0, half.length);
        Files.write(remote.toPath(), half);

        // The name's state is 3 before the upload. It reads 2 after this success, and the failure
        // test expects 1.
        ftp.getFileSendState().put(local.getName(), 3);
        ftp.ftpUpload(local.getAbsolutePath());

        // The code must be the resume-success code, not plain success, which shows the partial
        // copy on the server was continued.
        assertEquals(Integer.valueOf(FTPUtil.Upload_From_Break_Success), results.poll(30, TimeUnit.SECONDS));
        assertArrayEquals(picture, Files.readAllBytes(remote.toPath()));
        assertTrue(progress.contains(100L));
        // The first progress value already exceeds 50, as the test expects when counting starts
        // from the half the server held.
        assertTrue(progress.peek() > 50);
        assertEquals(Integer.valueOf(2), ftp.getFileSendState().get(local.getName()));
    }

    /**
     * The server holds the first upload past the watchdog's 60 s and lets it go on as the next
     * upload starts: the abandoned one must not write into the next one's streams.
     */
    @Test
    public void uploadAbandonedByTheWatchdogLeavesTheNextOneWhole() throws Exception {
        // The default server is swapped for one whose Ftplet holds the _1.jpg upload until the
        // other upload starts, or for at most 120 s.
        server.stop();
        final CountDownLatch secondStarts = new CountDownLatch(1);
        server = new FtpTestServer(tmp.newFolder("ftproot2"), new DefaultFtplet() {
            @Override
            public FtpletResult onUploadStart(FtpSession session, FtpRequest request) {
                try {
                    // The held upload waits on the latch. The other one releases it and pauses 300
                    // ms, so the held transfer resumes while the next is under way.
                    if (request.getArgument().endsWith("_1.jpg")) {
                        secondStarts.await(120, TimeUnit.SECONDS);
                    } else {
                        secondStarts.countDown();
                        Thread.sleep(300);
                    }
                } catch (InterruptedException e) {
                    // This restores the interrupt flag, and the upload then goes on with the
                    // default result.
                    Thread.currentThread().interrupt();
                }
                return FtpletResult.DEFAULT;
            }
        });
        final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Results are keyed by the message's filename, empty when absent, so the connect
                // result reads as ':' plus its code.
                if (msg.what != FTPUtil.Local_File_UPLOADING) {
                    results.add(msg.getData().getString("filename", "") + ":" + msg.what);
                }
            }
        };
        String imei = "860000000000017";
        FTPUtil ftp = FTPUtil.getInstance();
        ftp.init(imei, "127.0.0.1", server.port, FtpTestServer.USER, FtpTestServer.PASSWORD, handler);
        assertEquals(":" + FTPUtil.FTP_CONNECTED, results.poll(20, TimeUnit.SECONDS));
        File dir = tmp.newFolder("evidence2");
        File held = new File(dir, "231005083000_1.jpg");
        File next = new File(dir, "231005083000_2.jpg");
        // Both files are 2 MiB. The buffer is refilled with seed 5 after the first write, so
        // picture ends up holding the second file's bytes, which the last check compares against.
        byte[] picture = new byte[2 * 1024 * 1024];
        new Random(3).nextBytes(picture);
        Files.write(held.toPath(), picture);
        new Random(5).nextBytes(picture);
        Files.write(next.toPath(), picture);

        ftp.ftpUpload(held.getAbsolutePath());
        ftp.ftpUpload(next.getAbsolutePath());
        // The queue is first in, first out: the held upload must be reported failed within 90 s,
        // past the watchdog's 60 s, and only then the second's success.
        assertEquals(held.getAbsolutePath() + ":" + FTPUtil.Upload_File_Failed, results.poll(90, TimeUnit.SECONDS));
        assertEquals(next.getAbsolutePath() + ":" + FTPUtil.Upload_File_Success, results.poll(30, TimeUnit.SECONDS));
        // The second file must arrive whole, with no bytes from the abandoned first upload mixed
        // into it.
        assertArrayEquals(picture, Files.readAllBytes(new File(server.home, imei + "/2023-10-05/" + next.getName()).toPath()));
    }

    @Test
    public void unreachableServerReportsFailureToTheMcuState() throws Exception {
        final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != FTPUtil.Local_File_UPLOADING) results.add(msg.what);
            }
        };
        // The port comes from a server that is then stopped, so nothing listens there and login
        // fails.
        int closedPort = server.port;
        server.stop();
        FTPUtil ftp = FTPUtil.getInstance();
        ftp.init("860000000000017", "127.0.0.1", closedPort, FtpTestServer.USER, FtpTestServer.PASSWORD, handler);
        assertEquals(Integer.valueOf(FTPUtil.FTP_CONNECTED_FAILED), results.poll(20, TimeUnit.SECONDS));
        File local = tmp.newFile("231005083000_2.jpg");
        Files.write(local.toPath(), new byte[]{1, 2, 3});
        ftp.getFileSendState().put(local.getName(), 3);
        ftp.ftpUpload(local.getAbsolutePath());
        // A failed upload turns the name's state from 3 to 1.
        assertEquals(Integer.valueOf(FTPUtil.Upload_File_Failed), results.poll(30, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), ftp.getFileSendState().get(local.getName()));
    }
}
