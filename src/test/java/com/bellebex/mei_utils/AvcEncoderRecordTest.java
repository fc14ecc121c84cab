package com.bellebex.mei_utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import com.bellebex.mei_utils.rtmp.AvCommandListener;
import com.bratara.eep2idhelper.EEP2;
import com.bratara.eep2idhelper.EEP2DBHelper;
import com.bratara.eep2idhelper.EEP2ID;
import com.bratara.eep2idhelper.FtpEvidenceBean;
import com.bratara.eep2idhelper.FtpEvidenceHelper;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Loop recording (job 3): camera frames and microphone PCM fed to channel 1's AvcEncoder (made by
 * the AV listener MyApp's start registers) go through the encoders into an .avmsg file under
 * <card>/Video/<yyyyMMddHH>/, starting on a key frame with its parameter sets, and the file gets
 * its evidence row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class, shadows = ShadowVideoEncoder.class)
public class AvcEncoderRecordTest {

    /** the MCU's MDVR coding record for channel 1: H.264, D1, VBR, 25 fps, 1024 kbit/s */
    private static byte[] codingRecord() {
        byte[] rec = new byte[51];
        rec[0] = 1;
        for (int base : new int[]{3, 27}) {
            rec[base + 4] = 7;
            rec[base + 9] = 2;
            rec[base + 10] = 1;
            rec[base + 12] = 25;
            rec[base + 13] = 4;
            rec[base + 15] = 1;
            rec[base + 17] = 64;
            rec[base + 18] = 0x1F;
            rec[base + 19] = 0x40;
            rec[base + 21] = 10;
            rec[base + 22] = 1;
            rec[base + 23] = 1;
        }
        return rec;
    }

    @Test
    public void fedFramesAreRecordedIntoAnIndexedAvmsgFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sd = Files.createTempDirectory("sdcard").toFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("sd", sd, "SD card", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        EEP2DBHelper.getEep2DBHelper().addEEP2(
                new EEP2(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.getValue(), 51, codingRecord()));
        ShadowVideoEncoder.register();

        String folder = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        // channel 1's camera feeds the encoder the device's start (its AV listener) makes for it
        AvcEncoder encoder = ((AvCommandListener) MyApp.Companion.getCommunication().getAvListener()).encoder(1);
        byte[] picture = new byte[704 * 576 * 3 / 2];
        byte[] pcm = new byte[2048];
        for (int i = 0; i < 60; i++) {
            Arrays.fill(picture, (byte) i);
            encoder.feedData(picture, null);
            for (int k = 0; k < pcm.length; k += 2) {
                pcm[k] = (byte) (k * i);
            }
            encoder.putPcmData(pcm, pcm.length);
            Thread.sleep(40);
        }
        Thread.sleep(300);
        encoder.stop();

        File dir = new File(sd, "Video" + File.separator + folder);
        File[] files = dir.listFiles((d, n) -> n.endsWith(".avmsg"));
        assertNotNull(dir.getPath(), files);
        assertEquals(1, files.length);
        File file = files[0];
        assertTrue(file.getName(), file.getName().matches("CH1_\\d{12}_\\d{12}_E0S0_1_0_1_1_DMS\\.avmsg"));
        byte[] data = new byte[0];
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            byte[] now = Files.readAllBytes(file.toPath());
            if (now.length == data.length && now.length > 16) {
                break;
            }
            data = now;
        }

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        byte[] head = new byte[16];
        in.readFully(head);
        assertEquals("MLG04", new String(head, 0, 5));
        int iFrames = 0;
        int pFrames = 0;
        int audio = 0;
        int lastIndex = 0;
        while (in.available() > 0) {
            int type = in.readInt();
            byte[] f = new byte[4];
            if (type == 0xFC010000) {
                in.readFully(f);
                assertEquals(25, f[1]);
                in.readInt();
                in.readFully(f);
                byte[] frame = new byte[(f[0] & 0xFF) | (f[1] & 0xFF) << 8 | (f[2] & 0xFF) << 16 | (f[3] & 0xFF) << 24];
                in.readFully(frame);
                byte[] sets = new byte[ShadowVideoEncoder.SPS.length + ShadowVideoEncoder.PPS.length + 5];
                System.arraycopy(ShadowVideoEncoder.SPS, 0, sets, 0, ShadowVideoEncoder.SPS.length);
                System.arraycopy(ShadowVideoEncoder.PPS, 0, sets, ShadowVideoEncoder.SPS.length, ShadowVideoEncoder.PPS.length);
                System.arraycopy(new byte[]{0, 0, 0, 1, 0x65}, 0, sets, sets.length - 5, 5);
                assertArrayEquals(sets, Arrays.copyOf(frame, sets.length));
                iFrames++;
                lastIndex = 0;
            } else if (type == 0xFD010000) {
                assertTrue("P frame before the first key frame", iFrames > 0);
                in.readFully(f);
                assertEquals(lastIndex + 1, f[3]);
                lastIndex = f[3];
                byte[] frame = new byte[(f[0] & 0xFF) | (f[1] & 0xFF) << 8 | (f[2] & 0xFF) << 16];
                in.readFully(frame);
                assertEquals(0x41, frame[4]);
                pFrames++;
            } else if (type == 0xFA010000) {
                in.readFully(f);
                byte[] aac = new byte[(f[2] & 0xFF) << 8 | (f[3] & 0xFF)];
                in.readFully(aac);
                assertEquals((byte) 0xFF, aac[0]);
                audio++;
            } else {
                throw new AssertionError("unknown record " + Integer.toHexString(type) + " after "
                        + iFrames + "/" + pFrames + "/" + audio);
            }
        }
        assertTrue("key frames " + iFrames, iFrames >= 1);
        assertTrue("P frames " + pFrames, pFrames >= 20);
        assertTrue("audio " + audio, audio >= 10);

        FtpEvidenceBean row = FtpEvidenceHelper.getFtpdbHelper().selectByName(file.getPath());
        assertNotNull(row);
        assertEquals("VIDEO", row.getFileType());
        assertEquals(1, row.getChannnel());
    }
}
