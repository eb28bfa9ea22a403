/*
 * Combines a text field, a length counter and a scan icon into one view for entering a
 * 17-character value. All constructors chain to the three-argument one, which inflates the layout
 * and binds the listeners. Every edit is counted with spaces removed. At exactly 17 the
 * ViewCallback gets onText with the stripped text, and otherwise it gets onClear. A tap on the
 * scan icon goes to onView.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.help.CardNumberTextWatcher
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R

class ScanEditText : LinearLayout {

    /**
     * Set in initViews from the constructor, so they are ready before any public method runs.
     */
    private lateinit var cet: ClearEditText
    private lateinit var tv_count: TextView
    private lateinit var iv_scan: ImageView

    private var scanListener: ViewCallback? = null

    constructor(context: Context) : this(context, null) {
    }

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0) {
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_scan_edit_text, this, true)
        cet = view.findViewById(R.id.cet)
        tv_count = view.findViewById(R.id.tv_count)
        iv_scan = view.findViewById(R.id.iv_scan)

        bindListeners()
    }

    private fun bindListeners() {
        cet.addTextChangedListener(object : CardNumberTextWatcher(cet) {
            override fun afterTextChanged(s: Editable?) {
                // The counting and the callbacks run only while CardNumberTextWatcher's
                // selfChanging flag is true. super.afterTextChanged runs after this branch.
                if (selfChanging) {
                    s?.also {
                        // For example, "1234 5678" gives a length of 8 and the counter shows
                        // "8/17".
                        val valueLength = it.toString().replace(" ", "").length
                        tv_count.text = "$valueLength/17"

                        if (valueLength == 17)
                            scanListener?.onText(this@ScanEditText.text)
                        else
                            scanListener?.onClear()
                    } ?: let {
                        tv_count.text = "0/17"
                        // For null input this resets the counter and returns before
                        // super.afterTextChanged.
                        return
                    }
                }
                super.afterTextChanged(s)
            }
        })
        iv_scan.setSingleClickListener { scanListener?.onView(it)}
    }


    /**
     * This is recomputed on each read and holds no spaces, matching the value passed to onText.
     */
    val text: String
        get() = cet.text.toString().replace(" ", "")

    fun setText(str: String) {
        cet.setText(str)
        // The counter is set directly from str, whether or not the watcher's branch runs.
        tv_count.text = "${str.replace(" ", "").length}/17"
    }

    fun getEditText(): EditText = cet

    fun setOnScanListener(listener: ViewCallback) {
        this.scanListener = listener
    }
}
