/*
 * Adapts a lambda taking a holder and an item into an ItemConverter, forwarding each convert call
 * to it unchanged.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.interfaces.ItemConverter

private class AdapterConverterFunction2(private val invoker:(Holder, Any) -> Unit):ItemConverter<Any> {
    override fun convert(holder: Holder, item: Any) {
        invoker.invoke(holder,item)
    }
}
