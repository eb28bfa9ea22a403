package com.ralrevel.kotlin.modules.vin.ocr.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation

/** The scan frame drawn over the camera preview for one template. */
class PreviewView(context: Context, val info: KernalLSCXMLInformation, val templateType: String?) : View(context) {
    companion object {
        /** Index of the template field being scanned. */
        @JvmField var fieldIndex = 0
    }

    private val paint = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 4f }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(w * 0.05f, h * 0.4f, w * 0.95f, h * 0.55f, paint)
    }
}
