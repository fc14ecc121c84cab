package com.bellebex.mei_utils.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellebex.mei_utils.AvcEncoder;
import com.bellebex.mei_utils.AvcEncoderRecordTest;
import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.ShadowVideoEncoder;
import com.bellebex.mei_utils.rtmp.AvCommandListener;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The MCU's sleep and wake orders (0x0C96) put the started communication to sleep and wake it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class McuSleepWakeTest {

    @BeforeClass
    public static void serialPorts() throws Exception {
        DeviceLink.open();
    }

    @AfterClass
    public static void stopMcu() throws Exception {
        DeviceLink.close();
    }

    @After
    public void tearDown() {
        DeviceLink.closeDevice();
    }

    @Test
    public void sleepThenWake() throws Exception {
        CommunicationWithMcu device = (CommunicationWithMcu) MyApp.Companion.getCommunication();

        // The first byte 0 puts the device to sleep and 1 wakes it. The second byte is the dormant
        // type, 1 here and 0 for the video sleep below.
        DeviceLink.mcuSend(0x0C96, new byte[]{0, 1});
        assertArrayEquals(new byte[]{0, 1, 1}, DeviceLink.mcuAwait(0x0C96, 10000));
        // The answer is awaited before the main looper runs. The sleep flag is read only after
        // idling it, so any state change queued there has taken effect.
        DeviceLink.idleMain();
        assertTrue(device.isSleep());

        DeviceLink.mcuSend(0x0C96, new byte[]{1, 0});
        assertArrayEquals(new byte[]{1, 0, 1}, DeviceLink.mcuAwait(0x0C96, 10000));
        DeviceLink.idleMain();
        assertFalse(device.isSleep());
    }

    /**
     * The MCU's video sleep (dormant type 0) is answered and stops the recordings: the encoder
     * stops and the camera finds none to feed; a wake order lets the channel record again.
     */
    @Test
    @Config(shadows = ShadowVideoEncoder.class)
    public void videoSleepStopsRecordingAndWakeResumesIt() throws Exception {
        File video = new File(AvcEncoderRecordTest.sdCard(), "Video");
        AvCommandListener av = (AvCommandListener) MyApp.Companion.getCommunication().getAvListener();
        AvcEncoder recording = AvcEncoderRecordTest.channel1();
        AvcEncoderRecordTest.feed(recording, 30);

        // Dormant type 0 stops recording by the time the answer arrives, since both checks below
        // run right after it without idling the looper.
        DeviceLink.mcuSend(0x0C96, new byte[]{0, 0});
        assertArrayEquals(new byte[]{0, 0, 1}, DeviceLink.mcuAwait(0x0C96, 10000));
        assertFalse(recording.isRuning);
        assertNull(av.encoder(1));

        DeviceLink.mcuSend(0x0C96, new byte[]{1, 0});
        assertArrayEquals(new byte[]{1, 0, 1}, DeviceLink.mcuAwait(0x0C96, 10000));
        // After the wake, the channel's encoder is fetched again from the listener and fed 30
        // frames. The first Video folder should then hold two files, one for each fed run.
        AvcEncoderRecordTest.feed(av.encoder(1), 30);
        assertEquals(2, video.listFiles()[0].list().length);
    }
}
