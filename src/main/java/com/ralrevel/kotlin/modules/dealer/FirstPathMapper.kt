/*
 * Rx function that returns the first path in the list. An empty list throws
 * IndexOutOfBoundsException.
 */
package com.ralrevel.kotlin.modules.dealer

import rx.functions.Func1
import java.util.ArrayList

object FirstPathMapper : Func1<ArrayList<String>, String> {
    override fun call(list: ArrayList<String>): String {
        return list[0]
    }
}
