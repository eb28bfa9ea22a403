/*
 * Rx filter that keeps non-null intents and rejects null ones before later mapping steps.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.content.Intent
import rx.functions.Func1

private object IntentPresenceFilter : Func1<Intent, Boolean> {
  override fun call(t: Intent?): Boolean {
    return t != null
  }
}
