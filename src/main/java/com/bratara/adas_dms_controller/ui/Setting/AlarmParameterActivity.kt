/*
 * Lets the user view and edit the ADAS and DMS alarm parameters, which are kept as two EEP2
 * records in a local database. initView sets bounds on each TextAndEdit field, collects the fields
 * in a fixed-order list and wires up the submit button. readDataupUI loads each record, parses it
 * into a model only when its byte length matches, and fills the fields from that model. On save,
 * the editable fields are validated first, and only if all of them pass does UpData copy the field
 * values back into the parsed models, serialize them and write them to the database. Reading and
 * writing both address fields by list index, so the list order and the index used in each method
 * must stay in step.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle
import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.controls.TextAndEdit
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.model.ADASAlarmConfigInfo
import com.bratara.eep2idhelper.model.ADASaDMSaSYSaConfigInfo
import com.bratara.eep2idhelper.model.DMSAlarmConfigInfo

/**
 * Alarm parameter screen. The layout, title, eep2DBHelper, isSave and type it relies on come from
 * the base class.
 */
class AlarmParameterActivity : SecondaryMenuBaseActivity2() {


    override fun layoutId(): Int {
        return R.layout.activity_alarm_parameter
    }

    override fun gettitleType(): Byte {
        return MMParameter.RIGHTSTYLE.NONE.style
    }

    override fun gettitlestr(): String {
        return getString(R.string.setting_alarmparameter)
    }


    //高级辅助驾驶报警参数设置ADAS_ALARM_CONFIG
    var adasAlarmConfig: ADASAlarmConfigInfo? = null
    /**
     * Raw record as last read from the database. adasAlarmConfig is the parsed form of its bytes,
     * and that parsed form is what gets saved back.
     */
    var adasAlarmConfigeep: EEP2? = null

    var adas_dms_sys_config: ADASaDMSaSYSaConfigInfo? = null
    var adas_dms_sys_configeep: EEP2? = null

    //驾驶员监控报警参数设置DMS_ALARM_CONFIG
    var dmsAlarmConfig: DMSAlarmConfigInfo? = null
    /**
     * Raw DMS record; dmsAlarmConfig is the model parsed from it and later written back.
     */
    var dmsAlarmConfigeep: EEP2? = null

    /**
     * Fields in layout order. A field's position in this list is the index that readDataupUI and
     * UpData use, so inserting a view shifts every later index in both methods.
     */
    lateinit var views: List<TextAndEdit>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Command identifier for this screen, assigned after the base onCreate has returned.
        type = CommandConstants.CMD_ALARM_PARAMETER
    }

    override fun initView() {
        super.initView()
        // Registers the two records this screen handles, keyed by their EEP2 id value, each with
        // its name.
        ParameterIdlist = mutableMapOf(
            EEP2ID.ADAS_ALARM_CONFIG.value to Parameter(
                EEP2ID.ADAS_ALARM_CONFIG.value,
                "ADAS_ALARM_CONFIG",
                ""
            ),
            EEP2ID.DMS_ALARM_CONFIG.value to Parameter(
                EEP2ID.DMS_ALARM_CONFIG.value,
                "DMS_ALARM_CONFIG",
                ""
            )
        )
        // alarm_te5 takes an integer range of -5 to 5. alarm_te6 to alarm_te8 take float ranges
        // because they are shown with one decimal. Integer ranges follow.
        findViewById<TextAndEdit>(R.id.alarm_te5).setView(R.string.setting_alarm_5, -5, 5)
        findViewById<TextAndEdit>(R.id.alarm_te6).setView(R.string.setting_alarm_6, 0f, 10f)
        findViewById<TextAndEdit>(R.id.alarm_te7).setView(R.string.setting_alarm_7, 0f, 10f)
        findViewById<TextAndEdit>(R.id.alarm_te8).setView(R.string.setting_alarm_8, 0f, 2f)
        findViewById<TextAndEdit>(R.id.alarm_te9).setView(R.string.setting_alarm_9, 200, 5000)
        findViewById<TextAndEdit>(R.id.alarm_te10).setView(R.string.setting_alarm_10, 10, 45)
        findViewById<TextAndEdit>(R.id.alarm_te11).setView(R.string.setting_alarm_11, 200, 5000)
        findViewById<TextAndEdit>(R.id.alarm_te12).setView(R.string.setting_alarm_12, 10, 45)
        findViewById<TextAndEdit>(R.id.alarm_te13).setView(R.string.setting_alarm_13, 200, 5000)
        findViewById<TextAndEdit>(R.id.alarm_te14).setView(R.string.setting_alarm_14, 10, 45)
        findViewById<TextAndEdit>(R.id.alarm_te15).setView(R.string.setting_alarm_15, 200, 5000)
        findViewById<TextAndEdit>(R.id.alarm_te16).setView(R.string.setting_alarm_16, 10, 45)
        findViewById<TextAndEdit>(R.id.alarm_te17).setView(R.string.setting_alarm_17, 200, 5000)
        findViewById<TextAndEdit>(R.id.alarm_te18).setView(R.string.setting_alarm_18, 200, 5000)
        findViewById<TextAndEdit>(R.id.alarm_te19).setView(R.string.setting_alarm_19, 1, 7)

        // All nine interval fields share the range 1000 to 60000.
        findViewById<TextAndEdit>(R.id.alarm_te_ddw_up_interval).setView(R.string.setting_alarm_te_ddw_up_interval, 1000, 60000)
        findViewById<TextAndEdit>(R.id.alarm_te_ddw_down_interval).setView(R.string.setting_alarm_te_ddw_down_interval, 1000, 60000)
        findViewById<TextAndEdit>(R.id.alarm_te_ddw_left_interval).setView(R.string.setting_alarm_te_ddw_left_interval, 1000, 60000)
        findViewById<TextAndEdit>(R.id.alarm_te_ddw_right_interval).setView(R.string.setting_alarm_te_ddw_right_interval, 1000, 60000)
        findViewById<TextAndEdit>(R.id.alarm_dfw_interval_times).setView(R.string.setting_alarm_dfw_interval_times, 1000, 60000)
        findViewById<TextAndEdit>(R.id.alarm_dya_interval_times).setView(R.string.setting_alarm_dya_interval_times, 1000, 60000)
        findViewById<TextAndEdit>(R.id.alarm_dca_interval_times).setView(R.string.setting_alarm_dca_interval_times, 1000, 60000)
        findViewById<TextAndEdit>(R.id.alarm_dsa_interval_times).setView(R.string.setting_alarm_dsa_interval_times, 1000, 60000)
        findViewById<TextAndEdit>(R.id.alarm_daa_interval_times).setView(R.string.setting_alarm_daa_interval_times, 1000, 60000)

        views = arrayListOf<TextAndEdit>(
            findViewById<TextAndEdit>(R.id.alarm_te1),
            findViewById<TextAndEdit>(R.id.alarm_te2),
            findViewById<TextAndEdit>(R.id.alarm_te3),
            findViewById<TextAndEdit>(R.id.alarm_te4),
            findViewById<TextAndEdit>(R.id.alarm_te5),
            findViewById<TextAndEdit>(R.id.alarm_te6),
            findViewById<TextAndEdit>(R.id.alarm_te7),
            findViewById<TextAndEdit>(R.id.alarm_te8),
            findViewById<TextAndEdit>(R.id.alarm_te9),
            findViewById<TextAndEdit>(R.id.alarm_te10),
            findViewById<TextAndEdit>(R.id.alarm_te11),
            findViewById<TextAndEdit>(R.id.alarm_te12),
            findViewById<TextAndEdit>(R.id.alarm_te13),
            findViewById<TextAndEdit>(R.id.alarm_te14),
            findViewById<TextAndEdit>(R.id.alarm_te15),
            findViewById<TextAndEdit>(R.id.alarm_te16),
            findViewById<TextAndEdit>(R.id.alarm_te17),
            findViewById<TextAndEdit>(R.id.alarm_te18),
            findViewById<TextAndEdit>(R.id.alarm_te19),
            findViewById<TextAndEdit>(R.id.alarm_te_ddw_up_interval),
            findViewById<TextAndEdit>(R.id.alarm_te_ddw_down_interval),
            findViewById<TextAndEdit>(R.id.alarm_te_ddw_left_interval),
            findViewById<TextAndEdit>(R.id.alarm_te_ddw_right_interval),
            findViewById<TextAndEdit>(R.id.alarm_dfw_interval_times),
            findViewById<TextAndEdit>(R.id.alarm_dya_interval_times),
            findViewById<TextAndEdit>(R.id.alarm_dca_interval_times),
            findViewById<TextAndEdit>(R.id.alarm_dsa_interval_times),
            findViewById<TextAndEdit>(R.id.alarm_daa_interval_times)
        ) as List<TextAndEdit>

        findViewById<Button2Layout>(R.id.rlarm_submit).setListen(object : Button2Layout.ButtonListhen {
            // Left button saves. isSave starts true and checkIntContentList can only clear it, so
            // UpData runs only when every checked field passes.
            override fun clieckLeft() {
                //保存吧
                isSave = true
                checkIntContentList()

                if (isSave)
                    UpData()
            }

            override fun clieckRight() {
                // Right button reloads from the database, discarding any unsaved edits in the
                // fields.
                readDataupUI()
            }
        })
        // Initial fill. This must come after views is assigned, because readDataupUI indexes into
        // it.
        readDataupUI()
    }

    override fun readDataupUI() {
        // If no record or no data comes back, adasAlarmConfig is left as it was, so a model from
        // an earlier read is kept and still saved.
        adasAlarmConfigeep = eep2DBHelper.searchEEP2(EEP2ID.ADAS_ALARM_CONFIG.value)
        adasAlarmConfigeep?.let {
            it.eepData?.let {
                // Only a 16-byte record is parsed. Any other length clears the model, and UpData
                // then skips the ADAS write.
                if (adasAlarmConfigeep!!.eepData.size == 16) {
                    adasAlarmConfig = ADASAlarmConfigInfo(adasAlarmConfigeep!!.eepData)
                    views[4].setContent(adasAlarmConfig!!.alarm_ldw.toString())
                    // alarm_fcw and alarm_hmw are stored in thousandths, and alarm_fvsa in tenths.
                    // For example, a stored 2500 shows as 2.5, and a stored 15 shows as 1.5.
                    views[5].setContent(String.format("%.1f", adasAlarmConfig!!.alarm_fcw / 1000f))
                    views[6].setContent(String.format("%.1f", adasAlarmConfig!!.alarm_hmw / 1000f))
                    views[7].setContent(String.format("%.1f", adasAlarmConfig!!.alarm_fvsa / 10f))
                } else {
                    adasAlarmConfig = null
                }
            }
        }

        // Same pattern as the ADAS record. A missing record or missing data keeps any earlier
        // dmsAlarmConfig.
        dmsAlarmConfigeep = eep2DBHelper.searchEEP2(EEP2ID.DMS_ALARM_CONFIG.value)
        dmsAlarmConfigeep?.let {
            it.eepData?.let {
                // The DMS record must be exactly 63 bytes to be parsed. Any other length clears
                // the model so nothing is written for it.
                if (dmsAlarmConfigeep!!.eepData.size == 63) {
                    dmsAlarmConfig = DMSAlarmConfigInfo(dmsAlarmConfigeep!!.eepData)

                    views[8].setContent(dmsAlarmConfig!!.alarm_dfw.toString())

                    // Each of the four head directions contributes an angle field and a times
                    // field, in the order up, down, left, right. This takes indices 9 to 16.
                    views[9].setContent(dmsAlarmConfig!!.alarm_ddw_up.alarm_ddw_angle.toString())
                    views[10].setContent(dmsAlarmConfig!!.alarm_ddw_up.alarm_ddw_times.toString())
                    views[11].setContent(dmsAlarmConfig!!.alarm_ddw_down.alarm_ddw_angle.toString())
                    views[12].setContent(dmsAlarmConfig!!.alarm_ddw_down.alarm_ddw_times.toString())
                    views[13].setContent(dmsAlarmConfig!!.alarm_ddw_left.alarm_ddw_angle.toString())
                    views[14].setContent(dmsAlarmConfig!!.alarm_ddw_left.alarm_ddw_times.toString())
                    views[15].setContent(dmsAlarmConfig!!.alarm_ddw_right.alarm_ddw_angle.toString())
                    views[16].setContent(dmsAlarmConfig!!.alarm_ddw_right.alarm_ddw_times.toString())

                    views[17].setContent(dmsAlarmConfig!!.alarm_dya.toString())

                    // Index 18 is not filled, so the interval fields continue at 19. These use the
                    // same up, down, left, right order as the angles above.
                    views[19].setContent(dmsAlarmConfig!!.alarm_ddw_up.alarm_interval_times.toString())
                    views[20].setContent(dmsAlarmConfig!!.alarm_ddw_down.alarm_interval_times.toString())
                    views[21].setContent(dmsAlarmConfig!!.alarm_ddw_left.alarm_interval_times.toString())
                    views[22].setContent(dmsAlarmConfig!!.alarm_ddw_right.alarm_interval_times.toString())
                    views[23].setContent(dmsAlarmConfig!!.alarm_dfw_interval_times.toString())
                    views[24].setContent(dmsAlarmConfig!!.alarm_dya_interval_times.toString())
                    views[25].setContent(dmsAlarmConfig!!.alarm_dca_interval_times.toString())
                    views[26].setContent(dmsAlarmConfig!!.alarm_dsa_interval_times.toString())
                    views[27].setContent(dmsAlarmConfig!!.alarm_daa_interval_times.toString())

                } else {
                    dmsAlarmConfig = null
                }
            }
        }

        // The base class runs only after both records have been loaded into the fields.
        super.readDataupUI()
    }

    override fun UpData() {
        // Only a record that parsed successfully on the last read is written. Field values
        // overwrite the model in place before it is serialized to bytes.
        adasAlarmConfig?.let {
            it.alarm_ldw = views[4].content
            // This reverses the display scaling: 2.5 becomes 2500, and 1.5 becomes 15. toInt
            // truncates toward zero rather than rounding.
            it.alarm_fcw = (views[5].contentFloat * 1000).toInt()
            it.alarm_hmw = (views[6].contentFloat * 1000).toInt()
            it.alarm_fvsa = (views[7].contentFloat * 10).toInt()

            // The ADAS record is stored back under its EEP2 id as the model's byte form.
            eep2DBHelper.updateEEP2(EEP2ID.ADAS_ALARM_CONFIG.value, it.toBytes())

        }
        dmsAlarmConfig?.let {
            // Each value is taken from the same index that readDataupUI filled it into, so the
            // index mapping must match there and here.
            it.alarm_dfw = views[8].content
            it.alarm_ddw_up.alarm_ddw_angle = views[9].content
            it.alarm_ddw_up.alarm_ddw_times = views[10].content
            it.alarm_ddw_down.alarm_ddw_angle = views[11].content
            it.alarm_ddw_down.alarm_ddw_times = views[12].content
            it.alarm_ddw_left.alarm_ddw_angle = views[13].content
            it.alarm_ddw_left.alarm_ddw_times = views[14].content
            it.alarm_ddw_right.alarm_ddw_angle = views[15].content
            it.alarm_ddw_right.alarm_ddw_times = views[16].content

            it.alarm_dya = views[17].content

            it.alarm_ddw_up.alarm_interval_times = views[19].content
            it.alarm_ddw_down.alarm_interval_times = views[20].content
            it.alarm_ddw_left.alarm_interval_times = views[21].content
            it.alarm_ddw_right.alarm_interval_times = views[22].content
            it.alarm_dfw_interval_times = views[23].content
            it.alarm_dya_interval_times = views[24].content
            it.alarm_dca_interval_times = views[25].content
            it.alarm_dsa_interval_times = views[26].content
            it.alarm_daa_interval_times = views[27].content

            // The DMS record is stored back in the same way, after every field has been copied in.
            eep2DBHelper.updateEEP2(EEP2ID.DMS_ALARM_CONFIG.value, it.toBytes())

        }

        // The base class runs after both database writes have completed.
        super.UpData()
    }

    /**
     * Clears isSave when any validated field fails and never sets it to true, so the caller must
     * set isSave to true before calling.
     */
    fun checkIntContentList() {
        // Every view that is read and saved is checked, with no early exit, and a single failing
        // field is enough to block the save. alarm_te1..4 and alarm_te19 hold no value.
        for ((n, i) in views.withIndex()) {
            if (n >= 4 && n != 18 && !i.checkIntContent()) {
                isSave = false
            }
        }
    }

}
