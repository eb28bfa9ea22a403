/*
 * Click handler taking a View that does nothing, as handleClick is empty.
 */
package com.ralrevel.kotlin.modules.offline_check

import android.view.View

private object ViewClickHandler : (View)->Unit {
    override fun invoke(view: View) {
        handleClick(view)
    }

    fun handleClick(it: View) {

    }

}
