package com.bratara.adas_dms_controller.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bellebex.wifi_hotspot_helper.data.Calibration
import com.bellebex.wifi_hotspot_helper.data.MeiParmeter
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.Util.JsonUtil

/**
 * Calibration overlay drawn over the live picture. The user moves the guide of the current page
 * with the arrow buttons and goes on with Next; every tap is sent to the device as
 * {"type":calibrationType,"calibration":{instruction,page_flag}} through onSendJson. The device
 * answers with the page it is on (setPageFlag). Leaving or finishing is reported through onStep
 * (leaveStep / doneStep).
 */
abstract class BaseCalibrationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnStepListener {
        fun onStep(index: Int)
        fun onSendJson(json: String)
    }

    /** MeiParmeter type of the messages, e.g. "calibration_adas". */
    abstract val calibrationType: String
    /** Number of pages; the last one finishes the calibration with Next. */
    abstract val pageCount: Int
    /** onStep index reported when the calibration is finished. */
    abstract val doneStep: Int
    /** onStep index reported when the user leaves from the first page. */
    abstract val leaveStep: Int

    /** Hint shown for a page. */
    abstract fun pageHint(page: Int): String

    /** Draws the guide of the page, moved by offsetX/offsetY (px). */
    abstract fun drawGuide(canvas: Canvas, page: Int)

    private var onStepListener: OnStepListener? = null
    var page = 0
        private set
    /** Guide position relative to its start, in px (one arrow tap = STEP px). */
    protected var offsetX = 0f
    protected var offsetY = 0f

    protected val guidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GREEN
        strokeWidth = 4f
        style = Paint.Style.STROKE
    }
    protected val hintView = TextView(context).apply {
        setTextColor(Color.WHITE)
        setBackgroundColor(0x80000000.toInt())
        textSize = 16f
        setPadding(16, 8, 16, 8)
    }
    protected val buttonBar = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
    }

    init {
        setWillNotDraw(false)
        addView(hintView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        addButton(R.string.cali_up) { move(Calibration.CLICK_UP, 0f, -STEP) }
        addButton(R.string.cali_down) { move(Calibration.CLICK_DOWN, 0f, STEP) }
        addButton(R.string.cali_left) { move(Calibration.CLICK_LEFT, -STEP, 0f) }
        addButton(R.string.cali_right) { move(Calibration.CLICK_RIGHT, STEP, 0f) }
        addButton(R.string.cali_back) { back() }
        addButton(R.string.cali_next) { next() }
        addView(buttonBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    private fun addButton(text: Int, onClick: () -> Unit) {
        val button = Button(context)
        button.setText(text)
        button.isAllCaps = false
        button.setOnClickListener { onClick() }
        buttonBar.addView(button, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setOnStepListener(listener: OnStepListener) {
        onStepListener = listener
    }

    /** Starts again from the first page with the guide at its start position (subclasses call it
     * once their own views exist). */
    open fun startCalibration() {
        showPage(0)
    }

    /** The device reports the page it is on. */
    fun setPageFlag(flag: Int) {
        if (flag in 0 until pageCount) {
            showPage(flag)
        }
    }

    protected open fun showPage(page: Int) {
        this.page = page
        offsetX = 0f
        offsetY = 0f
        hintView.text = pageHint(page)
        invalidate()
    }

    protected fun sendCalibration(calibration: Calibration) {
        onStepListener?.onSendJson(JsonUtil.toJsonString(MeiParmeter(calibrationType, calibration)))
    }

    protected fun step(index: Int) {
        onStepListener?.onStep(index)
    }

    private fun move(instruction: Int, dx: Float, dy: Float) {
        offsetX += dx
        offsetY += dy
        invalidate()
        sendCalibration(Calibration(instruction, page))
    }

    protected open fun next() {
        sendCalibration(Calibration(Calibration.CLICK_NEXT, page))
        if (page + 1 < pageCount) {
            showPage(page + 1)
        } else {
            step(doneStep)
        }
    }

    private fun back() {
        sendCalibration(Calibration(Calibration.CLICK_BACK, page))
        if (page > 0) {
            showPage(page - 1)
        } else {
            step(leaveStep)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawGuide(canvas, page)
    }

    companion object {
        const val STEP = 4f
    }
}
