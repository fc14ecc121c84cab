/*
 * Edits one channel's recording-plan record. The record's stored bytes are read by parameter id,
 * decoded into an MdvrVideoPlanningInfo, and bound to two numeric fields and a weekly schedule
 * list. initactivity must run before readDataupUI, since it fills parameter.value and the title.
 * Bits in romOption decide which controls are shown, and the same bits in pcOption decide whether
 * they can be edited. Schedule edits write straight into the decoded object; the left button
 * validates the numeric fields and then re-encodes and stores the record under the same id.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.Adapter.WeeksPlanningAdapter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.Util.HexUtil
import com.bratara.adas_dms_controller.Util.L
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.controls.TextAndEdit
import com.bratara.adas_dms_controller.data.DropDownInfo
import com.bratara.adas_dms_controller.data.WeekPlanningInfo
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.model.MdvrVideoPlanningInfo

class VideoPlanningActivity : SecondaryMenuBaseActivity2() {
    /**
     * The two numeric fields validated by checkIntContentList, in the order built in initView.
     */
    lateinit var views: List<TextAndEdit>
    /**
     * Null until readDataupUI decodes parameter.value; UpData and the adapter callbacks
     * dereference it with !!, so they assume readDataupUI has already run with a non-null
     * parameter.
     */
    var mdvrVideoPlanning: MdvrVideoPlanningInfo? = null
    var parameter: Parameter? = null
    var title: String = ""
    /**
     * Holds 1 until initactivity derives it from the parameter id.
     */
    var CHindex: Int = 1
    var weeklist: ArrayList<WeekPlanningInfo> = arrayListOf()
    override fun gettitlestr(): String {
        return title
    }

    override fun gettitleType(): Byte {
        return MMParameter.RIGHTSTYLE.NONE.style
    }

    override fun layoutId(): Int {
        return R.layout.activity_video_planning
    }

    override fun initactivity() {
        super.initactivity()

        // The non-null cast means the activity needs a Parameter extra under "parameter" to start.
        parameter = intent.getSerializableExtra("parameter") as Parameter
        parameter?.let {
            // Replaces the value carried by the intent with the hex of the currently stored bytes,
            // so the screen starts from stored state.
            it.value = HexUtil.bytesToHexString(
                    eep2DBHelper.getBytesFrom(
                            it.id
                    )
            )
            // Leaves ParameterIdlist holding only this parameter, keyed by its id.
            ParameterIdlist = mutableMapOf(Pair(it.id, it))
            // channel number is the offset of the parameter id from the first channel's id
            CHindex = (it.id - 0xc083)
            title = "CH" + " " + CHindex+" "+getString(R.string.setting_videoPlanning)

            L.e(it.value)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = CommandConstants.CMD_MDVR_SETTING
    }

    override fun initView() {
        super.initView()
        findViewById<TextAndEdit>(R.id.planning_te_recorded_time).setView(
                getString(
                        R.string.mdvr_vider_planning_recorded_time
                ), 1, 3
        )
        findViewById<TextAndEdit>(R.id.planning_te_packaging_time).setView(
                getString(
                        R.string.mdvr_vider_planning_packaging_time
                ), 1, 256
        )

        // views is assigned here, so checkIntContentList works only after initView.
        views = arrayListOf(findViewById(R.id.planning_te_recorded_time), findViewById(R.id.planning_te_packaging_time))
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.planning_list_weeks).run {
            layoutManager = linearLayoutManager
        }
        findViewById<Button2Layout>(R.id.submit).setListen(object : Button2Layout.ButtonListhen {
            override fun clieckLeft() {
                // isSave is reset to true first, because checkIntContentList can only clear it;
                // UpData runs only if both fields pass.
                isSave = true
                checkIntContentList()
                if (isSave) {
                    UpData()
                }
            }

            override fun clieckRight() {
                // Rebuilds the screen from parameter.value, which this class sets only in
                // initactivity.
                readDataupUI()
            }

        })
        // The first fill happens after the listeners are attached.
        readDataupUI()
    }

    override fun readDataupUI() {
        parameter?.run {
            // A fresh decode on every call, so any unsaved edits held in the previous object are
            // dropped.
            mdvrVideoPlanning = MdvrVideoPlanningInfo(value)
            findViewById<TextAndEdit>(R.id.planning_te_recorded_time).setTipState(false)
            findViewById<TextAndEdit>(R.id.planning_te_packaging_time).setTipState(false)
            findViewById<TextAndEdit>(R.id.planning_te_recorded_time).setContent(
                    "" + mdvrVideoPlanning!!.getiPreRecord()
            )
            findViewById<TextAndEdit>(R.id.planning_te_packaging_time).setContent(
                    "" + mdvrVideoPlanning!!.getiPacketLength()
            )

            // romOption bits 1, 3 and 5 control visibility of the pre-record field, the
            // packet-length field and the week list, in that order.
            if (ByteUtilPlus.getBooleanFromBit(mdvrVideoPlanning!!.romOption, 1))
                findViewById<TextAndEdit>(R.id.planning_te_recorded_time).visibility = View.VISIBLE
            else findViewById<TextAndEdit>(R.id.planning_te_recorded_time).visibility = View.GONE
            if (ByteUtilPlus.getBooleanFromBit(mdvrVideoPlanning!!.romOption, 3))
                findViewById<TextAndEdit>(R.id.planning_te_packaging_time).visibility =
                        View.VISIBLE
            else findViewById<TextAndEdit>(R.id.planning_te_packaging_time).visibility = View.GONE
            if (ByteUtilPlus.getBooleanFromBit(mdvrVideoPlanning!!.romOption, 5))
                findViewById<RecyclerView>(R.id.planning_list_weeks).visibility =
                        View.VISIBLE
            else findViewById<RecyclerView>(R.id.planning_list_weeks).visibility =
                    View.GONE
            // pcOption uses the same bit positions to decide whether each control accepts edits.
            if (ByteUtilPlus.getBooleanFromBit(mdvrVideoPlanning!!.pcOption, 1))
                findViewById<TextAndEdit>(R.id.planning_te_recorded_time).setEditState(true)
            else findViewById<TextAndEdit>(R.id.planning_te_recorded_time).setEditState(false)
            if (ByteUtilPlus.getBooleanFromBit(mdvrVideoPlanning!!.pcOption, 3))
                findViewById<TextAndEdit>(R.id.planning_te_packaging_time).setEditState(true)
            else findViewById<TextAndEdit>(R.id.planning_te_packaging_time).setEditState(false)


            // A new adapter is built on each refresh and bound to the new object's wcWorkSheet, so
            // callbacks edit that object.
            WeeksPlanningAdapter(mdvrVideoPlanning!!.wcWorkSheet, this@VideoPlanningActivity).run {
                if (ByteUtilPlus.getBooleanFromBit(mdvrVideoPlanning!!.pcOption, 5))
                    setEnable(true)
                else setEnable(false)
                setListener(object : WeeksPlanningAdapter.WeeksPlanningListener {
                    override fun upselectInfo(
                            pos: Int,
                            index: Int,
                            soe: Int,
                            dropDownInfo: DropDownInfo?
                    ) {
                        // The dropdown value is split as a minute count; for example, 605 gives
                        // hour 10, minute 5.
                        val hour = dropDownInfo!!.value / 60
                        val minute = dropDownInfo.value % 60
                        L.e("pos:$pos  index:$index  soe:$soe    hour:$hour    minute:$minute")
                        // soe 1 sets the slot's start time and soe 2 its end time, with seconds
                        // forced to 0; any other soe changes nothing.
                        if (soe == 1) {
                            // tsSchedule is indexed by the adapter's row pos and then by the slot
                            // index.
                            mdvrVideoPlanning!!.wcWorkSheet.tsSchedule[pos][index].startHour = hour
                            mdvrVideoPlanning!!.wcWorkSheet.tsSchedule[pos][index].startMinute =
                                    minute
                            mdvrVideoPlanning!!.wcWorkSheet.tsSchedule[pos][index].startSecond =
                                    0
                        } else if (soe == 2) {
                            mdvrVideoPlanning!!.wcWorkSheet.tsSchedule[pos][index].endHour = hour
                            mdvrVideoPlanning!!.wcWorkSheet.tsSchedule[pos][index].endMinute =
                                    minute
                            mdvrVideoPlanning!!.wcWorkSheet.tsSchedule[pos][index].endSecond = 0
                        }
                    }

                    override fun upcheckbox(pos: Int, index: Int, checkbox: Boolean) {
                        L.e("pos:$pos  index:$index  checkbox:$checkbox")
                        // Toggles only the enable flag of one schedule slot and leaves its times
                        // untouched.
                        mdvrVideoPlanning!!.wcWorkSheet.tsSchedule[pos][index].enable =
                                checkbox
                    }

                })
                findViewById<RecyclerView>(R.id.planning_list_weeks).adapter = this
            }
        }
        super.readDataupUI()
    }

    override fun UpData() {
        L.e("保存数据")
        // Field text goes straight to the setters; from the left button it has already passed
        // checkIntContent.
        mdvrVideoPlanning!!.setiPreRecord(
                findViewById<TextAndEdit>(R.id.planning_te_recorded_time).getContent())
        mdvrVideoPlanning!!.setiPacketLength(
                findViewById<TextAndEdit>(R.id.planning_te_packaging_time).getContent())

        // The whole re-encoded record overwrites the bytes stored under the original parameter id.
        eep2DBHelper.updateEEP2(
                parameter!!.id,
                mdvrVideoPlanning!!.toBytes()
        )
        super.UpData()
    }


    /**
     * Every field is checked, even after one fails. The method only ever clears isSave, so callers
     * must set it true beforehand.
     */
    fun checkIntContentList() {
        for (textAndEdit in views) {
            if (!textAndEdit.checkIntContent()) {
                isSave = false
            }
        }
    }


}
