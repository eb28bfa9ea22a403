/*
 * Reads the "pathList" string-list extra from an Intent, yielding null when that extra is absent.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import android.content.Intent
import rx.functions.Func1

object PathListExtractor : Func1<Intent, ArrayList<String>?> {
    override fun call(intent: Intent): ArrayList<String>?
            = intent.getStringArrayListExtra("pathList");
}
