/*
 * Shows and edits the ADAS and DMS alarm parameters, which are stored as two raw records in
 * eep2DBHelper. readDataupUI first runs at the end of initView. It looks up each record, parses it
 * into its config model only when its length matches (16 bytes for ADAS, 63 bytes for DMS), and
 * fills the input views, scaling some values for display. The left submit button checks every
 * listed input and, only if all pass, UpData copies the views back into whichever models were
 * parsed, serializes them and writes them. The right button reloads from storage. The two model
 * fields are the state these steps share: a null model means that record is not written.
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle

import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.controls.Button2Layout
import com.bratara.adas_dms_controller.controls.EditAndTip
import com.bratara.adas_dms_controller.controls.TextAndEdit
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.model.ADASAlarmConfigInfo
import com.bratara.eep2idhelper.model.DMSAlarmConfigInfo

/**
 * eep2DBHelper, ParameterIdlist, isSave and type are not declared in this class. initView builds
 * the view lists and then calls readDataupUI, so the lists exist before any save can run.
 */
class AlertCustomizedSettingActivity :  SecondaryMenuBaseActivity2() {
    /**
     * Set only from a 16-byte record and set to null by a record of any other length. It is left
     * untouched when the record or its data is missing. UpData writes ADAS only while this is
     * non-null.
     */
    var adasAlarmConfig: ADASAlarmConfigInfo?=null;
    /**
     * Follows the same rule as adasAlarmConfig, but for a 63-byte DMS record.
     */
    var dmsAlarmConfig: DMSAlarmConfigInfo?=null;
    /**
     * Raw records from the last lookup in readDataupUI; their data length decides whether the
     * matching model is parsed.
     */
    var adasAlarmConfigeep: EEP2? = null;
    var dmsAlarmConfigeep: EEP2? = null;
    /**
     * The 15 TextAndEdit inputs that get the integer check. The three disabled action, distraction
     * and duration rows are not in it, so they are neither checked nor saved.
     */
    lateinit var teviews:List<TextAndEdit>
    /**
     * The eight angle and time EditAndTip inputs, which are also checked before saving.
     */
    lateinit var etviews:List<EditAndTip>
    override fun gettitlestr(): String {
        return getString(R.string.setting_alarmparameter)
    }
    override fun gettitleType():Byte{
        return MMParameter.RIGHTSTYLE.NONE.style
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned after super.onCreate returns, so any base-class code run inside that call still
        // sees the earlier value of type.
        type = CommandConstants.CMD_ALARM_PARAMETER
    }
    override fun initView(){
        super.initView()
        // These three rows only show labels. Their input is off, and neither readDataupUI nor
        // UpData reads or writes their values.
        findViewById<TextAndEdit>(R.id.alarm_teno_action).setEnableInput(false);
        findViewById<TextAndEdit>(R.id.alarm_teno_dstraction).setEnableInput(false);
        findViewById<TextAndEdit>(R.id.alarm_teno_duration).setEnableInput(false);
        findViewById<TextAndEdit>(R.id.alarm_teno_dstraction).setView(R.string.setting_alert_dms_title4_1);
        findViewById<TextAndEdit>(R.id.alarm_teno_duration).setView(R.string.setting_alert_dms_title4_2);
        findViewById<TextAndEdit>(R.id.alarm_teno_action).setView(R.string.setting_alert_dms_title4_3);

        // Lists the two record ids this screen edits, each paired with a Parameter whose value is
        // empty.
        ParameterIdlist = mutableMapOf(
            EEP2ID.ADAS_ALARM_CONFIG.value to Parameter(EEP2ID.ADAS_ALARM_CONFIG.value, "ADAS_ALARM_CONFIG", ""),
            EEP2ID.DMS_ALARM_CONFIG.value to Parameter(EEP2ID.DMS_ALARM_CONFIG.value, "DMS_ALARM_CONFIG", ""));
        // Ranges are given in display units: te5 takes an integer from -5 to 5. te6 and te7 take 0
        // to 10, which readDataupUI shows as the stored value divided by 1000. te8 takes 0 to 2,
        // shown as the stored value divided by 10.
        findViewById<TextAndEdit>(R.id.alarm_te5).setView(R.string.setting_alarm_5,-5,5);
        findViewById<TextAndEdit>(R.id.alarm_te6).setView(R.string.setting_alarm_6,0f,10f);
        findViewById<TextAndEdit>(R.id.alarm_te7).setView(R.string.setting_alarm_7,0f,10f);
        findViewById<TextAndEdit>(R.id.alarm_te8).setView(R.string.setting_alarm_8,0f,2f);
        findViewById<TextAndEdit>(R.id.alarm_te9).setView(R.string.setting_alarm_9,200,5000);
        // Angles accept 10 to 45 and times accept 200 to 5000; both are stored without scaling.
        findViewById<EditAndTip>(R.id.alarm_et_uangle).setView(10,45);
        findViewById<EditAndTip>(R.id.alarm_et_dangle).setView(10,45);
        findViewById<EditAndTip>(R.id.alarm_et_langle).setView(10,45);
        findViewById<EditAndTip>(R.id.alarm_et_rangle).setView(10,45);
        findViewById<EditAndTip>(R.id.alarm_et_utime).setView(200,5000);
        findViewById<EditAndTip>(R.id.alarm_et_dtime).setView(200,5000);
        findViewById<EditAndTip>(R.id.alarm_et_ltime).setView(200,5000);
        findViewById<EditAndTip>(R.id.alarm_et_rtime).setView(200,5000);

        // te18 carries alarm_dya and shares te9's range of 200 to 5000.
        findViewById<TextAndEdit>(R.id.alarm_te18).setView(R.string.setting_alarm_18,200,5000);

        //interval_times
        findViewById<TextAndEdit>(R.id.alarm_te_ddw_up_interval).setView(R.string.setting_alarm_te_ddw_up_interval,0,60000);
        // All interval inputs accept 0 to 60000 and are copied to the DMS model unscaled.
        findViewById<TextAndEdit>(R.id.alarm_te_ddw_down_interval).setView(R.string.setting_alarm_te_ddw_down_interval,0,60000);
        findViewById<TextAndEdit>(R.id.alarm_te_ddw_left_interval).setView(R.string.setting_alarm_te_ddw_left_interval,0,60000);
        findViewById<TextAndEdit>(R.id.alarm_te_ddw_right_interval).setView(R.string.setting_alarm_te_ddw_right_interval,0,60000);
        findViewById<TextAndEdit>(R.id.alarm_dfw_interval_times).setView(R.string.setting_alarm_dfw_interval_times,0,60000);
        findViewById<TextAndEdit>(R.id.alarm_dya_interval_times).setView(R.string.setting_alarm_dya_interval_times,0,60000);
        findViewById<TextAndEdit>(R.id.alarm_dca_interval_times).setView(R.string.setting_alarm_dca_interval_times,0,60000);
        findViewById<TextAndEdit>(R.id.alarm_dsa_interval_times).setView(R.string.setting_alarm_dsa_interval_times,0,60000);
        findViewById<TextAndEdit>(R.id.alarm_daa_interval_times).setView(R.string.setting_alarm_daa_interval_times,0,60000);


        // Order does not matter for checking, because checkIntContentList visits every entry. A
        // saved view left out of this list would be written by UpData without any check.
        teviews = arrayListOf(findViewById<TextAndEdit>(R.id.alarm_te5),findViewById<TextAndEdit>(R.id.alarm_te6),findViewById<TextAndEdit>(R.id.alarm_te7),
            findViewById<TextAndEdit>(R.id.alarm_te8),findViewById<TextAndEdit>(R.id.alarm_te9),
            findViewById<TextAndEdit>(R.id.alarm_te18),
            findViewById<TextAndEdit>(R.id.alarm_te_ddw_up_interval), findViewById<TextAndEdit>(R.id.alarm_te_ddw_down_interval),findViewById<TextAndEdit>(R.id.alarm_te_ddw_left_interval),findViewById<TextAndEdit>(R.id.alarm_te_ddw_right_interval),
            findViewById<TextAndEdit>(R.id.alarm_dfw_interval_times),findViewById<TextAndEdit>(R.id.alarm_dya_interval_times),findViewById<TextAndEdit>(R.id.alarm_dca_interval_times),findViewById<TextAndEdit>(R.id.alarm_dsa_interval_times),findViewById<TextAndEdit>(R.id.alarm_daa_interval_times));
        etviews = arrayListOf(findViewById<EditAndTip>(R.id.alarm_et_uangle),findViewById<EditAndTip>(R.id.alarm_et_dangle),findViewById<EditAndTip>(R.id.alarm_et_langle),
            findViewById<EditAndTip>(R.id.alarm_et_rangle),findViewById<EditAndTip>(R.id.alarm_et_utime),findViewById<EditAndTip>(R.id.alarm_et_dtime),findViewById<EditAndTip>(R.id.alarm_et_ltime),findViewById<EditAndTip>(R.id.alarm_et_rtime));

        findViewById<Button2Layout>(R.id.rlarm_submit).setListen(object : Button2Layout.ButtonListhen {
            override fun clieckLeft() {
                // isSave is reset before each attempt so that one failed check does not block
                // later saves; checkIntContentList can only clear it.
                isSave = true;
                checkIntContentList();
                if (isSave) {
                    UpData()
                }
            }

            override fun clieckRight() {
                // Reloads from storage, which puts the stored values back in the inputs. If a
                // record no longer parses, its fields keep the text last shown.
                readDataupUI()
            }
        })
        // The first fill runs after all views are configured and both lists are built.
        readDataupUI()
    }
    override fun readDataupUI(){
         // A missing record or null data skips the whole block, leaving adasAlarmConfig as it was
         // after any earlier read.
         adasAlarmConfigeep = eep2DBHelper.searchEEP2(EEP2ID.ADAS_ALARM_CONFIG.value)
        if (adasAlarmConfigeep != null) {
            if (adasAlarmConfigeep?.eepData != null) {
                // Any length other than 16 sets the model to null so UpData skips the ADAS write,
                // while the four ADAS fields keep their previous text.
                if((adasAlarmConfigeep!!.eepData.size==16)) {

                    adasAlarmConfig = ADASAlarmConfigInfo(adasAlarmConfigeep!!.eepData);
                    findViewById<TextAndEdit>(R.id.alarm_te5).setContent(adasAlarmConfig!!.alarm_ldw.toString());
                    // Stored FCW is divided by 1000 and shown with one decimal, e.g. 2500 becomes
                    // 2.5; UpData multiplies by 1000 again.
                    findViewById<TextAndEdit>(R.id.alarm_te6).setContent(String.format("%.1f", adasAlarmConfig!!.alarm_fcw/1000.0f));
                    findViewById<TextAndEdit>(R.id.alarm_te7).setContent(String.format("%.1f", adasAlarmConfig!!.alarm_hmw/1000.0f));
                    // FVSA uses a factor of 10, so a stored 15 shows as 1.5.
                    findViewById<TextAndEdit>(R.id.alarm_te8).setContent(String.format("%.1f", adasAlarmConfig!!.alarm_fvsa/10.0f));
                }
                else
                {
                    adasAlarmConfig = null;
                }
            }
        }
        dmsAlarmConfigeep = eep2DBHelper.searchEEP2(EEP2ID.DMS_ALARM_CONFIG.value)
        if (dmsAlarmConfigeep != null) {
            if (dmsAlarmConfigeep?.eepData != null) {
                // Only a 63-byte record is parsed. If the length differs, the fields keep
                // whatever they held before and the DMS write is disabled.
                if((dmsAlarmConfigeep!!.eepData.size==63)) {
                    dmsAlarmConfig = DMSAlarmConfigInfo(dmsAlarmConfigeep!!.eepData);

                    // DMS values are shown exactly as stored, with no scaling.
                    findViewById<TextAndEdit>(R.id.alarm_te9).setContent(dmsAlarmConfig!!.alarm_dfw.toString());
                    findViewById<TextAndEdit>(R.id.alarm_te18).setContent(dmsAlarmConfig!!.alarm_dya.toString());


                    findViewById<EditAndTip>(R.id.alarm_et_uangle).setContent(dmsAlarmConfig!!.alarm_ddw_up.alarm_ddw_angle.toString());
                    findViewById<EditAndTip>(R.id.alarm_et_dangle).setContent(dmsAlarmConfig!!.alarm_ddw_down.alarm_ddw_angle.toString());
                    findViewById<EditAndTip>(R.id.alarm_et_langle).setContent(dmsAlarmConfig!!.alarm_ddw_left.alarm_ddw_angle.toString());
                    findViewById<EditAndTip>(R.id.alarm_et_rangle).setContent(dmsAlarmConfig!!.alarm_ddw_right.alarm_ddw_angle.toString());

                    findViewById<EditAndTip>(R.id.alarm_et_utime).setContent(dmsAlarmConfig!!.alarm_ddw_up.alarm_ddw_times.toString());
                    findViewById<EditAndTip>(R.id.alarm_et_dtime).setContent(dmsAlarmConfig!!.alarm_ddw_down.alarm_ddw_times.toString());
                    findViewById<EditAndTip>(R.id.alarm_et_ltime).setContent(dmsAlarmConfig!!.alarm_ddw_left.alarm_ddw_times.toString());
                    findViewById<EditAndTip>(R.id.alarm_et_rtime).setContent(dmsAlarmConfig!!.alarm_ddw_right.alarm_ddw_times.toString());

                    findViewById<TextAndEdit>(R.id.alarm_te_ddw_up_interval).setContent(dmsAlarmConfig!!.alarm_ddw_up.alarm_interval_times.toString());
                    findViewById<TextAndEdit>(R.id.alarm_te_ddw_down_interval).setContent(dmsAlarmConfig!!.alarm_ddw_down.alarm_interval_times.toString());
                    findViewById<TextAndEdit>(R.id.alarm_te_ddw_left_interval).setContent(dmsAlarmConfig!!.alarm_ddw_left.alarm_interval_times.toString());
                    findViewById<TextAndEdit>(R.id.alarm_te_ddw_right_interval).setContent(dmsAlarmConfig!!.alarm_ddw_right.alarm_interval_times.toString());
                    findViewById<TextAndEdit>(R.id.alarm_dfw_interval_times).setContent(dmsAlarmConfig!!.alarm_dfw_interval_times.toString());
                    findViewById<TextAndEdit>(R.id.alarm_dya_interval_times).setContent(dmsAlarmConfig!!.alarm_dya_interval_times.toString());
                    findViewById<TextAndEdit>(R.id.alarm_dca_interval_times).setContent(dmsAlarmConfig!!.alarm_dca_interval_times.toString());
                    findViewById<TextAndEdit>(R.id.alarm_dsa_interval_times).setContent(dmsAlarmConfig!!.alarm_dsa_interval_times.toString());
                    findViewById<TextAndEdit>(R.id.alarm_daa_interval_times).setContent(dmsAlarmConfig!!.alarm_daa_interval_times.toString());

                }
                else
                {
                    dmsAlarmConfig = null;
                }
            }
        }



        // Called after both records have been applied to the views.
        super.readDataupUI();
    }

    override fun layoutId(): Int {
        return  R.layout.activity_alert_customized_setting
    }
    override fun UpData() {
        // Each record is written only when the last read parsed it into a model. Model fields not
        // assigned here keep the values parsed from the record.
        if(adasAlarmConfig!=null) {
            adasAlarmConfig!!.alarm_ldw = findViewById<TextAndEdit>(R.id.alarm_te5).content;
            // The float input is scaled and then truncated by toInt, e.g. 2.5 gives 2500. Digits
            // the factor cannot hold are dropped, so 0.25 in te8 gives 2.5 and then 2.
            adasAlarmConfig!!.alarm_fcw = (findViewById<TextAndEdit>(R.id.alarm_te6).contentFloat*1000).toInt();
            adasAlarmConfig!!.alarm_hmw = (findViewById<TextAndEdit>(R.id.alarm_te7).contentFloat*1000).toInt();
            adasAlarmConfig!!.alarm_fvsa = (findViewById<TextAndEdit>(R.id.alarm_te8).contentFloat*10).toInt();

            // toBytes serializes the edited model, and the whole ADAS record is replaced.
            eep2DBHelper.updateEEP2(EEP2ID.ADAS_ALARM_CONFIG.value,adasAlarmConfig!!.toBytes());
        }
        if(dmsAlarmConfig!=null) {
            // content gives the integer value, which is assigned without scaling to match how
            // readDataupUI shows it.
            dmsAlarmConfig!!.alarm_dfw = findViewById<TextAndEdit>(R.id.alarm_te9).content;
            dmsAlarmConfig!!.alarm_dya = findViewById<TextAndEdit>(R.id.alarm_te18).content;

            dmsAlarmConfig!!.alarm_ddw_up.alarm_ddw_angle = findViewById<EditAndTip>(R.id.alarm_et_uangle).content;
            dmsAlarmConfig!!.alarm_ddw_up.alarm_ddw_times = findViewById<EditAndTip>(R.id.alarm_et_utime).content;
            dmsAlarmConfig!!.alarm_ddw_down.alarm_ddw_angle = findViewById<EditAndTip>(R.id.alarm_et_dangle).content;
            dmsAlarmConfig!!.alarm_ddw_down.alarm_ddw_times = findViewById<EditAndTip>(R.id.alarm_et_dtime).content;
            dmsAlarmConfig!!.alarm_ddw_left.alarm_ddw_angle = findViewById<EditAndTip>(R.id.alarm_et_langle).content;
            dmsAlarmConfig!!.alarm_ddw_left.alarm_ddw_times = findViewById<EditAndTip>(R.id.alarm_et_ltime).content;
            dmsAlarmConfig!!.alarm_ddw_right.alarm_ddw_angle = findViewById<EditAndTip>(R.id.alarm_et_rangle).content;
            dmsAlarmConfig!!.alarm_ddw_right.alarm_ddw_times = findViewById<EditAndTip>(R.id.alarm_et_rtime).content;

            dmsAlarmConfig!!.alarm_ddw_up.alarm_interval_times = findViewById<TextAndEdit>(R.id.alarm_te_ddw_up_interval).content;
            dmsAlarmConfig!!.alarm_ddw_down.alarm_interval_times = findViewById<TextAndEdit>(R.id.alarm_te_ddw_down_interval).content;
            dmsAlarmConfig!!.alarm_ddw_left.alarm_interval_times = findViewById<TextAndEdit>(R.id.alarm_te_ddw_left_interval).content;
            dmsAlarmConfig!!.alarm_ddw_right.alarm_interval_times = findViewById<TextAndEdit>(R.id.alarm_te_ddw_right_interval).content;

            dmsAlarmConfig!!.alarm_dfw_interval_times = findViewById<TextAndEdit>(R.id.alarm_dfw_interval_times).content;
            dmsAlarmConfig!!.alarm_dya_interval_times = findViewById<TextAndEdit>(R.id.alarm_dya_interval_times).content;
            dmsAlarmConfig!!.alarm_dca_interval_times = findViewById<TextAndEdit>(R.id.alarm_dca_interval_times).content;
            dmsAlarmConfig!!.alarm_dsa_interval_times = findViewById<TextAndEdit>(R.id.alarm_dsa_interval_times).content;
            dmsAlarmConfig!!.alarm_daa_interval_times = findViewById<TextAndEdit>(R.id.alarm_daa_interval_times).content;

            // The whole DMS record is replaced with the bytes of the edited model.
            eep2DBHelper.updateEEP2(EEP2ID.DMS_ALARM_CONFIG.value,dmsAlarmConfig!!.toBytes());
        }


        // The base-class step runs after both writes, and it also runs when neither model is
        // present.
        super.UpData();
    }

    /**
     * Clears isSave if any input fails its integer check. It does not stop at the first failure,
     * so checkIntContent is called on every view. It never sets isSave to true, so the caller must
     * set it first.
     */
    fun checkIntContentList(){
        for (text in teviews) {
            if(!text.checkIntContent())
            {
                isSave = false;
            }
        }

        for (text in etviews) {
            if(!text.checkIntContent())
            {
                isSave = false;
            }
        }
    }
}
