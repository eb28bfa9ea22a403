/*
 * Lets a BaseView run GeneralizeChecker.checkAccess with itself as view.
 */
package com.ralrevel.kotlin.modules.generalize

import com.peldevia.viewlibrary.mvp.BaseView

fun BaseView.checkedGeneralizeStatus(next: (String) -> Unit) {
    GeneralizeChecker.checkAccess(this, next)
}
