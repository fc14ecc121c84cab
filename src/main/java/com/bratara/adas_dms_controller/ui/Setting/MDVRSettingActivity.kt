/*
 * Shows a menu of six rows, each of which opens one video-recorder sub-setting screen. initView
 * gives every row an icon and a label and makes this activity its click listener. OthersClick
 * matches the tapped view against the row fields by equality and starts the matching activity with
 * startActivityForResult. The intent is built with the application context. All but the FTP row
 * pass a "type" extra that equals the request code.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.MyApplication
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2
import com.bratara.adas_dms_controller.controls.LineItem

class MDVRSettingActivity : SecondaryMenuBaseActivity2() {
    // Views of activity_mdvr_setting
    val setting_but_video_settings by lazy { findViewById<LineItem>(R.id.setting_but_video_settings) }
    val setting_but_video_planning_setup by lazy { findViewById<LineItem>(R.id.setting_but_video_planning_setup) }
    val setting_but_video_basic_parameter_setting by lazy { findViewById<LineItem>(R.id.setting_but_video_basic_parameter_setting) }
    val setting_but_ods_setting by lazy { findViewById<LineItem>(R.id.setting_but_ods_setting) }
    val setting_but_storage_management_setting by lazy { findViewById<LineItem>(R.id.setting_but_storage_management_setting) }
    val setting_but_ftp by lazy { findViewById<LineItem>(R.id.setting_but_ftp) }

    /**
     * The title comes from setting_mdvr, and the right-side style is NONE.
     */
    override fun gettitlestr(): String {
        return getString(R.string.setting_mdvr)
    }

    override fun gettitleType(): Byte {
        return MMParameter.RIGHTSTYLE.NONE.style
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun initView() {
        super.initView()
        // There are six rows, and OthersClick has one branch for each of them.
        this.setting_but_video_settings.setView(R.drawable.icon_mdvr_coding,R.string.setting_video)
        this.setting_but_video_planning_setup.setView(R.drawable.icon_mdvr_planning,R.string.setting_videoPlanning)
        this.setting_but_video_basic_parameter_setting.setView(R.drawable.icon_mdvr_basic,R.string.setting_videoBasicParameter)
        this.setting_but_ods_setting.setView(R.drawable.icon_mdvr_osd,R.string.setting_osd)
        this.setting_but_storage_management_setting.setView(R.drawable.icon_mdvr_disk,R.string.setting_storageManagement)
        this.setting_but_ftp.setView(R.drawable.icon_setting_ftp,R.string.setting_ftp)

        // This activity serves as the click listener for every row.
        this.setting_but_video_settings.setOnClickListener(this)
        this.setting_but_video_planning_setup.setOnClickListener(this)
        this.setting_but_video_basic_parameter_setting.setOnClickListener(this)
        this.setting_but_ods_setting.setOnClickListener(this)
        this.setting_but_storage_management_setting.setOnClickListener(this)
        this.setting_but_ftp.setOnClickListener(this)
    }

    /**
     * Holds the intent built for the most recent tap and is reassigned in every branch.
     */
    var intents: Intent? = null
    override fun OthersClick(v: View?) {
        // v!! throws if v is null; a view that matches none of the six rows starts nothing.
        if(v!! == this@MDVRSettingActivity.setting_but_video_settings){
            // The video and planning rows both open VideoCHActivity, and the "type" extra is what
            // tells them apart.
            intents = Intent(MyApplication.getAppContext(), VideoCHActivity::class.java)
            intents?.putExtra("type",MMParameter.REQUEST_SETTING_MDVR_VIDEO)
            // The same constant is used as the extra and the request code, so the returned result
            // can be tied to the row that opened it.
            this.startActivityForResult(intents,MMParameter.REQUEST_SETTING_MDVR_VIDEO)
        }else if(v==this@MDVRSettingActivity.setting_but_video_planning_setup){
            intents = Intent(MyApplication.getAppContext(), VideoCHActivity::class.java)
            intents?.putExtra("type",MMParameter.REQUEST_SETTING_MDVR_VIDEO_PLANNING)
            this.startActivityForResult(intents,MMParameter.REQUEST_SETTING_MDVR_VIDEO_PLANNING)
        }else if(v==this@MDVRSettingActivity.setting_but_video_basic_parameter_setting){
            // The basic-parameter, OSD and disk rows each open their own activity but follow the
            // same extra-plus-request-code pattern.
            intents = Intent(MyApplication.getAppContext(), VideoBasicParametersActivity::class.java)
            intents?.putExtra("type",MMParameter.REQUEST_SETTING_MDVR_VIDEO_BASIC_PAR)
            this.startActivityForResult(intents,MMParameter.REQUEST_SETTING_MDVR_VIDEO_BASIC_PAR)
        }else if(v==this@MDVRSettingActivity.setting_but_ods_setting){
            intents = Intent(MyApplication.getAppContext(), VideoOSDActivity::class.java)
            intents?.putExtra("type",MMParameter.REQUEST_SETTING_MDVR_VIDEO_OSD)
            this.startActivityForResult(intents,MMParameter.REQUEST_SETTING_MDVR_VIDEO_OSD)
        }else if(v==this@MDVRSettingActivity.setting_but_storage_management_setting){
            intents = Intent(MyApplication.getAppContext(), VideoDiskManagementActivity::class.java)
            intents?.putExtra("type",MMParameter.REQUEST_SETTING_MDVR_VIDEO_DISK)
            this.startActivityForResult(intents,MMParameter.REQUEST_SETTING_MDVR_VIDEO_DISK)
        }else if(v==this@MDVRSettingActivity.setting_but_ftp){
            // The FTP row sends no "type" extra and passes only its request code.
            intents = Intent(MyApplication.getAppContext(), FTPSettingActivity::class.java)
            this.startActivityForResult(intents,MMParameter.REQUEST_SETTING_FTP)
        }
    }


    /**
     * Supplies the layout that holds the six row views.
     */
    override fun layoutId(): Int {
        return R.layout.activity_mdvr_setting
    }
}
