package com.ralrevel.kotlin.modules.car_viewer

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import kotlin.jvm.functions.Function3

// Lets a Kotlin function serve as the adapter library's item converter
private class FunctionConvertAdapter(private val function: Function3<ViewHelper?, Any?, Int, Unit>) : PositionItemConverter<Any?> {
    /**
     * Helper and item are passed through as nullable; the wrapped function must handle null.
     */
    override fun convert(helper: ViewHelper?, item: Any?, position: Int) {
        function.invoke(helper, item, position)
    }

}
