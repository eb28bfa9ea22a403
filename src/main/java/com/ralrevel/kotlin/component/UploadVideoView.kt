/*
 * A compound RelativeLayout showing one video upload slot: either an empty placeholder, or a
 * loading area with a thumbnail, a progress bar, a failure or done mark, and a delete button.
 * setUploadStatus records the numeric state in status and switches which of these views are shown
 * through the showView and goneView helpers. The thumbnail and delete views are public so callers
 * can reach them, and a lazy id-to-view cache is kept alongside.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.ralrevel.price.R
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView

import java.util.HashMap

class UploadVideoView : RelativeLayout {

    private lateinit var emptyLayout: LinearLayout
    private lateinit var loadLayout: RelativeLayout
    lateinit var iv_v_thumb: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var failView: ImageView
    lateinit var iv_v_delete: ImageView

    // 1: empty, 2: uploading, 3: uploaded, 4: failed
    var status = 1
    private lateinit var doneView: ImageView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        // attachToRoot set to true puts the inflated children under this view, so the lookups
        // below find them as descendants.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_upload_view, this, true)
        emptyLayout = rootView.findViewById(R.id.ll_v_empty)
        loadLayout = rootView.findViewById(R.id.rl_v_load)
        iv_v_thumb = rootView.findViewById(R.id.iv_v_thumb)
        progressBar = rootView.findViewById(R.id.v_progress_bar)
        failView = rootView.findViewById(R.id.iv_v_fail)
        iv_v_delete = rootView.findViewById(R.id.iv_v_delete)
        doneView = rootView.findViewById(R.id.v_done)
    }

    fun setUploadStatus(uploadStatus: Int) {
        // status is stored even for values outside 1 to 4, and those values leave every view as it
        // was.
        status = uploadStatus
        when (uploadStatus) {
            1 -> {
                emptyLayout.showView()
                // Only the two outer containers change here; the children inside the loading area
                // keep their last visibility until a later status sets it.
                loadLayout.goneView()
            }
            2 -> {
                emptyLayout.goneView()
                loadLayout.showView()
                iv_v_thumb.showView()
                // Uploading resets the thumbnail to the placeholder drawable, while states 3 and 4
                // keep whatever image was set after that.
                iv_v_thumb.setImageResource(R.drawable.msg_place_holder)
                progressBar.showView()
                failView.goneView()
                doneView.goneView()
                iv_v_delete.showView()
            }
            3 -> {
                emptyLayout.goneView()
                loadLayout.showView()
                iv_v_thumb.showView()
                progressBar.goneView()
                failView.goneView()
                doneView.showView()
                iv_v_delete.showView()
            }
            4 -> {
                emptyLayout.goneView()
                loadLayout.showView()
                iv_v_thumb.showView()
                progressBar.goneView()
                failView.showView()
                doneView.goneView()
                iv_v_delete.showView()
            }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(viewId: Int): View? {
        viewCache = viewCache ?: HashMap()
        var childView = viewCache!![viewId]
        if (null == childView) {
            childView = findViewById(viewId)
            viewCache!![viewId] = childView
        }
        return childView
    }

    fun clearCachedViews() {
        viewCache?.clear()
    }
}
