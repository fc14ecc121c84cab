/*
 * Plays the host side of the serial protocol. A temp directory created once is published through
 * SerialTool.SERIAL_DIR, so the device start opens its ttyHS2 there. ask sends a coded frame and
 * waits for a reply with the same code. The tests cover GPS and clock exchange, a TCP link the
 * host orders opened, used and closed toward a loopback server, and an alarm whose picture the
 * host pulls. The port is closed after each test.
 */
package com.bellebex.mei_utils.Agreement

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.bellebex.mei_utils.Agreement.peripherals.SerialPort
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.SerialTool
import com.bratara.eep2idhelper.FtpEvidenceBean
import com.bratara.eep2idhelper.FtpEvidenceHelper
import com.standin.peripheral.PeripheralHostStandIn
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.Calendar
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The device as modem/GPS of a host recorder, on the ttyHS2 the device start opens (a pty pair to
 * the host stand-in): GPS and time from the host, a TCP link the host opens and uses through the
 * device, alarm reports whose picture the host fetches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PeripheralProtocolTest {
    companion object {
        private lateinit var host: PeripheralHostStandIn
        private lateinit var holder: FileInputStream

        @BeforeClass @JvmStatic
        fun startHost() {
            val dir = Files.createTempDirectory("per").toFile()
            host = PeripheralHostStandIn(dir)
            // held open so the pty stays up while one test's device closes its end and the next opens it
            holder = FileInputStream(File(dir, "ttyHS2"))
            // Set before any application start, so the device looks for its serial files in the
            // temp directory.
            System.setProperty(SerialTool.SERIAL_DIR, dir.path)
            System.setProperty("mei_utils.jsalt.ip", "127.0.0.1") // the start's JSALT unit: this machine
        }

        @AfterClass @JvmStatic
        fun stopHost() {
            holder.close()
            host.close()
            System.clearProperty(SerialTool.SERIAL_DIR)
        }
    }

    private lateinit var per: SerialPort

    @Before
    fun start() {
        per = MyApp.basePerCommander as SerialPort
    }

    @After
    fun stop() = per.doClose()

    private fun ask(code: Int, data: ByteArray): ByteArray {
        host.send(code, data)
        // Replies are matched by code only; no reply within 10 s fails with the code in hex.
        val reply = host.await(code, 10000)
        assertNotNull("no reply to 0x" + code.toString(16), reply)
        return reply!!.data
    }

    @Test
    fun gpsAndTimeFromTheHost() {
        // FIX 1, 60 km/h, alt 10, heading 90, 22.5 N 113.9 E
        val fix = byteArrayOf(1, 0, 60, 0, 10, 0, 90) + int4(22500000) + int4(113900000)
        // The device answers each GPS frame with the single byte 1.
        assertArrayEquals(byteArrayOf(1), ask(0x0A03, fix))
        // 22500000 / 1e6 = 22.5 and 113900000 / 1e6 = 113.9, joined by a comma.
        assertEquals("22.5,113.9", MyApp.LatLngString)
        // Speed bytes 0 and 60, read big-endian, give 60.
        assertEquals(60f, MyApp.gpsSpeed)
        assertNotNull(MyApp.gpsinfo)
        fix[0] = 0xFF.toByte() // no fix: the stored position is dropped
        assertArrayEquals(byteArrayOf(1), ask(0x0A03, fix))
        assertNull(MyApp.gpsinfo)

        val now = Calendar.getInstance()
        val t = ask(0x0A0C, byteArrayOf(1))
        // The reply starts 1, year minus 2000, month, day; Calendar months start at 0, hence the
        // +1.
        assertEquals(listOf(1, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
            t.take(4).map { it.toInt() })
    }

    @Test
    fun hostOpensUsesAndClosesATcpLink() {
        // the device's link check passes on Wi-Fi
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Port 0 picks a free port, and a backlog of 1 covers the single connection; the 10 s
        // accept timeout fails the test if the device never dials.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            server.soTimeout = 10000
            val ip = "127.0.0.1".toByteArray()
            // The port travels as decimal ASCII text with its own length byte, like the IP.
            val port = server.localPort.toString().toByteArray()
            // mode 1 TCP, link 2, ip, port, no APN user/APN/password
            host.send(0x0A04, byteArrayOf(1, 2, ip.size.toByte()) + ip + byteArrayOf(port.size.toByte()) + port + byteArrayOf(0, 0, 0))
            server.accept().use { peer ->
                assertArrayEquals("link up notice", byteArrayOf(1), host.await(0x0A04, 10000)!!.data)
                peer.soTimeout = 10000

                // Send frame: link 2, two-byte length 0 5, then the data; the immediate reply 1
                // acknowledges the frame.
                assertArrayEquals(byteArrayOf(1), ask(0x0A07, byteArrayOf(2, 0, 5) + "hello".toByteArray()))
                assertArrayEquals("send result of link 2", byteArrayOf(1), host.await(0x0A08, 10000)!!.data)
                val got = ByteArray(5)
                assertEquals(5, peer.getInputStream().read(got))
                assertEquals("hello", String(got))

                peer.getOutputStream().write("world".toByteArray())
                val down = host.await(0x0A09, 10000)
                assertNotNull("server data not handed to the host", down)
                // Data from the server reaches the host as 0x0A09, in the same link, length and
                // data layout as the send frame.
                assertArrayEquals(byteArrayOf(2, 0, 5) + "world".toByteArray(), down!!.data)

                // 0x0A05 closes link 2 and is answered with 1.
                assertArrayEquals(byteArrayOf(1), ask(0x0A05, byteArrayOf(2)))
                // ends (no read timeout) once the device closes link 2; the records the device
                // started without an MCU sends on its last link may come first
                peer.getInputStream().readBytes()
            }
        }
    }

    @Test
    fun alarmPictureIsFetchedByTheHost() {
        val pic = File(RuntimeEnvironment.getApplication().cacheDir, "alarm1.jpg")
        val bmp = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
        // Varying opaque pixels keep the JPEG above the 1024-byte size checked below.
        for (x in 0 until 160) for (y in 0 until 120) bmp.setPixel(x, y, (x * 7919 + y * 104729) or (0xFF shl 24))
        pic.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        val bean = FtpEvidenceBean()
        bean.fileName = pic.path
        bean.newName = "alarm1.jpg"
        // Registers the picture path under newName, the name used by both the alarm report and the
        // host's fetch.
        FtpEvidenceHelper.getFtpdbHelper().add(bean)

        per.reportAlarmToMCU(7, "alarm1.jpg", 50)
        val report = host.await(0x0A01, 10000)
        assertNotNull(report)
        val d = report!!.data
        // Bytes 1 and 3 carry the 7 and 50 passed to the call; the fifth byte, 10, equals the
        // length of alarm1.jpg.
        assertEquals(listOf(0, 7, 0, 50, 10), d.take(5).map { it.toInt() })
        val size = pic.length()
        assertTrue("picture of more than one packet", size > 1024)

        val end = System.currentTimeMillis() + 20000
        // Polls for up to 20 s for the host to finish collecting the picture, then compares it
        // with the file.
        while (host.pictures["alarm1.jpg"] == null && System.currentTimeMillis() < end) Thread.sleep(50)
        assertArrayEquals(pic.readBytes(), host.pictures["alarm1.jpg"])
        // The host's confirmation removes the alarm from the pending list.
        assertTrue("confirmed alarm still listed", per.AlarmDataList.isEmpty())
    }

    /**
     * Four big-endian bytes, the form used for latitude and longitude in 1e-6 degrees.
     */
    private fun int4(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())
}
