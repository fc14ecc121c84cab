/*
 * Lists a fixed set of event type names and, when one is tapped, broadcasts a JSON message
 * describing it. loadWarn binds the names to a vertical RecyclerView through CommonAdapter; the
 * adapter's click callback hands back an EventWarn, which is wrapped with the activity's command
 * type in MeiParmeter, serialised, logged and sent as the "MSG" extra of a broadcast.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil
import com.bellebex.wifi_hotspot_helper.data.EventWarn
import com.bellebex.wifi_hotspot_helper.data.MeiParmeter
import com.bratara.adas_dms_controller.Adapter.CommonAdapter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.Util.JsonUtil
import com.bratara.adas_dms_controller.Util.L
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity
import com.bratara.eep2idhelper.CommandConstants

class EventWarnActivity : SecondaryMenuBaseActivity() {
    /**
     * Twenty-five names, handed to the adapter as is and shown in this order.
     */
    private val ADAS_EVENT_TYPES = listOf<String>(
        "PCW",
        "FCW",
        "HMW",
        "LDW_LEFT",
        "LDW_RIGHT",
        "FVSA",
        "DAA",
        "DOA",
        "DSWA",
        "DEBA",
        "DDW_LEFT",
        "DDW_RIGHT",
        "DDW_UP",
        "DDW_DOWN",
        "DFW",
        "DYA",
        "DCA",
        "DSA",
        "DSBA",
        "DUA",
        "DDRA",
        "INR_1",
        "INR_2",
        "INR_3",
        "INR_4",
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // type is read inside loadWarn's click callback, so every message sent carries
        // CMD_EVENT_WARN.
        type = CommandConstants.CMD_EVENT_WARN
    }

    override fun initTitleBar() {
        super.initTitleBar()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitleName(getString(R.string.setting_eventwarn), MMParameter.RIGHTSTYLE.NONE.style );
    }

    override fun initView() {
        super.initView()
        loadWarn()

    }

    private fun loadWarn() {
        // The cast throws if the include_ADAS view is not a RecyclerView; it is made visible here
        // whatever the layout's own setting.
        var adas_movie = findViewById<View>(R.id.include_ADAS) as RecyclerView
        adas_movie.visibility = View.VISIBLE
        val adapter =
            CommonAdapter(ADAS_EVENT_TYPES, this)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation =
            LinearLayoutManager.VERTICAL
        adas_movie.layoutManager = layoutManager
        adas_movie.adapter = adapter
        adapter.setCommonAdapterClickListener(object : CommonAdapter.AdapterClickListener {
            override fun onClickListener(eventWarn: EventWarn?) {
                // A null EventWarn from the adapter is passed into MeiParmeter unchanged.
                var str= JsonUtil.toJsonString(MeiParmeter(type,eventWarn))
                L.d("测试警报的JSON"+str)
                // Sent with WifiHotSpotUtil.ACTION, the action MainScreen forwards to the device.
                val intent = Intent(WifiHotSpotUtil.ACTION)
                intent.putExtra("MSG",str);
                sendBroadcast(intent);
            }
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_event_warn
    }
}
