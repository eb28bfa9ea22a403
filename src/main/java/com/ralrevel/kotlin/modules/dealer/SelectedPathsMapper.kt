/*
 * Rx function that turns a picker's result Intent into a list of paths through
 * Matisse.obtainPathResult.
 */
package com.ralrevel.kotlin.modules.dealer

import android.content.Intent
import com.ralrevel.matisse.Matisse
import rx.functions.Func1

object SelectedPathsMapper : Func1<Intent, List<String>?> {
    override fun call(intent: Intent): List<String>? {
        return Matisse.obtainPathResult(intent)
    }
}
