/*
 * Builds each animation frame's ParentLp from the fraction alone, ignoring the start and end
 * values, by scaling the fraction onto a 0..total timeline. The second value traces a trapezoid:
 * it rises from zero to peak over ramp units after start, holds, and falls back to zero by total
 * minus start. The first value climbs from -amplitude to zero during the first start units, stays
 * at zero, then drops back to -amplitude over the last start units.
 */
package com.ralrevel.kotlin.modules.search_car

import android.animation.TypeEvaluator

class CurveShakeEvaluator internal constructor(
    private val total: Float,
    private val start: Float,
    private val ramp: Float,
    private val peak: Float,
    private val amplitude: Float
) : TypeEvaluator<PlatformCarFragment.ParentLp>{

  override fun evaluate(fraction: Float, startValue: PlatformCarFragment.ParentLp?,
      endValue: PlatformCarFragment.ParentLp?): PlatformCarFragment.ParentLp {
    // Example: with total 10, start 2, ramp 3, peak 6 and amplitude 4, fraction 0.35 gives 3.5, a
    // second value of 6/3*1.5 = 3 and a first value of 0.
    val fractionToptimes = fraction * total

    var tLp = 0f
    var pLp = 0f

    if (fractionToptimes > start) {
      if (fractionToptimes < ramp + start) {
        // IN rise
        tLp = peak / ramp * (fractionToptimes - start)
      } else if (fractionToptimes < total - ramp - start) {
        // IN maximum
        tLp = peak
      } else if (fractionToptimes < total - start) {
        // IN decrease
        tLp = (total - fractionToptimes - start) * (peak / ramp)
      }
    }

    // start and ramp act as divisors, so zero values give infinite or NaN results.
    if (fractionToptimes < start) {
      // from -amplitude up to zero
      pLp = amplitude / start * fractionToptimes - amplitude
    } else if (!(fractionToptimes <= total - start)) {
      if (fractionToptimes < total) {
        // from zero back down to -amplitude
        pLp = amplitude / start * (total - fractionToptimes) - amplitude
      } else {
        pLp = -amplitude
      }
    }

    return PlatformCarFragment.ParentLp(pLp, tLp)
  }
}
