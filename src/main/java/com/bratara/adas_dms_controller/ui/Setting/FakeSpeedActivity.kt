/*
 * Shows a stored fake-speed value and its on/off flag, lets the user edit them and writes them
 * back through eep2DBHelper. readDataupUI loads both entries into the seek bar, label and switch.
 * The seek bar listener keeps fakeSpeed and the label in step, and the plus and minus icons step
 * the bar by one. The switch only greys or enables those controls. The left submit button writes
 * both entries through UpData, and the right one reloads the stored values.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.controls.ControlConfirm
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2ID

/**
 * 假速度设置
 */
class FakeSpeedActivity : SecondaryMenuBaseActivity(){
    /**
     * Seeded from the first stored byte, then kept in step with the seek bar; UpData writes this
     * value.
     */
    var fakeSpeed =0
    // Views of activity_fake_speed_setting
    val tracker_fake_speed_swtich by lazy { findViewById<ControlConfirm>(R.id.tracker_fake_speed_swtich) }
    val fake_speed_bar by lazy { findViewById<SeekBar>(R.id.fake_speed_bar) }
    val fake_speed_text by lazy { findViewById<TextView>(R.id.fake_speed_text) }
    val fake_speed_add by lazy { findViewById<ImageView>(R.id.fake_speed_add) }
    val fake_speed_subtraction by lazy { findViewById<ImageView>(R.id.fake_speed_subtraction) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tags the screen with the fake-speed command constant once the base onCreate has run.
        type = CommandConstants.CMD_FAKE_SPEED_SETTING
    }

    override fun initTitleBar() {
        super.initTitleBar()
        setSupportActionBar(findViewById(R.id.toolbar))
        setTitleName(getString(R.string.setting_fake_speed_title),MMParameter.RIGHTSTYLE.NONE.style)
    }

    override fun initView() {
        super.initView()
        // Order matters: readDataupUI and UpData use index 0 as the speed value and index 1 as the
        // switch flag.
        ParameterIdlist = listOf(
            Parameter(EEP2ID.EVENT_RUN_MODE_SPEED.value,"event_run_mode_speed",""),
            Parameter(EEP2ID.EVENT_RUN_MODE_SPEED_SWTTCH.value,"event_run_mode_speed_swtich","")
        )
        // Listeners go on before readDataupUI so that its setProgress fires onProgressChanged and
        // the label follows the loaded value.
        initListeners(true)

        tracker_fake_speed_swtich.setView(R.string.fake_speed_title)
        // Toggling only changes whether the speed controls are enabled; nothing is stored until
        // the left button is pressed.
        tracker_fake_speed_swtich.setswitchListen(object :ControlConfirm.ControlListen{
            override fun switchChange(tag: String?, b: Boolean) {
                setBarEnable(b)
            }
        })
        val submit =findViewById<Button2Layout>(R.id.tracker_submit)
        submit.setListen(object : Button2Layout.ButtonListhen{
            override fun clieckLeft() {
                // isSave is reset to true on each press; it is checked again after
                // checkIntContentList before UpData runs.
                isSave = true
                checkIntContentList()
                if(isSave)
                    UpData()
            }

            override fun clieckRight() {
                // Discards unsaved edits by reloading the stored values into the controls.
                readDataupUI()
            }
        })

        readDataupUI()
    }

    override fun readDataupUI() {
        val data:ByteArray? = eep2DBHelper.getBytesFrom(ParameterIdlist.get(0).id)
        if(data!=null)
            // Only the first byte is used; if nothing is stored, fakeSpeed keeps its prior value,
            // 0 on first load.
            fakeSpeed = ByteUtilPlus.getInt(data.get(0)).toInt()
        //设置初始值
        fake_speed_bar.setProgress(fakeSpeed)
        fake_speed_text.setText(String.format(this.getString(R.string.fake_speed_nub),this.fakeSpeed))


        // The stored flag sets both the switch and the enabled state, so the controls match the
        // switch on load.
        tracker_fake_speed_swtich.setstate(eep2DBHelper.getBooleanFromEEP(ParameterIdlist.get(1).id))

        setBarEnable(eep2DBHelper.getBooleanFromEEP(ParameterIdlist.get(1).id))

        super.readDataupUI()
    }

    override fun UpData() {
        // Speed is written as a one-element byte array; the flag is written from the switch's
        // current state.
        eep2DBHelper.updateEEP2(ParameterIdlist.get(0).id,byteArrayOf(ByteUtilPlus.getByte(fakeSpeed)))
        eep2DBHelper.updateEEP2(ParameterIdlist.get(1).id,ByteUtilPlus.getBytes(tracker_fake_speed_swtich.getState()))
        super.UpData()
    }



    override fun layoutId(): Int {
        return R.layout.activity_fake_speed_setting
    }

    override fun OthersClick(view: View) {
            when(view.id){
            R.id.fake_speed_add ->{
                // The bar clamps at its limits, so plus at the maximum has no effect; otherwise,
                // for example, 40 becomes 41 and the change listener updates fakeSpeed and the
                // label.
                fake_speed_bar.setProgress(fake_speed_bar.getProgress()+1)
            }
            R.id.fake_speed_subtraction ->{
                fake_speed_bar.setProgress(fake_speed_bar.getProgress()-1)
            }
        }
    }

    fun checkIntContentList() {

    }

    /**
     * fromUser is ignored, so both taps and calls to setProgress update fakeSpeed; any other seek
     * bar is ignored.
     */
    var barSeekBarChange: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            when (seekBar) {
                fake_speed_bar -> {
                    fakeSpeed = progress
                    fake_speed_text.setText(String.format(getString(R.string.fake_speed_nub),fakeSpeed))
                }
            }
        }
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {

        }
    }
    /**
     * Passing false detaches all three listeners, and passing true attaches them.
     */
    fun initListeners(add: Boolean) {
        fake_speed_bar!!.setOnSeekBarChangeListener(if (add) barSeekBarChange else null)
        fake_speed_add!!.setOnClickListener(if (add) this else null)
        fake_speed_subtraction!!.setOnClickListener(if (add) this else null)
    }

    /**
     * When the switch is off, the bar and both icons are disabled and the icons are swapped for
     * grey versions.
     */
    fun setBarEnable(bl:Boolean){
        if(bl){
            fake_speed_bar.isEnabled = true
            fake_speed_add.isEnabled = true
            fake_speed_subtraction.isEnabled = true
            fake_speed_add.setImageResource(R.mipmap.icon_add)
            fake_speed_subtraction.setImageResource(R.mipmap.icon_subtraction)
        }else{
            fake_speed_bar.isEnabled = false
            fake_speed_add.isEnabled = false
            fake_speed_subtraction.isEnabled = false
            fake_speed_add.setImageResource(R.mipmap.icon_add_grey)
            fake_speed_subtraction.setImageResource(R.mipmap.icon_subtraction_grey)
        }
    }
}
