/*
 * Shows up to 20 car photos in a sideways-scrolling grid, starts their uploads through
 * UploadPresenter2 and shows each photo's upload state. attachViews must run before anything else,
 * because it sets the late-initialised views, presenter, layout manager and adapter, and puts a
 * trailing add-button entry into imgList. imgList is the shared state. The adapter renders it,
 * while the picker, the preview result and setImgList extend or replace it. The EventTracker
 * callbacks find entries by file path, change their state and refresh the visible cell.
 * updateCounter and checkUploadFinished recompute counts from the list after each change, and
 * startUploadPending holds a progress dialog open until every photo has a URL.
 */
package com.ralrevel.kotlin.modules.cars

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.help.PhotoPicker
import com.ralrevel.kotlin.util.clearImage
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.ImgInfo
import com.branerio.result.ActivityResultStarter
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.ScreenUtils2
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Acts as the EventTracker whose four callbacks update imgList entries by local file path.
 */
class PostNewCarImageLayout(mContext: Context, attrs: AttributeSet?) : RecyclerView(mContext, attrs), EventTracker {
    val mContext = mContext
    lateinit var mView: ImageListView
    lateinit var innerLayoutManager: GridLayoutManager
    lateinit var innerAdapter: RPAdapter<ImgInfo>
    lateinit var uploadPersenter: UploadPresenter2
    lateinit var mNoticeView: ImageUploadView
    var layoutWidth: Int = 0
    var layoutHeight: Int = 0
    /**
     * Set by startUploadPending and cleared by any failure or once every real photo has a URL;
     * while it is true, the success that completes the set dismisses the dialog and hands the list
     * to mView.
     */
    private var uploadPending: Boolean = false

    /**
     * Real photos followed by at most one ADD placeholder at the end, with no more than 20 entries
     * in total.
     */
    val imgList = ArrayList<ImgInfo>()
    val numberDialog = UploadProgressDialog(mContext)


    fun attachViews(postView: ImageListView, noticeView: ImageUploadView) {
        this.mView = postView
        this.mNoticeView = noticeView
        uploadPersenter = UploadPresenter2(mContext, this, postView)
        // Cell width is a third of the screen width minus 54dp, and the height keeps a 228:321
        // ratio; e.g. a 1080px screen at 3x density gives (1080-162)/3-0.5 = 305.5, so 305 wide
        // and 216 high.
        var lineWidth: Int = ScreenUtils2.getScreenWidth(mContext)
        lineWidth -= context.dip(54)
        layoutWidth = ((lineWidth / 3f) - 0.5 ).toInt()
        layoutHeight = (layoutWidth * 228f / 321).toInt()
        // With HORIZONTAL orientation the spans are rows, so a span count of 2 stacks the cells in
        // two rows that scroll sideways.
        innerLayoutManager = GridLayoutManager(mContext, 1)
        innerLayoutManager.orientation = RecyclerView.HORIZONTAL
        layoutManager = innerLayoutManager
        val space = context.dip(12)
        addItemDecoration(ItemColorDecoration(space))
        // The default ImgInfo serves as the add-button entry, as the ImgInfo.ADD checks elsewhere
        // assume.
        imgList.add(ImgInfo())
        innerAdapter = RPAdapter<ImgInfo>(mContext)
                .setLayoutId(R.layout.item_post_car_img_list)
                .withData(imgList)
                .setConverter { h, item, pos -> bindPositionData(h as Holder, item, pos) }
        adapter = innerAdapter
    }

    private fun bindPositionData(viewHolder: Holder, entity: ImgInfo, position: Int) {
        // 设置首图标记
        viewHolder.setChecked(R.id.v_cover, position == 0 && entity.type != ImgInfo.ADD)
        // Only bounds are decoded for the first photo; a portrait image shows a notice asking for
        // a landscape one, and any other case calls showUploadError on the notice view.
        if (position == 0) {
            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true
            val bmp = BitmapFactory.decodeFile(entity.path, opts) // 获取尺寸信息
            if (entity.path.isNotEmptyStr() && opts.outWidth < opts.outHeight && mNoticeView.isNotNull()) {
                mNoticeView.showImageUrl("竖版首图展示时会被切割，建议更换为横版图")
            } else if (mNoticeView.isNotNull()) {
                mNoticeView.showUploadError()
            }
            opts.inJustDecodeBounds = false
            if (bmp.isNotNull()) {
                bmp.recycle()
            }
        }
        var organize = viewHolder.findView<FrameLayout>(R.id.fl_image)
        var lp = organize.layoutParams
        // Every cell gets the fixed size computed in attachViews.
        lp.width = layoutWidth
        lp.height = layoutHeight
        val addMoreView = viewHolder.findView<View>(R.id.ll_add_more)
        if (entity.type == ImgInfo.ADD) {
            addMoreView.showView()
            addMoreView.onClick {
                // The trailing add entry does not use up a slot; e.g. 5 photos plus the add entry
                // give 20-6+1 = 15 more picks.
                var maxPickCount = 20 - imgList.size
                // 末尾的添加按钮不占名额
                if (imgList[imgList.size - 1].type == ImgInfo.ADD) {
                    maxPickCount++
                }
                PhotoPicker.showMultiImagePicker(rootView, mView, maxPickCount) {
                    // New photos go before the trailing entry; if the list reaches 21, removing
                    // index 20 drops the add placeholder (19 photos + add + 1 picked leaves 20
                    // photos).
                    imgList.addAll(imgList.size - 1, it.map { path -> ImgInfo(path) })
                    if (imgList.size > 20) {
                        imgList.removeAt(20)
                    }
                    updateSpanCount()
                    innerAdapter.notifyDataSetChanged()
                    scrollToPosition(imgList.size - 1)
                    // Only the newly picked paths are uploaded, not the whole list.
                    uploadPersenter.uploadAll(it)
                }
            }
        } else {
            addMoreView.goneView()
            val iv_post_car_img = viewHolder.findView<ImageView>(R.id.iv_post_car_img)
            viewHolder.findView<View>(R.id.v_take_photo).goneView()
            // A local path wins over a remote URL, and with neither the cell is cleared and shows
            // the take-photo hint.
            if (entity.path.isNotEmptyStr()) {
                iv_post_car_img.loadImage("file://${entity.path}")
            } else if (entity.url.isNotEmptyStr()) {
                iv_post_car_img.loadImage(entity.url)
            } else {
                iv_post_car_img.clearImage()
                val takePhotoView = viewHolder.findView<View>(R.id.v_take_photo)
                takePhotoView.showView()
            }
            val uploadView = viewHolder.findView<UploadView>(R.id.upload_view)
            when {
                entity.state == ImgInfo.READY -> uploadView.resetState()
                entity.state == ImgInfo.UPLOADING -> uploadView.showProgress(entity.progress)
                entity.state == ImgInfo.SUCCESS -> uploadView.showDeleteOnly()
                entity.state == ImgInfo.FAIL -> uploadView.showWrongImage()
                else -> uploadView.resetViews()
            }
            // After removal the add placeholder is restored when the list was full and had none,
            // and the span count and counter are refreshed.
            uploadView.setDeleteListener {
                imgList.removeAt(position)
                innerAdapter.notifyItemRemoved(position)
                innerAdapter.notifyItemRangeChanged(position, innerAdapter.itemCount)
                val last = imgList[imgList.size - 1]
                if (last.type != ImgInfo.ADD) {
                    imgList.add(ImgInfo())
                    innerAdapter.notifyItemInserted(imgList.size - 1)
                }
                updateSpanCount()
                updateCounter()
            }
            viewHolder.itemView.onClick {
                openPreview(position)
            }
        }
    }

    /**
     * A list holding only the add entry uses one row with bottom padding; anything longer uses two
     * rows with no padding.
     */
    private fun updateSpanCount() {
        if (imgList.size == 1) {
            innerLayoutManager.spanCount = 1
            setPadding(0, 0, 0, context.dip(12))
        } else {
            innerLayoutManager.spanCount = 2
            setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Applies the list returned from preview: it re-adds a placeholder if there is room and
     * uploads every real entry that still has no URL.
     */
    private fun replaceImages(list: ArrayList<ImgInfo>) {
        imgList.clear()
        imgList.addAll(list)
        if (imgList.size < 20) {
            imgList.add(ImgInfo())
        }
        updateSpanCount()
        innerAdapter.notifyDataSetChanged()
        uploadPersenter.uploadAll(imgList.filter { it.type != ImgInfo.ADD && it.url.isEmptyStr() }.map { it.path })
        updateCounter()
    }

    /**
     * Preview gets only real photos plus the tapped index, and its returned list replaces imgList;
     * the subscription is bound to the activity's DESTROY event.
     */
    private fun openPreview(position: Int) {
        ActivityResultStarter.with(mContext)
                .request(Intent(mContext, PreviewActivity::class.java), "index" to position, "list" to imgList.filter { it.type != ImgInfo.ADD }, "rotateEnable" to true)
                .compose(mView.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe({
                    val list = it.getParcelableArrayListExtra<ImgInfo>("list")
                    replaceImages(list)
                }, { it.printStackTrace() })
    }

    /**
     * 是否为相同的图片列表
     */
    fun isSameImgList(oldImgList: List<ImgInfo>?, newImgList: List<ImgInfo>?): Boolean {
        // Both null counts as the same list, and exactly one null counts as different.
        if (oldImgList.isNull() && newImgList.isNull()) {
            return true
        }
        if (oldImgList.isNull() && newImgList.isNotNull() || oldImgList.isNotNull() && newImgList.isNull()) {
            return false
        }
        return if (oldImgList!!.size != newImgList!!.size) {
            false
        } else {
            // Sorting by path makes the order irrelevant, and ImgInfo equality decides the rest;
            // e.g. [b, a] and [a, b] compare as equal.
            val oldList = oldImgList.sortedWith(compareBy<ImgInfo> { it.path })
            val newList = newImgList.sortedWith(compareBy<ImgInfo> { it.path })
            oldList == newList
        }
    }

    /**
     * 填充图片列表
     */
    fun setImgList(newImgList: List<String>?) {
        // A null or empty input leaves the current list untouched; otherwise every entry starts as
        // SUCCESS with type MORE.
        if (!newImgList.isNullOrEmpty()) {
            this.imgList.clear()
            newImgList.forEach {
                imgList.add(ImgInfo(it, ImgInfo.SUCCESS, ImgInfo.MORE))
            }
            if (this.imgList.size < 20) {
                imgList.add(ImgInfo())
            }
            innerAdapter.setData(this.imgList)
            scrollToPosition(this.imgList.size - 1)
            updateSpanCount()
            updateCounter()
        }
    }

    /**
     * Resets the entry to READY; only a cell currently laid out is refreshed, and off-screen cells
     * pick up the state when next bound.
     */
    override fun trackPage(path: String) {
        val index = indexOfPath(path)
        if (index < 0) {
            return
        }
        imgList[index].state = ImgInfo.READY
        val lm = innerLayoutManager
        val itemView = lm.findViewByPosition(index)
        itemView?.findViewById<com.ralrevel.kotlin.modules.cars.UploadView>(R.id.upload_view)?.resetState()
    }


    /**
     * Stores the progress on the entry so a cell that is bound later still shows it.
     */
    override fun trackEventValue(path: String, i: Int) {
        val index = indexOfPath(path)
        if (index < 0) {
            return
        }
        val it = imgList[index]
        it.state = ImgInfo.UPLOADING
        it.progress = i
        val lm = innerLayoutManager
        val itemView = lm.findViewByPosition(index)
        itemView?.findViewById<com.ralrevel.kotlin.modules.cars.UploadView>(R.id.upload_view)?.showProgress(i)
    }

    /**
     * Records the returned URL, marks the entry SUCCESS and advances the dialog's uploaded/all
     * figures.
     */
    override fun trackEventParam(path: String, url: String) {
        val index = indexOfPath(path)
        if (index < 0) {
            return
        }
        var imgInfo = imgList[index]
        imgInfo.url = url
        imgInfo.state = ImgInfo.SUCCESS
        updateCounter()
        val lm = innerLayoutManager
        val itemView = lm.findViewByPosition(index)
        itemView?.findViewById<com.ralrevel.kotlin.modules.cars.UploadView>(R.id.upload_view)?.showDeleteOnly()
        val uploadedCount = imgList.filter { it.url.isNotEmptyStr() }.size
        val allCount = imgList.filter { it.type != ImgInfo.ADD }.size
        numberDialog.setProgress(uploadedCount, allCount)
        // When a submit is pending and no real photo lacks a URL, the list is handed to mView and
        // checkUploadFinished is skipped.
        if (uploadPending) {
            val noUploadList = imgList.filter { it.url.isEmptyStr() && it.type != ImgInfo.ADD }
            if (noUploadList.isEmpty()) {
                uploadPending = false
                numberDialog.dismiss()
                mView.showImageList(imgList)
                return
            }
        }
        checkUploadFinished()
    }

    /**
     * Clearing uploadPending means a later success will not auto-submit, so startUploadPending has
     * to be called again.
     */
    override fun trackEvent(path: String) {
        val index = indexOfPath(path)
        if (index < 0) {
            return
        }
        imgList[index].state = ImgInfo.FAIL
        uploadPending = false
        val lm = innerLayoutManager
        val itemView = lm.findViewByPosition(index)
        itemView?.findViewById<com.ralrevel.kotlin.modules.cars.UploadView>(R.id.upload_view)?.showWrongImage()
        updateCounter()
        checkUploadFinished()
    }

    fun checkUploadFinished() {
        // Uploads count as finished when no real entry is in a state other than SUCCESS or FAIL;
        // any FAIL then shows the network message.
        val uploadingList = imgList.filter { it.state != ImgInfo.SUCCESS && it.state != ImgInfo.FAIL && it.type != ImgInfo.ADD }
        if (uploadingList.isEmpty()) {
            numberDialog.dismiss()
            val failList = imgList.filter { it.state == ImgInfo.FAIL && it.type != ImgInfo.ADD }
            if (failList.isNotEmpty()) {
                mView.showMessage("当前网络太差，请检查网络")
            }
        }
    }

    /**
     * Relies on ImgInfo equality matching an entry built from the path alone; -1 means no match,
     * and every callback returns early in that case.
     */
    private fun indexOfPath(path: String) = imgList.indexOf(ImgInfo(path))

    private fun updateCounter() {
        // Successes are real photos with a URL, and checked photos are real ones with a URL or a
        // path; e.g. 3 uploaded of 5 shows "3/5", and no successes passes null.
        val successCount = imgList.filter { it.url.isNotEmptyStr() && it.type != ImgInfo.ADD }.size
        val checkCount = imgList.filter { (it.url.isNotEmptyStr() || it.path.isNotEmptyStr()) && it.type != ImgInfo.ADD }.size
        // When every checked photo is uploaded, the first successCount visible cells switch to
        // delete-only.
        if (successCount == checkCount) {
            for (index in 0 until successCount) {
                val lm = innerLayoutManager
                val itemView = lm.findViewByPosition(index)
                itemView?.findViewById<com.ralrevel.kotlin.modules.cars.UploadView>(R.id.upload_view)?.showDeleteOnly()
            }
        }
        if (successCount > 0) {
            mView.showError2("$successCount/$checkCount")
        } else {
            mView.showError2(null)
        }
    }

    /**
     * Only photos that failed are sent again; ones still uploading finish through the callbacks,
     * which close the dialog once all have URLs.
     */
    fun startUploadPending() {
        val noUploadList = imgList.filter { it.url.isEmptyStr() && it.type != ImgInfo.ADD }
        if (noUploadList.isNotEmpty()) {
            uploadPending = true
            val uploadedCount = imgList.filter { it.url.isNotEmptyStr() }.size
            val allCount = imgList.filter { it.type != ImgInfo.ADD }.size
            numberDialog.showProgress(uploadedCount, allCount)
            val failList = imgList.filter { it.url.isEmptyStr() && it.type != ImgInfo.ADD && it.state == ImgInfo.FAIL }
            if (failList.isNotEmpty()) {
                uploadPersenter.uploadAll(failList.map { it.path })
            }
        } else {
            mView.showImageList(imgList)
        }
    }

    fun validateUploadCount(): Boolean {
        val uploadCount = imgList.filter { it.type != ImgInfo.ADD }.size
        // Between one and four photos is rejected, while zero passes here and is left to
        // hasNoImages.
        if (uploadCount in 1..4) {
            mView.showMessage("请至少上传五张照片")
            return false
        }
        // Rejects the same local path chosen twice.
        if (StringUtil.hasDuplicate(imgList.filter { it.path.isNotEmptyStr() && it.type != ImgInfo.ADD }.map { it.path })) {
            mView.showMessage("请勿将同一张照片重复上传")
            return false
        }
        return true
    }

    /**
     * True when the list holds nothing but the add placeholder, or nothing at all.
     */
    fun hasNoImages(): Boolean {
        val uploadCount = imgList.filter { it.type != ImgInfo.ADD }
        return uploadCount.isEmpty()
    }

}
