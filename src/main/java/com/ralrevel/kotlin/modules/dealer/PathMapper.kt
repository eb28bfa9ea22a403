/*
 * Rx function that reads the "path" string extra. It yields null when the Intent lacks that extra.
 */
package com.ralrevel.kotlin.modules.dealer

import android.content.Intent
import rx.functions.Func1

object PathMapper : Func1<Intent, String?> {
    override fun call(intent: Intent): String? {
        return intent.getStringExtra("path")
    }
}
