package com.bellebex.mei_utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import com.bratara.eep2idhelper.EEP2;
import com.bratara.eep2idhelper.EEP2DBHelper;
import com.bratara.eep2idhelper.EEP2ID;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Live stream over TCP (job 6): while the camera is recorded, AvcEncoder.startRealtimeTrans
 * points the stream at a loopback listener, and fed camera frames and microphone PCM arrive there
 * as realtime packets, the first video packet a key frame led by SPS and PPS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class, shadows = ShadowVideoEncoder.class)
public class AvcEncoderLiveTest {

    @Test
    public void fedFramesReachTheLiveListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setImei(0, "861234567890123");
        byte[] rec = new byte[51];
        rec[0] = 1;
        for (int base : new int[]{3, 27}) {
            rec[base + 4] = 7; // H.264
            rec[base + 9] = 1; // CIF
            rec[base + 12] = 25;
            rec[base + 13] = 2;
            rec[base + 15] = 1;
        }
        File sd = Files.createTempDirectory("sdcard").toFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("sd", sd, "SD card", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        EEP2DBHelper.getEep2DBHelper().addEEP2(new EEP2(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.getValue(), 51, rec));
        ShadowVideoEncoder.register();

        AvcEncoder encoder = new AvcEncoder(60, 3, 25, app, 0, "live", true, 0, true, false, false);
        encoder.setNeedRecord(true);
        try (ServerSocket platform = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            platform.setSoTimeout(10000);
            encoder.startRealtimeTrans("127.0.0.1", platform.getLocalPort());
            try (Socket link = platform.accept()) {
                link.setSoTimeout(5000);
                assertTrue(encoder.isStartRealTime());
                assertTrue(MyApp.Companion.isRealTime().get(1));
                Thread feeder = new Thread(() -> {
                    byte[] picture = new byte[352 * 288 * 3 / 2];
                    byte[] pcm = new byte[2048];
                    for (int i = 0; i < 50 && !Thread.currentThread().isInterrupted(); i++) {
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
                feeder.start();
                InputStream in = link.getInputStream();
                MediaPacket first;
                do {
                    first = MediaPacket.read(in);
                } while (first.pt != 98);
                assertEquals(0, first.dataType);
                assertEquals(1, first.channel);
                assertArrayEquals(new byte[]{0x08, 0x61, 0x23, 0x45, 0x67, (byte) 0x89, 0x01, 0x23}, first.sim);
                byte[] lead = new byte[ShadowVideoEncoder.SPS.length + ShadowVideoEncoder.PPS.length];
                System.arraycopy(ShadowVideoEncoder.SPS, 0, lead, 0, ShadowVideoEncoder.SPS.length);
                System.arraycopy(ShadowVideoEncoder.PPS, 0, lead, ShadowVideoEncoder.SPS.length, ShadowVideoEncoder.PPS.length);
                assertArrayEquals(lead, Arrays.copyOf(first.body, lead.length));
                int pFrames = 0;
                int audio = 0;
                while (pFrames < 5 || audio < 3) {
                    MediaPacket p;
                    try {
                        p = MediaPacket.read(in);
                    } catch (java.net.SocketTimeoutException e) {
                        throw new AssertionError("P frames " + pFrames + ", audio " + audio);
                    }
                    if (p.pt == 98 && p.dataType == 1) {
                        pFrames++;
                    } else if (p.pt == 19) {
                        assertEquals(3, p.dataType);
                        audio++;
                    }
                }
                feeder.interrupt();
                feeder.join();
                encoder.closeRealtimeTrans(0);
                assertEquals(false, MyApp.Companion.isRealTime().get(1));
            }
        } finally {
            encoder.stop();
        }
    }
}
