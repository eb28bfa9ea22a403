/*
 * Shows a car's photos in a three-column grid and keeps one list of ImgInfo entries as the model
 * for uploads, plate-mixing state and the trailing add tile. bind must run first: it sets the
 * lateinit collaborators, sizes the cells and attaches an RPAdapter whose converter,
 * bindPositionData, draws each entry from its state. Upload callbacks (trackPage, trackEventValue,
 * trackEventParam, trackEvent) and mix callbacks find an entry by path, update its state and
 * redraw its row if that row is laid out. Whatever the row shows, bindPositionData redraws it from
 * the stored state on the next bind. refreshCountText, finishUploadCheck and updateMixResultView
 * then report counts back through mView and mixResultView.
 */
package com.ralrevel.kotlin.modules.mix_plate

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.help.PhotoPicker
import com.ralrevel.kotlin.modules.cars.CarInfoView
import com.ralrevel.kotlin.modules.cars.EventTracker
import com.ralrevel.kotlin.modules.cars.ImageUploadView
import com.ralrevel.kotlin.modules.cars.PreviewActivity
import com.ralrevel.kotlin.modules.cars.UploadPresenter2
import com.ralrevel.kotlin.modules.cars.UploadProgressDialog
import com.ralrevel.kotlin.modules.cars.UploadView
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
import com.ralrevel.price.data.CarInfo
import com.ralrevel.price.data.ImgInfo
import com.branerio.result.ActivityResultLauncher
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.ScreenUtils2
import com.trello.rxlifecycle.android.ActivityEvent
import rx.functions.Action1
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The grid holds at most 20 entries. Where the add tile is present, it is kept as the last entry,
 * so adapter positions of photos equal their indexes in the filtered non-add list.
 */
class MixPhotoImageLayout(val mContext: Context, attrs: AttributeSet?) : RecyclerView(mContext, attrs),
    EventTracker, MixPlateCallback {

    /**
     * Set only in bind. Any callback or check that runs before bind fails on these lateinit
     * fields.
     */
    lateinit var mView: CarInfoView
    lateinit var uploadPersenter: UploadPresenter2
    lateinit var mixPhotoPresenter: MixPhotoPresenter
    lateinit var mixResultView: ItemSelectListener
    lateinit var innerAdapter: RPAdapter<ImgInfo>
    lateinit var innerLayoutManager: GridLayoutManager
    /**
     * Cell size in pixels, computed once in bind and applied to every row's image frame in
     * bindPositionData.
     */
    var layoutWidth = 0
    var layoutHeight = 0
    /**
     * The single model list. Add, delete, preview and upload callbacks all edit it in place and
     * then notify innerAdapter.
     */
    val imgList = ArrayList<ImgInfo>()
    var mNoticeView: ImageUploadView? = null
    var template_id = ""

    /**
     * 是否展示添加状态的ImgInfo
     */
    var showAdd = true

    /**
     * Upload progress dialog shared by trackEventParam, finishUploadCheck and retryFailedUploads,
     * which update or dismiss it.
     */
    val numberDialog = UploadProgressDialog(mContext)
    /**
     * True only during a round started by retryFailedUploads. trackEventParam clears it when every
     * photo has a URL, and trackEvent clears it on any failure.
     */
    private var retryPending = false

    /**
     * @param openAddMore 是否可以添加图片
     */
    fun bind(
        postView: CarInfoView,
        noticeView: ImageUploadView?,
        mixResultView: ItemSelectListener,
        openAddMore: Boolean = true
    ) {
        mView = postView
        mNoticeView = noticeView
        this@MixPhotoImageLayout.mixResultView = mixResultView
        uploadPersenter = UploadPresenter2(mContext, this, postView)
        mixPhotoPresenter = MixPhotoPresenter(this, postView)
        // Three columns share the screen width less dip(54). On a 1080px screen at density 3 that
        // is 918px, then 918 / 3 − 0.5 = 305.5, truncated to 305 wide, and 305 × 228 / 321 =
        // 216.6, truncated to 216 high.
        val width = ScreenUtils2.getScreenWidth(mContext) - context.dip(54)
        val px24 = context.dip(12)
        layoutWidth = ((width.toFloat() / 3) - 0.5).toInt()
        layoutHeight = (layoutWidth * 228f / 321).toInt()
        innerLayoutManager = GridLayoutManager(mContext, 3)
        layoutManager = innerLayoutManager
        // The decoration receives dip(12).
        addItemDecoration(ItemColorDecoration(px24))
        showAdd = openAddMore
        // With openAddMore false no add tile is ever appended, so the user can only work with
        // photos supplied through setImgList or onImagesChanged.
        if (showAdd) {
            imgList.add(ImgInfo())
        }
        innerAdapter = RPAdapter<ImgInfo>(mContext)
                .setLayoutId(R.layout.item_post_car_img_list)
                .withData(imgList)
                .setConverter { h: ViewHelper, item: ImgInfo, p: Int -> bindPositionData(h as Holder, item, p) }
        this@MixPhotoImageLayout.adapter = innerAdapter
    }


    /**
     * findMixIndex probes with MIXING, so this only matches an entry whose path and state equal
     * that probe under ImgInfo's equality. If the row is off screen, only the model changes.
     */
    override fun onTagSelected(path: String) {
        val index = findMixIndex(path, ImgInfo.MIXING)
        if (index < 0) return
        val imgInfo = imgList[index]
        Log.d("mix", "mixing")
        imgInfo.state = ImgInfo.MIXING
        val holder = innerLayoutManager.findViewByPosition(index)
        holder?.findViewById<UploadView>(R.id.upload_view)?.showReplacing()
    }

    /**
     * The matched entry takes the mixed image's url and becomes MIX_SUCCESS. The row then shows
     * only the delete control, as a plain upload success does.
     */
    override fun onTemplateChanged(path: String, url: String) {
        val index = findMixIndex(path, ImgInfo.MIX_SUCCESS)
        if (index < 0) return
        val imgInfo = imgList[index]
        imgInfo.state = ImgInfo.MIX_SUCCESS
        imgInfo.url = url
        val holder = innerLayoutManager.findViewByPosition(index)
        holder?.findViewById<UploadView>(R.id.upload_view)?.showDeleteOnly()
    }

    /**
     * Marks the matched entry MIX_FAIL. A visible row shows showFailure, the same view
     * bindPositionData uses for this state.
     */
    override fun onTextSelected(path: String) {
        val index = findMixIndex(path, ImgInfo.MIX_FAIL)
        if (index < 0) return
        val imgInfo = imgList[index]
        Log.d("mix", "mixfail")
        imgInfo.state = ImgInfo.MIX_FAIL
        val holder = innerLayoutManager.findViewByPosition(index)
        holder?.findViewById<UploadView>(R.id.upload_view)?.showFailure()
    }

    override fun onImagesChanged(list: List<String>?) {
        if (list == null || list.isEmpty()) return
        // Drops the last entry when it is the add entry, so new photos go before it, and keeps at
        // most 20 photos. The add entry is then appended again if there is room, which keeps it
        // last.
        if (imgList.lastOrNull()?.type == ImgInfo.ADD) {
            imgList.removeAt(imgList.size - 1)
        }
        for (url in list) {
            if (imgList.size >= 20) break
            imgList.add(ImgInfo(url, ImgInfo.SUCCESS, ImgInfo.MORE))
        }
        if (imgList.size < 20 && showAdd) {
            imgList.add(ImgInfo())
        }
        innerAdapter.setData(imgList)
        scrollToPosition(imgList.size - 1)
        updateLayout()
        refreshCountText()
    }

    /**
     * Draws one entry. Listeners are re-registered on every bind and capture the position passed
     * in. They stay correct after deletes only because the delete path calls
     * notifyItemRangeChanged, which rebinds later rows.
     */
    private fun bindPositionData(holder: Holder, imgInfo: ImgInfo, position: Int) {
        holder.setChecked(R.id.iv_delete, false)
        // Only the first cell is checked. The decode reads bounds only, so the photo's pixels are
        // not loaded. A portrait first photo (outWidth < outHeight) gets the crop notice; every
        // other case calls showUploadError on the notice view.
        if (position == 0) {
            val bitmap = BitmapFactory.Options()
            bitmap.inJustDecodeBounds = true
            val bitmapFactory = BitmapFactory.decodeFile(imgInfo.path, bitmap)
            if (imgInfo.path.isNotEmptyStr() && bitmap.outWidth < bitmap.outHeight && mNoticeView.isNotNull()) {
                mNoticeView?.showImageUrl("竖版首图展示时会被切割，建议更换为横版图")
            } else if (mNoticeView.isNotNull()) {
                mNoticeView?.showUploadError()
            }
            bitmap.inJustDecodeBounds = false
            // In bounds-only mode the decode normally yields null, so recycle runs only if a
            // bitmap was actually returned.
            if (bitmapFactory.isNotNull()) {
                bitmapFactory.recycle()
            }
        }
        val imgLayout = holder.getView<FrameLayout>(R.id.rl_wrap_image)
        imgLayout.layoutParams.width = layoutWidth
        imgLayout.layoutParams.height = layoutHeight
        val vAdd = holder.getView<View>(R.id.ll_add_more)
        if (imgInfo.type == ImgInfo.ADD) {
            vAdd.showView()
            vAdd.onClick {
                // 最多20张，计算还可选择的张数
                var leftCount = 20 - imgList.size
                // The add tile takes a slot without being a photo, so it is given back. For
                // example, 7 photos plus the tile make 8 entries, so 20 − 8 + 1 = 13 more can be
                // picked.
                val lastImg = imgList[imgList.size - 1]
                if (lastImg.type == ImgInfo.ADD) leftCount++
                PhotoPicker.showMultiImagePicker(rootView, mView, leftCount) { list ->
                    val addList = list.map { p -> ImgInfo(p) }
                    // New entries go just before the last index, ahead of the add tile.
                    imgList.addAll(imgList.size - 1, addList)
                    // Only index 20 is dropped. With 19 photos plus the tile and one pick, the
                    // list reaches 21 and the tile at index 20 is removed, leaving exactly 20
                    // photos.
                    if (imgList.size > 20) {
                        imgList.removeAt(20)
                    }
                    updateLayout()
                    innerAdapter.notifyDataSetChanged()
                    scrollToPosition(imgList.size - 1)
                    // Uploads start by local path. Progress, success and failure come back through
                    // the trackEvent* callbacks, which look entries up by that same path.
                    uploadPersenter.uploadAll(list)
                }
            }
        } else {
            vAdd.goneView()
            val ivImg = holder.getView<ImageView>(R.id.iv_car)
            holder.getView<View>(R.id.v_take_photo).goneView()
            // A local file takes priority over a remote url. With neither, the image is cleared
            // and the take-photo placeholder is shown instead.
            if (imgInfo.path.isNotEmptyStr()) {
                ivImg.loadImage("file://" + imgInfo.path)
            } else if (imgInfo.url.isNotEmptyStr()) {
                ivImg.loadImage(imgInfo.url)
            } else {
                ivImg.clearImage()
                val vPhoto = holder.getView<View>(R.id.v_take_photo)
                vPhoto.showView()
            }

            // 图片的状态
            val uploadView = holder.getView<UploadView>(R.id.upload_view)
            // Rebuilds the upload overlay from the stored state. This is what restores rows whose
            // views were null when a callback fired.
            when (imgInfo.state) {
                ImgInfo.READY -> {
                    uploadView.resetState()
                }
                ImgInfo.UPLOADING -> uploadView.showProgress(imgInfo.progress)
                ImgInfo.SUCCESS -> uploadView.showDeleteOnly()
                ImgInfo.FAIL -> uploadView.showWrongImage()
                ImgInfo.MIXING -> uploadView.showReplacing()
                ImgInfo.MIX_FAIL -> uploadView.showFailure()
                ImgInfo.MIX_SUCCESS -> uploadView.showDeleteOnly()
                else -> uploadView.resetViews()
            }
            // 删除当前图片
            uploadView.setDeleteListener {
                // Only non-add entries are counted, so the last remaining photo can never be
                // deleted.
                if (imgList.count { it.type != ImgInfo.ADD } < 2) {
                    mView.showMessage("至少保留1张")
                } else {
                    imgList.removeAt(position)
                    innerAdapter.notifyItemRemoved(position)
                    innerAdapter.notifyItemRangeChanged(position, innerAdapter.itemCount)
                    val lastImg = imgList[imgList.size - 1]
                    // After deleting from a full list of 20 photos with no tile, the tile is
                    // appended again, for example 20 → 19 photos plus the add tile.
                    if (lastImg.type != ImgInfo.ADD && showAdd) {
                        imgList.add(ImgInfo())
                        innerAdapter.notifyItemInserted(imgList.size - 1)
                    }
                    updateLayout()
                    refreshCountText()
                    updateMixResultView()
                }
            }
            // 大预览
            holder.itemView.onClick {
                // The index passed is the adapter position. It matches the preview's filtered list
                // because the add tile, when present, comes last.
                startPreview(position)
            }
        }
    }


    /**
     * Two nulls are equal and one null is not. Otherwise the sizes must match and both lists,
     * sorted by path, must be equal under ImgInfo's equality. So order differences are ignored but
     * duplicate counts matter.
     */
    fun isSameImageList(list: List<ImgInfo>?, list2: List<ImgInfo>?): Boolean {
        if (list.isNull() && list2.isNull()) {
            return true
        }
        if ((list.isNull() && list2.isNotNull()) || (list.isNotNull() && list2.isNull())) {
            return false
        }
        val list1 = list!!
        val list3 = list2!!
        if (list1.size != list3.size) {
            return false
        }
        return list1.sortedBy { it.path } == list3.sortedBy { it.path }
    }

    /**
     * Replaces the whole list with fresh entries built from the paths and uploads all of them. No
     * add tile is appended here.
     */
    fun setImgList(paths: List<String>) {
        imgList.clear()
        imgList.addAll(paths.map { ImgInfo(it) })
        updateLayout()
        innerAdapter.notifyDataSetChanged()
        scrollToPosition(imgList.size - 1)
        uploadPersenter.uploadAll(paths)
    }

    /**
     * Loads a saved car's pictures after any current entries. The add tile is removed first and
     * re-appended afterwards if there is room.
     */
    fun setImgList(carInfo: CarInfo) {
        val car_pics = carInfo.car_pics
        if (car_pics == null || car_pics.isEmpty()) {
            return
        }
        if (imgList.lastOrNull()?.type == ImgInfo.ADD) {
            imgList.removeAt(imgList.size - 1)
        }
        for (pic in car_pics) {
            // Maps the server status string to a local state. Any value other than "1", "2" or
            // "3", including "0", becomes SUCCESS.
            val state = when (pic.status) {
                "0" -> ImgInfo.SUCCESS
                "1" -> ImgInfo.MIXING
                "2" -> ImgInfo.MIX_SUCCESS
                "3" -> ImgInfo.MIX_FAIL
                else -> ImgInfo.SUCCESS
            }
            imgList.add(ImgInfo(pic.pic, state, ImgInfo.MORE))
        }
        if (imgList.size < 20 && showAdd) {
            imgList.add(ImgInfo())
        }
        innerAdapter.setData(imgList)
        scrollToPosition(imgList.size - 1)
        updateLayout()
        // Indexes come from the non-add list, which match adapter positions since the tile is
        // last. Rows not laid out yet right after setData are skipped and take their look from
        // bindPositionData instead.
        imgList.filter { it.type != ImgInfo.ADD }.forEachIndexed { index, it ->
            val holder = innerLayoutManager.findViewByPosition(index)
            val uploadView = holder?.findViewById<UploadView>(R.id.upload_view)
            when (it.state) {
                ImgInfo.SUCCESS -> uploadView?.showDeleteOnly()
                ImgInfo.MIXING -> uploadView?.showReplacing()
                ImgInfo.MIX_SUCCESS -> uploadView?.showDeleteOnly()
                ImgInfo.MIX_FAIL -> uploadView?.showWrongImage()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /////////////////////////////////////////////////////////////////////////
    // 上传图片之后的回调方法
    /////////////////////////////////////////////////////////////////////////

    override fun trackPage(path: String) {
        // Upload queued: entries are found with a probe ImgInfo(path), so a path that is not in
        // the list is ignored.
        val index = findImgIndex(path)
        if (index < 0) return

        val imgInfo = imgList[index]
        imgInfo.state = ImgInfo.READY

        val holder = innerLayoutManager.findViewByPosition(index)
        holder?.findViewById<UploadView>(R.id.upload_view)?.resetState()
    }

    /**
     * The progress is stored on the entry, so a row bound later shows the same value.
     */
    override fun trackEventValue(path: String, progress: Int) {
        val index = findImgIndex(path)
        if (index < 0) return

        val imgInfo = imgList[index]
        imgInfo.state = ImgInfo.UPLOADING
        imgInfo.progress = progress

        val holder = innerLayoutManager.findViewByPosition(index)
        holder?.findViewById<UploadView>(R.id.upload_view)?.showProgress(progress)
    }

    /**
     * Upload succeeded. The dialog shows the number of entries with a URL against all photos, for
     * example showProgress(3, 5).
     */
    override fun trackEventParam(path: String, url: String) {
        val index = findImgIndex(path)
        if (index < 0) return

        val imgInfo = imgList[index]
        imgInfo.url = url
        imgInfo.state = ImgInfo.SUCCESS

        refreshCountText()

        val holder = innerLayoutManager.findViewByPosition(index)
        holder?.findViewById<UploadView>(R.id.upload_view)?.showDeleteOnly()

        val successImgValue = imgList.filter { it.url.isNotEmptyStr() }.size
        val allImgValue = imgList.filter { it.type != ImgInfo.ADD }.size
        numberDialog.showProgress(successImgValue, allImgValue)
        // A retry round ends here once every photo has a URL, or in trackEvent when an upload
        // fails. Here it closes the dialog and hands the list to mView.showImages instead of
        // running finishUploadCheck.
        if (retryPending && imgList.none { it.url.isEmptyStr() && it.type != ImgInfo.ADD }) {
            retryPending = false
            numberDialog.dismiss()
            mView.showImages(imgList)
            return
        }
        // Outside a finished retry round, this decides whether the dialog closes and the network
        // message appears.
        finishUploadCheck()
    }

    /**
     * Upload failed. Clearing retryPending means a retry round never reaches showImages once any
     * upload in it fails.
     */
    override fun trackEvent(path: String) {
        val index = findImgIndex(path)
        if (index < 0) return

        val imgInfo = imgList[index]
        Log.d("upload", "uploadFail:${imgInfo.position}")
        imgInfo.state = ImgInfo.FAIL
        retryPending = false
        val holder = innerLayoutManager.findViewByPosition(index)
        holder?.findViewById<UploadView>(R.id.upload_view)?.showWrongImage()
        refreshCountText()
        finishUploadCheck()
    }

    /**
     * Runs after each upload result. When nothing is still pending it closes the dialog and shows
     * the network message if any photo is FAIL. It always refreshes the mix count.
     */
    fun finishUploadCheck() {
        // Every state except SUCCESS, FAIL and the mix states counts as unfinished here.
        val uploadingImg = imgList.filter {
            it.state !in arrayOf(ImgInfo.SUCCESS, ImgInfo.FAIL, ImgInfo.MIXING, ImgInfo.MIX_SUCCESS, ImgInfo.MIX_FAIL) && it.type != ImgInfo.ADD
        }
        if (uploadingImg.isEmpty()) {
            //图片全部上传成功或失败
            numberDialog.dismiss()
            val errorImage = imgList.filter { it.state == ImgInfo.FAIL && it.type != ImgInfo.ADD }
            if (errorImage.isNotEmpty()) {
                mView.showMessage("当前网络太差，请检查网络")
            }
        }
        updateMixResultView()
    }

    /**
     * 更新替换车牌的结果
     * */
    fun updateMixResultView() {
        // Reports photos that have a source but no URL yet. With 5 photos of which 3 are uploaded,
        // it passes 2 to onItemSelected.
        val allUploadImg = imgList.filter { it.url.isNotEmptyStr() && it.type != ImgInfo.ADD }
        val source = imgList.filter { (it.url.isNotEmptyStr() || it.path.isNotEmptyStr()) && it.type != ImgInfo.ADD }
        mixResultView.onItemSelected(source.size - allUploadImg.size)
    }

    /**
     * Matches on path, the given state and MORE together, so a different state at the same path
     * gives −1.
     */
    private fun findMixIndex(path: String, state: Int): Int {
        return imgList.indexOf(ImgInfo(path, state, ImgInfo.MORE))
    }

    private fun findImgIndex(path: String): Int {
        return imgList.indexOf(ImgInfo(path))
    }

    /**
     * The first list holds entries that already have a URL. When every photo is SUCCESS or
     * MIX_SUCCESS, the first N visible rows are switched to delete-only.
     */
    private fun refreshCountText() {
        val uploadFail = imgList.filter { it.url.isNotEmptyStr() && it.type != ImgInfo.ADD }
        val allUploadImg = imgList.filter { (it.url.isNotEmptyStr() || it.path.isNotEmptyStr()) && it.type != ImgInfo.ADD }
        val correctUploadImg = imgList.filter {
            (it.url.isNotEmptyStr() || it.path.isNotEmptyStr())
                    && it.type != ImgInfo.ADD
                    && (it.state == ImgInfo.SUCCESS || it.state == ImgInfo.MIX_SUCCESS)
        }
        if (allUploadImg.size == correctUploadImg.size) {
            // 所有图片都上传成功
            for (index in 0 until allUploadImg.size) {
                val view = innerLayoutManager.findViewByPosition(index)
                view?.findViewById<UploadView>(R.id.upload_view)?.showDeleteOnly()
            }
        }
        // The label reads uploaded over total, for example "3/5". With nothing uploaded it is
        // cleared with null.
        if (uploadFail.isNotEmpty()) {
            mView.showVinError("${uploadFail.size}/${allUploadImg.size}")
        } else {
            mView.showVinError(null)
        }
    }

    /**
     * If every photo already has a URL, the list goes straight to mView.showImages. Otherwise only
     * FAIL entries are resubmitted by path. Entries still uploading are left alone and end the
     * round through their own callbacks.
     */
    fun retryFailedUploads() {
        if (imgList.any { it.url.isEmptyStr() && it.type != ImgInfo.ADD }) {
            retryPending = true
            numberDialog.showProgress(
                    imgList.filter { it.url.isNotEmptyStr() }.size,
                    imgList.filter { it.type != ImgInfo.ADD }.size
            )
            val requiresRetry = imgList.filter { it.url.isEmptyStr() && it.type != ImgInfo.ADD && it.state == ImgInfo.FAIL }
            if (requiresRetry.isNotEmpty()) {
                uploadPersenter.uploadAll(requiresRetry.map { it.path })
            }
        } else {
            mView.showImages(imgList)
        }
    }

    /**
     * 是否可以开始识别替换车牌号
     * */
    fun canMix(): Boolean {
        // Needs at least one photo, and no entry may be MIXING, since a plate change is already
        // running.
        val uploadedImgCount = imgList.filter { it.type != ImgInfo.ADD }.size
        when {
            uploadedImgCount < 1 -> {
                // 至少上传一张车辆照片
                mView.showMessage("请先上传车辆照片")
                return false
            }
            imgList.filter { it.state == ImgInfo.MIXING }.isNotEmpty() -> {
                mView.showMessage("替换中不可更换车牌")
                return false
            }
        }
        return true
    }

    /**
     * 是否可以提交
     * */
    fun canSubmit(): Boolean {
        // Needs at least five photos. Only entries with a local path go to the duplicate check, so
        // entries known only by URL are never compared.
        val uploadImgCount = imgList.filter { it.type != ImgInfo.ADD }.size
        when {
            uploadImgCount < 5 -> {
                // 至少上传5张照片
                mView.showMessage("请至少上传五张照片")
                return false
            }
            StringUtil.hasDuplicate(imgList.filter {
                it.path.isNotEmptyStr() && it.type != ImgInfo.ADD
            }.map { it.path }) -> {
                // 不能上传重复照片
                mView.showMessage("请勿将同一张照片重复上传")
                return false
            }
        }
        return true
    }

    fun hasNoImages(): Boolean {
        return imgList.filter { it.type != ImgInfo.ADD }.isEmpty()
    }

    /**
     * The step count passed to mView includes the add tile. The span count is three either way;
     * only the bottom padding changes, with dip(12) when the list holds exactly one entry.
     */
    private fun updateLayout() {
        mView.showStep(imgList.size)
        if (imgList.size == 1) {
            innerLayoutManager.spanCount = 3
            setPadding(0, 0, 0, context.dip(12))
        } else {
            innerLayoutManager.spanCount = 3
            setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Takes the list returned by the preview and appends the add tile if there is room. It
     * re-uploads, by path, every photo that still has no URL.
     */
    private fun replaceImgList(list: ArrayList<ImgInfo>) {
        imgList.clear()
        imgList.addAll(list)
        if (imgList.size < 20 && showAdd) {
            imgList.add(ImgInfo())
        }
        updateLayout()
        innerAdapter.notifyDataSetChanged()
        uploadPersenter.uploadAll(imgList.filter { it.type != ImgInfo.ADD && it.url.isEmptyStr() }.map { it.path })
        refreshCountText()
    }

    /**
     * 开始大预览
     */
    private fun startPreview(index: Int) {
        // The preview gets the photo list without the add tile and the tapped index. The
        // subscription is bound to the activity's DESTROY event, and the returned list replaces
        // the grid's contents.
        ActivityResultLauncher.with(mContext)
                .startForResult(Intent(mContext, PreviewActivity::class.java),
                        "firstEnable" to false,
                        "remainPicNum" to 1,
                        "index" to index,
                        "list" to imgList.filter { it.type != ImgInfo.ADD }
                )
                .compose(mView.bindActivityEvent<Intent>(ActivityEvent.DESTROY))
                .subscribe(Action1<Intent> { intent ->
                    val list = intent.getParcelableArrayListExtra<ImgInfo>("list")
                    replaceImgList(list)
                }, Action1<Throwable> { it.printStackTrace() })
    }
}
