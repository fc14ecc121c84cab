package com.bellebex.mei_utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/**
 * Stamps text on pictures before FTP upload (core/UploadUtil).
 */
object ImageUtil {

    /**
     * Returns a copy of bitmap, same size, with text centred horizontally at the top edge.
     * size is the text size in dp (scaled by the display density when ctx is given).
     */
    fun drawTextToCenterTop(ctx: Context?, bitmap: Bitmap, text: String, size: Int, color: Int): Bitmap {
        val scale = ctx?.resources?.displayMetrics?.density ?: 1f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color
        paint.textSize = size * scale
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        val config = bitmap.config ?: Bitmap.Config.ARGB_8888
        val result = bitmap.copy(config, true)
        val canvas = Canvas(result)
        canvas.drawText(text, (result.width - bounds.width()) / 2f, bounds.height() + 2 * scale, paint)
        return result
    }
}
