// Stand-in for Fotoapparat 2's camera controller: keeps settings, opens no camera and takes no real picture.
package io.fotoapparat

import android.content.Context
import io.fotoapparat.capability.Capabilities
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.hardware.Device
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PendingResult
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.Selector
import io.fotoapparat.selector.back
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

class Fotoapparat @JvmOverloads constructor(
    context: Context,
    val view: CameraView,
    val focusView: FocusView? = null,
    val lensPosition: Selector<LensPosition> = back(),
    val scaleType: ScaleType = ScaleType.CenterCrop,
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    val cameraErrorCallback: (Exception) -> Unit = {}
) {
    private val device = Device()
    var started = false
        private set
    var zoom = 0f
        private set

    fun start() { started = true }

    fun stop() { started = false }

    fun isAvailable(selector: Selector<LensPosition>): Boolean = selector(device.lensPositions()) != null

    fun takePicture(): PhotoResult = PhotoResult()

    fun getCapabilities(): PendingResult<Capabilities> = PendingResult(Capabilities(emptySet()))

    fun setZoom(value: Float) { zoom = value }

    fun updateConfiguration(update: UpdateConfiguration) {
        cameraConfiguration = cameraConfiguration.copy(
            flashMode = update.flashMode ?: cameraConfiguration.flashMode,
            focusMode = update.focusMode ?: cameraConfiguration.focusMode
        )
    }

    companion object {
        @JvmStatic
        fun with(context: Context): FotoapparatBuilder = FotoapparatBuilder(context)
    }
}

class FotoapparatBuilder(private val context: Context) {
    private var view: CameraView? = null
    private var focusMode: Selector<FocusMode>? = null

    fun into(view: CameraView): FotoapparatBuilder = apply { this.view = view }

    fun focusMode(selector: Selector<FocusMode>): FotoapparatBuilder = apply { focusMode = selector }

    fun build(): Fotoapparat = Fotoapparat(context, requireNotNull(view) { "No view set" },
        cameraConfiguration = CameraConfiguration(focusMode = focusMode))
}
