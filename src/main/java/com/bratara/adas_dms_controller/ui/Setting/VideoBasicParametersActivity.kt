/*
 * Shows and edits the MDVR basic video settings kept under one EEP2 parameter id: an
 * overwrite-mode drop-down and three integer fields for alarm storage and snapshots. readDataupUI
 * reads the stored bytes, wraps them as hex in MdvrVideoBasicParaInfo, fills the controls, and
 * uses bits of the ROM and PC option bytes to decide which controls are shown and which can be
 * edited. A drop-down choice goes into the shared info object at once through selectInfo, but the
 * text fields are copied only on save. The left button validates every field before UpData writes
 * the serialised object back, and the right button reloads the stored values.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle
import android.view.View

import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.Util.HexUtil
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.controls.TextAndDropDown
import com.bratara.adas_dms_controller.controls.TextAndEdit
import com.bratara.adas_dms_controller.data.DropDownInfo
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.model.MdvrVideoBasicParaInfo

class VideoBasicParametersActivity : SecondaryMenuBaseActivity2(),
    TextAndDropDown.TADListen {

    override fun gettitleType(): Byte {
        return MMParameter.RIGHTSTYLE.NONE.style
    }

    override fun gettitlestr(): String {
        return getString(R.string.setting_videoBasicParameter)
    }

    var mdvrVideoBasicParaInfo: MdvrVideoBasicParaInfo? = null
    lateinit var views: List<TextAndEdit>

    override fun layoutId(): Int {
        return R.layout.activity_video_basic_parameters
    }

    /**
     * Used as both the flow and mark id of the overwrite drop-down, so selectInfo can tell its
     * events apart.
     */
    val Compression = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = CommandConstants.CMD_MDVR_SETTING
    }

    override fun initView() {
        super.initView()
        ParameterIdlist = mutableMapOf(EEP2ID.EEP2_MDVR_PARA_BASIC_CFG.value to Parameter(EEP2ID.EEP2_MDVR_PARA_BASIC_CFG.value, "eep2_mdvr_para_basci_cfg", ""))
        val ddOverWrite= findViewById<TextAndDropDown>(R.id.video_basic_tadd_overwrite)
        ddOverWrite.setLeftText(Compression,Compression,getString(R.string.mdvr_video_basic_overwrite))
        findViewById<TextAndEdit>(R.id.video_basic_tae_alarmstoragepre).setView(getString(R.string.mdvr_video_basic_alarmstoragepre),1,100)
        findViewById<TextAndEdit>(R.id.video_basic_tae_alarmsnapinterval).setView(getString(R.string.mdvr_video_basic_alarmsnapinterval),1,30)
        findViewById<TextAndEdit>(R.id.video_basic_tae_alarmsnapcnt).setView(getString(R.string.mdvr_video_basic_alarmsnapcnt),1,15)
        // The order here matters: readDataupUI maps these fields, in turn, to option bits 2, 3 and
        // 4.
        views = arrayListOf<TextAndEdit>(
            findViewById<TextAndEdit>(R.id.video_basic_tae_alarmstoragepre),
            findViewById<TextAndEdit>(R.id.video_basic_tae_alarmsnapinterval),
            findViewById<TextAndEdit>(R.id.video_basic_tae_alarmsnapcnt)
        )
        findViewById<TextAndDropDown>(R.id.video_basic_tadd_overwrite).setListen(this)
        findViewById<Button2Layout>(R.id.submit).setListen(object :Button2Layout.ButtonListhen{
            override fun clieckLeft() {
                // checkIntContentList can only clear isSave, so it is reset first; otherwise one
                // failed check would block every later save.
                isSave=true
                checkIntContentList()
                if(isSave){
                    UpData()
                }
            }

            override fun clieckRight() {
                // Replaces mdvrVideoBasicParaInfo with freshly read data, discarding unsaved
                // edits, including a drop-down choice.
                readDataupUI()
            }

        })
        // Must run after views is assigned, because readDataupUI iterates that lateinit list.
        readDataupUI()
    }

    override fun readDataupUI() {
        // Each load builds a new info object from the stored bytes, converted to a hex string.
        mdvrVideoBasicParaInfo = MdvrVideoBasicParaInfo(HexUtil.bytesToHexString(eep2DBHelper.getBytesFrom(EEP2ID.EEP2_MDVR_PARA_BASIC_CFG.value)))

        val ddOverWrite= findViewById<TextAndDropDown>(R.id.video_basic_tadd_overwrite)
        // Depends on mdvrVideoBasicParaInfo, so it has to come after the read above.
        upCompression(ddOverWrite)

        val alarmStoragePre = findViewById<TextAndEdit>(R.id.video_basic_tae_alarmstoragepre)
        alarmStoragePre.setContent(""+mdvrVideoBasicParaInfo!!.params.getAlarmStoragePre())

        val alarmSnapInterval = findViewById<TextAndEdit>(R.id.video_basic_tae_alarmsnapinterval)
        alarmSnapInterval.setContent(""+mdvrVideoBasicParaInfo!!.params.getAlarmSnapInterval())

        val alarmSnapCnt = findViewById<TextAndEdit>(R.id.video_basic_tae_alarmsnapcnt)
        alarmSnapCnt.setContent(""+mdvrVideoBasicParaInfo!!.params.getAlarmSnapCnt())

        // Each field's visibility and edit state come from one bit, starting at bit 2
        var i = 2
        for (edit in views) {
            if (ByteUtilPlus.getBooleanFromBit(mdvrVideoBasicParaInfo!!.params.getROMOption()[0], i)) {
                edit.visibility = View.VISIBLE
            } else {
                edit.visibility = View.GONE
            }
            // The post-increment happens after this read, so both checks for one field use the
            // same bit. For example, the snapshot count reads bit 4 of each byte: the ROM bit
            // controls visibility and the PC bit controls editing.
            if (ByteUtilPlus.getBooleanFromBit(mdvrVideoBasicParaInfo!!.params.getPCOption()[0], i++)) {
                edit.setEditState(true)
            }else{
                edit.setEditState(false)
            }
        }
        super.readDataupUI()
    }

    override fun UpData() {
        // Only the three text fields are copied here, since the overwrite value was already stored
        // by selectInfo.
        mdvrVideoBasicParaInfo!!.params.setAlarmSnapCnt(findViewById<TextAndEdit>(R.id.video_basic_tae_alarmsnapcnt).getContent())
        mdvrVideoBasicParaInfo!!.params.setAlarmStoragePre(findViewById<TextAndEdit>(R.id.video_basic_tae_alarmstoragepre).getContent())
        mdvrVideoBasicParaInfo!!.params.setAlarmSnapInterval(findViewById<TextAndEdit>(R.id.video_basic_tae_alarmsnapinterval).getContent())
        // Writes the serialised object back under the same id it was read from.
        eep2DBHelper.updateEEP2(EEP2ID.EEP2_MDVR_PARA_BASIC_CFG.value, mdvrVideoBasicParaInfo!!.toBytes())
        super.UpData()
    }


    fun upCompression(view: TextAndDropDown) {
        // Option value 0 means stop video and 1 means auto overwrite; the stored overwrite value
        // picks one of them.
        view.setItemsData(arrayListOf(DropDownInfo(0,getString(R.string.mdvr_video_basic_compression_stopvideo))
            ,DropDownInfo(1,getString(R.string.mdvr_video_basic_compression_autooverrides))))
        view.setSelectvalue(mdvrVideoBasicParaInfo!!.params.getOverWrite())
        // Bit 1 governs the drop-down, just below bits 2 to 4 used by the text fields.
        if (ByteUtilPlus.getBooleanFromBit(mdvrVideoBasicParaInfo!!.params.getROMOption()[0], 1)) {
            view.visibility = View.VISIBLE
        }else{
            view.visibility = View.GONE
        }
        if (ByteUtilPlus.getBooleanFromBit(mdvrVideoBasicParaInfo!!.params.getPCOption()[0], 1)) {
            view.setDDEnable(true)
        }else{
            view.setDDEnable(false)
        }
    }

    override fun selectInfo(flow: Int, mark: Int, dropDownInfo: DropDownInfo?) {
        if (flow==Compression&&mark==Compression){
            // The chosen value goes straight into the loaded info object, so it persists only
            // through the next UpData.
            mdvrVideoBasicParaInfo!!.params.setOverWrite(dropDownInfo!!.value)
        }
    }

    /**
     * Every field is checked with no early exit, and any single failure clears isSave.
     */
    fun checkIntContentList() {
        for (edit in views) {
            if(edit.checkIntContent()==false){
                isSave=false
            }
        }
    }

}
