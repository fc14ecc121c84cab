/*
 * Edits the on-screen-display overlay bitmask kept under the single EEP2_MDVR_OSD_PARAM entry.
 * readDataupUI reads that entry's bytes from eep2DBHelper, parses them as hex into
 * mdvrVideoOSDInfo, and rebuilds the multi-select drop-down from it. Items 0 to 7 map to bits of
 * byte 0, and item 8 maps to bit 0 of byte 1, in ROMOption, PCOption and OSDoverLay alike. The
 * drop-down callbacks only change the in-memory OSDoverLay bytes. The left submit button stores
 * them through UpData, while the right button reloads the stored entry and replaces any unsaved
 * edits.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.Util.HexUtil
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.controls.MultiSelectDropDownView2
import com.bratara.adas_dms_controller.data.DropDownInfo
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.model.MdvrVideoOSDInfo

/**
 * 叠加设置
 */
class VideoOSDActivity : SecondaryMenuBaseActivity2() {
    override fun gettitleType(): Byte {
        return MMParameter.RIGHTSTYLE.NONE.style
    }

    override fun gettitlestr(): String {
        return getString(R.string.setting_osd)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = CommandConstants.CMD_MDVR_SETTING

    }

    override fun initView() {
        super.initView()
        //基本参数
        ParameterIdlist = mutableMapOf(
            EEP2ID.EEP2_MDVR_OSD_PARAM.value to Parameter(
                EEP2ID.EEP2_MDVR_OSD_PARAM.value, "eep2_mdvr_osd_param", ""
            ),
        )
        val osd_tv_osd=findViewById<TextView>(R.id.osd_tv_osd)
        osd_tv_osd.setText(getString(R.string.mdvr_video_osd_superposition))
        val osd_msddv_osd=findViewById<MultiSelectDropDownView2>(R.id.osd_msddv_osd)
        // Both callbacks change OSDoverLay in place, but only selectInfo redraws the list
        // afterwards; selectAll leaves the shown items as they were.
        osd_msddv_osd.setListen(object : MultiSelectDropDownView2.MultiSelectDropDownListen{
            override fun selectAll(isSelectAll: Boolean) {
                if(isSelectAll){
                    // Only bits set in both PCOption[0] and ROMOption[0] are changed; the others
                    // keep their stored value. For example, PCOption[0]=0x0F and ROMOption[0]=0x05
                    // give 0x05, so only bits 0 and 2 are set.
                    for (i in 0..7){
                        if(ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![0], i)&&ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![0], i)){
                            mdvrVideoOSDInfo!!.OSDoverLay!![0]=ByteUtilPlus.upbit(mdvrVideoOSDInfo!!.OSDoverLay!![0],i,true)
                        }
                    }
                    // Item 8 lives in byte 1 rather than byte 0, so it is checked on its own after
                    // the loop, under the same two-mask rule.
                    if(ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![1], 0)&&ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![1], 0)){
                        mdvrVideoOSDInfo!!.OSDoverLay!![1]=ByteUtilPlus.upbit(mdvrVideoOSDInfo!!.OSDoverLay!![1],0,true)
                    }
                }else{
                    // Clearing follows the same mask rule as setting, so options masked out in
                    // either byte stay exactly as read.
                    for (i in 0..7){
                        if(ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![0], i)&&ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![0], i)) {
                            mdvrVideoOSDInfo!!.OSDoverLay!![0] =
                                ByteUtilPlus.upbit(mdvrVideoOSDInfo!!.OSDoverLay!![0], i, false)
                        }
                    }
                    if(ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![1], 0)&&ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![1], 0)){
                        mdvrVideoOSDInfo!!.OSDoverLay!![1]=ByteUtilPlus.upbit(mdvrVideoOSDInfo!!.OSDoverLay!![1],0,false)
                    }
                }
            }

            override fun selectInfo(dropDownInfo: DropDownInfo) {
                // Values below 8 address a bit of byte 0 directly; larger values address byte 1 at
                // value minus 8, so value 8 becomes byte 1, bit 0.
                if(dropDownInfo!!.value<8){
                    mdvrVideoOSDInfo!!.OSDoverLay!![0]=ByteUtilPlus.upbit(mdvrVideoOSDInfo!!.OSDoverLay!![0],dropDownInfo!!.value,dropDownInfo!!.isChecks!!)
                }else{
                    mdvrVideoOSDInfo!!.OSDoverLay!![1]=ByteUtilPlus.upbit(mdvrVideoOSDInfo!!.OSDoverLay!![1],dropDownInfo!!.value-8,dropDownInfo!!.isChecks!!)
                }
                // Rebuilding the list after each toggle keeps the view in step with the changed
                // OSDoverLay bytes.
                upOSDoverLay(osd_msddv_osd)
            }
        })
        val submit:Button2Layout=findViewById(R.id.submit)
        submit.setListen(object : Button2Layout.ButtonListhen{
            override fun clieckLeft() {
                // Left saves the edited bytes; right discards them by reloading from storage.
                UpData()
            }

            override fun clieckRight() {
                readDataupUI()
            }
        })
        // Loads data before the user can interact, because every callback dereferences
        // mdvrVideoOSDInfo with !! and would throw while it is still null.
        readDataupUI()

    }
    /**
     * Stays null until the first readDataupUI; each reload swaps in a new object parsed from
     * storage.
     */
    var mdvrVideoOSDInfo : MdvrVideoOSDInfo?=null
    override fun readDataupUI() {
        // The stored bytes are turned into a hex string, because MdvrVideoOSDInfo is built from
        // hex text rather than from raw bytes.
        mdvrVideoOSDInfo=MdvrVideoOSDInfo(HexUtil.bytesToHexString(eep2DBHelper!!.getBytesFrom(EEP2ID.EEP2_MDVR_OSD_PARAM.value)))

        val osd_msddv_osd=findViewById<MultiSelectDropDownView2>(R.id.osd_msddv_osd)
        upOSDoverLay(osd_msddv_osd!!)

    }

    override fun UpData() {
        // The whole structure is serialized with toBytes and written back under the same id before
        // the base class finishes the update.
        eep2DBHelper!!.updateEEP2(EEP2ID.EEP2_MDVR_OSD_PARAM.value,mdvrVideoOSDInfo!!.toBytes())
        super.UpData()
    }

    /**
     * Builds nine items, each passing its index, label, ROM bit, PC bit and current overlay bit,
     * then drops the items that should not be shown and sizes the view to fit.
     */
    fun upOSDoverLay(msddv_osd:MultiSelectDropDownView2){

        var list0= ArrayList<DropDownInfo>()

        list0.add(
            DropDownInfo(
                0,
                getString(R.string.mdvr_video_osd_select0),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![0], 0),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![0], 0),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.OSDoverLay!![0], 0)
            )
        )

        list0.add(
            DropDownInfo(
                1,
                getString(R.string.mdvr_video_osd_select1),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![0], 1),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![0], 1),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.OSDoverLay!![0], 1)
            )
        )

        list0.add(
            DropDownInfo(
                2,
                getString(R.string.mdvr_video_osd_select2),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![0], 2),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![0], 2),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.OSDoverLay!![0], 2)
            )
        )

        list0.add(
            DropDownInfo(
                3,
                getString(R.string.mdvr_video_osd_select3),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![0], 3),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![0], 3),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.OSDoverLay!![0], 3)
            )
        )

        list0.add(
            DropDownInfo(
                4,
                getString(R.string.mdvr_video_osd_select4),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![0], 4),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![0], 4),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.OSDoverLay!![0], 4)
            )
        )

        list0.add(
            DropDownInfo(
                5,
                getString(R.string.mdvr_video_osd_select5),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![0], 5),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![0], 5),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.OSDoverLay!![0], 5)
            )
        )

        list0.add(
            DropDownInfo(
                6,
                getString(R.string.mdvr_video_osd_select6),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![0], 6),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![0], 6),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.OSDoverLay!![0], 6)
            )
        )

        list0.add(
            DropDownInfo(
                7,
                getString(R.string.mdvr_video_osd_select7),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![0], 7),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![0], 7),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.OSDoverLay!![0], 7)
            )
        )

        // This item's index 8 is what selectInfo turns into bit 0 of byte 1.
        list0.add(
            DropDownInfo(
                8,
                getString(R.string.mdvr_video_osd_select8),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.ROMOption!![1], 0),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.PCOption!![1], 0),
                ByteUtilPlus.getBooleanFromBit(mdvrVideoOSDInfo!!.OSDoverLay!![1], 0)
            )
        )



        val builder = StringBuilder("")
        val iterator = list0.iterator()
        // Removing through the iterator allows the list to be pruned while it is walked, without a
        // concurrent-modification error.
        while (iterator.hasNext()) {
            val next = iterator.next()
                if(next.isShow()) {
                    if (next.isChecks()) {
                        if (builder.toString() == "") {
                            builder.append(next.str)
                        } else {
                            builder.append("," + next.str)
                        }
                    }
                }else{
                    // Hidden items are removed from the list before it is handed to the view, so
                    // they neither show nor count toward the height.
                    iterator.remove()
                }
        }




        // The view receives only the items that passed isShow().
        msddv_osd!!!!. setItemsData(list0)

        val params = msddv_osd.layoutParams
        val ItemCons = list0.size
        // Each remaining item gets 40 dp. For example, 5 items at density 2.0 give 80 px each,
        // which makes the view 400 px tall.
        params.height =dip2px(this, 40) * ItemCons
        msddv_osd.layoutParams = params
    }



    override fun layoutId(): Int {
        return R.layout.activity_video_osd
    }

    fun dip2px(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 2.625 is 7.875, plus 0.5 gives 8.375, which becomes 8.
        return (dpValue * scale + 0.5f).toInt()
    }
}
