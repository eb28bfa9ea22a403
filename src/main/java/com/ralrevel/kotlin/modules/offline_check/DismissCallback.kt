package com.ralrevel.kotlin.modules.offline_check

import com.branerio.qqresult.CancelListener

/**
 * A no-op CancelListener callback for dismissal, with an empty onCancel().
 */
private object DismissCallback : CancelListener {
    override fun onCancel() {

    }
}
