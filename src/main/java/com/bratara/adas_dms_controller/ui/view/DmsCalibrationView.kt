package com.bratara.adas_dms_controller.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet

import com.bratara.adas_dms_controller.R

/**
 * DMS calibration (shown full screen): page 0 places the driver's face frame, page 1 confirms.
 * Finishing reports step 20 (toggle back from full screen), leaving reports 21 (portrait).
 */
class DmsCalibrationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseCalibrationView(context, attrs) {
    override val calibrationType get() = "calibration_dms"
    override val pageCount get() = 2
    override val doneStep get() = 20
    override val leaveStep get() = 21

    init {
        startCalibration()
    }

    override fun pageHint(page: Int): String = context.getString(
        if (page == 0) R.string.cali_dms_face else R.string.cali_confirm
    )

    override fun drawGuide(canvas: Canvas, page: Int) {
        val w = width / 4f
        val h = height / 2.5f
        val cx = width / 2f + offsetX
        val cy = height / 2f + offsetY
        canvas.drawOval(RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2), guidePaint)
    }
}
