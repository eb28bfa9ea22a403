/*
 * A LinearLayout that inflates its bad-network layout into itself during construction and calls
 * show() on the bad_network child, so callers need no further setup.
 */
package com.ralrevel.commonepc.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.ralrevel.commonboot.extend.show
import com.ralrevel.commonepc.R

class BadNetworkView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_bad_network1, this, true)
            .findViewById<View>(R.id.bad_network).show()
    }

}
