package com.ralrevel.kotlin.modules.offline_check

import com.branerio.qqresult.CancelListener

/**
 * A no-op CancelListener callback, since onCancel() has an empty body.
 */
private object ActionCallback : CancelListener {
    override fun onCancel() {
    }
}
