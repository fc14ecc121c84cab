/*
 * Shows a two-row settings menu and opens one of two sub-screens for a result, each with its own
 * request code from MMParameter. initView labels both LineItem rows and makes this activity their
 * click listener; OthersClick then tells which row was tapped by comparing the clicked view with
 * each row looked up by id.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.MyApplication
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.controls.LineItem
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2

class AlertConditionsActivity : SecondaryMenuBaseActivity2() {
    /**
     * Holds the last Intent built in OthersClick; it stays null until a row has been tapped.
     */
    var intents: Intent? = null

    override fun gettitlestr(): String {
        return getString(R.string.setting_alert_conditions)
    }

    override fun gettitleType(): Byte {
        return MMParameter.RIGHTSTYLE.NONE.style
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun initView() {
        super.initView()
        findViewById<LineItem>(R.id.setting_but_speedsetting).setView(
            R.drawable.icon_setting_speed,
            R.string.setting_speedsetting
        )

        findViewById<LineItem>(R.id.setting_but_alarmparameter).setView(
            R.drawable.icon_setting_alarm,
            R.string.setting_alarmparameter
        )

        // Both rows share the activity as listener, so a single handler has to tell them apart by
        // view identity.
        findViewById<LineItem>(R.id.setting_but_speedsetting).setOnClickListener(this)
        findViewById<LineItem>(R.id.setting_but_alarmparameter).setOnClickListener(this)
    }

    override fun OthersClick(v: View?) {
        // v!! throws on a null view; a view that is neither row falls through both branches and
        // nothing is started.
        if (v!! == findViewById<LineItem>(R.id.setting_but_speedsetting)) {
            intents = Intent(MyApplication.getAppContext(), SpeedSettingActivity::class.java)
            startActivityForResult(intents, MMParameter.REQUEST_SETTING_SPEED)
        } else if (v == findViewById<LineItem>(R.id.setting_but_alarmparameter)) {
            intents = Intent(
                MyApplication.getAppContext(),
                AlertCustomizedSettingActivity::class.java
            )
            startActivityForResult(intents, MMParameter.REQUEST_SETTING_ALARM_PARAMETER)
        }
    }


    override fun layoutId(): Int {
        return R.layout.activity_alert_conditions
    }
}
