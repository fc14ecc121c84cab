/*
 * Tests the MDVR settings screens from a connected main screen. A test may first write option or
 * support bits into a record in the parameter store. It then opens the screen through openMdvr and
 * Screens' open or follow and checks what the screen shows. Most tests submit an out-of-range
 * value, which must show its tip and send nothing, and then a valid one. After a save the stored
 * record, read back through hex(id), must match the device side's copy, and the sent message must
 * carry the record's id. The disk test also formats a disk and waits for the main screen's toast.
 */
package com.bratara.adas_dms_controller.settings;

import static com.bratara.adas_dms_controller.settings.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratara.adas_dms_controller.R;
import com.bratara.adas_dms_controller.ShadowSoftApWifiManager;
import com.bratara.adas_dms_controller.Util.HexUtil;
import com.bratara.adas_dms_controller.controls.ControlConfirm;
import com.bratara.adas_dms_controller.controls.TextAndDropDown;
import com.bratara.adas_dms_controller.ui.Setting.FTPSettingActivity;
import com.bratara.adas_dms_controller.ui.Setting.MDVRSettingActivity;
import com.bratara.adas_dms_controller.ui.Setting.VideoBasicParametersActivity;
import com.bratara.adas_dms_controller.ui.Setting.VideoCHActivity;
import com.bratara.adas_dms_controller.ui.Setting.VideoCodingActivity;
import com.bratara.adas_dms_controller.ui.Setting.VideoDiskManagementActivity;
import com.bratara.adas_dms_controller.ui.Setting.VideoOSDActivity;
import com.bratara.adas_dms_controller.ui.Setting.VideoPlanningActivity;
import com.bratara.eep2idhelper.ByteUtilPlus;
import com.bratara.eep2idhelper.EEP2ID;
import com.bratara.eep2idhelper.model.MdvrVideoBasicParaInfo;
import com.bratara.eep2idhelper.model.MdvrVideoCodingInfo;
import com.bratara.eep2idhelper.model.MdvrVideoOSDInfo;
import com.bratara.eep2idhelper.model.MdvrVideoPlanningInfo;
import com.bratara.eep2idhelper.model.SystemFTPInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * MDVR settings -> channel list -> video coding / planning; basic parameters, OSD, disks, FTP.
 * The factory records carry no option or support bits (the device reports those when it syncs),
 * so where a screen needs them the test writes them into the record as a sync would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowSoftApWifiManager.class)
public class MdvrSettingsTest extends ConnectedSettingsTest {
    /**
     * Set by openMdvr; the channel lists and the basic, OSD, disk and FTP screens are opened from
     * this menu.
     */
    private MDVRSettingActivity mdvr;

    private void openMdvr() throws Exception {
        mdvr = open(main, R.id.setting_but_mdvr_settings);
    }

    /**
     * Reads the record's current bytes as hex, so each read reflects the latest save; the record
     * classes in these tests are built from this string.
     */
    private String hex(int id) {
        return HexUtil.bytesToHexString(db.getBytesFrom(id));
    }

    /**
     * A dropdown control shows its choice in a child text view, which is read here.
     */
    private static String dd(Activity a, int id) {
        return ((TextView) a.findViewById(id).findViewById(R.id.text)).getText().toString();
    }


    @Test
    public void videoCodingFromTheChannelList() throws Exception {
        int ch1 = EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.getValue();
        // Starts from the stored record and changes only the format fields, so every other field
        // keeps its stored value.
        MdvrVideoCodingInfo synced = new MdvrVideoCodingInfo(hex(ch1));
        MdvrVideoCodingInfo.VIDEO_FORMAT_T main = synced.getDstMainFmt().getVfFormat();
        main.setSupportCompression(new byte[]{(byte) 0x80, 0x01, 0, 0});   // H.264, H.265
        main.setCompression(7);
        main.setSupportResolution(new byte[]{0x3C, 0, 0, 0});             // D1..1080P
        main.setResolution(4);
        main.setnFPS(25);
        MdvrVideoCodingInfo.VIDEO_FORMAT_T extra = synced.getDstExtraFmt().getVfFormat();
        extra.setSupportCompression(new byte[]{(byte) 0x80, 0, 0, 0});
        extra.setCompression(7);
        extra.setSupportResolution(new byte[]{0x07, 0, 0, 0});
        extra.setResolution(1);
        // Written back before the screen opens, so the screen reads these bits as it would after a
        // sync.
        db.updateEEP2(ch1, synced.toBytes());

        openMdvr();
        screenshot(mdvr, "mdvr_setting");
        VideoCHActivity channels = open(mdvr, R.id.setting_but_video_settings);
        RecyclerView list = channels.findViewById(R.id.video_channel_list);
        // The list has children only after layout, so layout must come before getChildAt and the
        // screenshot.
        layout(channels);
        // One row for each of the four channels.
        assertEquals(4, list.getAdapter().getItemCount());
        screenshot(channels, "video_channel_list");
        // Tapping the first channel starts the coding screen, and follow opens the activity that
        // the tap started.
        list.getChildAt(0).findViewById(R.id.li_channel).performClick();
        VideoCodingActivity s = follow(channels);
        screenshot(s, "video_coding");
        // The three shown texts follow from the compression, resolution and frame rate written
        // into the record above.
        assertEquals("H.264", dd(s, R.id.td_storage_icompression));
        assertEquals("720P(1280*720)", dd(s, R.id.td_storage_iresolution));
        assertEquals("25", dd(s, R.id.td_storage_nfps));

        TextAndDropDown compression = s.findViewById(R.id.td_storage_icompression);
        compression.setSelectvalue(2);                      // MPEG2 is not offered: first item stays
        assertEquals("H.264", dd(s, R.id.td_storage_icompression));
        // 8 is among the offered values, so it is taken and saved as the main stream's
        // compression.
        compression.setSelectvalue(8);
        s.findViewById(R.id.submit).findViewById(R.id.but_left).performClick();
        drain();
        assertEquals(8, new MdvrVideoCodingInfo(hex(ch1)).getDstMainFmt().getVfFormat().getCompression());
        // The comma after the id keeps it from matching a longer id that starts with the same
        // digits.
        received("\"type\":\"CMD_MDVR_SETTING\"", "\"id\":" + ch1 + ",");
        assertEquals(hex(ch1), deviceValue(ch1));
    }

    @Test
    public void videoPlanningFromTheChannelList() throws Exception {
        int ch2 = EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH2.getValue();
        MdvrVideoPlanningInfo synced = new MdvrVideoPlanningInfo(hex(ch2));
        synced.setPcOption((byte) 0x2A);    // bits 1, 3, 5: pre-record, packet length, week table
        synced.setRomOption((byte) 0x2A);
        // Written back before opening, so the screen shows the fields that these option bits
        // enable.
        db.updateEEP2(ch2, synced.toBytes());
        openMdvr();
        VideoCHActivity channels = open(mdvr, R.id.setting_but_video_planning_setup);
        RecyclerView list = channels.findViewById(R.id.video_channel_list);
        layout(channels);
        // The second row opens the planning screen for channel 2, whose record was prepared above.
        list.getChildAt(1).findViewById(R.id.li_channel).performClick();
        VideoPlanningActivity s = follow(channels);
        screenshot(s, "video_planning");
        // Compared with the stored values rather than fixed numbers, because the test does not set
        // these fields.
        MdvrVideoPlanningInfo stored = new MdvrVideoPlanningInfo(hex(ch2));
        assertEquals("" + stored.getiPreRecord(), shown(s, R.id.planning_te_recorded_time));
        assertEquals("" + stored.getiPacketLength(), shown(s, R.id.planning_te_packaging_time));

        type(s, R.id.planning_te_packaging_time, "300");
        s.findViewById(R.id.submit).findViewById(R.id.but_left).performClick();
        drain();
        // 300 is above the allowed 1 to 256.
        assertEquals("Enter a value from 1 to 256", tip(s, R.id.planning_te_packaging_time));
        assertTrue(sent().isEmpty());

        type(s, R.id.planning_te_packaging_time, "30");
        s.findViewById(R.id.submit).findViewById(R.id.but_left).performClick();
        drain();
        // 30 is in range and is stored as the packet length.
        assertEquals(30, new MdvrVideoPlanningInfo(hex(ch2)).getiPacketLength());
        received("\"type\":\"CMD_MDVR_SETTING\"", "\"id\":" + ch2 + ",");
        assertEquals(hex(ch2), deviceValue(ch2));
    }

    @Test
    public void videoBasicParameters() throws Exception {
        int id = EEP2ID.EEP2_MDVR_PARA_BASIC_CFG.getValue();
        MdvrVideoBasicParaInfo synced = new MdvrVideoBasicParaInfo(hex(id));
        synced.getParams().setPCOption(new byte[]{0x1E, 0});
        synced.getParams().setROMOption(new byte[]{0x1E, 0});
        // Saved before opening, so the screen starts with these option bytes.
        db.updateEEP2(id, synced.toBytes());
        openMdvr();
        VideoBasicParametersActivity s = open(mdvr, R.id.setting_but_video_basic_parameter_setting);
        screenshot(s, "video_basic_parameters");
        assertEquals("10", shown(s, R.id.video_basic_tae_alarmstoragepre));
        assertEquals("5", shown(s, R.id.video_basic_tae_alarmsnapinterval));
        assertEquals("3", shown(s, R.id.video_basic_tae_alarmsnapcnt));

        type(s, R.id.video_basic_tae_alarmsnapcnt, "16");
        s.findViewById(R.id.submit).findViewById(R.id.but_left).performClick();
        drain();
        // 16 is one above the allowed 1 to 15.
        assertEquals("Enter a value from 1 to 15", tip(s, R.id.video_basic_tae_alarmsnapcnt));
        assertTrue(sent().isEmpty());

        type(s, R.id.video_basic_tae_alarmsnapcnt, "15");
        ((TextAndDropDown) s.findViewById(R.id.video_basic_tadd_overwrite)).setSelectvalue(1);
        s.findViewById(R.id.submit).findViewById(R.id.but_left).performClick();
        drain();
        MdvrVideoBasicParaInfo saved = new MdvrVideoBasicParaInfo(hex(id));
        // The snap count and the overwrite choice from the dropdown both reach the stored record.
        assertEquals(15, saved.getParams().getAlarmSnapCnt());
        assertEquals(1, saved.getParams().getOverWrite());
        received("\"type\":\"CMD_MDVR_SETTING\"", "\"id\":" + id + ",");
        assertEquals(hex(id), deviceValue(id));
    }

    @Test
    public void videoOsdOverlayMask() throws Exception {
        int id = EEP2ID.EEP2_MDVR_OSD_PARAM.getValue();
        // A fixed record written before opening, so the overlay list starts with known checks.
        db.updateEEP2(id, ByteUtilPlus.toByteArray("FF010000" + "FF010000" + "01000000" + "00000000"));
        openMdvr();
        VideoOSDActivity s = open(mdvr, R.id.setting_but_ods_setting);
        screenshot(s, "video_osd");
        android.widget.ListView items = s.findViewById(R.id.osd_msddv_osd).findViewById(R.id.listView);
        assertEquals(9, items.getAdapter().getCount());
        // Made without a convert view, so the row is the adapter's own fresh view for item 1.
        View second = items.getAdapter().getView(1, null, items);
        assertFalse(((CompoundButton) second.findViewById(R.id.cb)).isChecked());
        assertTrue(((CompoundButton) items.getAdapter().getView(0, null, items).findViewById(R.id.cb)).isChecked());

        // Clicking the second row's container turns item 1 on.
        second.findViewById(R.id.layout_container).performClick();
        s.findViewById(R.id.submit).findViewById(R.id.but_left).performClick();
        drain();
        // Item 0 was already on and item 1 now is, so the first overlay byte becomes 0x03, with
        // bits 0 and 1 set.
        assertEquals(0x03, new MdvrVideoOSDInfo(hex(id)).getOSDoverLay()[0]);
        received("\"type\":\"CMD_MDVR_SETTING\"", "\"id\":" + id + ",");
        assertEquals(hex(id), deviceValue(id));
    }

    @Test
    public void diskListCurrentDiskAndFormat() throws Exception {
        int disk1 = EEP2ID.EEP2_SYSTEM_INFO_DISK1.getValue();
        // A zeroed 48-byte disk record whose only filled field is the 4 bytes at offset 32, which
        // is enough for the list to show this disk.
        byte[] rec = new byte[48];
        System.arraycopy(ByteUtilPlus.getBytes(32000), 0, rec, 32, 4);   // total space
        db.updateEEP2(disk1, rec);
        openMdvr();
        VideoDiskManagementActivity s = open(mdvr, R.id.setting_but_storage_management_setting);
        RecyclerView list = s.findViewById(R.id.video_disk_list);
        layout(s);
        screenshot(s, "video_disk_management");
        // The list shows one row, for this disk.
        assertEquals(1, list.getAdapter().getItemCount());

        ((CompoundButton) list.getChildAt(0).findViewById(R.id.disk_check_working)).setChecked(true);
        s.findViewById(R.id.submit).findViewById(R.id.but_left).performClick();
        drain();
        // Checking the working box and saving sets byte 4 of the record to 1.
        assertEquals(1, db.getBytesFrom(disk1)[4]);
        received("\"type\":\"CMD_MDVR_SETTING\"", "\"id\":" + disk1 + ",");
        assertEquals(hex(disk1), deviceValue(disk1));

        // Clears earlier toasts, so the toast waited for below can only be the reply to this
        // format.
        ShadowToast.reset();
        list.getChildAt(0).findViewById(R.id.disk_bu_formatting).performClick();
        idle();
        // The format command must carry exactly these order bytes.
        received("\"type\":\"CMD_MDVR_FORMATTING_DISK\"", "\"order\":\"000000e20800\"");
        // the device's answer on port 54322 is shown by the main screen
        waitFor("format reply", () -> ShadowToast.getLatestToast() != null);
        // The reply must show the success text.
        assertEquals(main.getString(R.string.main_format_disk_success),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void ftpSettings() throws Exception {
        openMdvr();
        FTPSettingActivity s = open(mdvr, R.id.setting_but_ftp);
        screenshot(s, "ftp_setting");
        // The stored FTP record starts with port 0 and FTP turned off.
        assertEquals("0", shown(s, R.id.ftp_tes_port));
        assertFalse(((ControlConfirm) s.findViewById(R.id.ftp_cc_enabled)).getState());

        type(s, R.id.ftp_tes_port, "70000");
        s.findViewById(R.id.submit).findViewById(R.id.but_left).performClick();
        drain();
        // 70000 is above 65535, the largest port number.
        assertEquals("Enter a value from 0 to 65535", tip(s, R.id.ftp_tes_port));
        assertTrue(sent().isEmpty());

        type(s, R.id.ftp_tes_port, "2121");
        type(s, R.id.ftp_tes_ip, "127.0.0.1");
        ((CompoundButton) s.findViewById(R.id.ftp_cc_enabled).findViewById(R.id.switchs)).setChecked(true);
        // Port, address and the enabled switch are all saved by this one submit.
        s.findViewById(R.id.submit).findViewById(R.id.but_left).performClick();
        drain();
        SystemFTPInfo saved = new SystemFTPInfo(db.getBytesFrom(EEP2ID.EEP2_SYSTEM_FTP_SET.getValue()));
        assertEquals(2121, saved.getServer().getPort());
        assertEquals("127.0.0.1", saved.getServer().getServerName());
        assertTrue(saved.isbEnable());
        // Only the id is checked in the sent message here.
        received("\"id\":" + EEP2ID.EEP2_SYSTEM_FTP_SET.getValue() + ",");
        assertEquals(hex(EEP2ID.EEP2_SYSTEM_FTP_SET.getValue()), deviceValue(EEP2ID.EEP2_SYSTEM_FTP_SET.getValue()));
    }

    @Test
    public void ftpMaxFileLengthAboveTheIntRange() throws Exception {
        openMdvr();
        FTPSettingActivity s = open(mdvr, R.id.setting_but_ftp);
        // 3000000000 is above Integer.MAX_VALUE, 2147483647; held in an int it would wrap to
        // -1294967296.
        type(s, R.id.ftp_tes_max_file_len, "3000000000");
        s.findViewById(R.id.submit).findViewById(R.id.but_left).performClick();
        drain();
        int id = EEP2ID.EEP2_SYSTEM_FTP_SET.getValue();
        // It must come back as the long 3000000000, which shows the value was stored without
        // wrapping.
        assertEquals(3000000000L, new SystemFTPInfo(db.getBytesFrom(id)).getiMaxFileLen());
        received("\"id\":" + id + ",");
        assertEquals(hex(id), deviceValue(id));
    }
}
