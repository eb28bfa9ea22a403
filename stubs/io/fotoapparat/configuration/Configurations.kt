// Stand-in for Fotoapparat 2's camera configuration and its partial update.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.selector.Selector

data class CameraConfiguration(
    val flashMode: Selector<Flash>? = null,
    val focusMode: Selector<FocusMode>? = null,
    val previewFpsRange: Selector<FpsRange>? = null,
    val antiBandingMode: Selector<AntiBandingMode>? = null,
    val sensorSensitivity: Selector<Int>? = null,
    val pictureResolution: Selector<Resolution>? = null,
    val previewResolution: Selector<Resolution>? = null
)

data class UpdateConfiguration(
    val flashMode: Selector<Flash>? = null,
    val focusMode: Selector<FocusMode>? = null
) {
    class Builder {
        private var flashMode: Selector<Flash>? = null

        fun flash(selector: Selector<Flash>): Builder = apply { flashMode = selector }

        fun build(): UpdateConfiguration = UpdateConfiguration(flashMode = flashMode)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
