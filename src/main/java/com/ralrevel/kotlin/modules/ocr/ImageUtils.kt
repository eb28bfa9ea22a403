package com.ralrevel.kotlin.modules.ocr

import android.hardware.Camera
import android.view.Surface

/** Camera preview helpers shared by the scan screens. */
object ImageUtils {
    /**
     * Degrees the back camera's preview must turn to look upright for a display rotation given as
     * Surface.ROTATION_*; e.g. a sensor at 90 on a display at ROTATION_0 gives 90.
     */
    @Suppress("DEPRECATION", "UNUSED_PARAMETER")
    fun getDisplayOrientation(rotation: Int, camera: Camera?): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info)
        val degrees = when (rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return (info.orientation - degrees + 360) % 360
    }
}
