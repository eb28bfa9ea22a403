/*
 * Rx mapper that turns a result intent into the list of paths returned by
 * Matisse.obtainPathResult.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.content.Intent
import com.ralrevel.matisse.Matisse
import rx.functions.Func1

private object MatisseResultMapper : Func1<Intent, List<String>> {
  override fun call(t: Intent): List<String> {
    return Matisse.obtainPathResult(t)
  }
}
