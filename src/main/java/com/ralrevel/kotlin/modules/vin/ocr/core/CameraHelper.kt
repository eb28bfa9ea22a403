package com.ralrevel.kotlin.modules.vin.ocr.core

import android.content.Context
import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder

/** Opens the camera, runs its preview into a surface and switches torch and focus. */
class CameraHelper private constructor() {
    private var cameraId = 0

    companion object {
        private val instance = CameraHelper()
        @JvmStatic fun getInstance(context: Context?) = instance
    }

    fun openCamera(id: Int, camera: Camera?): Camera? {
        camera?.release()
        cameraId = id
        return Camera.open(id)
    }

    /** Degrees the preview must turn to stand upright for the given display rotation. */
    fun getPreviewRotation(displayRotation: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val degrees = when (displayRotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return (info.orientation - degrees + 360) % 360
    }

    /** Picks the preview size whose width/height ratio is nearest to [ratio] and starts the preview. */
    fun startPreview(callback: Camera.PreviewCallback, holder: SurfaceHolder?, context: Context?, camera: Camera?,
                     ratio: Float, scanRegion: ArrayList<Int>, landscape: Boolean, rotation: Int, mobileTemplate: Boolean) {
        camera ?: return
        val params = camera.parameters
        params.supportedPreviewSizes.minByOrNull { Math.abs(it.width.toFloat() / it.height - ratio) }?.let {
            params.setPreviewSize(it.width, it.height)
        }
        if (params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }
        camera.parameters = params
        camera.setDisplayOrientation(rotation)
        camera.setPreviewDisplay(holder)
        camera.setPreviewCallback(callback)
        camera.startPreview()
    }

    fun openFlash(camera: Camera?) = setFlash(camera, Camera.Parameters.FLASH_MODE_TORCH)

    fun closeFlash(camera: Camera?) = setFlash(camera, Camera.Parameters.FLASH_MODE_OFF)

    private fun setFlash(camera: Camera?, mode: String) {
        camera ?: return
        val params = camera.parameters
        if (params.supportedFlashModes?.contains(mode) == true) {
            params.flashMode = mode
            camera.parameters = params
        }
    }

    fun autoFocus(camera: Camera?) {
        try {
            camera?.autoFocus(null)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    /** Stops and releases the camera; returns null for the caller to store. */
    fun releaseCamera(camera: Camera?): Camera? {
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        return null
    }
}
