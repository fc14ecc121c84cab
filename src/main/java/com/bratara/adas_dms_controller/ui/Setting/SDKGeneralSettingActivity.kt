/*
 * Edits six one-byte settings through a form of radio groups plus a fake speed bar: ADAS run mode,
 * DMS calibration, speed source, sound interval, speed limit mode and fake speed. readDataupUI
 * loads the first byte stored under each ParameterIdlist id into the mode fields, and checkGroup
 * turns each code into a checked radio child. groupCheckedChange and barSeekBarChange write user
 * choices back into the same fields. UpData writes each field as one byte under its fixed index.
 * readDataupUI must run before UpData, because it appends the sixth entry that UpData indexes.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2ID

/**
 * The base class supplies eep2DBHelper, ParameterIdlist, isSave and type; this class fills and
 * reads them.
 */
class SDKGeneralSettingActivity : SecondaryMenuBaseActivity() {
    /**
     * 0是run 1是record 2是test
     */
    var mode_adas_run = 0

    /**
     * 0、1、2 分别对应 group_calibration 的三个选项
     */
    var mode_dms_calibration = 0

    /**
     * 0是只用GPS 1是IMU+GPS 2是模拟速度 3是feed GPS
     */
    var mode_adas_speed = 1

    /**
     * 0是实时播放 3是每3秒 5是每5秒 7是每7秒 9是每9秒
     */
    var mode_sound_interval = 7

    /**
     * 0、1、2 分别对应 group_speed_limit 的三个选项
     * */
    var mode_speed_limit = 3

    /**
     * 模拟速度, mode_adas_speed 为 2 时使用
     * */
    var fakeSpeed = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // type is set only after super.onCreate returns, so anything the base class runs inside
        // super.onCreate still sees the earlier value.
        type = CommandConstants.CMD_EVENT_SELECTOR
    }

    override fun initTitleBar() {
        super.initTitleBar()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The title comes from setting_eventselector, and RIGHTSTYLE.NONE is passed for the right
        // side of the bar.
        setTitleName(getString(R.string.setting_eventselector), MMParameter.RIGHTSTYLE.NONE.style)
    }

    override fun initView() {
        super.initView()
        // Each index is tied to one field in readDataupUI and UpData: [0] mode_adas_speed, [1]
        // mode_sound_interval, [2] mode_speed_limit, [3] mode_adas_run, [4] mode_dms_calibration.
        // Reordering this list without changing both methods would write codes under the wrong
        // ids.
        ParameterIdlist = arrayListOf(
            Parameter(
                EEP2ID.EVENT_SPEED_LIMIT_MODE.value,
                "event_speed_limit_mode", ""
            ),
            Parameter(
                EEP2ID.EVENT_ALARM_NUMBER_TIMES.value,
                "event_alarm_number_times", ""
            ),
            Parameter(
                EEP2ID.EVENT_PHOTO_ALARM_TIME_INTERVAL.value,
                "event_photo_alarm_time_interval", ""
            ),
            Parameter(
                EEP2ID.EVENT_ADAS_RUN_MODE.value,
                "event_adas_run_mode", ""
            ),
            Parameter(
                EEP2ID.EVENT_DMS_CALIBRATION.value,
                "event_dms_calibartion", ""
            )
        )
        // Listeners are attached before readDataupUI, so the checks it sets also run
        // groupCheckedChange, and for speed mode 2 they also run barSeekBarChange.
        initListeners(true)
        findViewById<Button2Layout>(R.id.event_submit).setListen(object : Button2Layout.ButtonListhen {
            override fun clieckLeft() {
                // When isSave is false, a tap on the left button does nothing.
                if (isSave) {
                    UpData()
                }
            }

            override fun clieckRight() {
                // The right button drops unsaved edits by reloading the stored bytes into the
                // fields and the radio groups.
                readDataupUI()
            }
        })
        // The first load also appends entry [5], which UpData reads in fake speed mode.
        readDataupUI()
    }

    override fun readDataupUI() {
        // The EVENT_RUN_MODE_SPEED entry is appended once, at [5], after the five fixed entries.
        if (ParameterIdlist.size < 6) ParameterIdlist.add(
            Parameter(
                EEP2ID.EVENT_RUN_MODE_SPEED.value,
                "event_run_mode_speed", ""
            )

        )
        // Only byte [0] of each stored array is read. A null result leaves the field unchanged, so
        // with nothing stored the defaults hold, for example mode_adas_speed = 1 and
        // mode_sound_interval = 7.
        eep2DBHelper.getBytesFrom(ParameterIdlist[0].id)?.apply {
            mode_adas_speed = ByteUtilPlus.getInt(this[0])
        }
        eep2DBHelper.getBytesFrom(ParameterIdlist[3].id)?.apply {
            mode_adas_run = ByteUtilPlus.getInt(this[0])
        }
        eep2DBHelper.getBytesFrom(ParameterIdlist[4].id)?.apply {
            mode_dms_calibration = ByteUtilPlus.getInt(this[0])
        }
        eep2DBHelper.getBytesFrom(ParameterIdlist[1].id)?.apply {
            mode_sound_interval = ByteUtilPlus.getInt(this[0])
        }
        eep2DBHelper.getBytesFrom(ParameterIdlist[2].id)?.apply {
            mode_speed_limit = ByteUtilPlus.getInt(this[0])
        }
        // The fake speed is loaded whatever the speed mode, so the bar is already set if the user
        // switches to fake speed.
        eep2DBHelper.getBytesFrom(ParameterIdlist[5].id)?.apply {
            fakeSpeed = ByteUtilPlus.getInt(this[0])
        }

        // All reads come first because the mode 2 branch of checkGroup puts fakeSpeed on the bar
        // and label.
        checkGroup(findViewById(R.id.group_speed_run_mode), mode_adas_speed)
        checkGroup(findViewById(R.id.group_sound_interval), mode_sound_interval)
        checkGroup(findViewById(R.id.group_speed_limit), mode_speed_limit)
        checkGroup(findViewById(R.id.group_calibration), mode_dms_calibration)
        checkGroup(findViewById(R.id.group_run_mode), mode_adas_run)
        super.readDataupUI()
    }

    override fun UpData() {
        // These five writes happen in every mode; get1Bytes turns each code into one byte.
        eep2DBHelper.updateEEP2(
            ParameterIdlist[0].id,
            ByteUtilPlus.get1Bytes(mode_adas_speed)
        )
        eep2DBHelper.updateEEP2(
            ParameterIdlist[1].id,
            ByteUtilPlus.get1Bytes(
                mode_sound_interval
            )
        )

        eep2DBHelper.updateEEP2(
            ParameterIdlist[2].id,
            ByteUtilPlus.get1Bytes(
                mode_speed_limit
            )
        )
        eep2DBHelper.updateEEP2(
            ParameterIdlist[3].id,
            ByteUtilPlus.get1Bytes(
                mode_adas_run
            )
        )
        eep2DBHelper.updateEEP2(
            ParameterIdlist[4].id,
            ByteUtilPlus.get1Bytes(
                mode_dms_calibration
            )
        )

        // all keeps a reference to the full six-entry list while ParameterIdlist may be swapped
        // below.
        val all = ParameterIdlist
        if (mode_adas_speed == 2) {
            // In fake speed mode fakeSpeed goes out as a single byte built by getByte, under the
            // id at [5].
            eep2DBHelper.updateEEP2(
                ParameterIdlist[5].id,
                byteArrayOf(ByteUtilPlus.getByte(fakeSpeed))
            )
        } else {
            // The fake speed entry at [5] is sent only in fake speed mode; the list is kept whole.
            ParameterIdlist = all.subList(0, 5)
        }
        // When the mode is not 2, ParameterIdlist holds only the first five entries while
        // super.UpData() runs.
        super.UpData()
        // Restoring the full list keeps [5] in place for the next UpData, which indexes it
        // directly in fake speed mode.
        ParameterIdlist = all
    }

    /**
     * With add false each of the eight views gets null, which removes its listener; with true they
     * all get the shared listeners below.
     */
    fun initListeners(add: Boolean) {
        findViewById<RadioGroup>(R.id.group_speed_run_mode).setOnCheckedChangeListener(if (add) groupCheckedChange else null)
        findViewById<RadioGroup>(R.id.group_sound_interval).setOnCheckedChangeListener(if (add) groupCheckedChange else null)
        findViewById<RadioGroup>(R.id.group_speed_limit).setOnCheckedChangeListener(if (add) groupCheckedChange else null)
        findViewById<RadioGroup>(R.id.group_calibration).setOnCheckedChangeListener(if (add) groupCheckedChange else null)
        findViewById<RadioGroup>(R.id.group_run_mode).setOnCheckedChangeListener(if (add) groupCheckedChange else null)
        findViewById<SeekBar>(R.id.fake_speed_bar).setOnSeekBarChangeListener(if (add) barSeekBarChange else null)
        // Both image views use the activity itself as click listener, and OthersClick acts on
        // their ids.
        findViewById<ImageView>(R.id.fake_speed_add).setOnClickListener(if (add) this else null)
        findViewById<ImageView>(R.id.fake_speed_subtraction).setOnClickListener(if (add) this else null)
    }

    /**
     * The fromUser flag is ignored, so programmatic progress sets from OthersClick and checkGroup
     * update fakeSpeed and the label the same way a drag does.
     */
    var barSeekBarChange: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                when (p0) {
                    findViewById<SeekBar>(R.id.fake_speed_bar) -> {
                        fakeSpeed = progress
                        // The label is the fake_speed string formatted with fakeSpeed as its
                        // argument.
                        findViewById<TextView>(R.id.fake_speed_text).text =
                            String.format(getString(R.string.fake_speed), fakeSpeed)
                    }

                }
            }

            // Only progress changes matter, so both tracking callbacks stay empty.
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        }

    /**
     * The group is found by comparing it with findViewById at callback time. A checked id not
     * listed under that group, such as -1 after a group is cleared, leaves its field unchanged.
     */
    var groupCheckedChange: RadioGroup.OnCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { p0, checkedId ->
            when (p0) {
                // Codes follow the buttons, not the order of the branches: run is 0, record is 1
                // and test is 2.
                findViewById<RadioGroup>(R.id.group_run_mode) -> {
                    when (checkedId) {
                        R.id.radio_adas_mode_record -> {
                            mode_adas_run = 1
                        }

                        R.id.radio_adas_mode_run -> {
                            mode_adas_run = 0
                        }

                        R.id.radio_adas_mode_test -> {
                            mode_adas_run = 2
                        }
                    }
                }

                findViewById<RadioGroup>(R.id.group_calibration) -> {
                    when (checkedId) {
                        R.id.radio_calibration_condition_none_close -> {
                            mode_dms_calibration = 0
                        }

                        R.id.radio_calibration_condition_none_open -> {
                            mode_dms_calibration = 1
                        }

                        R.id.radio_calibration_condition_open -> {
                            mode_dms_calibration = 2
                        }
                    }
                }

                // The speed source codes are: GPS only 0, IMU with GPS 1, fake speed 2, feed GPS
                // 3.
                findViewById<RadioGroup>(R.id.group_speed_run_mode) -> {
                    when (checkedId) {
                        R.id.radio_gps_only -> {
                            mode_adas_speed = 0
                        }

                        R.id.radio_imu_gps -> {
                            mode_adas_speed = 1
                        }

                        R.id.radio_fake_speed -> {
                            mode_adas_speed = 2

                        }

                        R.id.radio_feed_gps -> {
                            mode_adas_speed = 3
                        }
                    }
                    // The fake speed panel follows the mode just mapped. Showing it resets the bar
                    // and label to fakeSpeed, so they match the value UpData will write.
                    if (mode_adas_speed == 2) {
                        findViewById<LinearLayout>(R.id.fake_speed_set_layout).visibility =
                            View.VISIBLE
                        findViewById<SeekBar>(R.id.fake_speed_bar).progress = fakeSpeed
                        findViewById<TextView>(R.id.fake_speed_text).text =
                            String.format(getString(R.string.fake_speed), fakeSpeed)
                    } else {
                        // Hiding the panel keeps fakeSpeed, but UpData writes it only while the
                        // mode is 2.
                        findViewById<LinearLayout>(R.id.fake_speed_set_layout).visibility =
                            View.GONE
                    }
                }

                // Each sound interval code equals the seconds on its button, not the button's
                // position: radio_5 gives 5.
                findViewById<RadioGroup>(R.id.group_sound_interval) -> {
                    when (checkedId) {
                        R.id.radio_0 -> {
                            mode_sound_interval = 0
                        }

                        R.id.radio_3 -> {
                            mode_sound_interval = 3
                        }

                        R.id.radio_5 -> {
                            mode_sound_interval = 5
                        }

                        R.id.radio_7 -> {
                            mode_sound_interval = 7
                        }

                        R.id.radio_9 -> {
                            mode_sound_interval = 9
                        }
                    }
                }

                // Speed limit codes are 0, 1 and 2, in the order of the three buttons.
                findViewById<RadioGroup>(R.id.group_speed_limit) -> {
                    when (checkedId) {
                        R.id.radio_condition_none_close -> {
                            mode_speed_limit = 0
                        }

                        R.id.radio_condition_none_open -> {
                            mode_speed_limit = 1
                        }

                        R.id.radio_condition_open -> {
                            mode_speed_limit = 2
                        }

                    }
                }
            }
        }

    /**
     * Each tap moves the bar by one. SeekBar keeps progress inside its range, so a tap at either
     * end changes nothing. fakeSpeed itself is updated by barSeekBarChange, not here.
     */
    override fun OthersClick(view: View) {
        when (view.getId()) {
            R.id.fake_speed_add -> {
                findViewById<SeekBar>(R.id.fake_speed_bar).progress =
                    findViewById<SeekBar>(R.id.fake_speed_bar).progress + 1
            }

            R.id.fake_speed_subtraction -> {
                findViewById<SeekBar>(R.id.fake_speed_bar).progress =
                    findViewById<SeekBar>(R.id.fake_speed_bar).progress - 1
            }
        }
    }

    /**
     * checkGroup reverses groupCheckedChange by choosing a child by position. It relies on the
     * layout's child order matching the codes, and on every child being a RadioButton, or the cast
     * throws. A code with no branch checks nothing; mode_speed_limit's starting value of 3, for
     * example, matches no branch under group_speed_limit.
     */
    fun checkGroup(group: RadioGroup, mode: Int) {
        when (group) {
            // For run mode the code is used directly as the child index.
            findViewById<RadioGroup>(R.id.group_run_mode) -> {
                when (mode) {
                    0 -> {
                        (group.getChildAt(0) as RadioButton).isChecked = true
                    }

                    1 -> {
                        (group.getChildAt(1) as RadioButton).isChecked = true
                    }

                    2 -> {
                        (group.getChildAt(2) as RadioButton).isChecked = true
                    }
                }
            }

            findViewById<RadioGroup>(R.id.group_calibration) -> {
                when (mode) {
                    0 -> {
                        (group.getChildAt(0) as RadioButton).isChecked = true
                    }

                    1 -> {
                        (group.getChildAt(1) as RadioButton).isChecked = true
                    }

                    2 -> {
                        (group.getChildAt(2) as RadioButton).isChecked = true
                    }
                }
            }

            findViewById<RadioGroup>(R.id.group_speed_run_mode) -> {
                when (mode) {
                    0 -> {
                        (group.getChildAt(0) as RadioButton).isChecked = true
                    }

                    1 -> {
                        (group.getChildAt(1) as RadioButton).isChecked = true
                    }

                    // Only code 2 shows the panel here. Other codes do not hide it, but
                    // groupCheckedChange hides it whenever it sees a check for any other mode.
                    2 -> {
                        (group.getChildAt(2) as RadioButton).isChecked = true
                        findViewById<LinearLayout>(R.id.fake_speed_set_layout).visibility =
                            View.VISIBLE
                        // When this changes the bar's value, it fires barSeekBarChange, which
                        // writes the bar's range-limited progress back into fakeSpeed.
                        findViewById<SeekBar>(R.id.fake_speed_bar).progress = fakeSpeed
                        findViewById<TextView>(R.id.fake_speed_text).text =
                            String.format(getString(R.string.fake_speed), fakeSpeed)
                    }

                    3 -> {
                        (group.getChildAt(3) as RadioButton).isChecked = true
                    }
                }
            }

            // Sound interval codes map to positions: 0→0, 3→1, 5→2, 7→3, 9→4. A stored 7 checks
            // child 3, and a stored 4 checks nothing.
            findViewById<RadioGroup>(R.id.group_sound_interval) -> {
                when (mode) {
                    0 -> {
                        (group.getChildAt(0) as RadioButton).isChecked = true
                    }

                    3 -> {
                        (group.getChildAt(1) as RadioButton).isChecked = true
                    }

                    5 -> {
                        (group.getChildAt(2) as RadioButton).isChecked = true
                    }

                    7 -> {
                        (group.getChildAt(3) as RadioButton).isChecked = true
                    }

                    9 -> {
                        (group.getChildAt(4) as RadioButton).isChecked = true
                    }
                }
            }

            // Speed limit codes 0–2 are used directly as child indexes.
            findViewById<RadioGroup>(R.id.group_speed_limit) -> {
                when (mode) {
                    0 -> {
                        (group.getChildAt(0) as RadioButton).isChecked = true
                    }

                    1 -> {
                        (group.getChildAt(1) as RadioButton).isChecked = true
                    }

                    2 -> {
                        (group.getChildAt(2) as RadioButton).isChecked = true
                    }
                }
            }

        }
    }

    /**
     * This layout must contain every view id looked up above, or findViewById returns null and the
     * non-null calls fail.
     */
    override fun layoutId(): Int {
        return R.layout.activity_event_selector
    }
}
