/*
 * Shows a message, centered, in a dialog with no title bar and no cancel button, leaving a single
 * blue acknowledge button.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import android.view.Gravity
import com.ralrevel.price.R
import com.peldevia.dialglibrary.DialogBuilder2

object MessageDialog {

    fun showMessageDialog(context: Context, msg: String) {
        DialogBuilder2(context).setSureColor(R.color.blue_2a8cff)
            .setSureText("我知道了")
            .hideCancelButton()
            .setMessage(msg).setMessageGravity(Gravity.CENTER)
            .hideTitleBar().create().show()
    }

}
