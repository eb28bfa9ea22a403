/*
 * Wraps a three-argument lambda as a PositionItemConverter, passing holder, item and position
 * through on each convert call.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

private class AdapterConverterFunction3(private val invoker:(Holder,Any,Int) -> Unit):PositionItemConverter<Any> {
    override fun convert(holder: ViewHelper, item: Any, position: Int) {
        // The ViewHelper is cast to Holder, so a ViewHelper that is not a Holder throws
        // ClassCastException here.
        invoker.invoke(holder as Holder,item,position)
    }
}
