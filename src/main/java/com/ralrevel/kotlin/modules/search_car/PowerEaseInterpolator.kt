/*
 * Maps animation progress through two power-1.6 curves that meet at 0.5, so motion is fastest at
 * both ends and slows to a pause at the midpoint.
 */
package com.ralrevel.kotlin.modules.search_car

import android.view.animation.Interpolator
import kotlin.math.pow

class PowerEaseInterpolator internal constructor() : Interpolator {
  override fun getInterpolation(input: Float): Float {
    // NaN fails both comparisons and is returned unchanged.
    var result = input
    if (input < 0.5) {
      // Example: input 0.25 gives (1 - 0.5^1.6)/2, about 0.33.
      result = (1.0f - (1f - 2 * input).toDouble().pow(1.6).toFloat()) / 2
    } else if (input >= 0.5) {
      result = (2 * (input - 0.5)).pow(1.6).toFloat() / 2 + 0.5f
    }
    return result
  }
}
