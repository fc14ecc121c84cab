/*
 * Edits the FTP settings stored as one EEP2 record. readDataupUI loads the record through
 * eep2DBHelper, decodes a 466-byte payload into SystemFTPInfo and fills the controls. The left
 * button runs checkIntContentList, and only if every field passes does UpData copy the control
 * values into that same SystemFTPInfo object and store its bytes. The right button reloads from
 * storage, dropping unsaved edits. systemFTPInfo is set only by a successful read, so a save
 * writes nothing until a 466-byte record has been decoded.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle

import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.controls.ControlConfirm
import com.bratara.adas_dms_controller.controls.TextAndEdit
import com.bratara.adas_dms_controller.controls.TextAndStrEdit
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.model.SystemFTPInfo

class FTPSettingActivity : SecondaryMenuBaseActivity2() {
    /**
     * Raw record as last fetched from the database; null when the search found nothing.
     */
    var systemFTPInfoeep: EEP2? = null
    /**
     * Decoded form of the last 466-byte record read; UpData changes it in place and serializes it
     * back.
     */
    var systemFTPInfo: SystemFTPInfo? = null
    /**
     * Numeric inputs that checkIntContentList validates before a save.
     */
    lateinit var views: List<TextAndEdit>
    lateinit var viewsStr: List<TextAndStrEdit>

    override fun gettitlestr(): String {
        return getString(R.string.setting_ftp)
    }

    override fun gettitleType(): Byte = MMParameter.RIGHTSTYLE.NONE.style

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = CommandConstants.CMD_TRACKER_SETTING
    }

    override fun initView() {
        super.initView()
        ParameterIdlist = mutableMapOf(
            Pair(
                EEP2ID.EEP2_SYSTEM_FTP_SET.value,
                Parameter(EEP2ID.EEP2_SYSTEM_FTP_SET.value, "eep2_system_ftp_set", "")
            ),
        )

        findViewById<ControlConfirm>(R.id.ftp_cc_enabled).setView(R.string.setting_ftp_enable)
        findViewById<TextAndStrEdit>(R.id.ftp_tes_ip).setView(R.string.setting_ftp_ip)
        // 0..65535 is the full TCP/UDP port range.
        findViewById<TextAndEdit>(R.id.ftp_tes_port).setView(R.string.setting_ftp_port, 0, 65535)
        findViewById<TextAndStrEdit>(R.id.ftp_tes_username).setView(R.string.setting_ftp_username)
        findViewById<TextAndStrEdit>(R.id.ftp_tes_pass).setView(R.string.setting_ftp_pass)
        findViewById<TextAndStrEdit>(R.id.ftp_tes_remotedir).setView(R.string.setting_ftp_remotedir)
        // 4294967295 is the largest unsigned 32-bit value, which is above Int's range, so this
        // field is read back with contentLong in UpData.
        findViewById<TextAndEdit>(R.id.ftp_tes_max_file_len).setView(
            R.string.setting_ftp_max_file_len,
            0,
            4294967295
        )
        // 字符串长度
        findViewById<TextAndStrEdit>(R.id.ftp_tes_ip).setContextMaxLen(64)
        findViewById<TextAndStrEdit>(R.id.ftp_tes_username).setContextMaxLen(64)
        findViewById<TextAndStrEdit>(R.id.ftp_tes_pass).setContextMaxLen(64)
        findViewById<TextAndStrEdit>(R.id.ftp_tes_remotedir).setContextMaxLen(130)

        // The enable toggle is in neither list, so it is never validated.
        views = arrayListOf(
            findViewById(R.id.ftp_tes_port),
            findViewById(R.id.ftp_tes_max_file_len)
            )

        viewsStr = arrayListOf(
            findViewById(R.id.ftp_tes_ip),
            findViewById(R.id.ftp_tes_username),
            findViewById(R.id.ftp_tes_pass),
            findViewById(R.id.ftp_tes_remotedir)
        )

        findViewById<Button2Layout>(R.id.submit).setListen(object :
            Button2Layout.ButtonListhen {
            override fun clieckLeft() {
                // Reset to true before each check so a failure from an earlier click does not
                // block this one; checkIntContentList only ever clears it.
                isSave = true
                checkIntContentList()
                if (isSave) {
                    UpData()
                }
            }

            override fun clieckRight() {
                // Re-reads the stored record and overwrites the controls with it.
                readDataupUI()

            }

        })

        // Runs after the lists and listener are set up, so the first display shows stored values.
        readDataupUI()
    }

    override fun readDataupUI() {
        systemFTPInfoeep =
            eep2DBHelper.searchEEP2(EEP2ID.EEP2_SYSTEM_FTP_SET.value)
        if (systemFTPInfoeep != null) {
            if (systemFTPInfoeep!!.eepData != null) {
                // Only a payload of exactly 466 bytes is decoded; any other length leaves the
                // controls and systemFTPInfo as they were, possibly still null.
                if (systemFTPInfoeep!!.eepData.size == 466) {
                    val data: ByteArray = systemFTPInfoeep!!.eepData
                    systemFTPInfo = SystemFTPInfo(data)

                    findViewById<ControlConfirm>(R.id.ftp_cc_enabled).setstate(
                        systemFTPInfo!!.isbEnable())
                    findViewById<TextAndStrEdit>(R.id.ftp_tes_ip).content =
                        systemFTPInfo!!.server.serverName
                    findViewById<TextAndEdit>(R.id.ftp_tes_port).setContent(
                        systemFTPInfo!!.server.port.toString())
                    findViewById<TextAndStrEdit>(R.id.ftp_tes_username).content =
                        systemFTPInfo!!.server.userName
                    findViewById<TextAndStrEdit>(R.id.ftp_tes_pass).content =
                        systemFTPInfo!!.server.password
                    findViewById<TextAndStrEdit>(R.id.ftp_tes_remotedir).content =
                        systemFTPInfo!!.getcRemoteDir()
                    findViewById<TextAndEdit>(R.id.ftp_tes_max_file_len).setContent(
                        systemFTPInfo!!.getiMaxFileLen().toString())

                }

            }
        }

        super.readDataupUI()
    }

    override fun UpData() {
        // With no decoded record nothing is written here, but super.UpData still runs.
        if (systemFTPInfo != null) {

            systemFTPInfo!!.setbEnable(findViewById<ControlConfirm>(R.id.ftp_cc_enabled).state)
            systemFTPInfo!!.server.serverName =
                findViewById<TextAndStrEdit>(R.id.ftp_tes_ip).content
            systemFTPInfo!!.server.setPort(
                findViewById<TextAndEdit>(R.id.ftp_tes_port).contentLong)
            systemFTPInfo!!.server.userName =
                findViewById<TextAndStrEdit>(R.id.ftp_tes_username).content
            systemFTPInfo!!.server.password =
                findViewById<TextAndStrEdit>(R.id.ftp_tes_pass).content
            systemFTPInfo!!.setcRemoteDir(
                findViewById<TextAndStrEdit>(R.id.ftp_tes_remotedir).content)

            systemFTPInfo!!.setiMaxFileLen(
                findViewById<TextAndEdit>(R.id.ftp_tes_max_file_len).contentLong)

            // The object was built from the stored bytes, so the write starts from the loaded
            // record rather than an empty one.
            eep2DBHelper.updateEEP2(EEP2ID.EEP2_SYSTEM_FTP_SET.value,systemFTPInfo!!.toBytes())
        }
        super.UpData()
    }

    /**
     * Checks every field without stopping at the first failure, so each control runs its own
     * checkIntContent; one failure is enough to keep isSave false.
     */
    fun checkIntContentList() {
        for (item in views) {
            if (!item.checkIntContent()) {
                isSave = false;
            }
        }
        // The text fields go through the same checkIntContent call as the numeric ones.
        for (item in viewsStr) {
            if (!item.checkIntContent()) {
                isSave = false;
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_ftp_setting
}
