/*
 * Drives the started device from a test-side MCU over its ttyHS0 serial port: each test sends an
 * order code with its payload, then waits for the device's reply or report by code, while
 * Robolectric shadows supply the telephony, SMS, audio, media and storage state the device reads.
 * The companion's port set, LED brightness files and system properties are made once before any
 * test, and the echoing pty process lives until the class ends. Broadcasts and posted work reach
 * the device only after the main looper is idled, so each such step is followed by an idle before
 * the next check.
 */
package com.bellebex.mei_utils.hw

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper

import android.os.storage.StorageManager
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import com.bellebex.mei_utils.DeviceUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.command.mcu.McuPorts
import com.bellebex.mei_utils.core.DeviceLink
import com.bellebex.mei_utils.production.Beep
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.StorageVolumeBuilder

/** Orders of the MCU to the started device: SMS, calls, production test steps (LED, UART, SIM, signal). */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class HwMcuOrdersTest {
    companion object {
        /**
         * Shared by all tests; mcu reads through it, so nothing may touch mcu before startMcu has
         * run.
         */
        private lateinit var ports: McuPorts
        val mcu get() = ports.mcu
        /**
         * The five LED names; each becomes a leds/<name>-light/brightness file that step 4 is
         * expected to write.
         */
        val leds = listOf("gsm", "gps", "sd", "vloss", "wifi")
        /**
         * Held here so stopMcu can end the socat process that step 5 starts; it stays null if that
         * test never runs.
         */
        private var loop: java.lang.Process? = null

        @BeforeClass @JvmStatic
        fun startMcu() {
            ports = McuPorts()
            // Each brightness file starts empty, so a later "1" can only come from the device.
            for (l in leds) File(ports.dir, "leds/$l-light/brightness").apply { parentFile.mkdirs(); writeText("") }
            ports.set("mei_utils.leds.dir", File(ports.dir, "leds").path)
            ports.set("mei_utils.jsalt.ip", "127.0.0.1") // the start's JSALT unit: this machine
        }

        @AfterClass @JvmStatic
        fun stopMcu() {
            // Ended before the ports close; destroy is skipped when no pty was started.
            loop?.destroy()
            ports.close()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun closeDevice() = DeviceLink.closeDevice()

    /**
     * Zero-pads the ASCII number to 16 bytes, e.g. "10086" gives 5 digits and 11 zero bytes; a
     * longer number is cut to 16.
     */
    private fun number16(n: String) = n.toByteArray().copyOf(16)

    /**
     * One byte picks the state asked for (0 for the call, 1 for the SMS); the reply comes back
     * under the same code 0x0C94, and the !! fails the test if none arrives within 10 s.
     */
    private fun query(type: Int): ByteArray {
        mcu.sendOrder("ttyHS0", 0x0C94, byteArrayOf(type.toByte()))
        return mcu.awaitOrder(0x0C94, 10000)!!.data
    }

    /**
     * Sends a production-test order with the step number in byte 4, then returns byte 1 of the
     * first 0x0C41 result whose byte 0 names that step.
     */
    private fun step(n: Int): Int {
        mcu.sendOrder("ttyHS0", 0x0C3F, byteArrayOf(0xC1.toByte(), 0, 0, 0, n.toByte(), 0, 0))
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            // Results for other steps are dropped, and each 500 ms wait that ends empty just loops
            // until the 20 s deadline.
            val r = mcu.awaitOrder(0x0C41, 500) ?: continue
            if (r.data[0].toInt() == n) return r.data[1].toInt()
        }
        throw AssertionError("no result of step $n")
    }

    @Test
    fun smsOrderedByMcuIsSentAndItsResultReachesTheMcu() {
        val body = "speed alarm"
        // Payload is the 16-byte number, two zero bytes, a one-byte body length and the text;
        // "speed alarm" gives a length of 11.
        mcu.sendOrder("ttyHS0", 0x0C91, number16("13800138000") + byteArrayOf(0, 0, body.length.toByte()) + body.toByteArray())

        // Byte 0 of the reply is 1 when the device has taken the order.
        assertEquals(1, mcu.awaitOrder(0x0C91, 10000)!!.data[0].toInt())
        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("13800138000", sms.destinationAddress)
        assertEquals(body, sms.text)
        // the modem reports the SMS sent
        app.sendOrderedBroadcast(shadowOf(sms.sentIntent).savedIntent, null, null, null, Activity.RESULT_OK, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The SMS state reply puts the status in byte 1 and the 11-digit number from byte 2.
        val state = query(1)
        assertEquals(1, state[1].toInt())
        assertEquals("13800138000", String(state, 2, 11))
        // the delivery report (one PDU, made up) is taken without failing
        val pdu = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07".chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // The test passes here as long as handling this broadcast throws nothing; nothing further
        // is asserted.
        app.sendBroadcast(Intent("DELIVERED_SMS_ACTION").putExtra("pdu", pdu).putExtra("format", "3gpp"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun callOrderedByMcuDialsAndTheCallStateReachesTheMcu() {
        // Same 16-byte number layout as the SMS order, led by three control bytes.
        mcu.sendOrder("ttyHS0", 0x0C93, byteArrayOf(0, 5, 5) + number16("10086"))

        assertEquals(1, mcu.awaitOrder(0x0C93, 10000)!!.data[0].toInt())
        // Advances the fake clock 2 s so the dial started by the order has run before the activity
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:10086", dial.dataString)
        // the call is answered: the device reports "calling" when asked
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK))
        shadowOf(Looper.getMainLooper()).idle()
        val end = System.currentTimeMillis() + 10000
        var state = query(0)
        // The call state is polled every 300 ms for up to 10 s, as the offhook change may reach
        // the device after the first query.
        while (state[1].toInt() != 1 && System.currentTimeMillis() < end) { Thread.sleep(300); state = query(0) }
        assertEquals(1, state[1].toInt())
        // the MCU turns the call's speaker to its top level
        val audio = DeviceUtil.instance.getAudioManage()
        // Volume is set to 1 first, so reaching the maximum proves the next order changed it.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0)
        mcu.sendOrder("ttyHS0", 0x0C93, byteArrayOf(4, 0, 10) + number16("10086"))
        assertEquals(1, mcu.awaitOrder(0x0C93, 10000)!!.data[0].toInt())
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        assertTrue(audio.isSpeakerphoneOn)
        // hung up: reported with status 1
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE))
        shadowOf(Looper.getMainLooper()).idle()
        val report = mcu.awaitOrder(0x0C92, 10000)
        assertNotNull("no call-state report", report)
        // Byte 16 follows the 16-byte number and carries the status.
        assertEquals(1, report!!.data[16].toInt())
    }

    @Test
    fun receivedSmsGoesOnToTheMcu() {
        // SMS-DELIVER from +31641600986, "How are you?" (7-bit)
        val pdu = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07".chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        app.sendBroadcast(Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp"))
        shadowOf(Looper.getMainLooper()).idle()

        val d = mcu.awaitOrder(0x0C90, 10000)!!.data
        // number(16) type(0 ASCII) length(2, big-endian) text
        assertEquals("+31641600986", String(d, 0, 16).trimEnd('\u0000'))
        // Bytes 16 to 18 are the type 0 and the big-endian length 12, the character count of "How
        // are you?".
        assertEquals(listOf(0, 0, 12), d.slice(16..18).map { it.toInt() })
        assertEquals("How are you?", String(d, 19, d.size - 19))
    }

    @Test
    fun productionStep1SoundsTheBeep() {
        // Every media source reports 60 s of playback with no preparation delay, so the beep stays
        // STARTED long enough to be polled.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        // Beep's player is private, so reflection is the only way the test reads its shadow state.
        val player = Beep::class.java.getDeclaredField("mMediaPlayer").apply { isAccessible = true }
        mcu.sendOrder("ttyHS0", 0x0C3F, byteArrayOf(0xC1.toByte(), 0, 0, 0, 1, 0, 0))
        assertNotNull(mcu.awaitOrder(0x0C3F, 10000))
        val end = System.currentTimeMillis() + 10000
        var state: ShadowMediaPlayer.State? = null
        while (state != ShadowMediaPlayer.State.STARTED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // A player not yet made gives a null state and the loop continues.
            state = (player.get(Beep.getInstance(app)) as android.media.MediaPlayer?)?.let { shadowOf(it).state }
            Thread.sleep(50)
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, state)
    }

    @Test
    fun productionStepsLedUartSimAndSignal() {
        // step 4: every status LED lights, then all go dark
        mcu.sendOrder("ttyHS0", 0x0C3F, byteArrayOf(0xC1.toByte(), 0, 0, 0, 4, 0, 0))
        assertNotNull(mcu.awaitOrder(0x0C3F, 10000))
        val end = System.currentTimeMillis() + 10000
        val lit = mutableSetOf<String>()
        // Lights go dark again, so an LED counts once any poll has seen "1" in its file; 20 ms
        // polls keep a short flash from being missed.
        while (lit.size < leds.size && System.currentTimeMillis() < end) {
            lit += leds.filter { File(ports.dir, "leds/$it-light/brightness").readText().contains("1") }
            Thread.sleep(20)
        }
        for (l in leds) assertTrue("$l never lit", l in lit)

        // step 5: UART5 with TX and RX joined (a pty that echoes what it gets)
        loop = ProcessBuilder("socat", "pty,raw,echo=0,link=" + File(ports.dir, "ttyHS2").path, "PIPE").start()
        // socat makes the link asynchronously; the step must not start before the port file
        // exists.
        while (!File(ports.dir, "ttyHS2").exists()) Thread.sleep(20)
        assertEquals(1, step(5))

        // steps 11, 12: SIM ready, LTE cell at -90 dBm
        val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY)
        // Coarse location permission lets the device read the cell list that carries the -90 dBm
        // signal.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(tm).setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true)
            .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build()).build()))
        assertEquals(1, step(11))
        assertEquals(1, step(12))
    }

    @Test
    fun networkQueryReportsImsiSignalAndImei() {
        val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(tm).setSubscriberId("460001234567890")
        shadowOf(tm).setImei(0, "861234567890123")
        shadowOf(tm).setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true)
            .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build()).build()))

        // The reply is read by fixed offsets: status in byte 2, 15-digit IMSI from 19, signal in
        // 36, 15-digit IMEI from 37.
        mcu.sendOrder("ttyHS0", 0x0C3C, byteArrayOf(0xAA.toByte()))

        val r = mcu.awaitOrder(0x0C3C, 10000)!!.data
        assertEquals(1, r[2].toInt())
        assertEquals("460001234567890", String(r, 19, 15))
        // An LTE RSRP of -100 is expected to come out as 20.
        assertEquals(20, r[36].toInt())
        assertEquals("861234567890123", String(r, 37, 15))
    }

    @Test
    fun micTestStepRecordsTheMainMicToWav() {
        val sd = File(ports.dir, "sdcard").apply { mkdirs() }
        // A removable mounted volume, so the device writes the recording under this sdcard
        // directory.
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("sd", sd, "SD", android.os.Process.myUserHandle(), "mounted").setIsRemovable(true).build())
        val given = AtomicLong()
        // Each read takes 20 ms and fills the buffer with 7s, and given totals every byte handed
        // out, which the WAV must hold exactly.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                audioData.fill(7, offsetInBytes, offsetInBytes + sizeInBytes)
                given.addAndGet(sizeInBytes.toLong())
                return sizeInBytes
            }
        })

        assertEquals(1, step(2))

        val dir = File(sd, "ProductionDetection")
        val end = System.currentTimeMillis() + 20000
        var wav: File? = null
        // The WAV counts as done only when it exists and the intermediate reverseme1.pcm is gone.
        while ((wav == null || File(dir, "reverseme1.pcm").exists()) && System.currentTimeMillis() < end) {
            Thread.sleep(200)
            wav = dir.listFiles()?.firstOrNull { it.name.endsWith("_MIC1.wav") }
        }
        assertNotNull("no WAV", wav)
        val b = wav!!.readBytes()
        assertEquals("RIFF", String(b, 0, 4))
        // Reads the low three bytes of the little-endian data size at offset 40 of the 44-byte
        // header, e.g. bytes 00 10 02 give 0x021000 = 135168.
        val dataLen = (b[40].toLong() and 0xff) or ((b[41].toLong() and 0xff) shl 8) or ((b[42].toLong() and 0xff) shl 16)
        assertTrue("${given.get()} bytes recorded", given.get() > 0)
        // Header size and file length must both match, so no recorded byte is lost or padded.
        assertEquals(given.get(), dataLen)
        assertEquals(given.get(), b.size - 44L)
    }
}
