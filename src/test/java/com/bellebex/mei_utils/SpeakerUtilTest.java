/*
 * Tests two-way talk from the device's start, with a platform-side socket on loopback. The
 * microphone is replaced by a looping 700 Hz tone, and every AudioTrack write is collected. A9A
 * makes the device connect to the platform socket. One G.726 packet is written to that socket in
 * two pieces and must come out as 640 played bytes. The device's reply packets are then read up to
 * the marker bit and decoded. A9B ends the talk, and the test reads until the device closes the
 * link.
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
import com.bratara.ms03_sdk.G726Codec;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import platformserver.PlatformServer;

/**
 * Two-way talk (job 8) from the device's start: the platform server's A9A with data type 2, on
 * the link the MCU ordered, starts the talk; a G.726 packet from the platform is decoded and played
 * on the 8 kHz track, microphone audio goes back G.726-encoded in talk packets, and A9B control 4
 * ends the talk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class SpeakerUtilTest {

    /**
     * 16-bit little-endian PCM sine at an 8 kHz rate and amplitude 6000, e.g. 320 samples give 640
     * bytes.
     */
    private static byte[] tone(int samples, double hz) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (6000 * Math.sin(2 * Math.PI * hz * i / 8000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /**
     * Sums squared 16-bit samples, so any nonzero sample makes it positive; a trailing odd byte is
     * ignored.
     */
    private static long energy(byte[] pcm) {
        long e = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            e += (long) s * s;
        }
        return e;
    }

    /**
     * Set per test by linkAndProbe's counterpart here, linkToPlatform, and stopped in tearDown
     * only if it was made.
     */
    private PlatformServer server;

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
        // The talk is stopped before the microphone source is cleared and the device closed, so
        // nothing is left reading the source.
        SpeakerUtil.getInstance().stopSpeak();
        ShadowAudioRecord.clearSource();
        DeviceLink.closeDevice();
        if (server != null) {
            server.stop();
        }
    }


    @Test
    public void talkPacketsRoundTrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The IMEI set here reappears in the reply packets' SIM field, packed as 0861234567890123
        // two digits a byte.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setImei(0, "861234567890123");
        // 4000 samples, 8000 bytes, replayed in a loop by the source below.
        byte[] micTone = tone(4000, 700);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int pos;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = micTone[(pos + i) % micTone.length];
                }
                pos = (pos + sizeInBytes) % micTone.length;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                return sizeInBytes;
            }
        });
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        CountDownLatch playedOnce = new CountDownLatch(1);
        // Every track write is appended under a lock, while the latch opens on the first write.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
            playedOnce.countDown();
        });

        server = DeviceLink.linkToPlatform();
        try (ServerSocket platform = DeviceLink.a9aListener()) {
            platform.setSoTimeout(10000);
            int port = platform.getLocalPort();
            // ip, port, two unread bytes, talk channel 0x81, two-way talk, main stream
            server.send('a', "A9A", new String(new byte[]{9, '1', '2', '7', '.', '0', '.', '0', '.', '1',
                    (byte) (port >> 8), (byte) port, 0, 0, (byte) 0x81, 2, 0}, StandardCharsets.ISO_8859_1));
            try (Socket link = platform.accept()) {
                link.setSoTimeout(5000);
                // the platform talks: 160 bytes of G.726 behind the 4-byte audio frame header
                G726Codec platformCodec = new G726Codec();
                platformCodec.init();
                // The 320 samples become the 160 bytes copied into the body after its 4-byte
                // header.
                byte[] g726 = platformCodec.encode(tone(320, 440));
                byte[] body = new byte[164];
                body[1] = 1;
                body[2] = 0x50;
                System.arraycopy(g726, 0, body, 4, 160);
                byte[] packet = ProtocolUtil.addPakget(8 << 1 | 1, (short) 0, "0000013800138000", 0x81, -101,
                        System.currentTimeMillis(), (short) 0, (short) 0, body, 1);
                // 192 bytes are the 164-byte body plus 28 bytes of packet framing.
                assertEquals(192, packet.length);
                // sent in two pieces, as a TCP link may deliver it: the device reads on to the
                // packet's end
                OutputStream out = link.getOutputStream();
                out.write(packet, 0, 100);
                out.flush();
                Thread.sleep(300);
                out.write(packet, 100, packet.length - 100);
                out.flush();
                assertTrue("nothing played", playedOnce.await(5, TimeUnit.SECONDS));
                synchronized (played) {
                    // 640 bytes are exactly the 320 decoded samples of the one packet.
                    assertEquals(640, played.size());
                    assertTrue(energy(played.toByteArray()) > 0);
                }

                // the device talks back: microphone audio as G.726 talk packets on the channel
                InputStream in = link.getInputStream();
                ByteArrayOutputStream voice = new ByteArrayOutputStream();
                MediaPacket p;
                // Reads packets until one has the marker bit set, and checks that each is type 8
                // on channel 0x81 with data type 3.
                do {
                    p = MediaPacket.read(in);
                    assertEquals(8, p.pt);
                    assertEquals(0x81, p.channel);
                    assertEquals(3, p.dataType);
                    assertArrayEquals(new byte[]{0x08, 0x61, 0x23, 0x45, 0x67, (byte) 0x89, 0x01, 0x23}, p.sim);
                    voice.write(p.body);
                } while (!p.last);
                byte[] v = voice.toByteArray();
                // The reassembled reply starts with the same 4-byte audio header that the platform
                // sent.
                assertArrayEquals(new byte[]{0, 1, 0x50, 0}, Arrays.copyOf(v, 4));
                G726Codec check = new G726Codec();
                check.init();
                assertTrue(energy(check.decode(Arrays.copyOfRange(v, 4, v.length))) > 0);

                // A9B: channel 0x81, control 4 (end the talk): the device closes its talk link
                server.send('b', "A9B", new String(new byte[]{(byte) 0x81, 4, 0, 0}, StandardCharsets.ISO_8859_1));
                // Drains until the device closes the link and read returns -1. If it does not, the
                // 5 s socket timeout fails the test.
                while (in.read() != -1) {
                    // talk packets sent before the end
                }
            }
        }
    }
}
