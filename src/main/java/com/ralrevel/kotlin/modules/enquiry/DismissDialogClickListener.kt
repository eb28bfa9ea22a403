/*
 * A click listener that dismisses the given AlertDialog, ignoring which view was clicked.
 */
package com.ralrevel.kotlin.modules.enquiry

import android.app.AlertDialog
import android.view.View

class DismissDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
