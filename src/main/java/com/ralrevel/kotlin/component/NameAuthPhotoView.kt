/*
 * Inflates a user-auth item layout into itself, binds its image and description views once
 * inflation finishes, and passes image clicks on to a listener registered by the caller.
 * photoChecked becomes true as soon as a photo URL is present.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R

class NameAuthPhotoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attributeSet, defStyle) {
    var photoUrl: String? = ""
    private var clickListener: ClickListener? = null

    /**
     * True if photoUrl is non-empty or the flag was set; with "" and false it is false, and a null
     * photoUrl throws at the !! operator.
     */
    var photoChecked: Boolean = false
        get() = photoUrl!!.isNotEmpty() || field


    private lateinit var image: ImageView
    private lateinit var textView: TextView


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_item_user_auth, this, true)
    }

    /**
     * The lateinit image and textView are assigned only here, so getImg, setImg and setText must
     * not run before this point.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        image = findViewById(R.id.iv_img_user_auth)
        textView = findViewById(R.id.tv_desc_user_auth)
        // The listener is looked up at click time, so setViewClickListener may be called after
        // inflation.
        image.setSingleClickListener {
            clickListener?.onClick()
        }
    }

    fun getImg(): ImageView {
        return image
    }

    fun setImg(id: Int) {
        image.setImageResource(id)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setViewClickListener(listener: ClickListener) {
        clickListener = listener
    }

    private var kotlin_extensions_cache: HashMap<Int, View?>? = null

    /**
     * Same per-id cache as findViewCached in MyOrderHorizontalListView: a null result is stored
     * but looked up again on the next call.
     */
    open fun findViewCached(id: Int): View? {
        if (kotlin_extensions_cache == null) {
            kotlin_extensions_cache = HashMap()
        }
        var view = kotlin_extensions_cache!![id]
        if (view == null) {
            view = this.findViewById(id)
            kotlin_extensions_cache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        kotlin_extensions_cache?.clear()
    }

    interface ClickListener {
        fun onClick()
    }
}
