/*
 * Adapts a lambda to View.OnClickListener and ignores the clicked view.
 */
package com.ralrevel.kotlin.modules.pay

import android.view.View

internal class PayClickListener(val action: () -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        action()
    }
}
