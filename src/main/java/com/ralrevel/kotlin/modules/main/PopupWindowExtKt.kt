/*
 * Shows a popup while dimming the activity behind it to the given alpha. The dismiss listener
 * restores full opacity (1f) before running `onDismiss`. The shorter overload passes zero x and y
 * offsets.
 */
package com.ralrevel.kotlin.modules.main

import android.app.Activity
import android.view.View
import android.widget.PopupWindow
import com.ralrevel.price.util.UIUtil

fun PopupWindow.showAtLocationWithBg(activity: Activity, onDismiss: () -> Unit, parent: View, gravity: Int, alpha: Float) {
    showAtLocationWithBg(activity, onDismiss, parent, gravity, 0, 0, alpha)
}

fun PopupWindow.showAtLocationWithBg(
    activity: Activity,
    onDismiss: () -> Unit,
    parent: View, gravity: Int,
    x: Int = 0,
    y: Int = 0,
    alpha: Float
) {
    UIUtil.setBackgroundAlpha(activity, alpha)
    showAtLocation(parent, gravity, x, y)
    setOnDismissListener {
        UIUtil.setBackgroundAlpha(activity, 1f)
        onDismiss()
    }
}
