/*
 * Checks the eep2idhelper byte codecs without a device. A GetParam frame is built, then recovered
 * from noisy and truncated input. The test also covers the EEP2 record header, the bytes of a CCE
 * position report, and fixed-size settings records that must round-trip byte for byte. A Jsalt
 * alarm record is serialised from its parts. Each test runs after the static DB session exists,
 * because EEP2CommHelper reaches EEP2DBHelper when it loads.
 */
package com.bratara.eep2idhelper;

import static org.junit.Assert.*;

import android.app.Application;

import com.bratara.eep2idhelper.model.MdvrVideoDiskInfo;
import com.bratara.eep2idhelper.model.PPPOEInfo;
import com.bratara.eep2idhelper.model.SystemFTPInfo;
import com.bratara.eep2idhelper.model.jsalt.JsaltADASInfo;
import com.bratara.eep2idhelper.model.jsalt.JsaltAlarmInfo;
import com.bratara.eep2idhelper.model.jsalt.MultimediaInformationInfo;
import com.bratara.eep2idhelper.model.jsalt.RealTimeDataInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;

/** Frame and record codecs of eep2idhelper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Eep2CodecJobsTest {

    @Before
    public void openDb() {
        // EEP2CommHelper reaches EEP2DBHelper when it loads, as on the device after MyApp's initDb
        if (BaseDbHelper.getDaoSession() == null) {
            // The session is static and survives between tests, so it is initialised only when
            // still absent.
            BaseDbHelper.initDb1(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void mcuMmFrameBuildAndParse() {
        byte[] content = {0x20, 0x00, 0x00, 0x04};
        // The length field reads 5, which is 4 content bytes plus the command byte 0x95.
        byte[] frame = EEP2CommHelper.translateToFullCommand(CommandType.GetParam, content);
        // AB AB | len 5 | 0x95 | content | CRC-16/CCITT (start 0xFFFF) 0x65D7, low byte first
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0xAB, 0, 5, (byte) 0x95, 0x20, 0, 0, 4, (byte) 0xD7, 0x65}, frame);

        byte[] withNoise = ByteUtilPlus.bytesContact(new byte[]{0x11, 0x22, 0x33, 0x44}, frame);
        // The four leading noise bytes are skipped, and only the content comes back, with header,
        // length, command and CRC removed.
        assertArrayEquals(content, EEP2CommHelper.analyseFullCommand(withNoise));
        // a frame cut short after noise is incomplete, not padded with zeros
        assertNull(EEP2CommHelper.analyseFullCommand(ByteUtilPlus.subBytes(withNoise, 0, withNoise.length - 3)));
    }

    @Test
    public void eep2RecordHeaderBytes() {
        EEP2 eep = new EEP2(EEP2ID.ALARM_DDW_UP_TIMES.getValue(), 1, new byte[]{3});
        // Id as two bytes (F0 22), length 1 as two bytes, then the data byte 3.
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x22, 0, 1, 3}, eep.toBytes());
        // The same record without its data, i.e. the 4-byte header only.
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x22, 0, 1}, eep.EEP2BytesGet());
    }

    @Test
    public void ccePositionReportBytes() {
        GpsBeen gps = new GpsBeen(22.5f, 113.9f, new Date(), 60);
        gps.setEventCode(35);
        gps.setGsmStationID("460|0|27ba|0d5f");
        byte[] b = gps.getCCEByte(true);
        // Position 22.5/113.9 at 60 km/h with event code 35 gives a 99-byte report.
        assertEquals(99, b.length);
        assertEquals(b.length - 8, ByteUtilPlus.getShort2Int(b, 6)); // length after the length field
        assertEquals(18, ByteUtilPlus.getShort2Int(b, 8)); // element count
        assertEquals(35, b[12]);
        assertEquals(60, ByteUtilPlus.getShort2Int(b, 21)); // speed element 8
        assertEquals(2, b[33]);
        // Latitude scaled by 10^6: 22.5 becomes 22500000.
        assertEquals(22500000, ByteUtilPlus.getInt(b, 34));
        // 113.9f is not exact as a float, so a tolerance of 10 allows for rounding of the scaled
        // longitude.
        assertEquals(113900000, ByteUtilPlus.getInt(b, 39), 10);
        assertEquals(460, ByteUtilPlus.getShort2Int(b, 66)); // cell element 14: mcc
        assertEquals(3, b[b.length - 1]); // alarm id element 73
    }

    @Test
    public void settingsRecordsRoundTrip() {
        // A zero buffer of the record's full size, so the unset padding must also come back
        // unchanged.
        byte[] ftp = new byte[SystemFTPInfo.SIZE];
        ftp[0] = 1;
        ByteUtilPlus.upbyte(ftp, 1, ByteUtilPlus.getBytes("ftp.local"));
        ByteUtilPlus.upbyte(ftp, 65, ByteUtilPlus.get4Bytes(0x7F000001L));
        ByteUtilPlus.upbyte(ftp, 69, ByteUtilPlus.getBytes(2121));
        ByteUtilPlus.upbyte(ftp, 73, ByteUtilPlus.getBytes("user"));
        ByteUtilPlus.upbyte(ftp, 202, ByteUtilPlus.UnicodeString2BigBytes("/证据"));
        ByteUtilPlus.upbyte(ftp, 462, ByteUtilPlus.get4Bytes(1 << 20));
        // The constructor parses from a hex string, not from raw bytes.
        SystemFTPInfo info = new SystemFTPInfo(ByteUtilPlus.getHexString(ftp));
        assertEquals("ftp.local", info.getServer().getServerName());
        assertEquals(2121, info.getServer().getPort());
        assertEquals("/证据", info.getcRemoteDir());
        // Equal bytes show that every field writes back at the offset it was read from.
        assertArrayEquals(ftp, info.toBytes());

        byte[] disk = new byte[48];
        ByteUtilPlus.upbyte(disk, 0, ByteUtilPlus.getBytes(2));
        disk[4] = 1; // is_current
        disk[20] = 1; // two_part
        ByteUtilPlus.upbyte(disk, 32, ByteUtilPlus.getBytes(64000));
        MdvrVideoDiskInfo d = new MdvrVideoDiskInfo(0xE200, "1", ByteUtilPlus.getHexString(disk));
        assertTrue(d.is_current);
        // The 48-byte disk record survives a parse and rewrite unchanged.
        assertArrayEquals(disk, d.toBytes());

        byte[] pppoe = new byte[104];
        pppoe[0] = 1;
        ByteUtilPlus.upbyte(pppoe, 1, ByteUtilPlus.getBytes("apn"));
        ByteUtilPlus.upbyte(pppoe, 98, ByteUtilPlus.getBytes(30));
        // Here the constructor takes raw bytes, and the 104-byte record must return intact.
        assertArrayEquals(pppoe, new PPPOEInfo(pppoe).toBytes());
    }

    @Test
    public void jsaltRecordsRoundTrip() {
        // Starts from the bytes of a default record, so only the first byte differs.
        byte[] adas = new JsaltADASInfo().toBytes();
        adas[0] = (byte) 200; // speed threshold 200
        JsaltADASInfo info = new JsaltADASInfo(ByteUtilPlus.getHexString(adas));
        // 200 is the signed byte -56, and reading back 200 shows the field is read unsigned.
        assertEquals(200, info.getSpeedThreshold().getValue());
        assertArrayEquals(adas, info.toBytes());

        byte[] real = new byte[26];
        real[0] = 80;
        ByteUtilPlus.upbyte(real, 10, ByteUtilPlus.get4Bytes(22543210L));
        // The 12 hex digits become 6 bytes, read back as the same string.
        ByteUtilPlus.upbyte(real, 18, ByteUtilPlus.toByteArray("261217093000"));
        real[25] = 1; // ACC on
        JsaltAlarmInfo alarm = new JsaltAlarmInfo(101);
        alarm.setAlarmId(7);
        alarm.setRealTimeDataInfo(new RealTimeDataInfo(real));
        alarm.setMultimediaInformationInfos(Collections.singletonList(new MultimediaInformationInfo(9L, 0, true, "/p.jpg")));
        // Field sizes sum to 4+1+1+1+4+19+1+1+4 = 36.
        byte[] out = alarm.toByte();
        // id(4) flag(1) type(1) fatigue(1)+4 | speed alt lat lon time state (19) | count(1) | type(1) id(4)
        assertEquals(36, out.length);
        // Alarm id 7 occupies the first four bytes.
        assertEquals(7, ByteUtilPlus.getInt(out, 0));
        // The speed from real[0] lands at offset 11, after the 11 bytes of id, flag, type and
        // fatigue fields.
        assertEquals(80, out[11]);
        assertEquals(22543210, ByteUtilPlus.getInt(out, 14));
        assertEquals("261217093000", ByteUtilPlus.getHexString(ByteUtilPlus.subBytes(out, 22, 6)));
        // The ACC-on byte ends the 19-byte real-time block.
        assertEquals(1, out[29]);
        // Count 1, type 0, then id 9 as four bytes.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 9}, ByteUtilPlus.subBytes(out, 30, 6));
    }
}
