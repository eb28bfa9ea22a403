/*
 * Wraps a three-argument function as a PositionItemConverter<Any>, so a lambda can serve as the
 * converter; convert passes its arguments straight through.
 */
package com.ralrevel.kotlin.modules.correct_vin

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

/**
 * 将用function3方式创建PositionIteConverter接口
 */
internal class Function3Converter(private val function: (ViewHelper, Any, Int) -> Unit) : PositionItemConverter<Any> {
    override fun convert(helper: ViewHelper, item: Any, position: Int) {
        function(helper, item, position)
    }
}
