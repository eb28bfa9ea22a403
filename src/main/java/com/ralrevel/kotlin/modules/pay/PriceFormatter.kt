/*
 * Formats a price with its sign before a yen sign, so -12.50 becomes "-￥12.5" without trailing
 * zeros.
 */
package com.ralrevel.kotlin.modules.pay

import com.ralrevel.kotlin.util.toBigDecimal

object PriceFormatter {
    fun formatPrice(price: Double): String {
        return "${if (price >= 0) "" else "-"}￥${
            (if (price > 0) price else -price).toBigDecimal()
                .stripTrailingZeros().toPlainString()
        }"
    }
}
