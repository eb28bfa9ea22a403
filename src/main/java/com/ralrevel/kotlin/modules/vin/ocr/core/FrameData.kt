package com.ralrevel.kotlin.modules.vin.ocr.core

import android.hardware.Camera
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation

/** One preview frame handed to OcrEngine.recognize, with what is needed to read it. */
class FrameData {
    var isStarted = false
    var data: ByteArray = ByteArray(0)
    var frameFlag = false
    var rotation = 0
    var templateIndex = 0
    var ocrInfo: KernalLSCXMLInformation? = null
    var previewSize: Camera.Size? = null
}
