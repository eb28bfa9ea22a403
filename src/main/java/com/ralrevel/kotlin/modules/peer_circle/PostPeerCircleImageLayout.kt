/*
 * Shows a three-column grid of picked images followed by an add slot, starts their uploads and
 * displays each image's upload state. imgList is the shared state: the adapter binds it, while the
 * picker, preview-result and delete handlers change it. The EventTracker callbacks look items up
 * by local path and record state, progress or the returned url on the ImgInfo before updating any
 * visible cell. startUpload enters an uploading mode with a progress dialog, which the success and
 * failure callbacks close once no real image is still pending.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.help.PhotoPicker
import com.ralrevel.kotlin.modules.cars.EventTracker
import com.ralrevel.kotlin.modules.cars.PreviewActivity
import com.ralrevel.kotlin.modules.cars.UploadPresenter2
import com.ralrevel.kotlin.modules.cars.UploadProgressDialog
import com.ralrevel.kotlin.modules.cars.UploadView
import com.ralrevel.kotlin.util.clearImage
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.visible
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.ImgInfo
import com.branerio.result.ActivityResultLauncher
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.ScreenUtils2
import com.trello.rxlifecycle.android.ActivityEvent
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * The hosting Context doubles as the PeerCircleView2, and the presenter receives this layout as
 * its EventTracker.
 */
class PostPeerCircleImageLayout(val mContext: Context, attrs: AttributeSet?) : RecyclerView(mContext, attrs), EventTracker {
    var maxNumber = 6
    /**
     * Set by startUpload when some real image lacks a url; while it is set, a success that
     * completes the set also hands imgList to mView.showImages.
     */
    private var uploading: Boolean = false

    /**
     * Picked images in display order, followed by an empty ImgInfo as the add slot whenever there
     * is room below maxNumber.
     */
    val imgList = ArrayList<ImgInfo>()

    lateinit var mView: PeerCircleView2

    lateinit var innerLayoutManager: GridLayoutManager

    lateinit var uploadPersenter: UploadPresenter2

    var layoutWidth = 0

    var layoutHeight = 0

    lateinit var innerAdapter: RPAdapter<ImgInfo>

    init {
        // The hosting context must implement PeerCircleView2, or construction
        // throws ClassCastException.
        mView = mContext as PeerCircleView2

        val ta = mContext.obtainStyledAttributes(attrs, R.styleable.PostPeerCircleImageLayout)
        maxNumber = ta.getInt(0, 6)
        ta.recycle()

        uploadPersenter = UploadPresenter2(mContext, this, mView)

        // Three equal columns from the screen width minus 42dp, e.g. 1080px at density 3: (1080 -
        // 126) / 3 - 0.5 = 317.5, truncated to 317, and height 317 * 228 / 321 = 225.
        layoutWidth = ((ScreenUtils2.getScreenWidth(mContext) - context.dip(42)) / 3f - 0.5).toInt()
        layoutHeight = (layoutWidth * 228f / 321).toInt()

        innerLayoutManager = GridLayoutManager(mContext, 1)
        innerLayoutManager.orientation = VERTICAL
        layoutManager = innerLayoutManager
        innerLayoutManager.spanCount = 3

        addItemDecoration(ItemColorDecoration(context.dip(12)))

        // Starts with only the add slot, so an empty grid still offers the picker.
        imgList.add(ImgInfo())

        innerAdapter = RPAdapter<ImgInfo>(mContext).setLayoutId(R.layout.item_post_car_img_list).withData(imgList)
                .setConverter { h, t, p -> bindPositionData(h as Holder, t, p) }

        adapter = innerAdapter
    }

    /**
     * Initialized after the init block runs, so init must not use it.
     */
    val numberDialog = UploadProgressDialog(mContext)


    private fun onImgListChanged() {
    }

    private fun replaceImgList(list: ArrayList<ImgInfo>) {
        imgList.clear()
        imgList.addAll(list)
        if (imgList.size < maxNumber) imgList.add(ImgInfo())

        onImgListChanged()

        innerAdapter.notifyDataSetChanged()
        // Sends only real images that still lack a url, so images already uploaded are not
        // uploaded again.
        uploadPersenter.uploadAll(imgList.filter { it.type != ImgInfo.ADD && isEmptyStr(it.url) }.map { it.path })
        updateCountText()
    }

    private fun startPreview(index: Int) {
        // The subscription is tied to the host's DESTROY event, so a result arriving after that is
        // dropped.
        ActivityResultLauncher.with(mContext).startForResult(Intent(mContext, PreviewActivity::class.java), "index" to index, "firstEnable" to false,
                "list" to imgList.filter { it.type != ImgInfo.ADD }).compose(mView.bindActivityEvent(ActivityEvent.DESTROY)).subscribe({
            val list = it.getParcelableArrayListExtra<ImgInfo>("list")
            replaceImgList(list)
        }, { it.printStackTrace() })
    }

    private fun bindPositionData(holder: Holder, bean: ImgInfo, position: Int) {
        holder.setText(R.id.tv_add_count, "添加图片")

        val parentLayout = holder.getView<FrameLayout>(R.id.fl_parent)

        parentLayout.layoutParams.width = layoutWidth
        parentLayout.layoutParams.height = layoutHeight

        val addMoreLayout = holder.getView<View>(R.id.ll_add_more)
        if (bean.type == ImgInfo.ADD) {
            addMoreLayout.visible()

            addMoreLayout.onClick {
                // Free slots plus the add slot itself, e.g. maxNumber 6 with 3 images and the
                // slot: 6 - 4 + 1 = 3 more images may be picked.
                var size = maxNumber - imgList.size
                val last = imgList[imgList.size - 1]
                if (last.type == ImgInfo.ADD) ++size

                PhotoPicker.showMultiImagePicker(rootView, mView, size) {
                    val adapterList = ArrayList<ImgInfo>()

                    it.mapTo(adapterList) { ImgInfo(it) }

                    // Inserts before the add slot; if this reaches 7 items with maxNumber 6, the
                    // slot ends up at index 6 and is removed below.
                    imgList.addAll(imgList.size - 1, adapterList)
                    if (imgList.size > maxNumber) imgList.removeAt(maxNumber)

                    onImgListChanged()

                    innerAdapter.notifyDataSetChanged()
                    scrollToPosition(imgList.size - 1)
                    uploadPersenter.uploadAll(it)
                }
            }
        } else {
            addMoreLayout.gone()

            val iv = holder.getView<ImageView>(R.id.iv_img)
            holder.getView<View>(R.id.v_take_photo).gone()
            // A local file takes precedence over the remote url; with neither, the take-photo hint
            // is shown instead.
            if (isNotEmptyStr(bean.path)) {
                iv.loadImage("file://${bean.path}")
            } else if (isNotEmptyStr(bean.url)) {
                iv.loadImage(bean.url)
            } else {
                iv.clearImage()
                holder.getView<View>(R.id.v_take_photo).visible()
            }

            val uploadView = holder.getView<UploadView>(R.id.upload_view)

            // Rebinding restores the view from the state stored by the tracker callbacks, so
            // scrolled-off cells come back showing the right state.
            when (bean.state) {
                ImgInfo.READY -> uploadView.resetState()
                ImgInfo.UPLOADING -> uploadView.showProgress(bean.progress)
                ImgInfo.SUCCESS -> uploadView.showDeleteOnly()
                ImgInfo.FAIL -> uploadView.showWrongImage()
                else -> uploadView.resetViews()
            }

            uploadView.setDeleteListener {
                imgList.removeAt(position)
                innerAdapter.notifyItemRemoved(position)
                // Rebinds the following cells so their click and delete handlers capture the
                // shifted positions.
                innerAdapter.notifyItemRangeChanged(position, innerAdapter.itemCount)

                val last = imgList[imgList.size - 1]
                // A non-slot last item means the list was full before the delete, so the add slot
                // is restored.
                if (last.type != ImgInfo.ADD) {

                    imgList.add(ImgInfo())
                    innerAdapter.notifyItemInserted(imgList.size - 1)
                }
                onImgListChanged()
                updateCountText()
            }

            holder.itemView.onClick {
                startPreview(position)
            }
        }
    }

    override fun trackPage(path: String) {
        val position = indexOfPath(path)
        // Paths no longer in imgList, such as an image deleted during its upload, are ignored.
        if (position < 0) return

        val bean = imgList[position]
        bean.state = ImgInfo.READY

        // findViewByPosition is null for cells not laid out; the stored state is then applied at
        // the next bind.
        val uploadView = innerLayoutManager.findViewByPosition(position)?.findViewById<UploadView>(R.id.upload_view)
                ?: return

        uploadView.resetState()
    }

    override fun trackEventValue(path: String, progress: Int) {
        val position = indexOfPath(path)
        if (position < 0) return

        val bean = imgList[position]
        bean.state = ImgInfo.UPLOADING
        bean.progress = progress

        val uploadView = innerLayoutManager.findViewByPosition(position)?.findViewById<UploadView>(R.id.upload_view)
                ?: return

        uploadView.showProgress(progress)
    }

    override fun trackEventParam(path: String, url: String) {
        val position = indexOfPath(path)

        if (position < 0) return

        val bean = imgList[position]
        bean.url = url
        bean.state = ImgInfo.SUCCESS

        val uploadView = innerLayoutManager.findViewByPosition(position)?.findViewById<UploadView>(R.id.upload_view)

        uploadView?.showDeleteOnly()

        updateCountText()

        // Uploaded count over real images, e.g. 3 of 4 uploaded gives 3/4.
        numberDialog.setProgress(imgList.filter { isNotEmptyStr(it.url) }.size, imgList.filter { it.type != ImgInfo.ADD }.size)

        if (uploading) {
            // Every real image now has a url, so the uploading pass ends and the images are handed
            // to mView.
            if (imgList.filter { isEmptyStr(it.url) && it.type != ImgInfo.ADD }.isEmpty()) {
                uploading = false
                numberDialog.dismiss()
                mView.showImages(imgList)
                return
            }
        }
        // Covers the non-uploading case and the case where some images are still missing a url.
        finishUploadIfIdle()
    }

    override fun trackEvent(path: String) {
        val position = indexOfPath(path)
        if (position < 0) return
        val bean = imgList[position]

        bean.state = ImgInfo.FAIL

        val uploadView = innerLayoutManager.findViewByPosition(position)?.findViewById<UploadView>(R.id.upload_view)

        uploadView?.showWrongImage()

        updateCountText()
        finishUploadIfIdle()
    }

    /**
     * Pending means a real image neither succeeded nor failed; once none is pending, the dialog
     * closes and a network message is shown if any image failed.
     */
    fun finishUploadIfIdle() {
        val pending = imgList.filter {
            it.state != ImgInfo.SUCCESS && it.state != ImgInfo.FAIL && it.type != ImgInfo.ADD
        }
        if (pending.isEmpty()) {
            uploading = false
            numberDialog.dismiss()
            val hasFailed = imgList.any { it.state == ImgInfo.FAIL && it.type != ImgInfo.ADD }
            if (hasFailed) {
                mView.showMessage("当前网络太差，请检查网络")
            }
        }
    }

    private fun indexOfPath(path: String): Int {
        // Looks up the first element equal to an ImgInfo built from the path, returning -1 when
        // none matches.
        return imgList.indexOf(ImgInfo(path))
    }

    private fun updateCountText() {
        val sucCount = imgList.filter { isNotEmptyStr(it.url) && it.type != ImgInfo.ADD }.size
        // Counts real images that have a local path or a url, e.g. 2 uploaded out of 5 shows
        // "2/5"; with none uploaded the text is cleared.
        val allSize = imgList.filter { (isNotEmptyStr(it.url) || isNotEmptyStr(it.path)) && it.type != ImgInfo.ADD }.size

        if (sucCount > 0) {
            mView.showMessage3("$sucCount/$allSize")
        } else {
            mView.showMessage3(null)
        }
    }

    fun startUpload() {
        // A real image without a url is either still uploading or has failed; if every image has a
        // url, the list is handed over at once.
        if (imgList.filter { isEmptyStr(it.url) && it.type != ImgInfo.ADD }.isNotEmpty()) {
            uploading = true
            numberDialog.showProgress(imgList.filter { isNotEmptyStr(it.url) }.size, imgList.filter { it.type != ImgInfo.ADD }.size)

            // Only failed images are sent again, while images still in progress keep their running
            // uploads.
            val failedList = imgList.filter { isEmptyStr(it.url) && it.type != ImgInfo.ADD && it.state == ImgInfo.FAIL }
            // 重新上传之前上传失败的图片
            if (failedList.isNotEmpty()) uploadPersenter.uploadAll(failedList.map { it.path })
        } else {
            mView.showImages(imgList)
        }
    }

    fun checkNoDuplicates(): Boolean {
        val checkImgList = imgList.filter { isNotEmptyStr(it.path) && it.type != ImgInfo.ADD }

        // Compares local paths only, so two items that have only urls are never reported as
        // duplicates.
        val hasDuplicates = StringUtil.hasDuplicates(checkImgList.map { it.path })
        if (hasDuplicates) {
            mView.showMessage("请勿将同一张照片重复上传")
            return false
        }
        return true
    }

    fun hasNoImages(): Boolean {
        // True when imgList holds only the add slot or nothing at all.
        return imgList.filter { it.type != ImgInfo.ADD }.isEmpty()
    }
}
