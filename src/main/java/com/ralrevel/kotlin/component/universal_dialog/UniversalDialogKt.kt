/*
 * Builds a UniversalDialog from newInstance plus a configuration block, then shows it by adding it
 * to the activity's fragment manager.
 */
package com.ralrevel.kotlin.component.universal_dialog

import androidx.fragment.app.FragmentActivity

/**
 * 生成UniversalDialog Fragment的方法
 */
fun createDialog(universalDialog: UniversalDialog.() -> Unit): UniversalDialog {
    return UniversalDialog.newInstance().apply(universalDialog)
}

/**
 * 传入FragmentActivity显示Dialog
 */
fun UniversalDialog.showDialog(activity: FragmentActivity?) {
    // A null activity shows nothing. commitAllowingStateLoss lets the add go through even after
    // state is saved.
    activity?.apply {
        supportFragmentManager.beginTransaction().apply {
            add(this@showDialog, "UniversalDialog")
        }.commitAllowingStateLoss()
    }
}
