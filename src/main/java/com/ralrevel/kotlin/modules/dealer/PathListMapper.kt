/*
 * Rx function that reads the "pathList" string-list extra from an Intent. It yields null when that
 * extra is absent.
 */
package com.ralrevel.kotlin.modules.dealer

import android.content.Intent
import rx.functions.Func1
import java.util.ArrayList

object PathListMapper : Func1<Intent, ArrayList<String>?> {
    override fun call(intent: Intent): ArrayList<String>? {
        return intent.getStringArrayListExtra("pathList")
    }
}
