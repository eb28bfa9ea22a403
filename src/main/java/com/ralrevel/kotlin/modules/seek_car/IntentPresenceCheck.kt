/*
 * Rx predicate that passes only non-null intents, so null results are dropped downstream.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.content.Intent
import rx.functions.Func1

private object IntentPresenceCheck : Func1<Intent, Boolean> {
  override fun call(t: Intent?): Boolean {
    return t != null
  }
}
