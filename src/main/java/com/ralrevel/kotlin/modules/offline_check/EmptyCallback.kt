package com.ralrevel.kotlin.modules.offline_check

import com.branerio.qqresult.CancelListener

/**
 * A no-op CancelListener, so calling onCancel() has no effect.
 */
private object EmptyCallback : CancelListener {
    override fun onCancel() {

    }
}
