/*
 * Shows and edits the speed thresholds for ADAS and DMS alarm events, which are kept as two EEP2
 * records. readDataupUI loads both records from eep2DBHelper and decodes each one only when its
 * byte length matches. It divides every speed by 10 and hands the resulting key-to-value map to
 * EventSpeedAdapter, which draws the RecyclerView rows. The submit bar's left button takes the
 * edited map from the adapter, multiplies each value by 10, writes it into the same decoded config
 * objects and stores their bytes again. The right button discards edits by reloading.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.Adapter.EventSpeedAdapter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.model.ADASAlarmConfigInfo
import com.bratara.eep2idhelper.model.DMSAlarmConfigInfo

class SpeedSettingActivity : SecondaryMenuBaseActivity() {
    var mAdapter: EventSpeedAdapter? = null
    /**
     * Decoded ADAS record from the last read. It is set to null when the stored record is not 16
     * bytes long, and UpData then skips writing ADAS.
     */
    var adasAlarmConfig: ADASAlarmConfigInfo? = null
    /**
     * Decoded DMS record from the last read. It is set to null when the stored record is not 63
     * bytes long, and UpData then skips writing DMS.
     */
    var dmsAlarmConfig: DMSAlarmConfigInfo? = null
    var adasAlarmConfigeep: EEP2? = null
    var dmsAlarmConfigeep: EEP2? = null
    /**
     * Row definitions for the list. Each key string must match the idmap keys used in readDataupUI
     * and UpData exactly. The boolean is true for the four ADAS keys and false for the twelve DMS
     * keys.
     */
    val SPEED_TYPES = arrayOf(
            EventSpeedAdapter.SpeedTypeHolder("FCW_min_speed", EEP2ID.SPEED_FCW_MIN.getValue(), true),
            EventSpeedAdapter.SpeedTypeHolder("FCW_max_speed", EEP2ID.SPEED_FCW_MAX.getValue(), true),
            EventSpeedAdapter.SpeedTypeHolder("HMW_min_speed", EEP2ID.SPEED_HMW_MIN.getValue(), true),
            EventSpeedAdapter.SpeedTypeHolder("LDW_speed", EEP2ID.SPEED_LDW.getValue(), true),
            EventSpeedAdapter.SpeedTypeHolder("DDW_min_speed", EEP2ID.SPEED_DDW_MIN.getValue(), false),
            EventSpeedAdapter.SpeedTypeHolder("DDW_max_speed", EEP2ID.SPEED_DDW_MAX.getValue(), false),
            EventSpeedAdapter.SpeedTypeHolder("DFW_min_speed", EEP2ID.SPEED_DFW_MIN.getValue(), false),
            EventSpeedAdapter.SpeedTypeHolder("DFW_max_speed", EEP2ID.SPEED_DFW_MAX.getValue(), false),
            EventSpeedAdapter.SpeedTypeHolder("DCA_min_speed", EEP2ID.SPEED_DCA_MIN.getValue(), false),
            EventSpeedAdapter.SpeedTypeHolder("DCA_max_speed", EEP2ID.SPEED_DCA_MAX.getValue(), false),
            EventSpeedAdapter.SpeedTypeHolder("DSA_min_speed", EEP2ID.SPEED_DSA_MIN.getValue(), false),
            EventSpeedAdapter.SpeedTypeHolder("DSA_max_speed", EEP2ID.SPEED_DSA_MAX.getValue(), false),
            EventSpeedAdapter.SpeedTypeHolder("DYA_min_speed", EEP2ID.SPEED_DYA_MIN.getValue(), false),
            EventSpeedAdapter.SpeedTypeHolder("DYA_max_speed", EEP2ID.SPEED_DYA_MAX.getValue(), false),
            EventSpeedAdapter.SpeedTypeHolder("DAA_min_speed", EEP2ID.SPEED_DAA_MIN.getValue(), false),
            EventSpeedAdapter.SpeedTypeHolder("DAA_max_speed", EEP2ID.SPEED_DAA_MAX.getValue(), false)
    )
    /**
     * Maps a SPEED_TYPES key to its displayed speed, which is the stored value divided by 10.
     */
    var idmap = HashMap<String, Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = CommandConstants.CMD_SPEED_SETTING
    }

    override fun initTitleBar() {
        super.initTitleBar()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitleName(getString(R.string.setting_speedsetting), MMParameter.RIGHTSTYLE.NONE.style)

    }

    override fun initView() {
        super.initView()
        // The order here matters: UpData reads index 0 as the ADAS id and index 1 as the DMS id.
        ParameterIdlist = ArrayList()
        ParameterIdlist.add(Parameter(EEP2ID.ADAS_ALARM_CONFIG.getValue(), "ADAS_ALARM_CONFIG", ""))
        ParameterIdlist.add(Parameter(EEP2ID.DMS_ALARM_CONFIG.getValue(), "DMS_ALARM_CONFIG", ""))
        val view = findViewById<View>(R.id.speed_limit_list) as RecyclerView
        mAdapter = EventSpeedAdapter(SPEED_TYPES, this)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        view.setLayoutManager(linearLayoutManager)
        view.setAdapter(mAdapter)
        val button2_Layout = findViewById<Button2Layout>(R.id.speed_submit)
        button2_Layout.setListen(object : Button2Layout.ButtonListhen {
            override fun clieckLeft() {
                // The base-class flag isSave gates saving; when it is false, a left press does
                // nothing.
                if (isSave) {
                    UpData()
                }
            }

            override fun clieckRight() {
                // Reloads from the database, so any unsaved edits in the list are lost.
                readDataupUI()
            }
        })
        // Fills the list once the adapter is attached, so the first screen already shows the
        // stored values.
        readDataupUI()
    }

    override fun readDataupUI() {
        // A fresh map: after the first read idmap is the adapter's own, which resetidmap clears.
        idmap = HashMap()
        // Stored speeds are scaled by 10 relative to the values shown in the list
        adasAlarmConfigeep = eep2DBHelper.searchEEP2(EEP2ID.ADAS_ALARM_CONFIG.getValue())
        if (adasAlarmConfigeep != null) {
            if (adasAlarmConfigeep!!.eepData != null) {
                // Worked example: a stored speed_fcw_min of 600 is shown as 60. Because integer
                // division truncates, 605 is also shown as 60, and saving writes 600 back.
                if (adasAlarmConfigeep!!.eepData.size == 16) {
                    adasAlarmConfig = ADASAlarmConfigInfo(adasAlarmConfigeep!!.eepData)
                    idmap.put("FCW_min_speed", adasAlarmConfig!!.speed_fcw_min / 10)
                    idmap.put("FCW_max_speed", adasAlarmConfig!!.speed_fcw_max / 10)
                    idmap.put("HMW_min_speed", adasAlarmConfig!!.speed_hmw_min / 10)
                    idmap.put("LDW_speed", adasAlarmConfig!!.speed_ldw / 10)
                } else {
                    adasAlarmConfig = null
                }
            }
        }
        // The DMS record is read independently of the ADAS one, so a bad ADAS record still leaves
        // the DMS rows filled.
        dmsAlarmConfigeep = eep2DBHelper.searchEEP2(EEP2ID.DMS_ALARM_CONFIG.getValue())
        if (dmsAlarmConfigeep != null) {
            if (dmsAlarmConfigeep!!.eepData != null) {
                if (dmsAlarmConfigeep!!.eepData.size == 63) {
                    dmsAlarmConfig = DMSAlarmConfigInfo(dmsAlarmConfigeep!!.eepData)
                    idmap.put("DAA_max_speed", dmsAlarmConfig!!.speed_daa_max / 10)
                    idmap.put("DAA_min_speed", dmsAlarmConfig!!.speed_daa_min / 10)
                    idmap.put("DCA_max_speed", dmsAlarmConfig!!.speed_dca_max / 10)
                    idmap.put("DCA_min_speed", dmsAlarmConfig!!.speed_dca_min / 10)
                    idmap.put("DDW_max_speed", dmsAlarmConfig!!.speed_ddw_max / 10)
                    idmap.put("DDW_min_speed", dmsAlarmConfig!!.speed_ddw_min / 10)
                    idmap.put("DFW_max_speed", dmsAlarmConfig!!.speed_dfw_max / 10)
                    idmap.put("DFW_min_speed", dmsAlarmConfig!!.speed_dfw_min / 10)
                    idmap.put("DSA_max_speed", dmsAlarmConfig!!.speed_dsa_max / 10)
                    idmap.put("DSA_min_speed", dmsAlarmConfig!!.speed_dsa_min / 10)
                    idmap.put("DYA_max_speed", dmsAlarmConfig!!.speed_dya_max / 10)
                    idmap.put("DYA_min_speed", dmsAlarmConfig!!.speed_dya_min / 10)
                } else {
                    dmsAlarmConfig = null
                }
            }
        }
        // The adapter's previous map is reset before the new one is set, and the whole list is
        // redrawn, because any row may have changed.
        mAdapter?.let {
            it.resetidmap()
            it.setData(idmap)
            it.notifyDataSetChanged()
        }
        // The base class runs only after the list already holds the new values.
        super.readDataupUI()
    }

    override fun UpData() {
        // Takes the adapter's map, because the edited values live there and not in the one built
        // by readDataupUI.
        idmap = mAdapter!!.getidmap()
        try {
            // Only records that decoded on the last read are written back. For example, if the
            // ADAS record had the wrong length, only the DMS record is stored.
            adasAlarmConfig?.let {
                // Each !! throws if a key is missing from the map, and the catch below turns that
                // into the error dialog. If the DMS block throws, the ADAS record has already been
                // updated.
                it.speed_fcw_max = idmap["FCW_max_speed"]!! * 10
                it.speed_fcw_min = idmap["FCW_min_speed"]!! * 10
                it.speed_hmw_min = idmap["HMW_min_speed"]!! * 10
                it.speed_ldw = idmap["LDW_speed"]!! * 10
                // Index 0 of ParameterIdlist holds ADAS_ALARM_CONFIG, as set in initView.
                val id = ParameterIdlist!![0].id
                eep2DBHelper.updateEEP2(id, it.toBytes())
            }
            dmsAlarmConfig?.let {
                it.speed_daa_max = idmap["DAA_max_speed"]!! * 10
                it.speed_daa_min = idmap["DAA_min_speed"]!! * 10
                it.speed_dca_max = idmap["DCA_max_speed"]!! * 10
                it.speed_dca_min = idmap["DCA_min_speed"]!! * 10
                it.speed_ddw_max = idmap["DDW_max_speed"]!! * 10
                it.speed_ddw_min = idmap["DDW_min_speed"]!! * 10
                it.speed_dfw_max = idmap["DFW_max_speed"]!! * 10
                it.speed_dfw_min = idmap["DFW_min_speed"]!! * 10
                it.speed_dsa_max = idmap["DSA_max_speed"]!! * 10
                it.speed_dsa_min = idmap["DSA_min_speed"]!! * 10
                it.speed_dya_max = idmap["DYA_max_speed"]!! * 10
                it.speed_dya_min = idmap["DYA_min_speed"]!! * 10
                // Index 1 of ParameterIdlist holds DMS_ALARM_CONFIG.
                val id = ParameterIdlist!![1].id
                eep2DBHelper.updateEEP2(id, it.toBytes())
            }
            // The base class runs only after both writes finish without an exception.
            super.UpData()
        } catch (ex: Exception) {
            // Any exception in the block, whether from a missing key or from the database update,
            // ends here and shows the error dialog.
            DialogSetErrShow()
        }
    }

    /**
     * The layout must provide toolbar, speed_limit_list and speed_submit, because initTitleBar and
     * initView look up these ids.
     */
    override fun layoutId(): Int {
        return R.layout.activity_speed_setting
    }
}
