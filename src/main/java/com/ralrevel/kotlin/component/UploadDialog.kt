/*
 * Shows a non-cancelable progress dialog that uploads a list of local image files and then submits
 * an order built from them, moving between four states that set both the visible widgets and the
 * work started. onCreate reads the order info and image paths from the arguments, and
 * onActivityCreated enters the uploading state. Each finished upload calls checkUploadComplete,
 * and once every image has succeeded the dialog switches to order creation, which submits through
 * PicOrderHelper using the BaseView held in the companion object. A failure in either phase shows
 * a retry button that re-enters the matching working state.
 */
package com.ralrevel.kotlin.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ralrevel.kotlin.data.AddPicOrderInfo
import com.ralrevel.kotlin.help.PicOrderHelper
import com.ralrevel.kotlin.help.UploadHelper
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.peldevia.viewlibrary.mvp.BaseView
import java.io.File
import java.io.IOException
import org.jetbrains.anko.dip

class UploadDialog constructor() : DialogFragment() {

    private lateinit var failedIcon: ImageView
    private lateinit var loadingBar: ProgressBar
    private lateinit var contentText: TextView

    private lateinit var leftButton: TextView
    private lateinit var rightButton: TextView

    private lateinit var horizontalDivider: View
    private lateinit var dialogDivider: View

    private lateinit var buttonLayout: LinearLayout

    /**
     * Set only by the left button while uploading; it makes createOrder return early, so uploads
     * that finish after the user leaves never submit an order.
     */
    private var cancelled = false

    private var orderInfo: AddPicOrderInfo? = null

    /**
     * Per-image upload state lives in these ImgInfo objects, so a retry can skip images already
     * marked SUCCESS.
     */
    private val images = arrayListOf<ImgInfo>()

    /**
     * Starts as STATE_UPLOADING, and every transition goes through showState, so the first
     * showState call in onActivityCreated begins the uploads.
     */
    private var state = STATE_UPLOADING

    /**
     * Captures the companion value current when this instance was built, so onDestroyView can tell
     * whether a later newInstance has replaced it.
     */
    private val ownBaseView = baseView

    /**
     * Back and outside touches are disabled, so the left button is the only way to close the
     * dialog by hand; the width is fixed at 290dp.
     */
    override fun onStart() {
        super.onStart()
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(requireActivity().dip(290), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * showState must run after onCreateView because it touches the lateinit views bound there.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showState(state)
    }

    /**
     * A missing "picList" gives an empty list, and uploadImages then treats it as already complete
     * and goes straight to order creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            orderInfo = getParcelable("info")
            val list = getStringArrayList("picList") ?: arrayListOf()
            list.forEach { images.add(ImgInfo(it)) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.layout_upload_dialog, null)
        failedIcon = view.findViewById(R.id.iv_failed)
        loadingBar = view.findViewById(R.id.pb_loading)
        contentText = view.findViewById(com.peldevia.amoycar.R.id.tv_content)
        leftButton = view.findViewById(R.id.tv_left)
        rightButton = view.findViewById(R.id.tv_right)
        horizontalDivider = view.findViewById(R.id.v_h_divider)
        dialogDivider = view.findViewById(R.id.v_dialog_divider)
        buttonLayout = view.findViewById(R.id.ll_buttons)
        bindButtons()
        return view
    }

    /**
     * The left button is visible in the uploading and both failed states, and it always dismisses.
     * The right button is shown only in the failed states.
     */
    private fun bindButtons() {
        leftButton.setSingleClickListener {
            if (state == STATE_UPLOADING) {
                cancelled = true
                UploadHelper.cancelAll(DingjiaApplication.getInstance())
            }
            dismissAllowingStateLoss()
        }
        rightButton.setSingleClickListener {
            when (state) {
                STATE_UPLOAD_FAILED -> {
                    showState(STATE_UPLOADING)
                }
                STATE_ORDER_FAILED -> {
                    showState(STATE_ORDER_CREATING)
                }
            }
        }
    }


    /**
     * Each image gets its own callback, so a result updates exactly that ImgInfo before the dialog
     * re-checks the overall progress.
     */
    private class ImageUploadCallback(private val info: ImgInfo, private val dialog: UploadDialog) : UploadCallback {
        override fun onSuccess(json: String) {
            // With an empty response the image stays UPLOADING, so checkUploadComplete will not
            // advance past it.
            if (json.isNotEmpty()) {
                info.url = JsonUtil.getString(json, "domain") + JsonUtil.getString(json, "pic")
                info.state = ImgInfo.SUCCESS
            }
            dialog.checkUploadComplete()
        }

        /**
         * Each failing image calls showState again. Later successes then do nothing, because
         * checkUploadComplete requires STATE_UPLOADING.
         */
        override fun onError(e: IOException) {
            info.state = ImgInfo.FAIL
            dialog.showState(STATE_UPLOAD_FAILED)
        }

        override fun onProgress(p: Float) {
        }
    }

    /**
     * 创建订单
     */
    private fun createOrder() {
        if (cancelled) {
            return
        }
        // baseView is a companion field that every newInstance call overwrites. When it is null
        // (e.g. a restored dialog), no order is submitted and the dialog shows the order-failed state.
        baseView?.let {
            PicOrderHelper.submitPicOrder(it, orderInfo, images, false, "1") { success ->
                if (success) {
                    dismissAllowingStateLoss()
                } else {
                    showState(STATE_ORDER_FAILED)
                }
            }
        } ?: showState(STATE_ORDER_FAILED)
    }

    /**
     * all() is true for an empty list, so zero images lead straight to order creation.
     */
    private fun uploadImages() {
        if (images.all { it.state == ImgInfo.SUCCESS }) {
            checkUploadComplete()
        } else {
            // On a retry, only images not yet marked SUCCESS are uploaded again. For example, with
            // three images where one failed, only that one is sent.
            images.filter { it.state != ImgInfo.SUCCESS }.forEach {
                it.state = ImgInfo.UPLOADING
                UploadHelper.uploadFile(DingjiaApplication.getInstance(), UploadFile(File(it.path ?: ""), 1), ImageUploadCallback(it, this))
            }
        }
    }


    /**
     * Counts the successes on every call. With three images, the third success makes 3 == 3 and
     * starts order creation exactly once, since the state then leaves STATE_UPLOADING.
     */
    private fun checkUploadComplete() {
        if (state == STATE_UPLOADING && images.size == images.filter { it.state == ImgInfo.SUCCESS }.size)
            showState(STATE_ORDER_CREATING)
    }

    /**
     * Updates the state field before starting any work, so callbacks that fire during uploadImages
     * or createOrder already see the new state.
     */
    private fun showState(state: Int) {
        when (state) {
            STATE_UPLOADING -> {
                this.state = STATE_UPLOADING
                failedIcon.goneView()
                loadingBar.showView()
                horizontalDivider.goneView()
                rightButton.goneView()
                buttonLayout.showView()
                dialogDivider.showView()
                contentText.text = "图片上传中，请稍候"
                uploadImages()
            }
            STATE_UPLOAD_FAILED -> {
                this.state = STATE_UPLOAD_FAILED
                failedIcon.showView()
                loadingBar.goneView()
                horizontalDivider.showView()
                rightButton.showView()
                buttonLayout.showView()
                dialogDivider.showView()
                rightButton.text = "重新上传"
                contentText.text = "图片上传失败，请重新上传"
            }
            STATE_ORDER_CREATING -> {
                this.state = STATE_ORDER_CREATING
                failedIcon.goneView()
                loadingBar.showView()
                buttonLayout.goneView()
                dialogDivider.goneView()
                contentText.text = "订单创建中，请稍候"
                createOrder()
            }
            STATE_ORDER_FAILED -> {
                this.state = STATE_ORDER_FAILED
                failedIcon.showView()
                loadingBar.goneView()
                horizontalDivider.showView()
                rightButton.showView()
                buttonLayout.showView()
                dialogDivider.showView()
                rightButton.text = "重新创建"
                contentText.text = "订单创建失败，请重新创建"
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state, in which case it may not be restored.
     */
    fun show(activity: FragmentActivity?) {
        activity?.apply {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(this@UploadDialog, TAG)
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the shared BaseView only if no newer newInstance call has replaced it.
        if (baseView === ownBaseView) {
            baseView = null
        }
    }

    companion object {

        /**
         * Shared by all instances and read by createOrder at submit time; newInstance sets it and
         * onDestroyView may clear it.
         */
        var baseView: BaseView? = null
        const val STATE_UPLOADING = 1
        const val STATE_UPLOAD_FAILED = 2
        const val STATE_ORDER_CREATING = 3
        const val STATE_ORDER_FAILED = 4
        const val TAG = "UploadDialog"


        /**
         * The BaseView goes into the companion object, while the order info and image paths go
         * into the arguments bundle that onCreate reads.
         */
        fun newInstance(iBaseView: BaseView, info: AddPicOrderInfo, list: ArrayList<String>): UploadDialog {
            baseView = iBaseView
            val fragment = UploadDialog()
            Bundle().let {
                it.putParcelable("info", info)
                it.putStringArrayList("picList", list)
                fragment.arguments = it
            }
            return fragment
        }


    }
}
