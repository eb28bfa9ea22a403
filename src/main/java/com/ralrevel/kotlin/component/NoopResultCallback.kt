/*
 * Empty cancel listener, passed where cancellation needs no action.
 */
package com.ralrevel.kotlin.component

import com.branerio.qqresult.CancelListener

internal object NoopResultCallback : CancelListener {
    override fun onCancel() {
    }
}
