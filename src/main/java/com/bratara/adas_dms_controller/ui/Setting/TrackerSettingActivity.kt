/*
 * Edits five tracker parameters kept in the store behind eep2DBHelper: over-speed, direction
 * report, heartbeat interval, distance report and GPRS interval with engine on. initView builds
 * ParameterIdlist and the views list in the same order as tracker_te1 to tracker_te5. readDataupUI
 * and UpData then rely on that order by index. The submit bar's left button validates every field
 * and writes all five back only if every check passes. Its right button reloads the stored values
 * and discards any edits.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.controls.TextAndEdit
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2ID

class TrackerSettingActivity : SecondaryMenuBaseActivity() {
    /**
     * Assigned in initView in the same order as ParameterIdlist; checkIntContentList walks it to
     * validate input.
     */
    lateinit var views:List<TextAndEdit>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = CommandConstants.CMD_TRACKER_SETTING
    }

    override fun layoutId(): Int {
        return R.layout.activity_tracker_setting
    }

    override fun initTitleBar() {
        super.initTitleBar()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitleName(getString(R.string.setting_tracker), MMParameter.RIGHTSTYLE.NONE.style)
    }
    override fun initView() {
        super.initView()
        // Entry i here pairs with tracker_te(i+1) in readDataupUI and UpData. Reordering this list
        // without changing those indexes would read and write the wrong IDs.
        ParameterIdlist = listOf<Parameter>(
            Parameter(EEP2ID.EEP2_OVER_SPEED.getValue(), "eep2_over_speed", ""),
            Parameter(EEP2ID.EEP2_DIRECTION_REPORT.getValue(), "eep2_direction_report", ""),
            Parameter(EEP2ID.EEP2_HEART_BEAT_INTERVAL.getValue(), "eep2_heart_beat_interval", ""),
            Parameter(EEP2ID.EEP2_DISTANCE_REPORT.getValue(), "eep2_distance_report", ""),
            Parameter(EEP2ID.EEP2_GPRS_INTERVAL_ON_ENGINE.getValue(), "eep2_gprs_interval_on_engine", "")
        )
        // The numbers after the label are the field's limits: 0 to 65535 for most fields, and 0 to
        // 359 for the direction-report field on the next line.
        findViewById<TextAndEdit>(R.id.tracker_te1).setView(R.string.setting_tracker_1,0,65535)
        findViewById<TextAndEdit>(R.id.tracker_te2).setView(R.string.setting_tracker_2,0,359)
        findViewById<TextAndEdit>(R.id.tracker_te3).setView(R.string.setting_tracker_3,0,65535)
        findViewById<TextAndEdit>(R.id.tracker_te4).setView(R.string.setting_tracker_4,0,65535)
        // "(*10S):" is only the starting label; readDataupUI replaces it whenever a unit byte is
        // stored.
        findViewById<TextAndEdit>(R.id.tracker_te5).setView(getString(R.string.setting_tracker_5)+"(*10S):",0,65535)

        views = arrayListOf(
            findViewById<TextAndEdit>(R.id.tracker_te1),
            findViewById<TextAndEdit>(R.id.tracker_te2),
            findViewById<TextAndEdit>(R.id.tracker_te3),
            findViewById<TextAndEdit>(R.id.tracker_te4),
            findViewById<TextAndEdit>(R.id.tracker_te5))

        findViewById<com.bratara.adas_dms_controller.controls.Button2Layout>(R.id.tracker_submit).setListen(object : Button2Layout.ButtonListhen{
            override fun clieckLeft() {
                // Reset to true before each check, so a failed earlier attempt does not block a
                // later valid one.
                isSave = true
                checkIntContentList()
                if (isSave){
                    UpData()
                }
            }

            override fun clieckRight() {
                // Reloads from the store, throwing away unsaved edits.
                readDataupUI()
            }

        })
        // Fills the fields with the stored values as soon as the screen is built.
        readDataupUI()
    }

    override fun readDataupUI() {
        // Interval unit stored on the device replaces the default "(*10S)" label
        val bytes = eep2DBHelper.getBytesFrom(EEP2ID.EEP2_SYS_GPRS_INTERVAL_UNIT.value)
        if (bytes!=null && bytes.size>=1)
            // Example: a stored first byte of 30 makes the label end in "(*30S):". If the bytes
            // are null or empty, the label set in initView stays.
            findViewById<TextAndEdit>(R.id.tracker_te5).setView(getString(R.string.setting_tracker_5)+"(*"+ByteUtilPlus.getInt(bytes[0])+"S):")

        // Fields 1-3 and 5 are read as shorts and field 4 as an int. This matches UpData, which
        // writes field 4 with getBytes rather than get2lenBigEnd.
        findViewById<TextAndEdit>(R.id.tracker_te1).setContent(eep2DBHelper.getShortFromEEP(ParameterIdlist!!.get(0).getId()).toString())
        findViewById<TextAndEdit>(R.id.tracker_te2).setContent(eep2DBHelper.getShortFromEEP(ParameterIdlist!!.get(1).getId()).toString())
        findViewById<TextAndEdit>(R.id.tracker_te3).setContent(eep2DBHelper.getShortFromEEP(ParameterIdlist!!.get(2).getId()).toString())

        findViewById<TextAndEdit>(R.id.tracker_te4).setContent(eep2DBHelper.getIntFromEEP(ParameterIdlist!!.get(3).getId()).toString())
        findViewById<TextAndEdit>(R.id.tracker_te5).setContent(eep2DBHelper.getShortFromEEP(ParameterIdlist!!.get(4).getId()).toString())
        super.readDataupUI()
    }

    override fun UpData() {
        // Writes each field back by its matching ParameterIdlist index, then lets super.UpData()
        // continue.
        eep2DBHelper.updateEEP2(
            ParameterIdlist!!.get(0).id,
            ByteUtilPlus.get2lenBigEnd(findViewById<TextAndEdit>(R.id.tracker_te1).getContent())
        )
        eep2DBHelper.updateEEP2(
            ParameterIdlist!!.get(1).id,
            ByteUtilPlus.get2lenBigEnd(findViewById<TextAndEdit>(R.id.tracker_te2).getContent())
        )
        eep2DBHelper.updateEEP2(
            ParameterIdlist!!.get(2).id,
            ByteUtilPlus.get2lenBigEnd(findViewById<TextAndEdit>(R.id.tracker_te3).getContent()))

        eep2DBHelper.updateEEP2(
            ParameterIdlist!!.get(3).id,
            ByteUtilPlus.getBytes(findViewById<TextAndEdit>(R.id.tracker_te4).getContent()))
        eep2DBHelper.updateEEP2(
                ParameterIdlist!!.get(4).id,
        ByteUtilPlus.get2lenBigEnd(findViewById<TextAndEdit>(R.id.tracker_te5).getContent()))
        super.UpData()
    }
    /**
     * Does not stop at the first failure. Every field's checkIntContent is called, and any false
     * result leaves isSave false for the caller.
     */
    fun checkIntContentList(){
        for(textAndEdit in views){
            if (!textAndEdit.checkIntContent()){
                isSave = false
            }
        }
    }
}
