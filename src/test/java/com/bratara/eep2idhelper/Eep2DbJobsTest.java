/*
 * Runs the app's greenDAO-backed database helpers on Robolectric's SQLite and checks what each
 * table job is expected to do. It covers the EEP2 parameter table with its typed reads, its
 * decoding into shape and config objects, and the server get and set commands. It also covers a
 * schema upgrade of a hand-built old database, the GPS history, MCU-frame and GPS log tables, the
 * FTP evidence index, and the Jsalt report and multimedia tables. Each test that counts rows or
 * lists unsent entries first deletes the rows of the tables it uses.
 */
package com.bratara.eep2idhelper;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.bratara.eep2idhelper.model.jsalt.JsaltReportData;
import com.bratara.eep2idhelper.model.jsalt.JsaltReportDataHelper;
import com.bratara.eep2idhelper.model.jsalt.MultimediaInfoHelper;
import com.bratara.eep2idhelper.model.jsalt.MultimediaInformationInfo;
import com.bratara.imap.shape.Circle;
import com.bratara.imap.shape.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The database jobs of eep2idhelper, on Robolectric's SQLite through BaseDbHelper.initDb1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Eep2DbJobsTest {

    @Before
    public void openDb() {
        // the helpers are singletons holding the first session: open it once
        if (BaseDbHelper.getDaoSession() == null) {
            BaseDbHelper.initDb1(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void eep2StoreUpdateSearchClearAndTypedReads() {
        EEP2DBHelper h = EEP2DBHelper.getEep2DBHelper();
        // Empties the table first so that the count of three below covers only the rows this test
        // adds.
        h.deleteEEP2All();
        // The middle argument is the value's length in bytes here: four for the int 5000, which
        // getIntFromEEP reads back.
        h.addEEP2(new EEP2(0x2808, 4, ByteUtilPlus.getBytes(5000)));
        // Ids 0x2801 and 1024 are not stored yet, so updateEEP2 must insert them for the count to
        // reach three; 1024 holds the single byte 1, which getBooleanFromEEP reads as true.
        h.updateEEP2(0x2801, ByteUtilPlus.getBytes("cmnet", 8));
        h.updateEEP2(1024, new byte[]{1});
        assertEquals(5000, h.getIntFromEEP(0x2808));
        assertEquals("cmnet", h.getStringFrom(0x2801));
        assertTrue(h.getBooleanFromEEP(1024));
        assertEquals(3, h.getEep2Count());

        // Rewriting 0x2808 with a two-byte value must flag the row as waiting for upload, and
        // getShortFromEEP reads the 80 back.
        h.updateEEP2(0x2808, ByteUtilPlus.get2len(80));
        assertEquals(80, h.getShortFromEEP(0x2808));
        assertTrue(h.searchEEP2(0x2808).getNeedUpdate());
        // Clearing takes a list of ids, resets their flag and is expected to stamp an update time.
        h.clearUpdateEEP2(Collections.singletonList(0x2808));
        assertFalse(h.searchEEP2(0x2808).getNeedUpdate());
        assertNotNull(h.searchEEP2(0x2808).getUpdateTime());

        // ids missing from the synced "|id" list are dropped: 1024 is not in "|10241"
        h.deleteEEP2Bystr("|" + 0x2801 + "|" + 0x2808);
        assertNull(h.searchEEP2(1024));
        // 0x2801 and 0x2808 are the two rows left.
        assertEquals(2, h.getAllEEP2().size());
    }

    @Test
    public void eepValueDecodesToGeoFenceAndEventConfig() {
        EEP2DBHelper h = EEP2DBHelper.getEep2DBHelper();
        Circle fence = new Circle(22.5, 113.9, 300);
        fence.setShapename("围栏");
        fence.setInZone2Platform(true);
        // geoFenceShape2Bytes packs the circle with its name and zone flags; getObjectFromEEP must
        // decode id 0x3180 back into a Circle for the cast to succeed, with the out-zone flag
        // false because only the in-zone one was set.
        h.updateEEP2(0x3180, h.geoFenceShape2Bytes(fence));
        Circle read = (Circle) h.getObjectFromEEP(0x3180);
        assertEquals(22.5, read.getCenter().getX(), 1e-6);
        assertEquals(113.9, read.getCenter().getY(), 1e-6);
        assertEquals(300, read.getRadius());
        assertTrue(read.getInZone2Platform());
        assertFalse(read.getOutZone2Platform());
        // A step of 0.001 in x must fall inside the radius of 300, and a step of 0.01 outside it.
        assertTrue(read.IsPointIn(new Point(22.501, 113.9)));
        assertFalse(read.IsPointIn(new Point(22.51, 113.9)));

        // The last four bytes are "hi" in UTF-16 little-endian, which byteArray2UnicodeString is
        // expected to turn back into the string.
        h.updateEEP2(0x4801, new byte[]{1, 1, 0, 4, 'h', 0, 'i', 0});
        EEP2IDClass.EventCFG_MDVR cfg = (EEP2IDClass.EventCFG_MDVR) h.getObjectFromEEP(0x4801);
        assertEquals(1, cfg.PC_OPTION_EVENT.EVENT_SMS);
        assertTrue(cfg.PC_OPTION_EVENT.EVENT_GPRS);
        assertFalse(cfg.PC_OPTION_EVENT.EVENT_FTP);
        assertEquals("hi", ByteUtilPlus.byteArray2UnicodeString(cfg.ALARM_HEADER));
    }

    @Test
    public void serverGetAndSetOfEepValues() {
        EEP2DBHelper h = EEP2DBHelper.getEep2DBHelper();
        h.deleteEEP2All();
        // 0x1F90 is 8080, the stored two-byte starting value.
        h.addEEP2(new EEP2(0x2808, 2, new byte[]{0x1F, (byte) 0x90}));
        GenCommandType gprs = GenCommandType.GenGPRSE01Command;

        // In each expected reply the first byte is 1 where the call passes false and 0 where it
        // passes true. The two byte arguments passed in follow, then the id and a two-byte length;
        // here id 0x2000 gets four payload bytes.
        byte[] count = EEP2CommHelper.analyseGenCommand((byte) 7, (byte) 1, false, new byte[]{0x20, 0x00}, gprs);
        assertArrayEquals(new byte[]{1, 1, 7, 0x20, 0x00, 0, 4, 0, 1, 0, 1}, count);

        // Sets id 0x2808 to 0x2328, which is 9000; the reply repeats the id and length with two
        // zero bytes, and the table must then hold 9000.
        byte[] set = EEP2CommHelper.analyseGenCommand((byte) 8, (byte) 1, true,
                new byte[]{0x28, 0x08, 0, 2, 0x23, 0x28}, gprs);
        assertArrayEquals(new byte[]{0, 1, 8, 0x28, 0x08, 0, 2, 0, 0}, set);
        assertEquals(9000, h.getIntFromEEP(0x2808));

        // Id 0x2007 is expected to list the ids flagged for upload, here only 0x2808 from the set
        // above; sending the same list back with true must clear that flag.
        byte[] updated = EEP2CommHelper.analyseGenCommand((byte) 9, (byte) 1, false, new byte[]{0x20, 0x07, 0, 1}, gprs);
        assertArrayEquals(new byte[]{1, 1, 9, 0x20, 0x07, 0, 2, 0x28, 0x08}, updated);
        EEP2CommHelper.analyseGenCommand((byte) 10, (byte) 1, true, new byte[]{0x20, 0x07, 0, 2, 0x28, 0x08}, gprs);
        assertFalse(h.searchEEP2(0x2808).getNeedUpdate());

        // The get returns the stored 9000 as the bytes 0x23, 0x28.
        byte[] get = EEP2CommHelper.analyseGenCommand((byte) 11, (byte) 1, false, new byte[]{0x28, 0x08, 0, 2}, gprs);
        assertArrayEquals(new byte[]{1, 1, 11, 0x28, 0x08, 0, 2, 0x23, 0x28}, get);
    }

    @Test
    public void schemaUpgradeKeepsTheGpsHistoryAndLog() {
        java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("upgrade.db");
        // SQLite cannot create missing directories, so the databases folder is made before the
        // file is opened.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // All current tables are created without IF NOT EXISTS, one GPS row and one log row are
        // written, and the stored version is set to 1 so that MyOpenHelper meets an old database.
        // The asserts then require the version raised to DaoMaster.SCHEMA_VERSION with both rows
        // kept.
        DaoMaster.createAllTables(new org.greenrobot.greendao.database.StandardDatabase(old), false);
        DaoSession oldSession = new DaoMaster(old).newSession();
        oldSession.getGpsBeenDao().insert(new GpsBeen(22.5f, 113.9f, new Date(1000_000), 40));
        oldSession.getGpsLogBeanDao().insert(new GpsLogBean(null, new Date(), new Date(5000_000), "fix", false));
        old.setVersion(1);
        // The file must be closed before MyOpenHelper opens it again.
        old.close();

        SQLiteDatabase db = new MyOpenHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null).getWritableDatabase();
        DaoSession session = new DaoMaster(db).newSession();
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        assertEquals(40f, session.getGpsBeenDao().loadAll().get(0).getSpeed(), 0);
        assertEquals("fix", session.getGpsLogBeanDao().loadAll().get(0).getConent());
        db.close();
    }

    @Test
    public void gpsHistoryQueueAndLog() {
        GPSDBHelper gps = GPSDBHelper.getGpsdbHelper();
        gps.deleteAll();
        gps.addGPS(new GpsBeen(22.5f, 113.9f, new Date(1000_000), 40));
        gps.addGPS(new GpsBeen(22.6f, 113.8f, new Date(2000_000), 50));
        // Both fixes start unsent.
        assertEquals(2, gps.searchUnSendGpsInfo().size());
        // The expected speed of 50 belongs to the second fix, which is both the later one and the
        // last one added.
        assertEquals(50f, gps.getLastGps().getSpeed(), 0);
        // Only the first fix, at 1,000,000 ms, falls between 0 and 1,500,000 ms.
        assertEquals(1, gps.searchGpsInfoByTime(new Date(0), new Date(1500_000)).size());
        gps.updateGpsList(gps.searchUnSendGpsInfo());
        // Once every fix is marked sent, the search is expected to give null, not an empty list.
        assertNull(gps.searchUnSendGpsInfo());

        GpsFromMcuHelper mcu = GpsFromMcuHelper.getGpsdbHelper();
        mcu.deleteAll();
        GpsBeanFromMCU frame = new GpsBeanFromMCU();
        frame.setCreateData(new Date());
        frame.setGpsData(new byte[]{2, 0, 1, 0x55});
        mcu.addGPS(frame);
        assertEquals(1, mcu.searchUnSendInfo().size());
        frame.setIsSend(true);
        mcu.update(frame);
        // Either null or an empty list is accepted here as meaning no unsent frames.
        assertTrue(mcu.searchUnSendInfo() == null || mcu.searchUnSendInfo().isEmpty());
        assertArrayEquals(new byte[]{2, 0, 1, 0x55}, mcu.getLastGps().getGpsData());

        GpsLogHelper log = GpsLogHelper.getGpsdbHelper();
        log.deleteAll();
        log.addGPS(new GpsLogBean(null, new Date(), new Date(5000_000), "fix", false));
        // The first date is the current time, far outside the 4,000,000 to 6,000,000 ms window, so
        // the match rests on the second date, 5,000,000 ms.
        assertEquals("fix", log.searchGpsLogByTime(new Date(4000_000), new Date(6000_000)).get(0).getConent());
        assertEquals(1, log.selectAll().size());
    }

    @Test
    public void ftpEvidenceIndex() {
        FtpEvidenceHelper ftp = FtpEvidenceHelper.getFtpdbHelper();
        ftp.deleteAll();
        FtpEvidenceBean video = new FtpEvidenceBean();
        video.setFileName("/sd/Video/CH1_a.avmsg");
        video.setFileType("VIDEO");
        video.setCreateDate(new Date());
        video.setIsCompelete(true);
        video.setAutoUpload(true);
        video.setAlarmType(12);
        // add returns the new row id, which is compared with the listed row below and used again
        // for delete.
        long id = ftp.add(video);
        List<FtpEvidenceBean> unsent = ftp.searchUnSendFtpFilesTop10(0);
        assertEquals(1, unsent.size());
        assertEquals(id, (long) unsent.get(0).getId());
        // With one row stored, the argument 0 lists it and the argument 1 gives an empty list.
        assertTrue(ftp.searchUnSendFtpFilesTop10(1).isEmpty());

        FtpEvidenceBean byPath = ftp.getFtpBeanByPath("/sd/Video/CH1_a.avmsg");
        byPath.setIsFinish(true);
        ftp.update(byPath);
        // A finished file drops out of the unsent list.
        assertTrue(ftp.searchUnSendFtpFilesTop10(0).isEmpty());
        ftp.delete(id);
        // After delete by id, the path lookup gives null.
        assertNull(ftp.getFtpBeanByPath("/sd/Video/CH1_a.avmsg"));
    }

    @Test
    public void jsaltReportQueueAndMultimediaIndex() {
        JsaltReportDataHelper reports = JsaltReportDataHelper.getHelper();
        reports.deleteAll();
        JsaltReportData data = new JsaltReportData(null, new Date(), false, new byte[]{1, 2}, 0x64, 0x36);
        long id = reports.add(data);
        assertEquals(1, reports.searchUnSendInfo().size());
        // The report is marked sent after a lookup by id; its unsent search then gives an empty
        // list, whereas the GPS history search gives null.
        reports.updateSendRsult(reports.searcById(id), true);
        assertTrue(reports.searchUnSendInfo().isEmpty());

        MultimediaInfoHelper media = MultimediaInfoHelper.getMultimediaInfoHelper();
        media.deleteAll();
        long mid = media.add(new MultimediaInformationInfo(null, 0, false, "/sd/pic/1.jpg"));
        // The state is set through the file path, and the call is expected to report true when a
        // row matched.
        assertTrue(media.updateStateByPath("/sd/pic/1.jpg", true));
        MultimediaInformationInfo info = media.selectbyId(mid);
        assertTrue(info.getState());
        // The expected bytes are four zeros followed by the low byte of the new id.
        assertArrayEquals(new byte[]{0, 0, 0, 0, (byte) mid}, info.toByte());
    }
}
