/*
 * Lets the user edit one channel's video-coding settings for two streams, Storage (the main
 * format) and Realtime (the extra format), held in an MdvrVideoCodingInfo parsed from the stored
 * parameter's hex value. initactivity reloads that value from eep2DBHelper and derives the channel
 * number and title. initView labels the dropdowns, tags each editable one with a flow and field
 * id, and registers this activity as its listener. readDataupUI then parses the value and fills
 * every dropdown from the model. Each selection reaches selectInfo, which writes the field into
 * the chosen stream's format and refreshes dependent lists and enabled states; the submit bar's
 * left button saves and its right one reloads.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle
import android.widget.TextView

import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.Util.HexUtil
import com.bratara.adas_dms_controller.Util.L
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.controls.TextAndDropDown
import com.bratara.adas_dms_controller.data.DropDownInfo
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.model.MdvrVideoCodingInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements TADListen so that the dropdowns registered in initView report selections back through
 * selectInfo.
 */
class VideoCodingActivity : SecondaryMenuBaseActivity2(),TextAndDropDown.TADListen {
    /**
     * Flow ids: throughout this class Storage always reads and writes getDstMainFmt, and Realtime
     * always reads and writes getDstExtraFmt.
     */
    val Storage = 1
    val Realtime = 2

    /**
     * Field ids, passed with each label in initView and compared in selectInfo to decide which
     * VfFormat setter a selection calls.
     */
    val Compression=1
    val Resolution=2
    val BitRateControl=3
    val Quality=4
    val FPS=5
    val BitRate=6
    val GOP=7

    var  parameter : Parameter ?= null
    /**
     * Null until readDataupUI parses parameter.value. selectInfo, UpData and every up* method
     * dereference it with !!, so they must run only after a parse with a non-null parameter.
     */
    var mdvrVideoCoding:MdvrVideoCodingInfo ?= null
    /**
     * Channel number used in the title and as the first argument of both tip strings; set in
     * initactivity.
     */
    var CHindex :Int = 1
    // JVM getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title:String = ""
    /**
     * Returns the title built in initactivity, for example "CH 1 " followed by the setting string;
     * it stays empty if no parameter was passed.
     */
    override fun gettitlestr(): String {
        return title
    }
    override fun gettitleType(): Byte {
        return MMParameter.RIGHTSTYLE.NONE.style
    }

    override fun initactivity() {
        super.initactivity()
        // The intent's value is replaced with the hex of the bytes eep2DBHelper currently holds
        // for this id, so the screen starts from stored data rather than from what the caller
        // sent.
        parameter = intent.getSerializableExtra("parameter") as Parameter
        if (parameter != null) {
            parameter!!.value = HexUtil.bytesToHexString(eep2DBHelper.getBytesFrom(parameter!!.id))
            ParameterIdlist = mutableMapOf(
                parameter!!.id to
                parameter
            )
            // Channel number is the id's offset from 49251: an id of 49252 gives CHindex 1.
            CHindex = parameter!!.id - 49251
            title="CH ${CHindex} "+getString(R.string.mdvr_video_coding_setting)
            L.e(parameter!!.value)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned after super.onCreate returns, so anything the base class runs during its own
        // onCreate still sees the previous type.
        type=CommandConstants.CMD_MDVR_SETTING
    }

    override fun layoutId(): Int {
        return R.layout.activity_video_coding
    }


    override fun initView() {
        super.initView()
        // The current-camera row gets a label only, with no flow/field pair and no listener, and
        // upCurrentCamera disables it, so it is display-only.
        findViewById<TextAndDropDown>(R.id.td_current_camera).setLeftText("${getString(R.string.mdvr_video_current_camera)}")
        // The (flow, field) pair given with each label is what selectInfo later compares against
        // Storage/Realtime and the field ids.
        findViewById<TextAndDropDown>(R.id.td_storage_icompression).setLeftText(Storage,Compression,"${getString(R.string.mdvr_video_coding_icompression)}")
        findViewById<TextAndDropDown>(R.id.td_storage_iresolution).setLeftText(Storage,Resolution,"${getString(R.string.mdvr_vider_coding_iresolution)}")
        findViewById<TextAndDropDown>(R.id.td_storage_ibitratecontrol).setLeftText(Storage,BitRateControl,"${getString(R.string.mdvr_video_coding_ibittratecontrol)}")
        findViewById<TextAndDropDown>(R.id.td_storage_iquality).setLeftText(Storage,Quality,"${getString(R.string.mdvr_video_coding_iquality)}")
        findViewById<TextAndDropDown>(R.id.td_storage_nfps).setLeftText(Storage,FPS,"${getString(R.string.mdvr_vider_coding_nfps)}")
        findViewById<TextAndDropDown>(R.id.td_storage_nbitrate).setLeftText(Storage,BitRate,"${getString(R.string.mdvr_video_coding_nbitrate)}")
        findViewById<TextAndDropDown>(R.id.td_storage_igop).setLeftText(Storage,GOP,"${getString(R.string.mdvr_vider_coding_igop)}")
        //tv_storage_tip
        findViewById<TextView>(R.id.tv_storage_tip).text = ""


        findViewById<TextAndDropDown>(R.id.td_realtime_icompression).setLeftText(Realtime,Compression,"${getString(R.string.mdvr_video_coding_icompression)}")
        findViewById<TextAndDropDown>(R.id.td_realtime_iresolution).setLeftText(Realtime,Resolution,"${getString(R.string.mdvr_vider_coding_iresolution)}")
        findViewById<TextAndDropDown>(R.id.td_realtime_ibitratecontrol).setLeftText(Realtime,BitRateControl,"${getString(R.string.mdvr_video_coding_ibittratecontrol)}")
        findViewById<TextAndDropDown>(R.id.td_realtime_iquality).setLeftText(Realtime,Quality,"${getString(R.string.mdvr_video_coding_iquality)}")
        findViewById<TextAndDropDown>(R.id.td_realtime_nfps).setLeftText(Realtime,FPS,"${getString(R.string.mdvr_vider_coding_nfps)}")
        findViewById<TextAndDropDown>(R.id.td_realtime_nbitrate).setLeftText(Realtime,BitRate,"${getString(R.string.mdvr_video_coding_nbitrate)}")
        findViewById<TextAndDropDown>(R.id.td_realtime_igop).setLeftText(Realtime,GOP,"${getString(R.string.mdvr_vider_coding_igop)}")

        findViewById<TextView>(R.id.tv_realtime_tip).text = ""


        // Rebuilt so the map holds just this screen's parameter id.
        ParameterIdlist = mutableMapOf()
        if (parameter!=null) ParameterIdlist[parameter!!.id] = parameter
        findViewById<TextAndDropDown>(R.id.td_storage_iresolution).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_storage_icompression).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_storage_ibitratecontrol).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_storage_iquality).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_storage_nfps).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_storage_nbitrate).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_storage_igop).setListen(this)


        findViewById<TextAndDropDown>(R.id.td_realtime_iresolution).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_realtime_icompression).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_realtime_ibitratecontrol).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_realtime_iquality).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_realtime_nfps).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_realtime_nbitrate).setListen(this)
        findViewById<TextAndDropDown>(R.id.td_realtime_igop).setListen(this)

        // Left button saves the edited model, right button discards edits by re-reading the stored
        // value.
        findViewById<Button2Layout>(R.id.submit).setListen(object : Button2Layout.ButtonListhen {
            override fun clieckLeft() {
                UpData()
            }

            override fun clieckRight() {
                readDataupUI()
            }

        })

        // First fill of all dropdowns; nothing is shown until this runs.
        readDataupUI()
    }

    override fun readDataupUI() {

        if (parameter!=null) {
            val texbuff = parameter!!.value
            // A fresh object is parsed on each call, so any selections not yet saved by UpData are
            // dropped.
            mdvrVideoCoding = MdvrVideoCodingInfo(texbuff)
            upCurrentCamera(findViewById<TextAndDropDown>(R.id.td_current_camera))
            upCompression(Storage,findViewById<TextAndDropDown>(R.id.td_storage_icompression))
            upBitratecontrol(Storage,findViewById<TextAndDropDown>(R.id.td_storage_ibitratecontrol))
            upQuality(Storage,findViewById<TextAndDropDown>(R.id.td_storage_iquality))
            upFPS(Storage,findViewById<TextAndDropDown>(R.id.td_storage_nfps))
            upGOP(Storage,findViewById<TextAndDropDown>(R.id.td_storage_igop))
            upResolution(Storage,findViewById<TextAndDropDown>(R.id.td_storage_iresolution))
            // isChange false keeps the stored bitrate selected instead of jumping to the first
            // list entry.
            upBitRate(Storage,findViewById<TextAndDropDown>(R.id.td_storage_nbitrate),false)
            // Value 0 (the item labelled with the cbr string) disables quality and enables
            // bitrate; 1 (the vbr item) does the reverse; any other value leaves both enabled
            // states as they were.
            if (mdvrVideoCoding!!.getDstMainFmt().getVfFormat().getBitRateControl().toInt() ==0 ){
                findViewById<TextAndDropDown>(R.id.td_storage_iquality).setDDEnable(false)
                findViewById<TextAndDropDown>(R.id.td_storage_nbitrate).setDDEnable(true)
            } else if (mdvrVideoCoding!!.getDstMainFmt().getVfFormat().getBitRateControl().toInt() ==1){
                findViewById<TextAndDropDown>(R.id.td_storage_iquality).setDDEnable(true)
                findViewById<TextAndDropDown>(R.id.td_storage_nbitrate).setDDEnable(false)
            }

            // The same steps for the realtime stream; its resolution list also depends on the
            // storage stream's resolution.
            upCompression(Realtime,findViewById<TextAndDropDown>(R.id.td_realtime_icompression))
            upBitratecontrol(Realtime,findViewById<TextAndDropDown>(R.id.td_realtime_ibitratecontrol))
            upQuality(Realtime,findViewById<TextAndDropDown>(R.id.td_realtime_iquality))
            upFPS(Realtime,findViewById<TextAndDropDown>(R.id.td_realtime_nfps))
            upGOP(Realtime,findViewById<TextAndDropDown>(R.id.td_realtime_igop))
            upResolution(Realtime,findViewById<TextAndDropDown>(R.id.td_realtime_iresolution))
            upBitRate(Realtime,findViewById<TextAndDropDown>(R.id.td_realtime_nbitrate),false)
            if (mdvrVideoCoding!!.getDstExtraFmt().getVfFormat().getBitRateControl().toInt() ==0 ){
                findViewById<TextAndDropDown>(R.id.td_realtime_iquality).setDDEnable(false)
                findViewById<TextAndDropDown>(R.id.td_realtime_nbitrate).setDDEnable(true)
            } else if (mdvrVideoCoding!!.getDstExtraFmt().getVfFormat().getBitRateControl().toInt() ==1){
                findViewById<TextAndDropDown>(R.id.td_realtime_iquality).setDDEnable(true)
                findViewById<TextAndDropDown>(R.id.td_realtime_nbitrate).setDDEnable(false)
            }

        }
        super.readDataupUI()
    }

    override fun UpData() {
        // Writes the serialized model under the parameter's id before the base save runs; both
        // parameter and mdvrVideoCoding must be non-null here.
        eep2DBHelper.updateEEP2(parameter!!.id,mdvrVideoCoding!!.toBytes())
        super.UpData()
    }

    override fun selectInfo(flow: Int, mark: Int, dropDownInfo: DropDownInfo?) {
        // The flow picks which stream's format is edited; a flow other than Storage or Realtime
        // leaves it null, and the !! below throws.
        var mfdata:MdvrVideoCodingInfo.MEDIA_FORMAT_T ?= null
        if (flow==Storage) mfdata = mdvrVideoCoding!!.getDstMainFmt()
        if (flow==Realtime) mfdata = mdvrVideoCoding!!.getDstExtraFmt()
        // Set for the fields that feed getBPSItems (compression, resolution, FPS, GOP), so the
        // bitrate list is rebuilt at the end.
        var iszhuanhuan :Boolean = false
        if (mark==Compression){
            mfdata!!.getVfFormat().setCompression(dropDownInfo!!.getValue())
            iszhuanhuan=true
        }else if (mark==Resolution){
            mfdata!!.getVfFormat().setResolution(dropDownInfo!!.getValue())
            // Changing the storage resolution rebuilds the realtime resolution list, since D1 is
            // offered there only when the storage resolution is above 0x02. The realtime stream's
            // own resolution is then reselected.
            if (flow==Storage) {
                val tdrealtime =findViewById<TextAndDropDown>(R.id.td_realtime_iresolution)
                upResolution(Realtime,tdrealtime)
                val exmfdata = mdvrVideoCoding!!.getDstExtraFmt()
                tdrealtime.setSelectvalue(exmfdata.getVfFormat().getResolution().toInt())
            }
            iszhuanhuan=true
        }else if (mark==BitRateControl){
            // Applies the same enable rule as readDataupUI, but only to the rows of the flow that
            // changed.
            mfdata!!.getVfFormat().setBitRateControl((dropDownInfo!!.getValue()))
            if (flow == Storage){
                if (mfdata!!.getVfFormat().getBitRateControl().toInt() == 0){
                    findViewById<TextAndDropDown>(R.id.td_storage_iquality).setDDEnable(false)
                    findViewById<TextAndDropDown>(R.id.td_storage_nbitrate).setDDEnable(true)
                } else if (mfdata!!.getVfFormat().getBitRateControl().toInt() == 1){
                    findViewById<TextAndDropDown>(R.id.td_storage_iquality).setDDEnable(true)
                    findViewById<TextAndDropDown>(R.id.td_storage_nbitrate).setDDEnable(false)
                }
            }else{
                if (mfdata!!.getVfFormat().getBitRateControl().toInt() == 0){
                    findViewById<TextAndDropDown>(R.id.td_realtime_iquality).setDDEnable(false)
                    findViewById<TextAndDropDown>(R.id.td_realtime_nbitrate).setDDEnable(true)
                } else if (mfdata!!.getVfFormat().getBitRateControl().toInt() == 1){
                    findViewById<TextAndDropDown>(R.id.td_realtime_iquality).setDDEnable(true)
                    findViewById<TextAndDropDown>(R.id.td_realtime_nbitrate).setDDEnable(false)
                }
            }
        }else if (mark==Quality){
            mfdata!!.getVfFormat().setQuality(dropDownInfo!!.getValue())
            if (flow==Storage)
            findViewById<TextAndDropDown>(R.id.td_storage_nbitrate).setselectindex( dropDownInfo.getValue())
            else if (flow==Realtime){
                findViewById<TextAndDropDown>(R.id.td_realtime_nbitrate).setselectindex( dropDownInfo.getValue())
            }
        }else if (mark==FPS){
            mfdata!!.getVfFormat().setnFPS(dropDownInfo!!.getValue())
            iszhuanhuan=true
        }else if (mark==BitRate){
            // Example: a storage value of 2048 passes 2048/2.048 = 1000.0 with CHindex into the
            // storage tip; a realtime value of 1024 passes 1024/8.0 = 128.0 into the realtime tip.
            mfdata!!.getVfFormat().setnBitRate(dropDownInfo!!.getValue())
            if (flow==Storage){
                uptvtext(findViewById<TextView>(R.id.tv_storage_tip),String.format(getString(R.string.mdvr_video_coding_storage_tip),CHindex,dropDownInfo.getValue()/2.048))
            }else if (flow==Realtime){
                uptvtext(findViewById<TextView>(R.id.tv_realtime_tip),String.format(getString(R.string.mdvr_video_coding_realtime_tip),CHindex,dropDownInfo.getValue()/8.0))
            }
        }else if (mark==GOP){
            mfdata!!.getVfFormat().setGOP(dropDownInfo!!.getValue())
            iszhuanhuan=true
        }
        // Bitrate choices depend on the changed field, so the list is rebuilt with isChange true
        // and the first entry is selected, because the old value may not be in the new list.
        if (iszhuanhuan){
            if (flow==Storage){
                upBitRate(flow,findViewById<TextAndDropDown>(R.id.td_storage_nbitrate),true)
            }else if (flow==Realtime){
                upBitRate(flow,findViewById<TextAndDropDown>(R.id.td_realtime_nbitrate),true)
            }
        }
    }
    /**
     * Values 0x00–0x05 carry -PAL labels, 0x40–0x45 carry -NTSC labels, and 0x80/0x81 use string
     * resources. The row selects getcResolution and is then disabled.
     */
    fun upCurrentCamera(view:TextAndDropDown){
        val CurrentCamera = mdvrVideoCoding!!.getcResolution()
        val list = ArrayList<DropDownInfo>()
        list.add(DropDownInfo(0x00, "DIVX QCIF(176*144)-PAL"))
        list.add(DropDownInfo(0x01, "CIF(352*288)-PAL"))
        list.add(DropDownInfo(0x02, "D1(704*576)-PAL"))
        list.add(DropDownInfo(0x03, "WD1(960*576)-PAL"))
        list.add(DropDownInfo(0x04, "720P(1280*720)-PAL"))
        list.add(DropDownInfo(0x05, "1080P(1920*1080)-PAL"))

        list.add(DropDownInfo(0x40, "QCIF(176*120)-NTSC"))
        list.add(DropDownInfo(0x41, "CIF(352*240)-NTSC"))
        list.add(DropDownInfo(0x42, "D1(704*480)-NTSC"))
        list.add(DropDownInfo(0x43, "WD1(960*576)-NTSC"))
        list.add(DropDownInfo(0x44, "720P(1280*720)-NTSC"))
        list.add(DropDownInfo(0x45, "1080P(1920*1080)-NTSC"))
        list.add(DropDownInfo(0x80, getString(R.string.mdvr_video_coding_nosupport)))
        list.add(DropDownInfo(0x81, getString(R.string.mdvr_video_coding_noconnected)))

        view.setItemsData( list)
        view.setSelectvalue( CurrentCamera.toInt())
        view.setDDEnable( false)
    }
    /**
     * Lists only the codecs the stream reports as supported: bit n of the first support byte adds
     * value n (0–7), and bit 0 of the second byte adds 0x08. For example, if only bit 7 of the
     * first byte and bit 0 of the second are set, the list holds H.264 and H.265.
     */
    fun upCompression(flow: Int,view:TextAndDropDown){
        var mfdata:MdvrVideoCodingInfo.MEDIA_FORMAT_T ?= null
        if (flow==Storage) mfdata = mdvrVideoCoding!!.getDstMainFmt()
        if (flow==Realtime) mfdata = mdvrVideoCoding!!.getDstExtraFmt()
        val list = ArrayList<DropDownInfo>()
        val buff = mfdata!!.getVfFormat().getSupportCompression()
        if (ByteUtilPlus.getBooleanFromBit(buff[0], 0))
            list.add(DropDownInfo(0x00, "DIVX MPEG4"))
        if (ByteUtilPlus.getBooleanFromBit(buff[0], 1))
            list.add(DropDownInfo(0x01, "MS MPEG4"))
        if (ByteUtilPlus.getBooleanFromBit(buff[0], 2))
            list.add(DropDownInfo(0x02, "MPEG2"))
        if (ByteUtilPlus.getBooleanFromBit(buff[0], 3))
            list.add(DropDownInfo(0x03, "MPEG1"))
        if (ByteUtilPlus.getBooleanFromBit(buff[0], 4))
            list.add(DropDownInfo(0x04, "H.263"))
        if (ByteUtilPlus.getBooleanFromBit(buff[0], 5))
            list.add(DropDownInfo(0x05, "MJPG"))
        if (ByteUtilPlus.getBooleanFromBit(buff[0], 6))
            list.add(DropDownInfo(0x06, "FCC MPEG4"))
        if (ByteUtilPlus.getBooleanFromBit(buff[0], 7))
            list.add(DropDownInfo(0x07, "H.264"))
        if (ByteUtilPlus.getBooleanFromBit(buff[1], 0))
            list.add(DropDownInfo(0x08, "H.265"))


        view.setItemsData( list)
        view.setSelectvalue( mfdata!!.getVfFormat().getCompression().toInt())//select
    }
    /**
     * Storage offers D1, WD1, 720P and 1080P from support bits 2–5. Realtime offers QCIF and CIF
     * from bits 0–1, plus D1 from bit 2, which is added only when the storage resolution exceeds
     * 0x02. For example, storage at 0x04 allows realtime D1, but storage at 0x02 does not.
     */
    fun upResolution(flow: Int,view:TextAndDropDown){
        var mfdata:MdvrVideoCodingInfo.MEDIA_FORMAT_T ?= null
        val list = ArrayList<DropDownInfo>()
         if (flow==Storage) {
            mfdata = mdvrVideoCoding!!.getDstMainFmt()
            val sfData = mfdata!!.getVfFormat()
             val buff = sfData.getSupportResolution()
            if(ByteUtilPlus.getBooleanFromBit(buff[0], 2)){
                // getCHVideoFormat() 0 chooses the 576/288/144-line labels and anything else the
                // 480/240/120-line ones; the stored values are the same either way.
                if(mdvrVideoCoding!!.getCHVideoFormat()==0)
                    list.add(DropDownInfo(0x02, "D1(704*576)"))
                else list.add(DropDownInfo(0x02, "D1(704*480)"))
            }
            if(ByteUtilPlus.getBooleanFromBit(buff[0], 3)){
                list.add(DropDownInfo(0x03, "WD1(960*576)"))
            }
            if(ByteUtilPlus.getBooleanFromBit(buff[0], 4)){
                list.add(DropDownInfo(0x04, "720P(1280*720)"))
            }
            if(ByteUtilPlus.getBooleanFromBit(buff[0], 5)){
                list.add(DropDownInfo(0x05, "1080P(1920*1080)"))
            }
        }else if (flow==Realtime) {
            mfdata = mdvrVideoCoding!!.getDstExtraFmt()
             val mainfdata = mdvrVideoCoding!!.getDstMainFmt()
             val resolution = mainfdata!!.getVfFormat().getResolution()
             val sfData = mfdata!!.getVfFormat()
            val  buff = sfData.getSupportResolution()
             if(ByteUtilPlus.getBooleanFromBit(buff[0], 0)){
                 if(mdvrVideoCoding!!.getCHVideoFormat()==0)
                     list.add(DropDownInfo(0x00, "QCIF(176*144)"))
                 else list.add(DropDownInfo(0x00, "QCIF(176*120)"))
             }
             if(ByteUtilPlus.getBooleanFromBit(buff[0], 1)){
                 if(mdvrVideoCoding!!.getCHVideoFormat()==0)
                     list.add(DropDownInfo(0x01, "CIF(352*288)"))
                 else list.add(DropDownInfo(0x01, "CIF(352*240)"))
             }
             // D1 for the realtime stream only when the storage stream is above D1
             if(resolution>0x02){
                 if(ByteUtilPlus.getBooleanFromBit(buff[0], 2)){
                     if(mdvrVideoCoding!!.getCHVideoFormat()==0)
                         list.add(DropDownInfo(0x02, "D1(704*576)"))
                     else list.add(DropDownInfo(0x02, "D1(704*480)"))
                 }
             }
         }

        view.setItemsData( list)
        view.setSelectvalue( mfdata!!.getVfFormat().getResolution().toInt())//select
    }
    /**
     * Two fixed entries, 0 and 1, selected from the stream's bitRateControl.
     */
    fun upBitratecontrol(flow: Int,view:TextAndDropDown){
        var mfdata:MdvrVideoCodingInfo.MEDIA_FORMAT_T ?= null
        if (flow==Storage) mfdata = mdvrVideoCoding!!.getDstMainFmt()
        if (flow==Realtime) mfdata = mdvrVideoCoding!!.getDstExtraFmt()
        val list = ArrayList<DropDownInfo>()
        list.add(DropDownInfo(0x00, "${getString(R.string.mdvr_video_coding_cbr)}"))
        list.add(DropDownInfo(0x01, "${getString(R.string.mdvr_video_coding_vbr)}"))
        view.setItemsData( list)
        view.setSelectvalue(mfdata!!.getVfFormat().bitRateControl.toInt())//select
    }
	
    /**
     * Six fixed levels, 0–5, each labelled by its own string resource.
     */
    fun upQuality(flow: Int,view:TextAndDropDown){
        var mfdata:MdvrVideoCodingInfo.MEDIA_FORMAT_T ?= null
        if (flow==Storage) mfdata = mdvrVideoCoding!!.getDstMainFmt()
        if (flow==Realtime) mfdata = mdvrVideoCoding!!.getDstExtraFmt()
        val list = ArrayList<DropDownInfo>()
        list.add(DropDownInfo(0x00, "${getString(R.string.mdvr_video_coding_q0)}"))
        list.add(DropDownInfo(0x01, "${getString(R.string.mdvr_video_coding_q1)}"))
        list.add(DropDownInfo(0x02, "${getString(R.string.mdvr_video_coding_q2)}"))
        list.add(DropDownInfo(0x03, "${getString(R.string.mdvr_video_coding_q3)}"))
        list.add(DropDownInfo(0x04, "${getString(R.string.mdvr_video_coding_q4)}"))
        list.add(DropDownInfo(0x05, "${getString(R.string.mdvr_video_coding_q5)}"))
        view.setItemsData( list)
        view.setSelectvalue(mfdata!!.getVfFormat().quality.toInt())//select
    }
    /**
     * Values 1–25, each labelled with its own number; a stored nFPS is selected by value.
     */
    fun upFPS(flow: Int,view:TextAndDropDown){
        var mfdata:MdvrVideoCodingInfo.MEDIA_FORMAT_T ?= null
        if (flow==Storage) mfdata = mdvrVideoCoding!!.getDstMainFmt()
        if (flow==Realtime) mfdata = mdvrVideoCoding!!.getDstExtraFmt()
        val list = ArrayList<DropDownInfo>()
        for(i in 1..25){
            list.add(DropDownInfo(i, i.toString()))
        }

        view.setItemsData( list)
        view.setSelectvalue(mfdata!!.getVfFormat().getnFPS())//select
    }
    /**
     * Asks the model for the allowed bitrates given this stream's resolution, FPS, GOP and whether
     * compression is 0x08 (the value upCompression labels H.265). Each item's value and label are
     * the same number.
     */
    fun upBitRate(flow: Int,view:TextAndDropDown,isChange:Boolean){
        var mfdata:MdvrVideoCodingInfo.MEDIA_FORMAT_T ?= null
        if (flow==Storage) mfdata = mdvrVideoCoding!!.getDstMainFmt()
        if (flow==Realtime) mfdata = mdvrVideoCoding!!.getDstExtraFmt()
        val list = ArrayList<DropDownInfo>()
        val tempdata = mdvrVideoCoding!!
        val mfprvdata = mfdata!!.getVfFormat()
        val ary=tempdata.getBPSItems(mfprvdata.getResolution(),mfdata.getVfFormat().getnFPS(),mfprvdata.getGOP(),mfprvdata.getCompression()==0x08)
        for (bps in ary){
            list.add(DropDownInfo(bps.toInt(), bps.toString()))
        }
        view.setItemsData( list)

        // After a change, index 0 is selected; on a plain refresh, the stored nBitRate is selected
        // by value.
        if(isChange)
            view.setselectindex(0)
        else
            view.setSelectvalue(mfdata.getVfFormat().getnBitRate())//select
    }
    /**
     * Values 2–12, each labelled with its own number; the stored GOP is selected by value.
     */
    fun upGOP(flow: Int,view:TextAndDropDown){
        var mfdata:MdvrVideoCodingInfo.MEDIA_FORMAT_T ?= null
        if (flow==Storage) mfdata = mdvrVideoCoding!!.getDstMainFmt()
        if (flow==Realtime) mfdata = mdvrVideoCoding!!.getDstExtraFmt()
        val list = ArrayList<DropDownInfo>()
        for(i in 2..12){
            list.add(DropDownInfo(i, i.toString()))
        }
        view.setItemsData( list)
        view.setSelectvalue(mfdata!!.getVfFormat().getGOP())//select
    }

    /**
     * Launches on Dispatchers.Main, which dispatches rather than running inline, so the text
     * changes after the current callback returns even when called on the main thread.
     */
    fun uptvtext(view:TextView,str:String){
        GlobalScope.launch(Dispatchers.Main) {
            view.text = str
        }
    }

}
