/*
 * Runs the started device against a platform server to check live streaming end to end.
 * startDevice sets the IMEI, stores channel 1's encoding record, links to the platform and starts
 * a thread that feeds frames and PCM into channel 1's encoder. Each test orders a stream, reads it
 * from a loopback socket, checks its contents and then orders it stopped. tearDown stops the
 * feeding thread before closing the device and server, then reopens DeviceLink.
 */
package com.bellebex.mei_utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import com.bellebex.mei_utils.core.DeviceLink;
import com.bellebex.mei_utils.rtmp.AvCommandListener;
import com.bellebex.mei_utils.rtmp.ShadowRtmpHelper;
import com.bratara.eep2idhelper.EEP2;
import com.bratara.eep2idhelper.EEP2DBHelper;
import com.bratara.eep2idhelper.EEP2ID;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import platformserver.PlatformServer;

/**
 * Live stream (jobs 6 and 7) from the device's start: the platform server's A9A (realtime over
 * TCP) or AB2 (over RTMP) on the link the MCU ordered reaches the AV listener MyApp registers, and
 * the frames and PCM the camera of channel 1 feeds arrive at a loopback listener; A9B/AB3 end it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class, shadows = {ShadowVideoEncoder.class, ShadowRtmpHelper.class})
public class AvcEncoderLiveTest {
    private PlatformServer server;
    private Thread camera;
    // volatile, so the feeding thread sees tearDown's false without other synchronisation.
    private volatile boolean cameraOn = true;

    @BeforeClass
    public static void serialPorts() throws Exception {
        DeviceLink.open();
    }

    @AfterClass
    public static void stopMcu() throws Exception {
        DeviceLink.close();
    }

    @After
    public void tearDown() throws Exception {
        if (camera != null) {
            cameraOn = false;
            // The thread sleeps 40 ms per pass, so it notices cameraOn within one pass; join caps
            // the wait at 5 s.
            camera.join(5000);
        }
        DeviceLink.closeDevice();
        if (server != null) {
            server.stop();
        }
        DeviceLink.close();
        // Reopened after each test because serialPorts runs only once per class.
        DeviceLink.open();
    }

    private static String chars(byte[]... parts) {
        // ISO-8859-1 maps each byte 0-255 to exactly one char, so binary fields survive inside the
        // String command payload.
        StringBuilder s = new StringBuilder();
        for (byte[] part : parts) {
            s.append(new String(part, StandardCharsets.ISO_8859_1));
        }
        return s.toString();
    }

    /** The device as started, linked by the MCU to the platform server; channel 1's camera feeding its encoder. */
    private void startDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission lets the device read the IMEI set next, which reappears as the stream's
        // sim bytes.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setImei(0, "861234567890123");
        // The 51-byte channel 1 encoding record has byte 0 set to 1 and two 24-byte groups, at
        // offsets 3 and 27, given identical settings.
        byte[] rec = new byte[51];
        rec[0] = 1;
        for (int base : new int[]{3, 27}) {
            rec[base + 4] = 7; // H.264
            rec[base + 9] = 1; // CIF
            rec[base + 12] = 25;
            rec[base + 13] = 2;
            rec[base + 15] = 1;
        }
        AvcEncoderRecordTest.sdCard();
        EEP2DBHelper.getEep2DBHelper().addEEP2(new EEP2(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.getValue(), 51, rec));
        ShadowVideoEncoder.register();

        server = DeviceLink.linkToPlatform();

        AvcEncoder encoder = ((AvCommandListener) MyApp.Companion.getCommunication().getAvListener()).encoder(1);
        camera = new Thread(() -> {
            // 352 x 288 with 4:2:0 chroma is 152064 bytes, one CIF picture.
            byte[] picture = new byte[352 * 288 * 3 / 2];
            byte[] pcm = new byte[2048];
            for (int i = 0; cameraOn; i++) {
                // Filling with the loop counter makes each frame differ from the one before.
                Arrays.fill(picture, (byte) i);
                encoder.feedData(picture, picture);
                encoder.putPcmData(pcm, pcm.length);
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        camera.start();
    }


    @Test
    public void a9aStreamsTheCameraToTheListener() throws Exception {
        startDevice();
        // DeviceLink.a9aListener supplies the socket the device will dial, and its port goes into
        // the A9A command.
        try (ServerSocket platform = DeviceLink.a9aListener()) {
            platform.setSoTimeout(10000);
            String ip = "127.0.0.1";
            // The port is sent as two big-endian bytes: port >> 8, then the low byte.
            int port = platform.getLocalPort();
            // ip, port, two unread bytes, channel 1, audio and video, main stream
            server.send('a', "A9A", chars(new byte[]{(byte) ip.length()}, ip.getBytes(StandardCharsets.US_ASCII),
                    new byte[]{(byte) (port >> 8), (byte) port, 0, 0, 1, 0, 0}));
            try (Socket link = platform.accept()) {
                link.setSoTimeout(5000);
                InputStream in = link.getInputStream();
                MediaPacket first;
                // Packets are skipped until the first pt 98 video packet, which must lead with SPS
                // then PPS.
                do {
                    first = MediaPacket.read(in);
                } while (first.pt != 98);
                assertTrue(MyApp.Companion.isRealTime().get(1));
                assertEquals(0, first.dataType);
                assertEquals(1, first.channel);
                // The IMEI 861234567890123, with a leading 0, packed two digits per byte fills the
                // eight sim bytes.
                assertArrayEquals(new byte[]{0x08, 0x61, 0x23, 0x45, 0x67, (byte) 0x89, 0x01, 0x23}, first.sim);
                byte[] lead = new byte[ShadowVideoEncoder.SPS.length + ShadowVideoEncoder.PPS.length];
                System.arraycopy(ShadowVideoEncoder.SPS, 0, lead, 0, ShadowVideoEncoder.SPS.length);
                System.arraycopy(ShadowVideoEncoder.PPS, 0, lead, ShadowVideoEncoder.SPS.length, ShadowVideoEncoder.PPS.length);
                // Only the first lead-length bytes of the body are compared, so the data after the
                // parameter sets is not checked.
                assertArrayEquals(lead, Arrays.copyOf(first.body, lead.length));
                int pFrames = 0;
                int audio = 0;
                // Counts video packets with dataType 1 and audio packets (pt 19, dataType 3) until
                // 5 and 3 have arrived.
                while (pFrames < 5 || audio < 3) {
                    MediaPacket p;
                    try {
                        p = MediaPacket.read(in);
                    } catch (java.net.SocketTimeoutException e) {
                        // The 5 s read timeout turns a stalled stream into a failure that reports
                        // how far the counts got.
                        throw new AssertionError("P frames " + pFrames + ", audio " + audio);
                    }
                    if (p.pt == 98 && p.dataType == 1) {
                        pFrames++;
                    } else if (p.pt == 19) {
                        assertEquals(3, p.dataType);
                        audio++;
                    }
                }
                // A9B: channel 1, close, audio and video
                server.send('b', "A9B", chars(new byte[]{1, 0, 0, 0}));
                long end = System.currentTimeMillis() + 5000;
                // The flag may clear after the command is sent, so it is polled every 50 ms for up
                // to 5 s.
                while (MyApp.Companion.isRealTime().get(1) && System.currentTimeMillis() < end) {
                    Thread.sleep(50);
                }
                assertEquals(false, MyApp.Companion.isRealTime().get(1));
            }
        }
    }

    @Test
    public void ab2PushesTheCameraOverRtmp() throws Exception {
        startDevice();
        try (ServerSocket media = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            media.setSoTimeout(10000);
            // The URL points at this socket's loopback port, so the RTMP push dials it.
            String url = "rtmp://127.0.0.1:" + media.getLocalPort() + "/live/1";
            // url, channel 1, audio and video, main stream
            server.send('c', "AB2", chars(new byte[]{(byte) url.length()}, url.getBytes(StandardCharsets.US_ASCII),
                    new byte[]{1, 0, 0}));
            try (Socket link = media.accept()) {
                link.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(link.getInputStream());
                byte[] head = new byte[13];
                // 13 bytes: the 9-byte FLV header plus the first 4-byte previous-tag-size field.
                in.readFully(head);
                assertEquals("FLV", new String(head, 0, 3, StandardCharsets.US_ASCII));
                // FLV tags: the AVC sequence header first, then AVC key and inter frames, and AAC
                boolean sequenceHeader = false;
                int frames = 0;
                int audio = 0;
                while (frames < 5 || audio < 3) {
                    int type = in.readUnsignedByte();
                    // Tag header: the type, a 24-bit data size read as one byte and one short,
                    // then 7 bytes of timestamp and stream id that are skipped.
                    byte[] body = new byte[in.readUnsignedByte() << 16 | in.readUnsignedShort()];
                    in.skipBytes(7);
                    in.readFully(body);
                    in.readInt();
                    if (type == 9) {
                        // The low nibble of the first video byte is the codec id; 7 is AVC.
                        assertEquals("codec id", 7, body[0] & 0x0F);
                        // AVC packet type 0 is the sequence header. body[6] is the profile byte of
                        // its configuration record, after the frame/codec byte, packet type,
                        // 3-byte composition time and version.
                        if (body[1] == 0) {
                            sequenceHeader = true;
                            assertEquals(ShadowVideoEncoder.SPS[5], body[6]);
                        } else {
                            assertTrue("frame before the sequence header", sequenceHeader);
                            frames++;
                        }
                    } else if (type == 8 && body[1] == 1) {
                        // Audio tags with AAC packet type 1 carry raw frames; type 0 would be the
                        // AAC sequence header.
                        audio++;
                    }
                }
                // AB3: channel 1, close, audio and video
                server.send('d', "AB3", chars(new byte[]{1, 0, 0, 0}));
                // Reading to end of stream shows the device closed the RTMP connection after AB3.
                while (in.read() != -1) {
                    // the tags sent before the push stopped
                }
                assertEquals(false, MyApp.Companion.isRealTime().get(1));
            }
        }
    }
}
