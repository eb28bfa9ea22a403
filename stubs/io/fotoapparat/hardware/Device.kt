// Stand-in for Fotoapparat 2's device holder: the selected camera never opens (no camera service here).
package io.fotoapparat.hardware

import android.hardware.Camera
import io.fotoapparat.parameter.LensPosition
import kotlinx.coroutines.CompletableDeferred

class CameraDevice(val lensPosition: LensPosition) {
    private var camera: Camera? = null
    private var cachedCameraParameters: Camera.Parameters? = null
}

class Device {
    private val selectedCameraDevice = CompletableDeferred<CameraDevice>()

    /** The lens positions the platform reports. */
    fun lensPositions(): List<LensPosition> = (0 until Camera.getNumberOfCameras()).map {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(it, info)
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) LensPosition.Front else LensPosition.Back
    }
}
