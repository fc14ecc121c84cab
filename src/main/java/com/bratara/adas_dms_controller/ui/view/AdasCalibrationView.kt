/*
 * Builds a six-row form with a label and a number field per row, shown only on the last page. The
 * arrays paramKeys, paramLabels and paramEdits share one index, and setParams takes its arguments
 * in the same order. startCalibration fills the fields from the stored device calibration before
 * the base class shows page 0. showPage hides or shows the form and forwards every page change to
 * myLis. next on page 2 sends the field texts under paramKeys instead of the base class's
 * CLICK_NEXT message, then reports doneStep.
 */
package com.bratara.adas_dms_controller.ui.view

import android.content.Context
import android.graphics.Canvas
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.bellebex.wifi_hotspot_helper.data.Calibration
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.R

/**
 * ADAS calibration: page 0 puts the vanishing point (horizon and centre line) on the road,
 * page 1 the bonnet line, page 2 takes the vehicle's measures (m), sent with CAR_PARMETERS under
 * the keys MMParameter.ADAS_Calibration uses. Every page change is told to Listeners.onStep;
 * finishing or leaving reports step 22.
 */
class AdasCalibrationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseCalibrationView(context, attrs) {

    /**
     * Separate from the base OnStepListener: it gets the page index on every showPage, including
     * pages set by the device through setPageFlag.
     */
    interface Listeners {
        fun onStep(step: Int)
    }

    override val calibrationType get() = "calibration_adas"
    override val pageCount get() = 3
    override val doneStep get() = 22
    override val leaveStep get() = 22

    /**
     * Still null when init runs startCalibration, so the first showPage(0) is not reported here;
     * only later page changes reach it.
     */
    private var myLis: Listeners? = null
    /**
     * Index i names the value of field paramEdits[i], labelled by paramLabels[i]; the same order
     * is used in setParams and startCalibration.
     */
    private val paramKeys = arrayOf(
        "heightStr", "horizonStr", "vehicleWidthStr", "backAxlePosStr", "wheelbaseStr", "leftGapStr"
    )
    private val paramLabels = intArrayOf(
        R.string.cali_height, R.string.cali_horizon, R.string.cali_vehicle_width,
        R.string.cali_back_axle_pos, R.string.cali_wheelbase, R.string.cali_left_gap
    )
    private val paramEdits = ArrayList<EditText>()
    private val paramForm = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(0xC0000000.toInt())
        setPadding(24, 8, 24, 8)
    }

    init {
        for (label in paramLabels) {
            val row = LinearLayout(context)
            row.gravity = Gravity.CENTER_VERTICAL
            val tv = TextView(context)
            tv.setText(label)
            tv.setTextColor(0xFFFFFFFF.toInt())
            // Width 0 with weight 1 gives the label and the field half of the row each.
            row.addView(tv, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            val et = EditText(context)
            // Decimal digits are allowed, but no sign flag is set, so the keyboard offers no
            // minus.
            et.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            et.setTextColor(0xFFFFFFFF.toInt())
            row.addView(et, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            paramEdits.add(et)
            paramForm.addView(row)
        }
        addView(paramForm, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Must run after the loop, because startCalibration writes into paramEdits by index and
        // the base class init runs before these fields exist.
        startCalibration()
    }

    fun setMyLis(lis: Listeners) {
        myLis = lis
    }

    /** The measures the device holds (reply "ADAS_CALIBRATION"), in metres. */
    fun setParams(
        height: String, horizon: String, vehicleWidth: String,
        backAxlePos: String, wheelbase: String, leftGap: String
    ) {
        // Order must match paramKeys, so height goes to "heightStr" and so on.
        val values = arrayOf(height, horizon, vehicleWidth, backAxlePos, wheelbase, leftGap)
        for (i in values.indices) {
            paramEdits[i].setText(values[i])
        }
    }

    /** Fills the measures from the last calibration the device sent, if any. */
    override fun startCalibration() {
        // Null when no calibration has been received; a key that is missing from the map leaves
        // that field's current text unchanged.
        val params = MMParameter.ADAS_Calibration?.carParmeters
        if (params != null) {
            for (i in paramKeys.indices) {
                val value = params[paramKeys[i]]
                if (value != null) paramEdits[i].setText(value)
            }
        }
        // Called after filling, so showPage(0) also resets the guide offsets and hides the form.
        super.startCalibration()
    }

    override fun showPage(page: Int) {
        super.showPage(page)
        paramForm.visibility = if (page == 2) View.VISIBLE else View.GONE
        // Called after super.showPage, so the listener sees the page already updated.
        myLis?.onStep(page)
    }

    override fun next() {
        // Page 2 is the last of the three pages; the base next would send CLICK_NEXT here, but
        // this branch sends only the measures.
        if (page == 2) {
            val params = HashMap<String, String>()
            for (i in paramKeys.indices) {
                // Text is sent as typed, without parsing; an empty field is sent as "".
                params[paramKeys[i]] = paramEdits[i].text.toString()
            }
            sendCalibration(Calibration(Calibration.CAR_PARMETERS, params))
            step(doneStep)
        } else {
            super.next()
        }
    }

    override fun pageHint(page: Int): String = context.getString(
        when (page) {
            0 -> R.string.cali_adas_vanishing_point
            1 -> R.string.cali_adas_bonnet
            else -> R.string.cali_adas_params
        }
    )

    /**
     * On a 1000x500 view, page 1 after two UP taps (offsetY -8) draws the bonnet line at y = 400 -
     * 8 = 392. Left/right taps change offsetX, but this full-width line does not move. Page 2
     * draws nothing.
     */
    override fun drawGuide(canvas: Canvas, page: Int) {
        val w = width.toFloat()
        val h = height.toFloat()
        when (page) {
            0 -> {
                val y = h / 2f + offsetY
                val x = w / 2f + offsetX
                canvas.drawLine(0f, y, w, y, guidePaint)
                canvas.drawLine(x, 0f, x, h, guidePaint)
            }
            1 -> {
                val y = h * 0.8f + offsetY
                canvas.drawLine(0f, y, w, y, guidePaint)
            }
        }
    }
}
