// Stand-in for Fotoapparat 2's selector functions: each picks one value out of what the camera offers.
package io.fotoapparat.selector

import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.Resolution

typealias Selector<T> = Iterable<T>.() -> T?

private fun <T> single(value: T): Selector<T> = { firstOrNull { it == value } }

fun <T> firstAvailable(vararg selectors: Selector<T>): Selector<T> =
    { selectors.asSequence().mapNotNull { it(this) }.firstOrNull() }

fun back(): Selector<LensPosition> = single(LensPosition.Back)

fun front(): Selector<LensPosition> = single(LensPosition.Front)

fun off(): Selector<Flash> = single(Flash.Off)

fun torch(): Selector<Flash> = single(Flash.Torch)

fun autoFocus(): Selector<FocusMode> = single(FocusMode.Auto)

fun continuousFocusPicture(): Selector<FocusMode> = single(FocusMode.ContinuousFocusPicture)

fun continuousFocusVideo(): Selector<FocusMode> = single(FocusMode.ContinuousFocusVideo)

fun fixed(): Selector<FocusMode> = single(FocusMode.Fixed)

fun auto(): Selector<AntiBandingMode> = single(AntiBandingMode.Auto)

fun highestResolution(): Selector<Resolution> = { maxByOrNull { it.area } }

fun wideRatio(selector: Selector<Resolution>): Selector<Resolution> =
    { selector(filter { Math.abs(it.width.toDouble() / it.height - 16.0 / 9.0) <= 0.1 }) }

fun highestFps(): Selector<FpsRange> = { maxByOrNull { it.max } }

fun highestSensorSensitivity(): Selector<Int> = { maxOrNull() }
