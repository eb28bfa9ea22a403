/*
 * Maps an Intent to its "pathList" string list extra; the result is null when the Intent lacks
 * that extra.
 */
package com.ralrevel.kotlin.modules.offline_check

import android.content.Intent

import rx.functions.Func1

import java.util.ArrayList

private object PathListMapper : Func1<Intent, ArrayList<String>> {
    override fun call(intent: Intent): ArrayList<String>? {
        return getPathList(intent)
    }

    fun getPathList(it: Intent): ArrayList<String>? {
        return it.getStringArrayListExtra("pathList")
    }
}
