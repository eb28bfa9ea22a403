// Stand-in for the Kernal document-OCR SDK engine: it loads no recognizer, so no frame yields text.
package com.ralrevel.kotlin.modules.vin.ocr.core

import android.app.Activity
import android.content.Context
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation

class OcrEngine(private val activity: Activity) {
    /** 0 when ready for a frame; -1 before initEngine and after release. */
    var state = -1
        private set
    private var info: KernalLSCXMLInformation? = null

    fun initEngine() {
        info = KernalLSCXMLInformation()
        state = 0
    }

    fun getXmlInformation(): KernalLSCXMLInformation? = info

    fun recognize(frame: FrameData): OcrResult? = null

    fun release(context: Context?) {
        state = -1
    }
}
