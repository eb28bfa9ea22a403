/*
 * Click listener that dismisses the AlertDialog it was built with whenever the view it is attached
 * to is clicked.
 */
package com.ralrevel.kotlin.modules.vin

import android.app.AlertDialog
import android.view.View

internal class DialogDismissListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
