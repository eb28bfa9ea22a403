package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ItemConverter

/**
 * Lets a Kotlin lambda serve as an ItemConverter, forwarding holder and item unchanged.
 */
private class AdapterConverterFunction2(private val invoker:(Holder, Any) -> Unit):ItemConverter {
    override fun convert(holder: Holder, item: Any) {
        invoker.invoke(holder,item)
    }
}
