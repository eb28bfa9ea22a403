/*
 * Converts a Double to BigDecimal through its decimal string form.
 */
package com.ralrevel.kotlin.util

import java.math.BigDecimal

fun Double.toBigDecimal(): BigDecimal {
    // Both 0.0 and -0.0 take this path and give a scale-zero 0, not 0.0.
    if (this == 0.0) return 0.toBigDecimal()
    return BigDecimal(this.toString())
}
