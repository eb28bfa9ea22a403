/*
 * Shows a car listing's photos as a horizontal grid of tiles, with an optional trailing add tile,
 * up to PHOTO_TOTAL entries. Picked, previewed or loaded photos all go into the one imgList, which
 * the adapter draws through bindPositionData. UploadPresenter2 reports upload progress back
 * through the EventTracker overrides, and MixPhotoPresenter reports plate mixing through the
 * MixPlateCallback overrides. Each callback updates an ImgInfo's state and the matching on-screen
 * UploadView. setup must run before anything else, because it fills the lateinit presenters,
 * layout manager and adapter. While template_id is not blank, a 3-second poll resends the eligible
 * URLs for mixing until it is cancelled.
 */
package com.ralrevel.kotlin.modules.cars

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
import com.ralrevel.kotlin.modules.mix_plate.MixPhotoPresenter
import com.ralrevel.kotlin.modules.mix_plate.MixPlateCallback
import com.ralrevel.kotlin.util.clearImage
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.loadImageOrigin
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.CarInfo
import com.ralrevel.price.data.ImgInfo
import com.branerio.result.ActivityResultLauncher
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.ScreenUtils2
import com.trello.rxlifecycle.android.ActivityEvent
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Serves as the list view and as the callback target of both presenters, so every upload and mix
 * result lands back on this view.
 */
class PostCarImageLayout(val mContext: Context, attrs: AttributeSet?) : RecyclerView (mContext, attrs), EventTracker,
    MixPlateCallback {

    lateinit var mView: CarInfoView
    lateinit var uploadPersenter: UploadPresenter2
    lateinit var mixPhotoPresenter: MixPhotoPresenter
    lateinit var innerAdapter: RPAdapter<ImgInfo>
    lateinit var innerLayoutManager: GridLayoutManager
    /**
     * Tile size in pixels, computed once in setup and applied to each bound tile.
     */
    var layoutWidth = 0
    var layoutHeight = 0
    var mNoticeView: ImageUploadView? = null

    /**
     * The single source of truth for the tiles. The adapter is handed this list, so changes are
     * made in place and then followed by a notify or setData call.
     */
    val imgList = ArrayList<ImgInfo>()

    /**
     * A blank value means no mixing: polling will not start, and updateParams treats the change
     * from non-blank to empty as the point to submit.
     */
    var template_id: String = ""

    var car_id: String = "0"
    var type: String = "0"


    /**
     * Decides whether an empty ImgInfo is kept as the last entry to act as the add tile. Every
     * path that rebuilds the list re-adds it only while the size stays under PHOTO_TOTAL.
     */
    var isShowAdd = true
    val PHOTO_TOTAL = 20
    /**
     * Upload progress dialog. It is shown by retryFailed, advanced in trackEventParam and
     * dismissed when checkUploadState finds nothing still running.
     */
    val numberDialog = UploadProgressDialog(mContext)

    /**
     * Must be called once before any other method, because it assigns every lateinit field.
     * showAdd seeds the list with the add tile so that an empty grid still offers a way to pick
     * photos.
     */
    fun setup(postView: CarInfoView, noticeView: ImageUploadView?, showAdd: Boolean = true) {

        mView = postView
        mNoticeView = noticeView
        uploadPersenter = UploadPresenter2(mContext, this, mView)
        mixPhotoPresenter = MixPhotoPresenter(this, mView)
        // Three tiles share the screen width minus 54dp. For example, a 1080 px screen at density
        // 3 gives 1080 - 162 = 918, then 918 / 3 - 0.5 = 305.5, which truncates to 305 px wide.
        // The height is 305 * 228 / 321 = 216.6, which truncates to 216 px.
        val layoutWidthTmp = ScreenUtils2.getScreenWidth(mContext) - context.dip(54)
//        大图的宽高：
        layoutWidth = (layoutWidthTmp / 3f - 0.5).toInt()
        layoutHeight = (layoutWidth * 228f / 321).toInt()

        // The grid is horizontal, so the span count is the number of rows. updateSpanCount later
        // switches it between one and two.
        innerLayoutManager = GridLayoutManager(mContext, 1)
        innerLayoutManager.orientation = HORIZONTAL
        layoutManager = innerLayoutManager

        addItemDecoration(ItemColorDecoration(context.dip(12)))

        isShowAdd = showAdd
        if (isShowAdd) {
            imgList.add(ImgInfo())
        }


        innerAdapter = RPAdapter<ImgInfo>(mContext)
                .setLayoutId(R.layout.item_post_car_img_list)
                .withData(imgList)
                .setConverter { h, item, pos -> bindPositionData(h as Holder, item, pos) }
        adapter = innerAdapter
    }

    /**
     * Stores the mix parameters without starting or stopping anything, unlike updateParams.
     */
    fun setParams(template_id: String, car_id: String = "0", type: String = "0"){
        this.template_id = template_id
        this.car_id = car_id
        this.type = type
    }

    /**
     * Clearing a previously set template submits the current photos under the old template_id
     * before it is cleared. Any other change resets finished or running mix states to SUCCESS, so
     * the new template re-mixes every photo, and then starts polling.
     */
    fun updateParams(template_id: String, car_id: String = "0", type: String = "0"){

        this.car_id = car_id
        this.type = type
        if(template_id == "" && !this.template_id.isBlank()){
            submitMix()
            this.template_id = template_id
        }else {
//            重置状态
            if (!this.template_id.isBlank()) {
                imgList.filter { it.state == ImgInfo.MIXING || it.state == ImgInfo.MIX_SUCCESS || it.state == ImgInfo.MIX_FAIL }
                        .forEach { it.state = ImgInfo.SUCCESS }
            }
            this.template_id = template_id
            startMixPolling()
        }
    }

    /**
     * Stops polling first so no further replace requests go out. It then sends the URL of every
     * uploaded photo, excluding the add tile, to loadOriginImages.
     */
    private fun submitMix(){
        cancelPolling()
        if(mixPhotoPresenter.isNull()){
            return
        }
        mixPhotoPresenter.loadOriginImages(imgList.filter { it.type != ImgInfo.ADD && it.url.isNotEmptyStr() }
                .map { it.url }, template_id, car_id, type
        )
    }

    private var subscription: Subscription? = null

    /**
     * Starts at most one poll: it does nothing while a subscription exists or while template_id is
     * blank. The first tick fires immediately and later ticks come every 3000 ms. The observer
     * runs on the io scheduler, so post moves the presenter call onto the view's thread.
     */
    private fun startMixPolling(){
        if(!mixPhotoPresenter.isNull() && template_id.isBlank().not() && !subscription.isNotNull()){
            subscription = Observable.interval(0, 3000, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .subscribe({
                        post {
                            // Only uploaded photos that are still SUCCESS or MIXING are resent, so
                            // MIX_SUCCESS and MIX_FAIL entries drop out of later requests.
                            mixPhotoPresenter.replaceImages(imgList.filter {
                                it.type != ImgInfo.ADD && it.url.isNotEmptyStr() &&
                                (it.state == ImgInfo.MIXING || it.state == ImgInfo.SUCCESS)
                            }
                                    .map { it.url }, template_id, car_id, type)
                        }
                    }, { it.printStackTrace() })
        }
    }

    /**
     * Clearing the field is what lets startMixPolling create a new subscription later.
     */
    private fun cancelPolling(){
        subscription?.unsubscribe()
        subscription = null
    }


    /**
     * Marks a photo as being mixed. The lookup compares against ImgInfo(path, MIXING, MORE), so
     * whether a row matches depends on ImgInfo's equality. findViewByPosition returns null for
     * tiles that are not laid out; those pick up the state on their next bind.
     */
    override fun onTagSelected(path: String) {
        indexOfPathState(path, ImgInfo.MIXING)
                .takeIf { it >= 0 }
                ?.let {
                    imgList[it].apply {
                        Log.d("mix", "mixing")
                        this.state = ImgInfo.MIXING
                        val holder =
                                innerLayoutManager.findViewByPosition(it)?.findViewById<UploadView>(R.id.upload_view)
                        holder?.showReplacing()
                    }
                }
    }

    /**
     * Unlike the other mix callbacks, this one replaces the photo's url with the mixed result and
     * refreshes the whole adapter so the thumbnail reloads.
     */
    override fun onTemplateChanged(path: String, url: String) {
        indexOfPathState(path, ImgInfo.MIX_SUCCESS)
                .takeIf { it >= 0 }
                ?.let {
                    imgList[it].apply {
                        this.state = ImgInfo.MIX_SUCCESS
                        this.url = url
                        val holder =
                                innerLayoutManager.findViewByPosition(it)?.findViewById<UploadView>(R.id.upload_view)
                        holder?.showDeleteOnly()
                    }
                    innerAdapter.notifyDataSetChanged()
                }
    }

    /**
     * Marks the photo as failed to mix, looked up the same way as in onTagSelected, and updates
     * only a visible tile.
     */
    override fun onTextSelected(path: String) {
        indexOfPathState(path, ImgInfo.MIX_FAIL)
                .takeIf { it >= 0 }
                ?.let {
                    imgList[it].apply {
                        Log.d("mix", "mixfail")
                        this.state = ImgInfo.MIX_FAIL
                        val holder =
                                innerLayoutManager.findViewByPosition(it)?.findViewById<UploadView>(R.id.upload_view)
                        holder?.showFailure()
                    }
                }
    }

    /**
     * Replaces every entry with an uploaded SUCCESS photo and re-adds the add tile when there is
     * room. A null or empty list leaves the grid unchanged.
     */
    override fun onImagesChanged(images: List<String>?) {
        if (images.isNullOrEmpty()) return
        imgList.clear()
        images.forEach {
            imgList.add(ImgInfo(it, ImgInfo.SUCCESS, ImgInfo.MORE))
        }
        if (imgList.size < PHOTO_TOTAL && isShowAdd) {
            imgList.add(ImgInfo())
        }
        innerAdapter.setData(imgList)
        scrollToPosition(imgList.size - 1)
        updateSpanCount()
        updateNumber()
    }

    fun isSameStringList(list: List<ImgInfo>?, other: List<ImgInfo>?): Boolean {

        if (list.isNull() && other.isNull()) {
            return true
        }

        if (list.isNull() && other.isNotNull()) {
            return false
        }

        if (list.isNotNull() && other.isNull()) {
            return false
        }

        if (list!!.size != other!!.size) {
            return false
        }

        val listA = list.sortedBy { it.path }
        val listB = other.sortedBy { it.path }

        return listA == listB
    }

    /**
     * Binds one tile. Position 0 also refreshes the notice view, and the yellow flag appears only
     * on a real first photo when a notice view exists.
     */
    private fun bindPositionData(holder: Holder, info: ImgInfo, position: Int) {

        holder.apply {

            setChecked(R.id.iv_yellow_flag, position == 0 && info.type != ImgInfo.ADD
                    && mNoticeView.isNotNull())

            if (position == 0) {
                // inJustDecodeBounds reads only the image size, which is enough to tell a portrait
                // first photo (width less than height) from a landscape one without decoding
                // pixels.
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true

                val bitmap = BitmapFactory.decodeFile(info.path, options)

                if (info.path.isNotEmptyStr() && options.outWidth < options.outHeight && mNoticeView.isNotNull()) {
                    mNoticeView?.showImageUrl("竖版首图展示时会被切割，建议更换为横版图")
                } else if(mNoticeView.isNotNull()){
                    mNoticeView?.showUploadError()
                }
                options.inJustDecodeBounds = false
                if (bitmap.isNotNull()) {
                    bitmap.recycle()
                }
            }

            val flayout = findView<FrameLayout>(R.id.fl_parent)
            flayout.layoutParams.width = layoutWidth
            flayout.layoutParams.height = layoutHeight

            val llAdd = findView<View>(R.id.ll_add_more)
            // The add tile's click works out how many photos may still be picked. For example, 5
            // photos plus the add tile gives 20 - 6 = 14, and since the last entry is the add tile
            // this becomes 15.
            if (info.type == ImgInfo.ADD) {
                llAdd.showView()
                llAdd.onClick {
                    var remainingNum = PHOTO_TOTAL - imgList.size
                    val lastWord = imgList[imgList.size - 1]
                    if (lastWord.type == ImgInfo.ADD) {
                        remainingNum += 1
                    }
                    PhotoPicker.showMultiImagePicker(
                            rootView,
                            mView,
                            remainingNum
                    ) { images ->
                        imgList.addAll(imgList.size - 1, images.map {
                            ImgInfo(it)
                        })
                        if (imgList.size > PHOTO_TOTAL) {
                            imgList.removeAt(PHOTO_TOTAL)
                        }

                        updateSpanCount()
                        innerAdapter.notifyDataSetChanged()
                        scrollToPosition(imgList.size - 1)
                        // 上传图片
                        uploadPersenter.uploadAll(images)
                        startMixPolling()
                    }
                }
            } else {
                llAdd.goneView()
                val imgThumb = findView<ImageView>(R.id.iv_img)
                findView<View>(R.id.v_take_photo).goneView()

                // A remote url takes precedence over the local file. With neither, the tile is
                // cleared and the take-photo overlay is shown.
                if (info.url.isNotEmptyStr()) {
                    imgThumb.loadImageOrigin(info.url)
                } else if (info.path.isNotEmptyStr()) {
                    imgThumb.loadImage("file://" + info.path)
                } else {
                    imgThumb.clearImage()
                    val flTakePhoto = findView<View>(R.id.v_take_photo)
                    flTakePhoto.showView()
                }

                val upload = findView<UploadView>(R.id.upload_view)
                // Maps each ImgInfo state to the overlay UploadView draws. The same calls are made
                // directly by the callbacks for tiles that are already visible.
                when (info.state) {

                    ImgInfo.READY -> {
                        upload.resetState()
                    }

                    ImgInfo.UPLOADING -> {
                        upload.showProgress(info.progress)
                    }

                    ImgInfo.SUCCESS -> {
                        upload.showDeleteOnly()
                    }

                    ImgInfo.FAIL -> {
                        upload.showWrongImage()
                    }

                    ImgInfo.MIXING -> {
                        upload.showReplacing()
                    }

                    ImgInfo.MIX_FAIL -> {
                        upload.showFailure()
                    }

                    ImgInfo.MIX_SUCCESS -> {
                        upload.showDeleteOnly()
                    }

                    else -> {
                        upload.resetViews()
                    }
                }

                // Uses the position captured at bind time. notifyItemRangeChanged rebinds the
                // following tiles so their captured positions shift down. The add tile comes back
                // if deleting made the last entry a photo.
                upload.setDeleteListener {
                    imgList.removeAt(position)
                    innerAdapter.notifyItemRemoved(position)
                    innerAdapter.notifyItemRangeChanged(position, innerAdapter.itemCount)

                    val lastWord = imgList.lastOrNull()
                    if (lastWord?.type != ImgInfo.ADD && isShowAdd) {
                        imgList.add(ImgInfo())
                        innerAdapter.notifyItemInserted(imgList.size - 1)
                    }
                    updateSpanCount()
                    updateNumber()
                }

                itemView.onClick {
                    openPreview(position)
                }

            }

        }
    }

    /**
     * Also reports the entry count to mView.showStep. A single entry uses one row plus 12dp of
     * bottom padding; any other count uses two rows with no padding.
     */
    private fun updateSpanCount() {
        mView.showStep(imgList.size)
        if (imgList.size == 1) {
            innerLayoutManager.spanCount = 1
            setPadding(0, 0, 0, context.dip(12))
        } else {
            innerLayoutManager.spanCount = 2
            setPadding(0, 0, 0, 0)
        }


    }

    /**
     * 替换数据源
     */
    private fun replaceImgList(input: ArrayList<ImgInfo>) {
//        把新的数据集复制并添加到原数据集，并移除原数据集中旧的数据项
        imgList.clear()
        imgList.addAll(input)

        if (imgList.size < PHOTO_TOTAL && isShowAdd) {
            imgList.add(ImgInfo())
        }
//        需要重置 SpanCount
        updateSpanCount()
//        通知适配器数据集已经改变，刷新列表
        innerAdapter.notifyDataSetChanged()
//        上传图片
        uploadPersenter.uploadAll(imgList.filter { it.type != ImgInfo.ADD && it.url.isEmptyStr() }.map { it.path })

        updateNumber()
    }

    /**
     * Passes the tapped index and the photos without the add tile. The result subscription is
     * bound to the activity's DESTROY event, and the returned list replaces imgList.
     */
    private fun openPreview(i: Int) {
        ActivityResultLauncher.with(mContext)
                .startForResult(
                        Intent(mContext, PreviewActivity::class.java),
                        "index" to i,
                        "list" to imgList.filter { it.type != ImgInfo.ADD },
                        "rotateEnable" to true
                )
                .compose(mView.bindActivityEvent(ActivityEvent.DESTROY))
                .subscribe({
                    val returnList = it.getParcelableArrayListExtra<ImgInfo>("list")
                    replaceImgList(returnList)
                }, { it.printStackTrace() })
    }

    /**
     * The take caps new photos at the free slots. For example, 18 photos and 5 new paths adds only
     * 2, which reaches 20, so no add tile is re-added. Only the paths actually added are uploaded.
     */
    fun setImgList(list: List<String>) {
        if (imgList.isEmpty()) return
        // Removes the last entry when it is the add tile, so new items come before it. An
        // empty list returns without changes.
        if (imgList[imgList.size - 1].type == ImgInfo.ADD) {
            imgList.removeAt(imgList.size - 1)
        }
        val added = list.take(PHOTO_TOTAL - imgList.size)
        added.forEach {
            imgList.add(ImgInfo(it))
        }
        if (imgList.size < PHOTO_TOTAL && isShowAdd) {
            imgList.add(ImgInfo())
        }

        //        通知适配器数据集已经改变，刷新列表
        innerAdapter.notifyDataSetChanged()
        scrollToPosition(imgList.size - 1)
        uploadPersenter.uploadAll(added)
        updateSpanCount()
        updateNumber()
        startMixPolling()

    }

    /**
     * Loads saved photos as uploaded entries and maps each server status to a state: "0" to
     * SUCCESS, "1" to MIXING, "2" to MIX_SUCCESS, "3" to MIX_FAIL, and anything else to SUCCESS.
     * Entries with MIXING status are picked up by the poll started at the end.
     */
    fun setImgList(carInfo: CarInfo) {
        if (carInfo.car_pics.isNullOrEmpty()) return
        if (imgList.isEmpty()) return
        // Drops the trailing add tile so loaded pictures go before it. The tile is re-added below
        // only while fewer than PHOTO_TOTAL entries exist.
        if (imgList[imgList.size - 1].type == ImgInfo.ADD) {
            imgList.removeAt(imgList.size - 1)
        }

        carInfo.car_pics.forEach {
            val tmpState = when (it.status) {
                "0" -> ImgInfo.SUCCESS
                "1" -> ImgInfo.MIXING
                "2" -> ImgInfo.MIX_SUCCESS
                "3" -> ImgInfo.MIX_FAIL
                else -> ImgInfo.SUCCESS
            }
            imgList.add(ImgInfo(it.pic, tmpState, ImgInfo.MORE))
        }
        if (imgList.size < PHOTO_TOTAL && isShowAdd) {
            imgList.add(ImgInfo())
        }

        //        通知适配器数据集已经改变，刷新列表
        innerAdapter.setData(imgList)
        scrollToPosition(imgList.size - 1)
        updateSpanCount()

        // Indexes run over the photos only, so each one lines up with its adapter position, since
        // the add tile is always last. Tiles that are not yet laid out return null and are
        // skipped.
        imgList.filter { it.type != ImgInfo.ADD }
                .forEachIndexed { index, it ->
                    val holder =
                            innerLayoutManager.findViewByPosition(index)?.findViewById<UploadView>(R.id.upload_view)
                    when (it.state) {
                        ImgInfo.SUCCESS -> holder?.showDeleteOnly()
                        ImgInfo.MIXING -> holder?.showReplacing()
                        ImgInfo.MIX_SUCCESS -> holder?.showDeleteOnly()
                        ImgInfo.MIX_FAIL -> holder?.showWrongImage()
                    }
                }
        updateNumber()
        startMixPolling()
    }

    /**
     * The upload presenter reports that a photo is queued. The lookup uses ImgInfo(path), so
     * matching depends on ImgInfo's equality.
     */
    override fun trackPage(path: String) {
        indexOfPath(path)
                .takeIf { it >= 0 }
                ?.let {
                    imgList[it].apply {
                        Log.d("mix", "ready:${this.state}:${this.path}")
                        this.state = ImgInfo.READY
                        val holder =
                                innerLayoutManager.findViewByPosition(it)?.findViewById<UploadView>(R.id.upload_view)
                        holder?.resetState()
                    }
                }
    }

    /**
     * Stores the progress as well, so a tile that is rebound later still shows it.
     */
    override fun trackEventValue(path: String, progress: Int) {
        indexOfPath(path)
                .takeIf { it >= 0 }
                ?.let {
                    imgList[it].apply {
                        Log.d("mix", "uploading:${this.state}:${this.path}")
                        this.state = ImgInfo.UPLOADING
                        this.progress = progress

                        val holder =
                                innerLayoutManager.findViewByPosition(it)?.findViewById<UploadView>(R.id.upload_view)
                        holder?.showProgress(progress)
                    }
                }
    }

    /**
     * An upload finished. The photo gets its url and SUCCESS state, and the dialog counts photos
     * with a url against all photos. During a retry, the last missing url dismisses the dialog and
     * hands the full list to mView.showImages; otherwise checkUploadState decides whether to close
     * the dialog.
     */
    override fun trackEventParam(path: String, url: String) {

        val position = indexOfPath(path)
        if (position < 0) return
        imgList[position].apply {
            Log.d("mix", "uploadSuccess:${this.state}:${this.path}")
            this.url = url
            this.state = ImgInfo.SUCCESS
            updateNumber()

            val holder =
                    innerLayoutManager.findViewByPosition(position)?.findViewById<UploadView>(R.id.upload_view)
            holder?.showDeleteOnly()
        }

        val success = imgList.filter { it.url.isNotEmptyStr() }
        numberDialog.setProgress(
                success.size,
                imgList.filter { it.type != ImgInfo.ADD }.size
        )
        startMixPolling()

        if (pendingUpload) {
            val waitingList = imgList.filter {
                it.url.isEmptyStr() && it.type != ImgInfo.ADD
            }
            if (waitingList.isEmpty()) {
                pendingUpload = false
                numberDialog.dismiss()
                mView.showImages(imgList)
                return
            }
        }

        checkUploadState()

    }

    /**
     * An upload failed. Clearing pendingUpload means a retry in progress will not reach showImages
     * on its own.
     */
    override fun trackEvent(path: String) {
        indexOfPath(path)
                .takeIf { it >= 0 }
                ?.let {
                    imgList[it].apply {
                        Log.d("mix", "uploadFail:${this.state}:${this.path}")
                        this.state = ImgInfo.FAIL
                        pendingUpload = false

                        val holder =
                                innerLayoutManager.findViewByPosition(it)?.findViewById<UploadView>(R.id.upload_view)
                        holder?.showWrongImage()
                    }
                    updateNumber()
                    checkUploadState()
                }
    }

    /**
     * Shows the network message once nothing is still pending and at least one photo has failed.
     */
    fun checkUploadState() {
        // Any state other than SUCCESS, FAIL or the mix states counts as unfinished and keeps the
        // dialog open.
        val inProcess = imgList.filter {
            it.state !in arrayOf(ImgInfo.SUCCESS, ImgInfo.FAIL, ImgInfo.MIXING, ImgInfo.MIX_SUCCESS, ImgInfo.MIX_FAIL)
                    && it.type != ImgInfo.ADD
        }
        if (inProcess.isEmpty()) {
            numberDialog.dismiss()
            val hasFailed = imgList.filter {
                it.state == ImgInfo.FAIL && it.type != ImgInfo.ADD
            }
            if (hasFailed.isNotEmpty()) {
                mView.showMessage("当前网络太差，请检查网络")
            }
        }
    }

    /**
     * True from retryFailed until every photo has a url or any upload fails.
     */
    private var pendingUpload = false

    private fun indexOfPath(path: String) =
            imgList.indexOf(ImgInfo(path))

    private fun indexOfPathState(path: String, state: Int) =
            imgList.indexOf(ImgInfo(path, state, ImgInfo.MORE))

    /**
     * Counts uploaded photos against photos with either a url or a path, and passes them as
     * "uploaded/total", for example "3/5", to showVinError, or null when none are uploaded. When
     * every such photo is SUCCESS or MIX_SUCCESS, the first tiles are set to delete-only.
     */
    private fun updateNumber() {
        val unSpanned = imgList.filter { it.url.isNotEmptyStr() && it.type != ImgInfo.ADD }
        val allSure = imgList.filter { (it.url.isNotEmptyStr() || it.path.isNotEmptyStr()) && it.type != ImgInfo.ADD }
        val hasMixed = imgList.filter { (it.url.isNotEmptyStr() || it.path.isNotEmptyStr()) && it.type != ImgInfo.ADD && (it.state == ImgInfo.SUCCESS || it.state == ImgInfo.MIX_SUCCESS)}
        Log.d("mix", "updateNumber:${unSpanned.size}:${allSure.size}:${hasMixed.size}")
        if(allSure.size == hasMixed.size && allSure.size >= 0){
            for(i in 0 until allSure.size){
                innerLayoutManager.findViewByPosition(i)?.findViewById<UploadView>(R.id.upload_view)
                        ?.showDeleteOnly()
            }
        }
        if (unSpanned.isNotEmpty()) {
            mView.showVinError("${unSpanned.size}/${allSure.size}")
        } else {
            mView.showVinError(null)
        }
    }

    /**
     * Shows the dialog and re-uploads only the FAIL entries; photos still uploading finish through
     * trackEventParam. With nothing missing a url, it goes straight to showImages.
     */
    fun retryFailed() {
        val waitingList =
                imgList.filter {
                    it.url.isEmptyStr() && it.type != ImgInfo.ADD
                }
        if (waitingList.isNotEmpty()) {
            pendingUpload = true
            val success = imgList.filter { it.url.isNotEmptyStr() }
            numberDialog.showProgress(
                    success.size,
                    imgList.filter { it.type != ImgInfo.ADD }.size
            )

            val fails = imgList.filter {
                it.url.isEmptyStr() && it.type != ImgInfo.ADD && it.state == ImgInfo.FAIL
            }
            if(fails.isNotEmpty()) {
                uploadPersenter.uploadAll(fails.map { it.path })
            }
        } else{
            mView.showImages(imgList)
        }
    }

    /**
     * Mixing needs at least one photo and no photo currently in the MIXING state.
     */
    fun checkCanMix():Boolean {
        val imgCount = imgList.filter { it.type != ImgInfo.ADD }.size
        if(imgCount < 1){
            mView.showMessage("请先上传车辆照片")
            return false
        }
        val tmp = imgList.filter { it.state == ImgInfo.MIXING }
        if(tmp.size > 0){
            mView.showMessage("替换中不可更换车牌")
            return false
        }
        return true
    }

    /**
     * Submitting needs at least five photos and no repeated local path among them. Photos that
     * have only a url are not part of the duplicate check.
     */
    fun checkCanSubmit(): Boolean {
        val imgCount = imgList.filter { it.type != ImgInfo.ADD }.size
        if (imgCount < 5) {
            mView.showMessage("请至少上传五张照片")
            return false
        } else {
            val paths = imgList.filter { it.path.isNotEmptyStr() && it.type != ImgInfo.ADD }
                    .map { it.path }
            if (StringUtil.hasDuplicate(paths)) {
                mView.showMessage("请勿将同一张照片重复上传")
                return false
            } else {
                return true
            }
        }
    }

    fun isImgListEmpty(): Boolean {
        val list = imgList.filter { it.type != ImgInfo.ADD }
        return list.isEmpty()
    }

    /**
     * Stops the poll so it does not keep posting to a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelPolling()
    }

}
