/*
 * Lists the MDVR storage disks held in the local EEP2 store, lets the user mark them and save the
 * marks, and sends a format command for one disk. initView walks the DISK1..DISK8 ids, registers a
 * Parameter for each and turns every usable record into an MdvrVideoDiskInfo in datalist. The
 * adapter edits those objects in place. The left submit button saves them through UpData, and the
 * right one rebinds the list. Formatting goes out as a broadcast, not through the store.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil
import com.bellebex.wifi_hotspot_helper.data.MeiParmeter
import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.Adapter.DiskManagementAdapter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.Util.HexUtil
import com.bratara.adas_dms_controller.Util.JsonUtil
import com.bratara.adas_dms_controller.Util.L
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.model.MdvrVideoDiskInfo

class VideoDiskManagementActivity : SecondaryMenuBaseActivity2() {

    var startid: Int = 0xE208
    /**
     * Checkbox changes modify these objects directly and reach the store only on UpData.
     */
    var datalist: ArrayList<MdvrVideoDiskInfo> = ArrayList()
    var count = 0

    override fun gettitlestr(): String {
        return getString(R.string.setting_storageManagement)
    }

    override fun gettitleType(): Byte {
        return MMParameter.RIGHTSTYLE.NONE.style
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because type is assigned after super.onCreate returns, code inside the base onCreate
        // still sees its earlier value.
        type = CommandConstants.CMD_MDVR_SETTING
    }

    override fun initView() {
        super.initView()

        ParameterIdlist = LinkedHashMap()

        for (i in EEP2ID.EEP2_SYSTEM_INFO_DISK1.value..(EEP2ID.EEP2_SYSTEM_INFO_DISK8.value)) {
            ParameterIdlist.put(i, Parameter(i, "eep2_system_info_disk", ""))
            addlist(i)
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val listview = findViewById<RecyclerView>(R.id.video_disk_list)
        listview.layoutManager = layoutManager
        findViewById<Button2Layout>(R.id.submit).setListen(object : Button2Layout.ButtonListhen {
            override fun clieckLeft() {
                UpData()
            }
            override fun clieckRight() {
                // This builds a new adapter over the same in-memory datalist and does not reread
                // records, so unsaved checks stay shown.
                readDataupUI()
            }
        })
        readDataupUI()
    }

    override fun readDataupUI() {
        val adapter = DiskManagementAdapter(datalist, this)
        adapter.setListener(object : DiskManagementAdapter.DiskManagementAdapterListener {
            override fun onCheckedChange(pos: Int, ischecked: Boolean) {
                val mdvrVideoDiskInfo = datalist[pos]
                mdvrVideoDiskInfo.is_current = ischecked
                L.e("勾选" + datalist[pos].diskno + datalist[pos].is_current)
            }

            override fun onClickListener(pos: Int) {
                L.e("格式化" + datalist[pos].diskno)
                sendFormattingOrder(datalist[pos].EEPId)
            }
        })
        val listview = findViewById<RecyclerView>(R.id.video_disk_list)
        listview.adapter = adapter

        super.readDataupUI()
    }

    override fun UpData() {
        for (item in datalist) {
            // Each item is serialized and written back under its own id, and super.UpData runs
            // only after all the writes.
            eep2DBHelper.updateEEP2(item.EEPId, item.toBytes())
        }
        super.UpData()
    }

    fun addlist(i : Int) {
        // Only records of exactly 48 bytes are parsed, and their bytes are fetched again for the
        // hex string.
        if (eep2DBHelper.searchEEP2(i) != null && eep2DBHelper.getBytesFrom(i).size == 48) {
            // count rises only after the total_space check, so a disk with no space does not
            // use a number.
            val data = MdvrVideoDiskInfo(i, getString(R.string.mdvr_video_disk_no) + (count + 1), HexUtil.bytesToHexString(eep2DBHelper.getBytesFrom(i)))
            // For example, if DISK1 and DISK3 have space and DISK2 reports 0, they are labelled 1
            // and 2.
            if (data.total_space>0){
                count++
                datalist.add(data)
            }
        }
    }

    ///发送格式化命令
    fun sendFormattingOrder(eepid:Int){
        // The parameter string is "00", then the hex of the disk id's bytes, then "00". It is
        // wrapped with the format command, turned into JSON and broadcast on
        // WifiHotSpotUtil.ACTION under "MSG".
        val parmstr = "00" + HexUtil.bytesToHexString(ByteUtilPlus.getBytes(eepid)) + "00"
        var that = MeiParmeter(CommandConstants.CMD_MDVR_FORMATTING_DISK, parmstr)
        var str = JsonUtil.toJsonString(that)
        L.e("保存时的JSON" + str)
        val intent = Intent(WifiHotSpotUtil.ACTION)
        intent.putExtra("MSG", str)
        sendBroadcast(intent)
    }



    override fun layoutId(): Int {
        return R.layout.activity_video_disk_management
    }
}
