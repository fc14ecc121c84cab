/*
 * Shows a vertical list of MDVR video channels and opens a settings screen for the one tapped.
 * initactivity reads the "type" extra and picks the title and the base id used for channel labels.
 * initView then fills ParameterIdlist with either the encoding ids or the recording-plan ids, and
 * fills idlist and namelist through addlist. readDataupUI gives those lists to ChannelAdapter. A
 * tap looks its id up in ParameterIdlist and starts VideoCodingActivity or VideoPlanningActivity
 * with that Parameter.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.Adapter.ChannelAdapter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.MyApplication
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.Util.L
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2
import com.bratara.eep2idhelper.EEP2ID
import java.io.Serializable

class VideoCHActivity : SecondaryMenuBaseActivity2() {

    /**
     * This request type decides the title, startid, which ids are listed and which screen a tap
     * opens. Any other value leaves title empty and startid at its default.
     */
    var activityType: Int = MMParameter.REQUEST_SETTING_MDVR_VIDEO
    var title: String = ""
    /**
     * This base id is subtracted from each listed id to make its label, so an id of startid + 2
     * shows as "CH2".
     */
    var startid: Int = 0xC063
    /**
     * idlist and namelist are parallel, because addlist appends to both together. Index n of one
     * matches index n of the other.
     */
    var idlist: ArrayList<Int> = ArrayList()
    var namelist: ArrayList<String> = ArrayList()


    override fun gettitlestr(): String {
        return title
    }

    override fun gettitleType(): Byte {
        return MMParameter.RIGHTSTYLE.NONE.style
    }

    override fun initactivity() {
        super.initactivity()

        activityType = intent.getIntExtra("type", MMParameter.REQUEST_SETTING_MDVR_VIDEO)

        if (activityType == MMParameter.REQUEST_SETTING_MDVR_VIDEO) {
            title = getString(R.string.setting_video)
            startid = 0xC063
        } else if (activityType == MMParameter.REQUEST_SETTING_MDVR_VIDEO_PLANNING) {
            title = getString(R.string.setting_videoPlanning)
            startid = 0xC083
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()

        if (activityType == MMParameter.REQUEST_SETTING_MDVR_VIDEO) {
            // Each channel id maps to the Parameter that is handed to the detail screen on a tap.
            // The key and the Parameter's id are the same value.
            ParameterIdlist =
                mutableMapOf(
                    EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.value to Parameter(
                        EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.value,
                        "eep2_mdvr_para_v01_encoding_ch1",
                        ""
                    ),
                    EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH2.value to Parameter(
                        EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH2.value,
                        "eep2_mdvr_para_v01_encoding_ch2",
                        ""
                    ),
                    EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH3.value to Parameter(
                        EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH3.value,
                        "eep2_mdvr_para_v01_encoding_ch3",
                        ""
                    ),
                    EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH4.value to Parameter(
                        EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH4.value,
                        "eep2_mdvr_para_v01_encoding_ch4",
                        ""
                    )
                )

            // The range is inclusive and walks every integer id from CH1 to CH4. addlist keeps
            // only ids that have a record, so a channel with nothing stored is not listed.
            for (i in EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.value..(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH4.value)) {
                addlist(i)
            }

        } else if (activityType == MMParameter.REQUEST_SETTING_MDVR_VIDEO_PLANNING) {
            ParameterIdlist =
                mutableMapOf(
                    EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH1.value to Parameter(
                        EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH1.value,
                        "eep2_mdvr_para_new_recode_ch1",
                        ""
                    ),
                    EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH2.value to Parameter(
                        EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH2.value,
                        "eep2_mdvr_para_new_recode_ch2",
                        ""
                    ),
                    EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH3.value to Parameter(
                        EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH3.value,
                        "eep2_mdvr_para_new_recode_ch3",
                        ""
                    ),
                    EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH4.value to Parameter(
                        EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH4.value,
                        "eep2_mdvr_para_new_recode_ch4",
                        ""
                    )
                )

            // This is the same inclusive walk over the recording-plan ids. The lists are filled
            // only here, and readDataupUI in this class does not rebuild them.
            for (i in EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH1.value..(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH4.value)) {
                addlist(i)
            }

        }

        val layoutManager = LinearLayoutManager(this)
        //获取管理器
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        //创建线性布局管理器--垂直类型
        val listview = findViewById<RecyclerView>(R.id.video_channel_list)
        listview.layoutManager = layoutManager
        readDataupUI()
    }

    override fun readDataupUI() {
        val adapter = ChannelAdapter(idlist, namelist, this)
        adapter.setListener(object : ChannelAdapter.ChannelAdapterListener {

            override fun onClickListener(id: Int) {
                L.e("id:" + id)
                var rankIntent: Intent? = null
                if (activityType == MMParameter.REQUEST_SETTING_MDVR_VIDEO) {
                    rankIntent = Intent(MyApplication.getAppContext(), VideoCodingActivity::class.java)
                } else if (activityType == MMParameter.REQUEST_SETTING_MDVR_VIDEO_PLANNING) {
                    rankIntent = Intent(MyApplication.getAppContext(), VideoPlanningActivity::class.java)
                }
                // The Parameter travels as a Serializable extra under "parameter". The cast is
                // nullable, so an id with no map entry passes null.
                rankIntent!!.putExtra("parameter", ParameterIdlist.get(id) as Serializable?)
                // activityType is reused as the request code, so a returning result carries the
                // same constant that chose the screen.
                startActivityForResult(rankIntent, activityType)
            }

        })

        val listview = findViewById<RecyclerView>(R.id.video_channel_list)
        listview.adapter = adapter

        super.readDataupUI()
    }

    fun addlist(i: Int) {
        // Only ids found by eep2DBHelper are appended, in call order, which is ascending for both
        // loops above.
        if (eep2DBHelper.searchEEP2(i) != null) {
            idlist.add(i)
            namelist.add("CH" + (i - startid))
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_video_ch
    }
}
