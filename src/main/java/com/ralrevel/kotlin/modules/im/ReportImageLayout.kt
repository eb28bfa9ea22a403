/*
 * Shows picked images in a three-column grid, starts their uploads and shows upload progress on
 * each cell. The last cell is an add tile that opens the image picker. The shared imgList feeds
 * the adapter. UploadPresenter2 reports progress back through the EventTracker callbacks, keyed by
 * local path; each callback updates the matching ImgInfo and, if its cell is on screen, that
 * cell's UploadView. startUpload opens a progress dialog in edit mode, and the success callback
 * hands imgList to mView.showImages once every image has a url.
 */
package com.ralrevel.kotlin.modules.im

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
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleView2
import com.ralrevel.kotlin.util.clearImage
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.showView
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
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.functions.Action1

class ReportImageLayout(val mContext: Context, attrs: AttributeSet?) : RecyclerView(mContext, attrs), EventTracker {

    /**
     * Holds the images in grid order, followed by at most one no-arg ImgInfo(), which the code
     * treats as the ADD tile.
     */
    val imgList = arrayListOf<ImgInfo>()
    /**
     * Caps the number of real images; the init block replaces it with attribute index 0, falling
     * back to 6.
     */
    var maxNumber: Int = 6
    var innerLayoutManager: GridLayoutManager
    var innerAdapter: RPAdapter<ImgInfo>
    var uploadPersenter: UploadPresenter2
    /**
     * The cast throws unless the hosting Context implements PeerCircleView2.
     */
    var mView: PeerCircleView2 = mContext as PeerCircleView2
    var layoutWidth: Int = 0
    var layoutHeight: Int = 0

    val numberDialog: UploadProgressDialog
    private var editMode: Boolean = false

    init {
        val a = mContext.obtainStyledAttributes(attrs, R.styleable.PostPeerCircleImageLayout)
        maxNumber = a.getInt(0, 6)
        a.recycle()
        uploadPersenter = UploadPresenter2(mContext, this, mView, true)
        val screenW = ScreenUtils2.getScreenWidth(mContext) - context.dip(42)
        // Splits the screen width, minus 42dp, into three columns. Example: 1080px at density 3
        // gives (1080-126)/3-0.5 = 317.5, truncated to 317; the height becomes 317*228/321 = 225.
        layoutWidth = (screenW.toFloat() / 3 - 0.5).toInt()
        layoutHeight = (layoutWidth * 228f / 321).toInt()

        innerLayoutManager = GridLayoutManager(mContext, 1)
        innerLayoutManager.orientation = GridLayoutManager.VERTICAL
        layoutManager = innerLayoutManager

        innerLayoutManager.spanCount = 3
        addItemDecoration(ItemColorDecoration(context.dip(12)))
        // Seeds the add tile so an empty grid still shows one cell to tap.
        imgList.add(ImgInfo())
        innerAdapter = RPAdapter<ImgInfo>(mContext)
                .setLayoutId(R.layout.item_post_car_img_list)
                .withData(imgList).setConverter { h, item, pos -> bindPositionData(h as Holder, item, pos) }
        adapter = innerAdapter
        numberDialog = UploadProgressDialog(mContext)
    }

    /**
     * Binds one cell; the ADD branch returns early, so the upload-state and listener code below
     * only runs for real images.
     */
    private fun bindPositionData(holder: Holder, data: ImgInfo, position: Int) {
        holder.setText(R.id.text_desc, "添加图片")
        val frameLayout = holder.getView<FrameLayout>(R.id.fl_photo_frame)
        frameLayout.layoutParams.width = layoutWidth
        frameLayout.layoutParams.height = layoutHeight
        val addMoreView = holder.getView<View>(R.id.ll_add_more)
        if (data.type == ImgInfo.ADD) {
            addMoreView.showView()
            holder.getView<ImageView>(R.id.iv_photo).clearImage()
            val addUploadView = holder.getView<UploadView>(R.id.upload_view)
            addUploadView.resetViews()
            // Replaces delete and click listeners a recycled image cell may still carry.
            addUploadView.setDeleteListener { }
            holder.itemView.setOnClickListener(null)
            addMoreView.onClick {
                // Example: with maxNumber 6 and [a, b, ADD], 6-3 = 3, plus 1 for the tile, so 4
                // more can be picked.
                var maxSelectNum = maxNumber - imgList.size
                //如果是上传骗过，要算上添加照片视图
                if (imgList[imgList.size - 1].type == ImgInfo.ADD) {
                    maxSelectNum++
                }
                PhotoPicker.showMultiImagePicker(rootView, mView, maxSelectNum, false) { pathList ->
                    imgList.addAll(imgList.size - 1, pathList.map { ImgInfo(it) })
                    if (imgList.size > maxNumber) {
                        // When the list reaches maxNumber images plus the tile, index maxNumber is
                        // the tile, so the full grid drops it.
                        imgList.removeAt(maxNumber)
                    }
                    onDataChanged()
                    innerAdapter.notifyDataSetChanged()
                    scrollToPosition(imgList.size - 1)
                    // Only the newly picked paths are uploaded; their results come back through
                    // the track callbacks.
                    uploadPersenter.uploadAll(pathList)
                }
            }
            return
        } else {
            addMoreView.goneView()
            val imageView = holder.getView<ImageView>(R.id.iv_photo)
            holder.getView<View>(R.id.v_take_photo).goneView()
            // A local path wins over a remote url; with neither, the take-photo placeholder is
            // shown.
            if (data.path.isNotEmptyStr()) {
                imageView.loadImage("file://${data.path}")
            } else if (data.url.isNotEmptyStr()) {
                imageView.loadImage(data.url)
            } else {
                imageView.clearImage()
                holder.getView<View>(R.id.v_take_photo).showView()
            }
        }

        val uploadView = holder.getView<UploadView>(R.id.upload_view)
        // Restores the cell's look from the stored state, so progress and results reported while
        // the cell was off screen show up on rebind.
        when {
            data.state == ImgInfo.READY -> {
                uploadView.resetState()
            }
            data.state == ImgInfo.UPLOADING -> uploadView.showProgress(data.progress)
            data.state == ImgInfo.SUCCESS -> uploadView.showDeleteOnly()
            data.state == ImgInfo.FAIL -> uploadView.showWrongImage()
            else -> uploadView.resetViews()
        }

        uploadView.setDeleteListener {
            // Removes by the captured position, which is why later cells are rebound below to
            // refresh their captured indices.
            imgList.removeAt(position)
            innerAdapter.notifyItemRemoved(position)
            innerAdapter.notifyItemRangeChanged(position, innerAdapter.itemCount)
            //增加添加图片
            val lastItem = imgList[imgList.size - 1]
            // A full grid has no add tile, so a deletion brings it back at the end.
            if (lastItem.type != ImgInfo.ADD) {
                imgList.add(ImgInfo())
                innerAdapter.notifyItemInserted(imgList.size - 1)

            }
            onDataChanged()
            updateCountText()
        }
        holder.itemView.onClick {
            showPreviewAt(position)
        }
    }

    /**
     * Applies the list returned from the preview screen. The add tile is re-added only below the
     * cap, and images without a url are uploaded again by path.
     */
    private fun replaceImgList(list: ArrayList<ImgInfo>) {
        imgList.clear()
        imgList.addAll(list)
        if (imgList.size < maxNumber) {
            imgList.add(ImgInfo())
        }
        onDataChanged()
        innerAdapter.notifyDataSetChanged()
        uploadPersenter.uploadAll(imgList.filter { it.type != ImgInfo.ADD && it.url.isEmptyStr() }.map { it.path })
        updateCountText()
    }

    private fun showPreviewAt(i: Int) {
        // Sends only real images, so with the tile last the index still matches the grid position.
        // The subscription ends with the activity's DESTROY event, and errors go to ErrorConsumer.
        ActivityResultLauncher.with(mContext)
                .startForResult(Intent(mContext, PreviewActivity::class.java),
                        Pair("index", i),
                        Pair("firstEnable", false),
                        Pair("list", imgList.filter { it.type != ImgInfo.ADD }))
                .compose(mView.bindActivityEvent(ActivityEvent.DESTROY))
                .subscribe(Action1<Intent> {
                    val list = it.getParcelableArrayListExtra<ImgInfo>("list")
                    replaceImgList(list)
                }, ErrorConsumer)
    }

    private fun onDataChanged() {
    }

    override fun trackPage(path: String) {
        // Sets the image back to READY; a -1 index means no image has this path, and the callback
        // does nothing.
        val position = indexOfPath(path)
        if (position < 0) {
            return
        }
        val photo = imgList[position]
        photo.state = ImgInfo.READY
        // Returns null for cells off screen; the stored state is applied when the cell is next
        // bound.
        val findViewByPosition = innerLayoutManager.findViewByPosition(position)
        findViewByPosition?.findViewById<UploadView>(R.id.upload_view)?.resetState()
    }

    override fun trackEventValue(path: String, i: Int) {
        val position = indexOfPath(path)
        if (position < 0) {
            return
        }
        val photo = imgList[position]
        // Stores progress so a rebind shows the same value the live view got.
        photo.state = ImgInfo.UPLOADING
        photo.progress = i
        val findViewByPosition = innerLayoutManager.findViewByPosition(position)
        findViewByPosition?.findViewById<UploadView>(R.id.upload_view)?.showProgress(i)
    }

    override fun trackEventParam(path: String, url: String) {
        val position = indexOfPath(path)
        if (position < 0) {
            return
        }
        val photo = imgList[position]
        // Records the returned url, which the counters and startUpload treat as the mark of a
        // finished upload.
        photo.url = url
        photo.state = ImgInfo.SUCCESS
        val findViewByPosition = innerLayoutManager.findViewByPosition(position)
        findViewByPosition?.findViewById<UploadView>(R.id.upload_view)?.showDeleteOnly()
        updateCountText()


        val count = imgList.filter { it.url.isNotEmptyStr() }.size
        val total = imgList.filter { it.type != ImgInfo.ADD }.size
        numberDialog.setProgress(count, total)
        // In edit mode, the last missing url ends the flow: it closes the dialog, passes the list
        // on, and skips checkUploadFinished.
        if (editMode) {
            val unUploadPhotos = imgList.filter {
                it.url.isEmptyStr() && it.type != ImgInfo.ADD
            }
            if (unUploadPhotos.isEmpty()) {
                editMode = false
                numberDialog.dismiss()
                mView.showImages(imgList)
                return
            }
        }

        checkUploadFinished()
    }

    override fun trackEvent(path: String) {
        val position = indexOfPath(path)
        if (position < 0) {
            return
        }
        val photo = imgList[position]
        // Marks the image FAIL; startUpload later retries only images in this state.
        photo.state = ImgInfo.FAIL
        val findViewByPosition = innerLayoutManager.findViewByPosition(position)
        findViewByPosition?.findViewById<UploadView>(R.id.upload_view)?.showWrongImage()
        updateCountText()
        checkUploadFinished()
    }

    /**
     * 检查上传完成
     */
    fun checkUploadFinished() {
        // Counts real images not yet SUCCESS or FAIL. When none remain, it closes the dialog and
        // shows the network message if any failed; it does not call showImages.
        val unUploadSize = imgList.filter { it.state != ImgInfo.SUCCESS && it.state != ImgInfo.FAIL && it.type != ImgInfo.ADD }
        if (unUploadSize.isEmpty()) {
            numberDialog.dismiss()
            val failPhotos = imgList.filter { it.state == ImgInfo.FAIL && it.type != ImgInfo.ADD }
            if (failPhotos.isNotEmpty()) {
                mView.showMessage("当前网络太差，请检查网络")
            }
        }
    }

    private fun indexOfPath(path: String): Int {
        // Matching relies on ImgInfo equality against a new ImgInfo(path); the result is -1 when
        // nothing matches.
        return imgList.indexOf(ImgInfo(path))
    }

    private fun updateCountText() {
        // Example: 2 uploaded of 5 images with a path or url shows "2/5"; with none uploaded, the
        // text is cleared with null.
        val successSize = imgList.filter { it.url.isNotEmptyStr() && it.type != ImgInfo.ADD }.size
        val total = imgList.filter { (it.url.isNotEmptyStr() || it.path.isNotEmptyStr()) && it.type != ImgInfo.ADD }.size
        if (successSize > 0) {
            mView.showMessage3("$successSize/$total")
        } else {
            mView.showMessage3(null)
        }
    }

    /**
     * 上传不是网络图片的
     */
    fun startUpload() {
        // Collects real images lacking a url; if there are none, the list goes straight to
        // mView.showImages.
        val photos = imgList.filter {
            it.url.isEmptyStr() && it.type != ImgInfo.ADD
        }
        if (photos.isNotEmpty()) {
            // Edit mode lets trackEventParam finish the flow once the last url arrives.
            editMode = true
            val count = imgList.filter { it.url.isNotEmptyStr() }.size
            val total = imgList.filter { it.type != ImgInfo.ADD }.size
            numberDialog.showProgress(count, total)

            // Only FAIL images are restarted; images still uploading keep reporting through the
            // callbacks.
            val failPhotos = imgList.filter { it.url.isEmptyStr() && it.type != ImgInfo.ADD && it.state == ImgInfo.FAIL }
            if (failPhotos.isNotEmpty()) {
                uploadPersenter.uploadAll(failPhotos.map { it.path })
            }
        } else {
            mView.showImages(imgList)
        }
    }

    fun checkNoDuplicates(): Boolean {
        // Returns false and warns when two real images share the same local path.
        val paths = imgList.filter { it.path.isNotEmptyStr() && it.type != ImgInfo.ADD }.map { it.path }
        if (StringUtil.hasDuplicates(paths)) {
            mView.showMessage("请勿将同一张照片重复上传")
            return false
        }
        return true
    }

    fun hasNoImages(): Boolean {
        // True when the list holds only the add tile, or nothing.
        return imgList.filter {
            it.type != ImgInfo.ADD
        }.isEmpty()
    }

}
