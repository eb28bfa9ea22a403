/*
 * A two-column RecyclerView grid of car images that ends with an add placeholder (type ADD) while
 * there is room, lets the user pick, preview, replace and delete images, and sends local files to
 * UploadPresenter2. The presenter reports back through the EventTracker callbacks. Each callback
 * finds the item by path, stores its new state in imgList and updates the visible UploadView.
 * updateCounts reports uploaded and total counts to the host ImageEditView, and once every image
 * has a url, uploadPendingImages hands imgList to the view. startUpload and uploadPendingImages
 * set the uploading flag, which lets a later success trigger another pass over pending images.
 */
package com.ralrevel.kotlin.modules.correct_vin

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
import com.ralrevel.kotlin.modules.cars.UploadView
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
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.ScreenUtils2
import com.trello.rxlifecycle.android.ActivityEvent
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

//拍照界面时，相册，拍照，替换添加图片，同一图片上传刷新显示处理
class CorrectVinImageLayout(val mContext: Context, attrs: AttributeSet?) : RecyclerView(mContext, attrs), EventTracker {

    /**
     * The host screen, cast from the context. It receives counts, messages, the loading signal and
     * the final image list.
     */
    var mView: ImageEditView
    var uploadPersenter: UploadPresenter2
    /**
     * Limit on real images. The placeholder is counted in imgList.size, so a full list holds
     * maxNumber images and no ADD item.
     */
    var maxNumber = 6  //最大选择张数
    /**
     * True between startUpload or uploadPendingImages starting a batch and uploadPendingImages
     * finding nothing left to upload.
     */
    private var uploading = false

    //图片集合: [pic1],[pic2],...,[添加]
    val imgList = ArrayList<ImgInfo>()
    var itemHint = "添加车辆外观、内饰图\n（选填）"

    /**
     * Cell size in pixels, computed once in init and applied to every bound item.
     */
    var layoutHeight = 0
    var layoutWidth = 0

    lateinit var innerLayoutManager: GridLayoutManager
    lateinit var innerAdapter: RPAdapter<ImgInfo>

    init {

        // The host context must implement ImageEditView, or construction fails with a
        // ClassCastException.
        mView = mContext as ImageEditView
        uploadPersenter = UploadPresenter2(mContext, this, mView,      true  )

        // measure
        val windowWidth = ScreenUtils2.getScreenWidth(context)
        val paddingRecycleView = context.dip(14 + 14 + 14)
        // Example: on a 1080 px screen at density 3, dip(42) = 126, so the width is (1080 - 126) /
        // 2 = 477 and the height is 477 * 228 / 321 ≈ 338 after truncation.
        layoutWidth = ((windowWidth - paddingRecycleView).toFloat() / 2).toInt()
        layoutHeight = (layoutWidth * 228f / 321).toInt()

        innerLayoutManager = GridLayoutManager(context, 1)
        innerLayoutManager.orientation = GridLayoutManager.VERTICAL
        layoutManager = innerLayoutManager
        // The manager is created with one span and switched to two here, so items are laid out two
        // per row.
        innerLayoutManager.spanCount = 2
        val margin = context.dip(12)
        addItemDecoration(ItemColorDecoration(margin))

        // The list starts with only the add placeholder.
        imgList.add(ImgInfo()) //添加

        innerAdapter = RPAdapter<ImgInfo>(context).setLayoutId(R.layout.item_post_car_img_list)
                .withData(imgList)
                .setConverter { h: ViewHelper, item: ImgInfo, p: Int -> bindPositionData(h as Holder, item, p) }
        adapter = innerAdapter
    }

    private fun bindPositionData(holder: Holder, info: ImgInfo, position: Int) {
        // set hint
        holder.setText(R.id.tv_hint, itemHint)

        // set width&height
        val layout = holder.getView<FrameLayout>(R.id.fl_parent)
        layout.layoutParams.width = layoutWidth
        layout.layoutParams.height = layoutHeight

        val addMoreView = holder.getView<View>(R.id.ll_add_more)
        if (info.type == ImgInfo.ADD) {
            //add图标
            addMoreView.showView()
            addMoreView.onClick {
                //获取要选择的图片数
                var canSelectNumbers = maxNumber - imgList.size
                val lastImgInfo = imgList[imgList.size - 1]
                if (lastImgInfo.type == ImgInfo.ADD) {
                    canSelectNumbers++
                }

                PhotoPicker.showMultiImagePicker(rootView, mView, canSelectNumbers) { list ->
                    //图片添加到ImgList中
                    val picList = list.map {
                        ImgInfo(it)
                    }
                    // Picked images go in before the trailing placeholder.
                    imgList.addAll(imgList.size - 1, picList)
                    if (imgList.size > maxNumber) {
                        // The picker is capped at the free slots, so an overflow past maxNumber is
                        // the placeholder pushed to index maxNumber. Example: 3 images + ADD + 3
                        // picked = 7 items, and index 6 is removed.
                        imgList.removeAt(maxNumber)
                    }
                    //刷新和上传
                    refreshState()
                    innerAdapter.notifyDataSetChanged()
                    scrollToPosition(imgList.size - 1)
                    uploadPersenter.uploadAll(list)
                }
            }

        } else {
            addMoreView.goneView()

            val imageView = holder.getView<ImageView>(R.id.iv_img)
            holder.getView<View>(R.id.v_take_photo).goneView()
            //对应的图片显示
            if (info.path.isNotEmptyStr()) {
                imageView.loadImage("file://${info.path}")
            } else if (info.url.isNotEmptyStr()) {
                imageView.loadImage(info.url)
            } else {
                // With neither a path nor a url, the cell clears its image and shows the
                // take-photo view instead.
                imageView.clearImage()
                //show take photo
                val takePhoto = holder.getView<View>(R.id.v_take_photo)
                takePhoto.showView()
            }

            val uploadView = holder.getView<UploadView>(R.id.upload_view)
            if (info.state == ImgInfo.READY) {
                uploadView.resetState()
            } else if (info.state == ImgInfo.UPLOADING) {
                uploadView.showProgress(info.progress)
            } else if (info.state == ImgInfo.SUCCESS) {
                uploadView.showDeleteOnly()
            } else if (info.state == ImgInfo.FAIL) {
                uploadView.showWrongImage()
            } else {
                uploadView.resetViews()
            }
            // The listener captures the position from bind time. notifyItemRangeChanged makes the
            // later items rebind, so their listeners pick up the shifted positions.
            uploadView.setDeleteListener {
                imgList.removeAt(position)

                innerAdapter.notifyItemRemoved(position)
                innerAdapter.notifyItemRangeChanged(position, innerAdapter.itemCount)

                val lastImgInfo = imgList[imgList.size - 1]
                // If the list was full there was no placeholder, so deleting one image brings it
                // back at the end.
                if (lastImgInfo.type != ImgInfo.ADD) {
                    imgList.add(ImgInfo())
                    innerAdapter.notifyItemInserted(imgList.size - 1)
                }

                refreshState()
                updateCounts()
            }

            holder.itemView.onClick {
                // Images come before the placeholder, so this adapter position equals the index in
                // the filtered list sent to the preview.
                openPreview(position)
            }
        }
    }

    /**
     * Applies the list returned by the preview and adds the placeholder if there is room. Images
     * without a url are sent to upload, and the counts are refreshed.
     */
    private fun replaceImages(list: ArrayList<ImgInfo>) {
        imgList.clear()
        imgList.addAll(list)
        if (imgList.size < maxNumber){
            imgList.add(ImgInfo())
        }
        refreshState()
        innerAdapter.notifyDataSetChanged()
        uploadPersenter.uploadAll(imgList.filter {
            it.type != ImgInfo.ADD && it.url.isEmptyStr()
        }.map {
            it.path
        })
        updateCounts()
    }

    /**
     * Replaces the contents with the given strings, each built as an ImgInfo with state SUCCESS
     * and type MORE. The adapter is given the list through setData rather than notifications.
     */
    fun setImageList(list : List<String>){
        imgList.clear()
        for (s in list) {
            imgList.add(ImgInfo(s, ImgInfo.SUCCESS, ImgInfo.MORE))
        }
        if (imgList.size < maxNumber){
            imgList.add(ImgInfo())
        }

        innerAdapter.setData(imgList)
        refreshState()
        updateCounts()
    }

    //打开预览
    private fun openPreview( index : Int){
        // Starts PreviewActivity with the start index, firstEnable false and the images without
        // the placeholder. The result stream is bound to the host's DESTROY event, and errors are
        // only printed.
        ActivityResultLauncher.with(mContext).startForResult(Intent(mContext, PreviewActivity::class.java),
                "index" to index, "firstEnable" to false, "list" to imgList.filter {
            it.type != ImgInfo.ADD
        }).compose(mView.bindActivityEvent<Intent>(ActivityEvent.DESTROY)).subscribe({
            val list = it.getParcelableArrayListExtra<ImgInfo>("list")
            replaceImages(list)
        }, {
            it.printStackTrace()
        })
    }

    // EventTracker
    override fun trackPage(path: String) {
        // indexOf compares against a new ImgInfo(path), so matching relies on ImgInfo's equality.
        // A result of -1 means the image is no longer listed, for example after a delete, and the
        // callback is ignored.
        val index = indexOfPath(path)
        if (index < 0) return

        val info = imgList[index]
        info.state = ImgInfo.READY

        // update view
        val holderView = innerLayoutManager.findViewByPosition(index)
        val uploadView = holderView?.findViewById<UploadView>(R.id.upload_view)
        uploadView?.resetState()
    }

    override fun trackEventValue(path: String, progress: Int) {
        val index = indexOfPath(path)
        if (index < 0) return

        val info = imgList[index]
        info.state = ImgInfo.UPLOADING
        info.progress = progress

        // update view
        val holderView = innerLayoutManager.findViewByPosition(index)
        val uploadView = holderView?.findViewById<UploadView>(R.id.upload_view)
        uploadView?.showProgress(progress)
    }

    override fun trackEventParam(path: String, url: String) {
        val index = indexOfPath(path)
        if (index < 0) return

        val info = imgList[index]
        info.url = url
        info.state = ImgInfo.SUCCESS

        // update view
        val holderView = innerLayoutManager.findViewByPosition(index)
        val uploadView = holderView?.findViewById<UploadView>(R.id.upload_view)
        uploadView?.showDeleteOnly()
        updateCounts()
        // While a batch upload is running, a success with no other image still in flight checks for
        // pending images again. Once none remain, uploadPendingImages hands the list to the view.
        if (uploading && imgList.none {
                    it.type != ImgInfo.ADD && it.url.isEmptyStr() && it.state != ImgInfo.FAIL
                }) {
            uploadPendingImages()
        }
    }

    override fun trackEvent(path: String) {
        val index = indexOfPath(path)
        if (index < 0) return

        val info = imgList[index]
        info.state = ImgInfo.FAIL

        // update view
        val holderView = innerLayoutManager.findViewByPosition(index)
        val uploadView = holderView?.findViewById<UploadView>(R.id.upload_view)
        uploadView?.showWrongImage()
        updateCounts()
        // Items that are neither SUCCESS nor FAIL are still ready or uploading. Only when none
        // remain and at least one has failed is the network message shown, so it appears once per
        // settled batch.
        val uploadingOrPrepare = imgList.filter {
            it.state != ImgInfo.SUCCESS && it.state != ImgInfo.FAIL && it.type != ImgInfo.ADD
        }
        if (uploadingOrPrepare.isEmpty()) {
            val uploadFail = imgList.filter {
                it.state == ImgInfo.FAIL && it.type != ImgInfo.ADD
            }
            if (uploadFail.isNotEmpty()) {
                mView.showMessage("当前网络太差，请检查网络")
            }
        }
    }

    private fun indexOfPath(path: String): Int {
        return imgList.indexOf(ImgInfo(path))
    }

    private fun updateCounts() {
        // Example: three images where two have a url gives swapImages(2, 3).
        val successUpload = imgList.filter {
            it.url.isNotEmptyStr() && it.type != ImgInfo.ADD
        }
        val pictureNumbers = successUpload.count()

        val uploadImages = imgList.filter {
            (it.url.isNotEmptyStr() || it.path.isNotEmptyStr()) && it.type != ImgInfo.ADD
        }
        val totalNumbers = uploadImages.count()

        if (totalNumbers > 0) {
            mView.swapImages(pictureNumbers, totalNumbers)
        } else {
            mView.swapImages(0, 0)
        }
        // upload success
        if (totalNumbers > 0 && totalNumbers == pictureNumbers) {
            uploadPendingImages()
        }

    }

    fun uploadPendingImages() {
        // Items still lacking a url, including failed ones, are sent again.
        val unUploadImages = imgList.filter {
            it.url.isEmptyStr() && it.type != ImgInfo.ADD
        }
        // upload the rest; when all are uploaded, hand the list to the view
        if (unUploadImages.isNotEmpty()) {
            uploading = true
            uploadPersenter.uploadAll(unUploadImages.map { it.path })
        } else {
            uploading = false
            mView.showImages(imgList)
        }
    }

    fun startUpload() {
        val unUploadImages = imgList.filter {
            it.url.isEmptyStr() && it.type != ImgInfo.ADD
        }
        // If everything already has a url, nothing happens: no loading is shown and showImages is
        // not called here.
        if (unUploadImages.isNotEmpty()) {
            mView.showLoading()
            uploading = true
            uploadPersenter.uploadAll(unUploadImages.map { it.path })
        }
    }

    /**
     * 不能重复添加同一张照片
     */
    fun checkNoDuplicates():Boolean{
        // Fewer than two entries cannot contain a duplicate.
        if (imgList.size < 2) return true
        // Only local paths are compared; items that have only a url are ignored.
        val localImagePaths = imgList.filter {
            it.path.isNotEmptyStr() && it.type != ImgInfo.ADD
        }.map {
            it.path
        }
        if (StringUtil.hasDuplicates(localImagePaths)){
            mView.showMessage("请勿将同一张照片重复上传")
            return false
        }
        return true
    }

    /**
     * 判断是否除去添加图片按钮外，无其他任何图片
     */
    fun isOnlyAddPlaceholder() = imgList.filter { it.type != ImgInfo.ADD }.isEmpty()

    // No extra state to refresh at present
    private fun refreshState(){
    }
}
