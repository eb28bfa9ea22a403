/*
 * Rx mapping step that returns the first path of a list; a null or empty list throws.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items

import rx.functions.Func1

internal object FirstPathMapper : Func1<java.util.ArrayList<String>?, String> {
    override fun call(pathList: java.util.ArrayList<String>?): String {
        return pathList!![0]
    }
}
