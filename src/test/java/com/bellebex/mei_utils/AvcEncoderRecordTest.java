/*
 * Two Robolectric tests of channel 1's recording. The first feeds 60 synthetic pictures and PCM
 * blocks to channel 1's encoder, then reads the .avmsg file it produced record by record and
 * checks its evidence row. The second puts FTP settings and event configs into the MCU and drives
 * its parameter sync until the device holds them. It then sends two CCE events while frames keep
 * flowing and checks where each clip lands and whether it is uploaded. DeviceLink is opened once
 * for the class and closed at its end, and the device is closed after every test; each test mounts
 * a card before asking for the encoder.
 */
package com.bellebex.mei_utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import com.bellebex.mei_utils.command.mcu.MCUAgreementMM;
import com.bellebex.mei_utils.core.DeviceLink;
import com.bellebex.mei_utils.core.UploadUtil;
import com.bellebex.mei_utils.ftp.FtpTestServer;
import com.bellebex.mei_utils.rtmp.AvCommandListener;
import com.bratara.eep2idhelper.EEP2;
import com.bratara.eep2idhelper.EEP2DBHelper;
import com.bratara.eep2idhelper.EEP2ID;
import com.bratara.eep2idhelper.FtpEvidenceBean;
import com.bratara.eep2idhelper.FtpEvidenceHelper;
import com.standin.mcu.McuStandIn;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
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
 * its evidence row. The MCU's events (through its stand-in, DeviceLink) record event clips.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class, shadows = ShadowVideoEncoder.class)
public class AvcEncoderRecordTest {

    /** the MCU's MDVR coding record for channel 1: H.264, D1, VBR, 25 fps, 1024 kbit/s */
    private static byte[] codingRecord() {
        // Index 0 is set to 1, and the same values are written into two 24-byte blocks starting at
        // 3 and 27; every other byte stays zero.
        byte[] rec = new byte[51];
        rec[0] = 1;
        // The blocks cover indexes 3..26 and 27..50, so the second one ends exactly on the last
        // byte of the 51-byte record, e.g. base 27 writes rec[31], rec[36] up to rec[50].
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

    @BeforeClass
    public static void serialPorts() throws Exception {
        // Opened once for the whole class on the named port and closed only in stopMcu, so every
        // test shares one link.
        DeviceLink.open("ttyHS1");
    }

    @AfterClass
    public static void stopMcu() throws Exception {
        DeviceLink.close();
    }

    @After
    public void tearDown() {
        // Only the device is closed between tests, while the class-wide link opened in serialPorts
        // stays up.
        DeviceLink.closeDevice();
    }

    /** A mounted SD card as the device finds it. */
    public static File sdCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh temporary directory serves as the card root, and the tests look for their files
        // under it.
        File sd = Files.createTempDirectory("sdcard").toFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The card is offered both through the external-storage state and as a removable, mounted
        // volume of StorageManager.
        Shadows.shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("sd", sd, "SD card", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        return sd;
    }

    /**
     * The encoder channel 1's camera feeds, made by the AV listener of the device's start from the
     * channel's coding record, on the encoder stand-in (ShadowVideoEncoder in the test's shadows).
     */
    public static AvcEncoder channel1() {
        // The record is stored under the channel-1 encoding id, with its length of 51, before the
        // listener is asked for the encoder.
        EEP2DBHelper.getEep2DBHelper().addEEP2(
                new EEP2(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.getValue(), 51, codingRecord()));
        // Adds the AVC and AAC codec configs of ShadowVideoEncoder to Robolectric's MediaCodec
        // before the encoder is obtained.
        ShadowVideoEncoder.register();
        return ((AvCommandListener) MyApp.Companion.getCommunication().getAvListener()).encoder(1);
    }

    /** The camera and microphone feed the encoder this many frames, 25 a second. */
    public static void feed(AvcEncoder encoder, int frames) throws InterruptedException {
        // One 4:2:0 picture of 704x576 pixels: 704*576 luma bytes plus half that again for chroma,
        // 608256 bytes in all.
        byte[] picture = new byte[704 * 576 * 3 / 2];
        byte[] pcm = new byte[2048];
        for (int i = 0; i < frames; i++) {
            // Each picture is filled with its own index cast to a byte, so consecutive frames
            // differ; index 256 wraps back to 0.
            Arrays.fill(picture, (byte) i);
            encoder.feedData(picture, null);
            for (int k = 0; k < pcm.length; k += 2) {
                // Only even-indexed bytes are written; odd ones stay 0, and k*i is cut to its low
                // byte.
                pcm[k] = (byte) (k * i);
            }
            encoder.putPcmData(pcm, pcm.length);
            // The 40 ms sleep paces the loop at 25 frames a second.
            Thread.sleep(40);
        }
    }

    @Test
    public void fedFramesAreRecordedIntoAnIndexedAvmsgFile() throws Exception {
        File sd = sdCard();
        // The folder name is taken before feeding, from the current hour.
        String folder = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        AvcEncoder encoder = channel1();
        feed(encoder, 60);
        // Gives the encoders' output time to reach the file before the encoder is stopped.
        Thread.sleep(300);
        encoder.stop();

        File dir = new File(sd, "Video" + File.separator + folder);
        File[] files = dir.listFiles((d, n) -> n.endsWith(".avmsg"));
        assertNotNull(dir.getPath(), files);
        assertEquals(1, files.length);
        File file = files[0];
        // The name must hold two 12-digit fields between "CH1_" and the fixed "_E0S0_1_0_1_1_DMS"
        // tail.
        assertTrue(file.getName(), file.getName().matches("CH1_\\d{12}_\\d{12}_E0S0_1_0_1_1_DMS\\.avmsg"));
        byte[] data = new byte[0];
        // Polls up to 50 times, 100 ms apart, and stops once two reads in a row have the same
        // length and hold more than the 16-byte header. data starts empty, so the first read never
        // matches.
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
        // The file opens with a 16-byte header whose first five bytes must read "MLG04".
        assertEquals("MLG04", new String(head, 0, 5));
        int iFrames = 0;
        int pFrames = 0;
        int audio = 0;
        int lastIndex = 0;
        // Each record starts with a big-endian 4-byte type that selects how the rest of the record
        // is read.
        while (in.available() > 0) {
            int type = in.readInt();
            byte[] f = new byte[4];
            // Key-frame record: a 4-byte field whose second byte must be 25, a skipped int, then a
            // 4-byte little-endian length.
            if (type == 0xFC010000) {
                in.readFully(f);
                assertEquals(25, f[1]);
                in.readInt();
                in.readFully(f);
                // The length is little-endian, e.g. bytes 0x58, 0x02, 0, 0 give 600.
                byte[] frame = new byte[(f[0] & 0xFF) | (f[1] & 0xFF) << 8 | (f[2] & 0xFF) << 16 | (f[3] & 0xFF) << 24];
                in.readFully(frame);
                // Expected start of the frame: the SPS (10 bytes), the PPS (8 bytes), then a start
                // code with NAL header 0x65, 23 bytes in all.
                byte[] sets = new byte[ShadowVideoEncoder.SPS.length + ShadowVideoEncoder.PPS.length + 5];
                System.arraycopy(ShadowVideoEncoder.SPS, 0, sets, 0, ShadowVideoEncoder.SPS.length);
                System.arraycopy(ShadowVideoEncoder.PPS, 0, sets, ShadowVideoEncoder.SPS.length, ShadowVideoEncoder.PPS.length);
                System.arraycopy(new byte[]{0, 0, 0, 1, 0x65}, 0, sets, sets.length - 5, 5);
                assertArrayEquals(sets, Arrays.copyOf(frame, sets.length));
                iFrames++;
                // Resetting the counter means the first P frame after each key frame must carry
                // index 1.
                lastIndex = 0;
            } else if (type == 0xFD010000) {
                // In a P record, f[3] is a counter that must rise by one from the last key frame,
                // and f[0..2] hold a 24-bit little-endian length.
                assertTrue("P frame before the first key frame", iFrames > 0);
                in.readFully(f);
                assertEquals(lastIndex + 1, f[3]);
                lastIndex = f[3];
                byte[] frame = new byte[(f[0] & 0xFF) | (f[1] & 0xFF) << 8 | (f[2] & 0xFF) << 16];
                in.readFully(frame);
                // Byte 4 follows the 4-byte start code and must be 0x41, the header
                // ShadowVideoEncoder writes for non-key frames.
                assertEquals(0x41, frame[4]);
                pFrames++;
            } else if (type == 0xFA010000) {
                in.readFully(f);
                // An audio record's length is big-endian in f[2] and f[3], e.g. 0x01, 0x20 gives
                // 288, and its payload must begin with 0xFF.
                byte[] aac = new byte[(f[2] & 0xFF) << 8 | (f[3] & 0xFF)];
                in.readFully(aac);
                assertEquals((byte) 0xFF, aac[0]);
                audio++;
            } else {
                // Any other type fails the test, and the message gives the key, P and audio counts
                // read so far.
                throw new AssertionError("unknown record " + Integer.toHexString(type) + " after "
                        + iFrames + "/" + pFrames + "/" + audio);
            }
        }
        // The lower bounds leave room for frames still in the encoders when stop ran: of the 60
        // inputs, at least 1 key, 20 P and 10 audio records must be there.
        assertTrue("key frames " + iFrames, iFrames >= 1);
        assertTrue("P frames " + pFrames, pFrames >= 20);
        assertTrue("audio " + audio, audio >= 10);

        // The evidence row is looked up by the file's full path.
        FtpEvidenceBean row = FtpEvidenceHelper.getFtpdbHelper().selectByName(file.getPath());
        assertNotNull(row);
        assertEquals("VIDEO", row.getFileType());
        assertEquals(1, row.getChannnel());
    }

    /** The MCU's FTP settings for the loopback server: enabled, host, port, user, password, folder. */
    public static byte[] ftpSettings(int port) {
        // Absolute puts into a zeroed 466-byte buffer: flag 1 at 0, host from 1, port as a
        // big-endian int at 69, user at 73, password at 137, and folder in UTF-16BE at 202. The
        // bytes left zero end each string.
        return ByteBuffer.allocate(466).put(0, (byte) 1).put(1, "127.0.0.1".getBytes(StandardCharsets.US_ASCII))
                .putInt(69, port).put(73, FtpTestServer.USER.getBytes(StandardCharsets.US_ASCII))
                .put(137, FtpTestServer.PASSWORD.getBytes(StandardCharsets.US_ASCII))
                .put(202, "EVT".getBytes(StandardCharsets.UTF_16BE)).array();
    }

    public static File find(File dir, String namePart) throws Exception {
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            // Walks the tree depth-first, including dir itself, and returns the first path whose
            // name contains namePart, or null. The try closes the walk's stream.
            return files.map(Path::toFile).filter(f -> f.getName().contains(namePart)).findFirst().orElse(null);
        }
    }

    /**
     * Events the MCU reports (CCE records on its GPS port) record a clip named with the event's
     * code on the channel that records; the clip of an event whose EEP config has FTP set goes to
     * the FTP server once whole, one without stays on the card. The FTP settings and the event
     * configs reach the device by the MCU's parameter sync.
     */
    @Test
    public void mcuEventsRecordClipsThatGoByFtpWhenTheirConfigSaysSo() throws Exception {
        File sd = sdCard();
        FtpTestServer ftp = new FtpTestServer(Files.createTempDirectory("ftp").toFile());
        McuStandIn mcu = DeviceLink.mcu();
        // The MCU holds these values before the sync, so the device gets them from it rather than
        // from its own store.
        mcu.params.put(EEP2ID.EEP2_SYSTEM_FTP_SET.getValue(), ftpSettings(ftp.port));
        // SMS, GPRS, FTP: Arm (event 1) with FTP, Speeding (19) without
        mcu.params.put(EEP2ID.EEP2_MDVR_EVENT_IN1_H.getValue(), new byte[]{0, 1, 1, 0});
        // Kept as a variable so the wait loop can compare it with the device's stored copy.
        byte[] noFtp = {0, 1, 0, 0};
        mcu.params.put(EEP2ID.EEP2_MDVR_EVENT_OVER_SPEED.getValue(), noFtp);
        // A changed value leaves an entry in mcu.changed, which the wait loop below waits to see
        // emptied.
        mcu.change(EEP2ID.EEP2_SYS_APP_VER.getValue(), "2.0.1".getBytes(StandardCharsets.US_ASCII));
        MCUAgreementMM mm = MyApp.Companion.getCommunication().getMyCommand().getMcuOrderCommunication().getMcuAgreementMM();
        // Sends 2007 every 500 ms, for at most 30 s, until no MCU change is pending, the device
        // stores noFtp for over-speed and uploads are enabled. A timeout ends the loop without
        // failing; the later asserts catch it.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && (!mcu.changed.isEmpty()
                || !Arrays.equals(noFtp, EEP2DBHelper.getEep2DBHelper().getBytesFrom(EEP2ID.EEP2_MDVR_EVENT_OVER_SPEED.getValue()))
                || !UploadUtil.Companion.getInstance().getEnableUpload()); ) {
            mm.send2007();
            Thread.sleep(500);
        }

        // The encoder is made only after the sync, so recording starts with the event configs in
        // place.
        AvcEncoder encoder = channel1();
        // 100 frames, about 4 s of footage, come before the first event.
        feed(encoder, 100);
        DeviceLink.gpsSend(McuStandIn.cce(19, 0, 22.5, 114.05, 60));
        // the clip is whole after its pre-record and the recording time
        feed(encoder, 425);
        byte[] arm = McuStandIn.cce(1, 0, 22.5, 114.05, 60);
        DeviceLink.gpsSend(arm);
        feed(encoder, 425);

        // "_E1S0_" cannot match the event-19 clip, whose name has "_E19S0_", since 1 is followed
        // by 9 there and not by S.
        File local = find(sd, "_E19S0_");
        File sent = find(sd, "_E1S0_");
        assertNotNull("no clip of event 19", local);
        assertNotNull("no clip of event 1", sent);
        File remote = null;
        // Polls every 200 ms, for up to 40 s, until the uploaded copy exists and is at least as
        // long as the card's file.
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end
                && (remote == null || remote.length() < sent.length()); Thread.sleep(200)) {
            remote = find(ftp.home, sent.getName());
        }
        assertNotNull("clip of event 1 not uploaded", remote);
        byte[] clip = Files.readAllBytes(sent.toPath());
        assertArrayEquals(clip, Files.readAllBytes(remote.toPath()));
        // the event's record is in its clip
        assertTrue(new String(clip, StandardCharsets.ISO_8859_1).contains(new String(arm, StandardCharsets.ISO_8859_1)));
        // The clip without FTP must be absent from the server and lie under the card's EventVideo
        // folder.
        assertNull(find(ftp.home, local.getName()));
        assertTrue(local.getPath(), local.getPath().startsWith(new File(sd, "EventVideo").getPath()));
        ftp.stop();
    }
}
