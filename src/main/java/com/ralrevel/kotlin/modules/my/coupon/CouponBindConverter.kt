/*
 * Adapts a (Holder, CouponItemInfo) callback to ItemConverter<Any> by casting both untyped
 * arguments; a null or mismatched argument makes the cast throw.
 */
package com.ralrevel.kotlin.modules.my.coupon

import com.ralrevel.kotlin.data.CouponItemInfo
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class CouponBindConverter(private val function: (Holder, CouponItemInfo) -> Unit) : ItemConverter<Any> {
    override fun convert(helper: ViewHelper?, data: Any?) {
        function(helper as Holder, data as CouponItemInfo)
    }
}
