// Stand-in for Fotoapparat 2's camera parameter types (lens, flash, focus, anti-banding, sizes, fps, scale type).
package io.fotoapparat.parameter

enum class LensPosition { Back, Front, External }

enum class Flash { Off, On, Auto, Torch }

enum class FocusMode { Auto, ContinuousFocusPicture, ContinuousFocusVideo, Fixed, Infinity }

enum class AntiBandingMode { Auto, HZ50, HZ60, None }

enum class ScaleType { CenterCrop, CenterInside }

data class Resolution(val width: Int, val height: Int) {
    val area: Int get() = width * height
}

data class FpsRange(val min: Int, val max: Int)
