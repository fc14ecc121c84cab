/*
 * Edits the common on/off switches, the sound switch and the alarm volume value, loading them from
 * and saving them to the EEP2 store reached through eep2DBHelper from the base activity. initView
 * fixes the three parameter ids, labels the controls and fills them through readDataupUI; the
 * submit bar's left button validates and saves, the right one reloads and drops unsaved edits. The
 * sound switch and volume live together in one packed ADAS_DMS_SYS_CONFIG record, which is parsed
 * on read and rewritten whole on save, and is only written if the last read parsed it.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.controls.ControlConfirm
import com.bratara.adas_dms_controller.controls.TextAndEdit
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.model.ADASaDMSaSYSaConfigInfo

class CommonSwitchActivity : SecondaryMenuBaseActivity() {
    var adas_dms_sys_configeep: EEP2? = null
    /**
     * Parsed copy of the config record; while it is null, UpData leaves that record untouched.
     */
    var adas_dms_sys_config: ADASaDMSaSYSaConfigInfo? = null
    /**
     * Text fields that checkIntContentList validates before any save.
     */
    lateinit var views: List<TextAndEdit>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = CommandConstants.CMD_COMMON_SWITCH
    }

    override fun initTitleBar() {
        super.initTitleBar()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitleName(getString(R.string.reset_title_function), MMParameter.RIGHTSTYLE.NONE.style)
    }

    override fun initView() {
        super.initView()

        // Order matters: readDataupUI and UpData address these entries by index 0, 1 and 2.
        ParameterIdlist = listOf(
            Parameter(EEP2ID.COMMON_ADAS_ON_OFF.value, "common_ADAS_ON_OFF", ""),
            Parameter(EEP2ID.COMMON_DMS_ON_OFF.value, "common_DMS_ON_OFF", ""),
            Parameter(EEP2ID.ADAS_DMS_SYS_CONFIG.value, "ADAS_DMS_SYS_CONFIG", ""),

            )
        findViewById<ControlConfirm>(R.id.common_sw1).setView(R.string.setting_common_1)
        findViewById<ControlConfirm>(R.id.common_sw2).setView(R.string.setting_common_2)
        findViewById<ControlConfirm>(R.id.common_sw3).setView(R.string.setting_common_3)
        findViewById<TextAndEdit>(R.id.common_te4).setView(R.string.setting_alarm_4, 1, 100)
        findViewById<TextAndEdit>(R.id.common_te4).setRightText("%");
        views = arrayListOf<TextAndEdit>(
            findViewById(
                R.id.common_te4
            ),
        )
        findViewById<Button2Layout>(R.id.common_submit).setListen(object :
            Button2Layout.ButtonListhen {
            override fun clieckLeft() {
                // Reset before validation so a failure from an earlier attempt does not block this
                // one.
                isSave = true

                checkIntContentList()
                if(isSave){
                    UpData()
                }
            }

            override fun clieckRight() {
                readDataupUI()
            }

        })

        readDataupUI()
    }

    override fun readDataupUI() {
        // Cleared first so the switch reads off when the record is missing or malformed.
        findViewById<ControlConfirm>(R.id.common_sw3).setstate(false)
        var eep2DBHelper = eep2DBHelper
        adas_dms_sys_configeep = eep2DBHelper.searchEEP2(ParameterIdlist[2].id)
        if (adas_dms_sys_configeep != null && adas_dms_sys_configeep!!.eepData != null) {
            // Only a 4-byte payload is parsed; any other length drops the cached config, which
            // keeps UpData from overwriting the record.
            if (adas_dms_sys_configeep!!.eepData.size == 4) {

                adas_dms_sys_config =
                    ADASaDMSaSYSaConfigInfo(adas_dms_sys_configeep!!.eepData)
                // Only bit 0 is read back into the switch, although saving writes both bit 0 and
                // bit 1.
                findViewById<ControlConfirm>(R.id.common_sw3).setstate(
                    ByteUtilPlus.getBooleanFromBit(
                        adas_dms_sys_config!!.switch_sound,
                        0
                    )
                )
                findViewById<TextAndEdit>(R.id.common_te4).setContent(
                    adas_dms_sys_config!!.alarm_sound.toString())
            } else {
                adas_dms_sys_config = null
            }
        }
        findViewById<ControlConfirm>(R.id.common_sw1).setstate(
            eep2DBHelper.getBooleanFromEEP(
                ParameterIdlist[0].id
            )
        )
        findViewById<ControlConfirm>(R.id.common_sw2).setstate(
            eep2DBHelper.getBooleanFromEEP(
                ParameterIdlist[1].id
            )
        )
        super.readDataupUI()
    }

    override fun UpData() {
        // Each common switch is stored as its own record, converted through ByteUtilPlus.getBytes.
        eep2DBHelper.updateEEP2(
            ParameterIdlist[0].id,
            ByteUtilPlus.getBytes(findViewById<ControlConfirm>(R.id.common_sw1).state)
        )
        eep2DBHelper.updateEEP2(
            ParameterIdlist[1].id,
            ByteUtilPlus.getBytes(findViewById<ControlConfirm>(R.id.common_sw2).state)
        )
        if (adas_dms_sys_config != null) {
            // the sound switch drives both bit 0 and bit 1
            adas_dms_sys_config!!.switch_sound =
                ByteUtilPlus.upbit(adas_dms_sys_config!!.switch_sound, 0, findViewById<ControlConfirm>(R.id.common_sw3).state)
            adas_dms_sys_config!!.switch_sound =
                ByteUtilPlus.upbit(adas_dms_sys_config!!.switch_sound, 1, findViewById<ControlConfirm>(R.id.common_sw3).state)
            adas_dms_sys_config!!.alarm_sound = findViewById<TextAndEdit>(R.id.common_te4).content
            // The whole packed record is written back, so fields this screen does not show keep
            // the values parsed in readDataupUI.
            eep2DBHelper.updateEEP2(ParameterIdlist[2].id, adas_dms_sys_config!!.toBytes())
        }
        super.UpData()
    }

    fun checkIntContentList() {
        // Every field is checked without stopping at the first failure; with an empty list isSave
        // keeps whatever value it already had.
        for (t:TextAndEdit in views) {
            if(!t.checkIntContent()){
                isSave= false
            }
        }
    }
    override fun layoutId(): Int {
        return R.layout.activity_common_switch
    }
}
