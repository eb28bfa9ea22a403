/*
 * Returns the list's first path; an empty list makes the index throw.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import rx.functions.Func1

object FirstPathExtractor : Func1<ArrayList<String>, String> {
    override fun call(pathList: ArrayList<String>): String
            = pathList[0]
}
