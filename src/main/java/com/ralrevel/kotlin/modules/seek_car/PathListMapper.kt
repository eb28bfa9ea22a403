/*
 * Rx mapper that reads the pathList string list extra from an intent, giving null when that extra
 * is absent.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.content.Intent
import rx.functions.Func1

private object PathListMapper : Func1<Intent, ArrayList<String>?> {
  override fun call(t: Intent): ArrayList<String>? {
    return t.getStringArrayListExtra(("pathList"))
  }
}
