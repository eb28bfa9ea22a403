/*
 * Rx mapping step that reads the "pathList" string list extra from a result Intent. A null Intent
 * or a missing extra gives null.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items

import android.content.Intent
import rx.functions.Func1

internal object IntentToPathListMapper : Func1<Intent, java.util.ArrayList<String>?> {
    override fun call(intent: Intent?): java.util.ArrayList<String>? {
        return intent?.getStringArrayListExtra("pathList")
    }
}
