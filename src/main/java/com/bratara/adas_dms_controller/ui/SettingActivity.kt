/*
 * Shows the settings menu and opens a sub-screen for each row. layoutId tells the base activity
 * which layout to use. onCreate runs initFromData when the EEP2 store holds at most one record.
 * initView sets the icon and text of each row and makes this activity their click listener.
 * OthersClick maps the tapped row to its activity and request code. Two rows, event warning and
 * "init", start hidden and appear after five taps on the navigation title.
 */
package com.bratara.adas_dms_controller.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.MyApplication
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.controls.LineItem
import com.bratara.adas_dms_controller.ui.Setting.CommonSwitchActivity
import com.bratara.adas_dms_controller.ui.Setting.EventWarnActivity
import com.bratara.adas_dms_controller.ui.Setting.MDVRSettingActivity
import com.bratara.adas_dms_controller.ui.Setting.SDKGeneralSettingActivity
import com.bratara.adas_dms_controller.ui.Setting.TrackerSettingActivity
import com.bratara.eep2idhelper.EEP2DBHelper

class SettingActivity : SecondaryMenuBaseActivity() {
    /**
     * Counts taps on the navigation title. It goes back to 0 once it reaches
     * NavigationTitleMAXCount.
     */
    var NavigationTitleclickCount=0;
    /**
     * The number of title taps needed to reveal the hidden rows.
     */
    val NavigationTitleMAXCount=5;

    /**
     * Returns the layout resource that the base activity inflates.
     */
    override fun layoutId(): Int {
        return R.layout.activity_setting

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val eep2DBHelper = EEP2DBHelper.getEep2DBHelper()
        // A count of 0 or 1 triggers the initial data load. Two or more records skip it.
        if (eep2DBHelper.getEEP2Count() <= 1) {
            initFromData()
        }
    }

    override fun initTitleBar() {
        super.initTitleBar()
        // The toolbar becomes the action bar before the title is applied.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitleName(
            getString(R.string.main_setting),
            MMParameter.RIGHTSTYLE.NONE.style
        )
    }


    override fun initView() {
        super.initView()
        (findViewById<View>(R.id.setting_but_tracker) as LineItem).setView(
            R.drawable.icon_setting_tracker,
            R.string.setting_tracker
        )
        (findViewById<View>(R.id.setting_but_commonswitch) as LineItem).setView(
            R.drawable.icon_setting_common,
            R.string.setting_commonswitch
        )
        (findViewById<View>(R.id.setting_but_eventselector) as LineItem).setView(
            R.drawable.icon_setting_sdk,
            R.string.setting_eventselector
        )
        (findViewById<View>(R.id.setting_but_eventwarm) as LineItem).setView(
            R.drawable.icon_setting_eventwarm,
            R.string.setting_eventwarn
        )
        (findViewById<View>(R.id.setting_but_mdvr_settings) as LineItem).setView(
            R.drawable.icon_setting_mdvr,
            R.string.setting_mdvr
        )

        // The event warning row starts hidden but still gets a click listener, so it works once
        // the title taps reveal it.
        findViewById<LineItem>(R.id.setting_but_eventwarm).visibility=View.GONE


        // The activity itself handles these clicks. OthersClick below decides what each row does.
        findViewById<LineItem>(R.id.setting_but_tracker).setOnClickListener(this)
        findViewById<LineItem>(R.id.setting_but_commonswitch).setOnClickListener(this)
        findViewById<LineItem>(R.id.setting_but_eventselector).setOnClickListener(this)
        findViewById<LineItem>(R.id.setting_but_eventwarm).setOnClickListener(this)
        findViewById<LineItem>(R.id.setting_but_mdvr_settings).setOnClickListener(this)


        (findViewById<View>(R.id.setting_but_upinit) as LineItem).setView(R.mipmap.icon_setting1, "初始化设置APP的参数设置")
        findViewById<LineItem>(R.id.setting_but_upinit).visibility=View.GONE
        findViewById<LineItem>(R.id.setting_but_upinit).setOnClickListener(this)
    }


    /**
     * Keeps the most recent Intent built in OthersClick.
     */
    var intents: Intent? = null
    override fun OthersClick(v: View?) {
        // A null view is rejected with NullPointerException before any row is matched.
        if (v == null) {
            throw NullPointerException()
        }
        // The tapped view is compared with each row found by id. Each row has its own request
        // code, so a returned result shows which sub-screen produced it.
        if (v == findViewById<View>(R.id.setting_but_tracker)) {
            intents = Intent(MyApplication.getAppContext(), TrackerSettingActivity::class.java)
            startActivityForResult(
                intents, MMParameter.REQUEST_SETTING_TRACKER
            )
        } else if (v == findViewById<View>(R.id.setting_but_commonswitch)) {
            intents = Intent(MyApplication.getAppContext(), CommonSwitchActivity::class.java)
            startActivityForResult(
                intents, MMParameter.REQUEST_SETTING_COMMON
            )
        } else if (v == findViewById<View>(R.id.setting_but_eventselector)) {
            intents = Intent(MyApplication.getAppContext(), SDKGeneralSettingActivity::class.java)
            startActivityForResult(
                intents, MMParameter.REQUEST_SETTING_EVENT
            )
        } else if (v == findViewById<View>(R.id.setting_but_eventwarm)) {
            intents = Intent(MyApplication.getAppContext(), EventWarnActivity::class.java)
            startActivityForResult(
                intents, MMParameter.REQUEST_SETTING_EVENT_WARN
            )
        } else if (v == findViewById<View>(R.id.setting_but_mdvr_settings)) {
            intents = Intent(MyApplication.getAppContext(), MDVRSettingActivity::class.java)
            startActivityForResult(
                intents, MMParameter.REQUEST_SETTING_MDVR
            )
        }else if (v == findViewById<View>(R.id.setting_but_upinit)) {
            // Reruns the same data load as onCreate, this time regardless of the record count.
            initFromData()
        }
    }


    override fun clickNavigationTitle() {
        // The base behaviour runs first, then the tap is counted.
        super.clickNavigationTitle()
        //点击导航标题栏达到NavigationTitleMAXCount次后显示隐藏项
        NavigationTitleclickCount++
        if(NavigationTitleclickCount>=NavigationTitleMAXCount)
        {
            //重置点击次数
            NavigationTitleclickCount=0
            // For example, the fifth tap makes both hidden rows visible and resets the counter to
            // 0. Nothing in this class hides them again.
            findViewById<LineItem>(R.id.setting_but_upinit).visibility=View.VISIBLE
            findViewById<LineItem>(R.id.setting_but_eventwarm).visibility=View.VISIBLE
        }
    }
}
