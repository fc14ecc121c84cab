package com.bellebex.mei_utils.rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaCodec;
import com.bellebex.mei_utils.AvcEncoder;
import com.bellebex.mei_utils.AvcEncoderRecordTest;
import com.bellebex.mei_utils.AvmsgUtil;
import com.bellebex.mei_utils.MediaPacket;
import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.ShadowVideoEncoder;
import com.bellebex.mei_utils.core.DeviceLink;
import com.standin.mcu.McuStandIn;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import platformserver.PlatformServer;

/**
 * Playback (job 9): a clip the recorder's writer stored as .avmsg (and indexed in the evidence
 * database) is found by channel and time and sent to a loopback listener as realtime packets,
 * asked for by the platform server's A9D on the link the MCU ordered to the started device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class, shadows = ShadowRtmpHelper.class)
public class PlaybackTest {
    private PlatformServer server;

    @BeforeClass
    public static void serialPorts() throws Exception {
        DeviceLink.open("ttyHS1");
    }

    @AfterClass
    public static void stopMcu() throws Exception {
        DeviceLink.close();
    }

    @After
    public void tearDown() throws Exception {
        DeviceLink.closeDevice();
        if (server != null) {
            server.stop();
        }
    }

    /** The clip's start and end from its name, as BCD yyMMddHHmmss. */
    private static byte[] times(File clip) {
        String[] parts = clip.getName().split("_");
        byte[] b = new byte[12];
        for (int i = 0; i < 12; i++) {
            b[i] = (byte) Integer.parseInt(parts[1 + i / 6].substring(i % 6 * 2, i % 6 * 2 + 2), 16);
        }
        return b;
    }


    private static byte[] nal(int type, int size) {
        byte[] b = new byte[size];
        b[3] = 1;
        b[4] = (byte) type;
        for (int i = 5; i < size; i++) {
            b[i] = (byte) (i * 7 + type);
        }
        return b;
    }

    /** Waits until the writer has finished the file and its evidence row is stored. */
    private static void written(File file) throws InterruptedException {
        long len = -1;
        for (int i = 0; i < 50 && (len != file.length() || len <= 16); i++) {
            len = file.length();
            Thread.sleep(100);
        }
        Thread.sleep(500); // the evidence row is stored off the writer's thread
    }

    /** The platform server asks for the clip (A9D) to be played to this loopback port. */
    private void a9d(File clip, int port) throws Exception {
        // ip, TCP port, UDP port, channel 1, audio and video, main stream, capture type,
        // review style, rank, then start and end as BCD yyMMddHHmmss
        ByteArrayOutputStream a9d = new ByteArrayOutputStream();
        a9d.write(9);
        a9d.write("127.0.0.1".getBytes(StandardCharsets.US_ASCII));
        a9d.write(new byte[]{(byte) (port >> 8), (byte) port, 0, 0, 1, 0, 0, 0, 0, 0});
        a9d.write(times(clip));
        server.send('p', "A9D", new String(a9d.toByteArray(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void recordedClipIsPlayedBackAsPackets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sd = AvcEncoderRecordTest.sdCard();

        // a one-GOP clip on channel 1 (camera 0), written as the recorder writes it
        AvmsgUtil clip = new AvmsgUtil(app, 0, "2026121713", "Video", 3, 60, 25, 1280, 720, "", false,
                AvmsgUtil.Companion.getH264CODE());
        byte[] sps = nal(0x67, 12);
        byte[] pps = nal(0x68, 8);
        clip.setSps(sps);
        clip.setPps(pps);
        clip.setVps(new byte[0]);
        clip.supportType(true, true);
        clip.setStartRecord(true);
        byte[] key = nal(0x65, 1500);
        List<byte[]> frames = new ArrayList<>();
        clip.writeVideoDataDirect(key, MediaCodec.BUFFER_FLAG_KEY_FRAME, 0);
        for (int i = 0; i < 3; i++) {
            byte[] p = nal(0x41, 300 + i);
            p[5] = (byte) 0xC0; // first_mb 0, P slice
            frames.add(p);
            clip.writeVideoDataDirect(p, 0, 0);
        }
        byte[] aac = {(byte) 0xFF, (byte) 0xF9, 0x4C, 0x40, 0x03, 0x1F, (byte) 0xFC, 0x21, 0x10};
        clip.writeAudioDataDirect(aac);
        byte[] gps = "$$GPS,1,2,3".getBytes();
        clip.writeGpsDataDirect(gps);
        String path = clip.getPath();
        clip.release();
        File file = new File(path);
        assertTrue(file.getPath(), file.getPath().startsWith(sd.getPath() + File.separator + "Video"));
        written(file);

        // the platform server asks for it (A9D) on the link the MCU ordered
        server = DeviceLink.linkToPlatform();
        try (ServerSocket platform = DeviceLink.a9aListener()) {
            platform.setSoTimeout(10000);
            a9d(file, platform.getLocalPort());
            try (Socket link = platform.accept()) {
                link.setSoTimeout(5000);
                InputStream in = link.getInputStream();
                ByteArrayOutputStream keyFrame = new ByteArrayOutputStream();
                MediaPacket p;
                do {
                    p = MediaPacket.read(in);
                    assertEquals(98, p.pt);
                    assertEquals(0, p.dataType);
                    assertEquals(1, p.channel);
                    keyFrame.write(p.body);
                } while (!p.last);
                ByteArrayOutputStream expected = new ByteArrayOutputStream();
                expected.write(sps);
                expected.write(pps);
                expected.write(key);
                assertArrayEquals(expected.toByteArray(), keyFrame.toByteArray());
                for (byte[] frame : frames) {
                    p = MediaPacket.read(in);
                    assertEquals(98, p.pt);
                    assertEquals(1, p.dataType);
                    assertArrayEquals(frame, p.body);
                }
                p = MediaPacket.read(in);
                assertEquals(19, p.pt);
                assertEquals(3, p.dataType);
                assertArrayEquals(aac, p.body);
                p = MediaPacket.read(in);
                assertEquals(91, p.pt);
                assertEquals(4, p.dataType);
                assertArrayEquals(gps, p.body);
                assertEquals(-1, in.read());
            }
        } finally {
            RebroadcastController.getInstance().stop77();
        }
    }

    /**
     * A position the MCU reports (a CCE record on its GPS port) goes into the recording of the
     * channel that records, and comes back with it in A9D's playback.
     */
    @Test
    @Config(shadows = {ShadowRtmpHelper.class, ShadowVideoEncoder.class})
    public void mcuPositionIsRecordedAndPlayedBack() throws Exception {
        File sd = AvcEncoderRecordTest.sdCard();
        AvcEncoder encoder = AvcEncoderRecordTest.channel1();
        AvcEncoderRecordTest.feed(encoder, 40);
        byte[] cce = McuStandIn.cce(0x23, 0, 22.5, 114.05, 60);
        DeviceLink.gpsSend(cce);
        AvcEncoderRecordTest.feed(encoder, 25);
        encoder.stop();
        File[] files = new File(sd, "Video").listFiles()[0].listFiles();
        assertEquals(1, files.length);
        written(files[0]);

        server = DeviceLink.linkToPlatform();
        try (ServerSocket platform = DeviceLink.a9aListener()) {
            platform.setSoTimeout(10000);
            a9d(files[0], platform.getLocalPort());
            try (Socket link = platform.accept()) {
                link.setSoTimeout(5000);
                MediaPacket p;
                do {
                    p = MediaPacket.read(link.getInputStream());
                } while (p.pt != 91);
                assertArrayEquals(cce, p.body);
            }
        } finally {
            RebroadcastController.getInstance().stop77();
        }
    }

    /**
     * Playback over RTMP (the platform server's AB4): an H.264 clip whose key frames carry an SEI ahead of the IDR slice goes
     * out as an AVC stream (FLV codec id 7), each key frame whole.
     */
    @Test
    public void recordedClipIsPlayedBackOverRtmp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AvcEncoderRecordTest.sdCard();
        AvmsgUtil clip = new AvmsgUtil(app, 0, "2026121713", "Video", 3, 60, 25, 1280, 720, "", false,
                AvmsgUtil.Companion.getH264CODE());
        clip.setSps(nal(0x67, 12));
        clip.setPps(nal(0x68, 8));
        clip.setVps(new byte[0]);
        clip.supportType(true, false);
        clip.setStartRecord(true);
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        key.write(nal(0x06, 20));
        key.write(nal(0x65, 1500));
        for (int gop = 0; gop < 2; gop++) {
            clip.writeVideoDataDirect(key.toByteArray(), MediaCodec.BUFFER_FLAG_KEY_FRAME, 0);
            for (int i = 0; i < 12; i++) {
                clip.writeVideoDataDirect(nal(0x41, 300), 0, 0);
            }
        }
        String path = clip.getPath();
        clip.release();
        File file = new File(path);
        written(file);

        server = DeviceLink.linkToPlatform();
        try (ServerSocket media = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            media.setSoTimeout(10000);
            // AB4: url, channel 1, audio and video, main stream, capture type, review style, rank,
            // start and end
            String url = "rtmp://127.0.0.1:" + media.getLocalPort() + "/playback/1";
            ByteArrayOutputStream ab4 = new ByteArrayOutputStream();
            ab4.write(url.length());
            ab4.write(url.getBytes(StandardCharsets.US_ASCII));
            ab4.write(new byte[]{1, 0, 0, 0, 0, 0});
            ab4.write(times(file));
            server.send('q', "AB4", new String(ab4.toByteArray(), StandardCharsets.ISO_8859_1));
            try (Socket link = media.accept()) {
                link.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(link.getInputStream());
                in.skipBytes(13);
                while (true) {
                    int type = in.readUnsignedByte();
                    byte[] body = new byte[in.readUnsignedByte() << 16 | in.readUnsignedShort()];
                    in.skipBytes(7);
                    in.readFully(body);
                    in.readInt();
                    if (type != 9) {
                        continue;
                    }
                    assertEquals("codec id", 7, body[0] & 0x0F);
                    if (body[0] >> 4 == 1 && body[1] == 1) {
                        // the NAL units of the key frame, each behind its 4-byte length
                        List<Integer> nalTypes = new ArrayList<>();
                        for (int at = 5; at < body.length; ) {
                            int n = (body[at] & 0xFF) << 24 | (body[at + 1] & 0xFF) << 16 | (body[at + 2] & 0xFF) << 8 | (body[at + 3] & 0xFF);
                            nalTypes.add(body[at + 4] & 0x1F);
                            at += 4 + n;
                        }
                        assertEquals(Arrays.asList(6, 5), nalTypes);
                        break;
                    }
                }
            }
        } finally {
            RebroadcastController.getInstance().stop77();
        }
    }
}
