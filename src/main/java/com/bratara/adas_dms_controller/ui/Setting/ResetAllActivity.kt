/*
 * Lets the user pick which parameter groups to reset and, after a confirmation dialog, gathers the
 * IDs of the chosen groups and passes them to the base class upload. initView wires up five
 * TextSelect boxes and the dialog. CheckChange keeps the "all" box and the four group boxes in
 * step: selectAll pushes the master state down, and changeAll derives it back up. The confirm
 * button only opens the dialog. Its right button runs confirmReset, which rebuilds the shared
 * ParameterIdlist map from the checked groups and then calls super.UpData().
 */
package com.bratara.adas_dms_controller.ui.Setting

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.controls.NoteDialog
import com.bratara.adas_dms_controller.controls.TextSelect
import com.bratara.adas_dms_controller.data.EEPIdList
import com.bratara.adas_dms_controller.ui.SecondaryMenuBaseActivity2
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandConstants

class ResetAllActivity : SecondaryMenuBaseActivity2(),TextSelect.SelectListen {

    /**
     * Created once in initView. OthersClick and the dialog listener dereference it with !!, so
     * initView must run before either of them fires.
     */
    var confirmDialog:NoteDialog?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tags this screen with the reset-parameters command code, assigned only after
        // super.onCreate has returned.
        type = CommandConstants.CMD_RESET_PARAMS
    }

    override fun layoutId(): Int {
        return R.layout.activity_reset_all
    }

    override fun gettitleType(): Byte {
        return MMParameter.RIGHTSTYLE.NONE.style
    }

    override fun gettitlestr(): String {
        return getString(R.string.setting_reset)
    }

    override fun initView() {
        super.initView()
        // Starts as an empty map, so ParameterIdlist holds no IDs until confirmReset fills it.
        ParameterIdlist = LinkedHashMap()
        // The "all" row uses the three-argument setView with false and an empty string. The group
        // rows instead get a title and a detail text.
        findViewById<TextSelect>(R.id.ts_all).setView(getString(R.string.reset_title_all),false,"")
        findViewById<TextSelect>(R.id.ts_function).setView(getString(R.string.reset_title_function),getString(R.string.reset_detailed_function))
        findViewById<TextSelect>(R.id.ts_tracker).setView(getString(R.string.reset_title_tracker),getString(R.string.reset_detailed_tracker))
        findViewById<TextSelect>(R.id.ts_mdvr).setView(getString(R.string.reset_title_mdvr),getString(R.string.reset_detailed_mdvr))
        findViewById<TextSelect>(R.id.ts_alert).setView(getString(R.string.reset_title_alert),getString(R.string.reset_detailed_alert))
        findViewById<TextSelect>(R.id.ts_all).setCheckListen(this)
        findViewById<TextSelect>(R.id.ts_function).setCheckListen(this)
        findViewById<TextSelect>(R.id.ts_tracker).setCheckListen(this)
        findViewById<TextSelect>(R.id.ts_mdvr).setCheckListen(this)
        findViewById<TextSelect>(R.id.ts_alert).setCheckListen(this)
        // Clicks on the confirm button come back to this activity, where OthersClick matches them
        // by view.
        findViewById<Button>(R.id.but_confirm).setOnClickListener(this)

        confirmDialog = NoteDialog(this,false,getString(R.string.reset_tip_confirm))
        confirmDialog!!.setDialogListen(object : NoteDialog.DialogListen {
            override fun clickLeft() {
                confirmDialog!!.dismiss()
            }

            // confirmReset runs before dismiss, so the upload is started while the dialog is still
            // showing.
            override fun clickRight() {
                confirmReset()
                confirmDialog!!.dismiss()
            }
        })
    }

    override fun OthersClick(view: View) {
        super.OthersClick(view)
        // Only opens the dialog; nothing is reset until the dialog's right button is pressed.
        if (view == findViewById<Button>(R.id.but_confirm)) {
            confirmDialog!!.show()
        }
    }

    override fun CheckChange(view: View, b: Boolean) {
        // The "all" box pushes its state to the four groups, while any group box recomputes the
        // "all" box instead. This method does not call both paths for one change.
        if (view == findViewById<TextSelect>(R.id.ts_all)) {
            Log.e("CheckChange", "all:" + b)
            selectAll(b)
            return
        }

        if (view == findViewById<TextSelect>(R.id.ts_function)) {
            Log.e("CheckChange", "ts_function:" + b)
            changeAll()
            return
        }

        if (view == findViewById<TextSelect>(R.id.ts_tracker)) {
            Log.e("CheckChange", "ts_tracker:" + b)
            changeAll()
            return
        }

        if (view == findViewById<TextSelect>(R.id.ts_mdvr)) {
            Log.e("CheckChange", "ts_mdvr:" + b)
            changeAll()
            return
        }

        if (view == findViewById<TextSelect>(R.id.ts_alert)) {
            Log.e("CheckChange", "ts_alert:" + b)
            changeAll()
            return
        }
    }

    /**
     * 全选
     */
    fun selectAll(b: Boolean) {
        // Applies b to each group with false as the second argument, so unchecking "all" clears
        // every group as well.
        findViewById<TextSelect>(R.id.ts_function).setChecked(b,false)
        findViewById<TextSelect>(R.id.ts_tracker).setChecked(b,false)
        findViewById<TextSelect>(R.id.ts_mdvr).setChecked(b,false)
        findViewById<TextSelect>(R.id.ts_alert).setChecked(b,false)

    }

    /**
     * 通过所有checkbox的选择情况来判断all的选择情况
     * 如果所有的都选了，就选all
     */
    fun changeAll() {
        // Example: with function, tracker and mdvr checked but alert unchecked, the test is false
        // and "all" is unchecked. Checking alert too makes all four true, and "all" becomes
        // checked.
        if (findViewById<TextSelect>(R.id.ts_function).getChecked() && findViewById<TextSelect>(R.id.ts_tracker).getChecked() &&
                findViewById<TextSelect>(R.id.ts_mdvr).getChecked() && findViewById<TextSelect>(R.id.ts_alert).getChecked()
        ) {
            findViewById<TextSelect>(R.id.ts_all).setChecked(true,false)
        }else{
            findViewById<TextSelect>(R.id.ts_all).setChecked(false,false)
        }
    }


    fun confirmReset() {
        // A new EEPIdList and a new map are made on each call, so IDs from an earlier reset never
        // carry over.
        val eep2IdList = EEPIdList()
        ParameterIdlist = LinkedHashMap()
        if (findViewById<TextSelect>(R.id.ts_function).getChecked()) {
            // putAll on the LinkedHashMap keeps insertion order group by group. A key found in two
            // groups keeps its first position but takes the later group's value.
            ParameterIdlist.putAll(eep2IdList!!.functionParameterIdlist)
        }
        if (findViewById<TextSelect>(R.id.ts_tracker).getChecked()) {
            ParameterIdlist!!.putAll(eep2IdList!!.trackerParameterIdlist)
        }

        if (findViewById<TextSelect>(R.id.ts_mdvr).getChecked()) {
            // mdvrAdd() is called on this fresh EEPIdList before its mdvrParameterIdlist is
            // copied, so the copy includes whatever that call changed.
            eep2IdList!!.mdvrAdd()
            ParameterIdlist!!.putAll(eep2IdList!!.mdvrParameterIdlist)
        }

        if (findViewById<TextSelect>(R.id.ts_alert).getChecked()) {
            ParameterIdlist!!.putAll(eep2IdList!!.alertParameterIdlist)
        }

        for (key in ParameterIdlist!!.keys) {
            Log.e("Params reset kkkkl_mcu_mm", ByteUtilPlus.eepidToHex(key))
        }

        // Runs even when no group is checked, in which case the map is empty.
        super.UpData()
    }
}
