/*
 * Extends the title bar contract with showing, hiding and configuring a close button.
 */
package com.ralrevel.commonepc.base

import android.view.View
import com.ralrevel.commonboot.base.ITitleBar

interface EpcTitleBar : ITitleBar {

    fun hideCloseButton()

    fun setCloseButton(imgResId: Int?, onClickListener: View.OnClickListener?)

    fun showCloseButton()
}
