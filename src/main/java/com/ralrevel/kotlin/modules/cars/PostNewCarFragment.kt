/*
 * Drives a form for publishing a new car listing or editing an existing one, with an optional
 * video and images. It keeps the chosen IDs in the query map, and the chosen labels in the views.
 * initView wires every control and then restores edit data, which needs the stock adapter built in
 * initDeliveryDay first. Submitting checks the fields in order and may retry a failed video
 * upload. When images exist, it starts their uploads, whose result comes back through
 * showImageList. Both paths end in publish, which signs the fields, posts them, and opens either
 * an existing-car dialog or a success screen.
 */
package com.ralrevel.kotlin.modules.cars

import android.Manifest
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.component.actionsheet.ActionSheet
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.SpanBuilder
import com.ralrevel.kotlin.help.UploadHelper
import com.ralrevel.kotlin.help.UrlClickSpan
import com.ralrevel.kotlin.help.WheelPickerPopups
import com.ralrevel.kotlin.modules.new_car_sale.NewCarSaleDetailActivity
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleHints
import com.ralrevel.kotlin.modules.record_video.VideoPlayActivity
import com.ralrevel.kotlin.modules.record_video.select_video.SelectVideoActivity
import com.ralrevel.kotlin.textwatch.FourDigitDecimalClearWatcher
import com.ralrevel.kotlin.textwatch.RemainingCountWatcher
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.log
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.showAtLocationWithBg
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.CarSelectorActivity
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.City
import com.ralrevel.price.data.Constant
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.data.ModelInfo
import com.ralrevel.price.data.NewCarConfig
import com.ralrevel.price.data.PostNewCarInfo
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.ImageUtil
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.common.crypt.Crypt
import com.branerio.imui.ui.singleClick
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.branerio.permission.RefuseCallback
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations
import com.jmolsmobile.landscapevideocapture.d.d_2
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.NetManager
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.JsonUtils
import kotlinx.android.synthetic.main.fragment_post_new_car.view.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColor
import java.io.File
import java.io.IOException

/**
 * Acts as both the image-upload view and the image-list view that img_layout.attachViews receives
 * in initView. Shared state is the query map, saleCities, openSync, and the video path, URL and
 * upload-pending fields.
 */
class PostNewCarFragment : MvpFragment(),
    ImageUploadView, ImageListView {
    /**
     * Nothing is loaded here; every view and listener is set up in initView.
     */
    override fun initData() {}


    companion object {
        /**
         * Argument key under which publish reads the car id; an empty or missing value is sent as
         * an empty car_id.
         */
        var carIdKey = "car_id"
        /**
         * Argument key for the PostNewCarInfo parcelable that restoreEditState reads when the edit
         * flag is set.
         */
        var newCarInfoKey = "new_car_info"
    }

    /**
     * Starts false. restoreEditState sets it from arguments and turns it back off if no car info
     * parcel came with them. isEdit() blocks model changes and allows a preset exterior colour
     * when true.
     */
    private var edit: Boolean = false

    /**
     * The query keys below index the map that holds the selected IDs and values, as opposed to the
     * display labels held by the TextViews.
     */
    private val modelIdKey = "model_id"
    private val cityIdKey = "city_id"
    private val generalColorKey = "general_color_id"
    private val interiorColorKey = "interior_color"
    private val stockTypeKey = "stock_type" // 1：有现车 2：无现车
    private val deliveryDayKey = "delivery_day"
    /**
     * Overwritten in initView by the online config only when max, min, title and subtitle are all
     * valid. These bounds go to the capture screen, the gallery picker and the player.
     */
    private var maxVideoSeconds = 45 //最长视频时长
    private var minVideoSeconds = 5  //最短视频时长
    /**
     * Remote URL built from the upload response, or taken from the first video_info entry when
     * editing. publish sends it only when it is non-empty.
     */
    private var videoUrl = ""  //视频地址
    /**
     * Local file of the current video. It is also the key of its UploadFile in uploadFiles, so the
     * delete button can cancel an upload still in progress.
     */
    private var videoPath = ""  //本地视频路径

    /**
     * Sent as is_open_sync. The check box listener toggles it, and edit mode forces it to 0.
     */
    private var openSync = 1 //是否开启同行圈 0否1是
    /**
     * Created lazily with mContext. It is styled and added to rl_hint in initTipView, then shown
     * or hidden by the image-upload callbacks.
     */
    val tipView: TextView by lazy {
        TextView(mContext)
    }

    /**
     * Maps each local video path to the UploadFile handed to UploadHelper. An entry is added for
     * every upload and never removed here.
     */
    private val uploadFiles = HashMap<String, UploadFile>()
    /**
     * Sale regions sent by publish. An empty list is sent as a single City(0, 0), which is also
     * what a nationwide selection becomes.
     */
    private var saleCities: MutableList<City> = mutableListOf()

    /**
     * Holds the model id, city id, colour values, stock type and delivery day chosen by the
     * pickers. publish reads from it, except for the exterior colour, which it takes from
     * tv_color.
     */
    private var query: HashMap<String, String> = hashMapOf()

    /**
     * Order matters: initDeliveryDay sets the default stock type and installs the rv_stock
     * adapter, and restoreEditState then overwrites those defaults and casts that adapter to
     * refresh it.
     */
    override fun initView() {
        if (OnlineInfoHelp.getOnLineInfo().desc.carVideo != null) {
            val video = OnlineInfoHelp.getOnLineInfo().desc.carVideo
            // Applies the remote video limits only when the config is complete. Otherwise the 45/5
            // second defaults and the layout's own title text stay.
            if (video.max > 0 && video.title != null && video.subTitle != null && video.min > 0) {
                maxVideoSeconds = video.max
                minVideoSeconds = video.min
                requireView().tv_add_video_title.text = video.title
                // Appends the range to the subtitle as a coloured span, for example "5-45秒" with
                // the defaults. UrlClickSpan is given an empty URL, so it is used here for its
                // colour.
                SpanBuilder().appendText(video.subTitle).apply {
                    appendSpans(
                        "$minVideoSeconds-${maxVideoSeconds}秒",
                        UrlClickSpan(mContext, "", "#ff6600")
                    )
                }.applyTo(requireView().tv_add_video_sub_title)
            }
        }
        requireView().tv_post_desc.text = OnlineInfoHelp.getOnLineInfo().desc.postCar.tips
        requireView().img_layout.attachViews(this, this)
        initClickListeners()
        initPriceWatchers()
        initDeliveryDay()
        initTipView()
        restoreEditState()

        // Html.fromHtml colours only the rule name inside the sentence; tapping the line opens the
        // rules dialog.
        requireView().tv_rule.text =
            Html.fromHtml("使用本服务表明您同意遵守<font color='#2a8cff'>新车发布规范</font>")
        requireView().tv_rule.singleClick {
            PeerCircleHints.showNewCarRules(mContext)
        }
        //点击视频
        requireView().upload_video_view.singleClick {
            // The status values as this handler treats them: 1 empty, so choose a source; 2
            // uploading; 3 uploaded, so open the player; 4 failed, so retry the same local path
            // when the network check passes.
            when (requireView().upload_video_view.status) {
                1 -> {
                    showVideoSourceDialog()
                }
                2 -> showToast("视频上传中，请稍后")
                3 -> openVideoPlayer()
                4 -> {
                    if (!NetManager.checkNet(mContext)) {
                        showToast("当前网络太差，请检查网络")
                        return@singleClick
                    }
                    uploadVideo(videoPath, "")
                }
                else -> {
                }
            }
        }
        //删除视频按钮
        requireView().upload_video_view.iv_v_delete.singleClick {
            // Only an upload in progress (status 2) is cancelled through UploadHelper. In every
            // case the view goes back to the empty state and both path and URL are cleared, so
            // publish sends no video.
            if (requireView().upload_video_view.status == 2) {
                UploadHelper.removeFile(
                    activity!!.application,
                    uploadFiles[videoPath]
                )
            }
            requireView().upload_video_view.setUploadStatus(1)
            videoUrl = ""
            videoPath = ""
        }
        //同行圈开关
        requireView().check_box.setOnCheckedChangeListener { _, isChecked ->
            openSync = if (isChecked) 1 else 0
        }
    }

    //打开视频查看页面
    private fun openVideoPlayer() {
        // The player gets both the local path and the remote URL. It can return a delete flag,
        // which clears the video, or a newly chosen path, which is uploaded.
        QQResult.startForResult(
            mContext,
            Intent(mContext, VideoPlayActivity::class.java)
                .putExtra(Constant.VIDEO_DURATION, maxVideoSeconds)
                .putExtra(Constant.VIDEO_PATH, videoPath)
                .putExtra("video_url", videoUrl)
        )
            .subscribe(
                object : OnResultListener {
                    override fun onResult(intent: Intent) {
                        if (intent.getBooleanExtra("video_delete", false)) {
                            requireView().upload_video_view.setUploadStatus(1)
                            videoUrl = ""
                            videoPath = ""
                        } else {
                            // A missing path becomes empty and only raises a toast; videoPath is
                            // still overwritten with that empty value.
                            val path = intent.getStringExtra("video_path") ?: ""
                            videoPath = path
                            val thumb = intent.getStringExtra(Constant.THUMB_PATH) ?: ""
                            if (path.isNotEmpty()) {
                                uploadVideo(path, thumb)
                            } else {
                                showToast("视频不存在")
                            }
                        }
                    }
                },
                FinishListener { }
            )
    }

    //打开拍摄或相册选择的窗口
    private fun showVideoSourceDialog() {
        // Each item records a tracking event with the same source parameter before it acts.
        // Filming goes through the permission request, and gallery picking opens the selector with
        // the current path and the duration bounds.
        ActionSheet(mContext).create().addItem("拍视频") {
            EventTracker(mContext).trackEventParam("来源", "新车发车页")
                .trackEvent("发车拍视频")
            requestCameraPermission()
        }
            .addItem("从相册选择") {
                EventTracker(mContext).trackEventParam("来源", "新车发车页")
                    .trackEvent("发车上传视频")
                QQResult.startForResult(
                    mContext,
                    Intent(mContext, SelectVideoActivity::class.java)
                        .putExtra("video_selected_path", videoPath)
                        .putExtra("video_duration", maxVideoSeconds)
                        .putExtra("video_minimum", minVideoSeconds)
                )
                    .subscribe(
                        object : OnResultListener {
                            override fun onResult(intent: Intent) {
                                val path = intent.getStringExtra("video_path") ?: ""
                                val thumb = intent.getStringExtra(Constant.THUMB_PATH) ?: ""
                                // An empty result, for example a cancelled pick, leaves the
                                // previous video and its status as they were.
                                if (path.isNotEmpty()) {
                                    videoPath = path
                                    uploadVideo(path, thumb)
                                }
                            }
                        }, FinishListener { }
                    )
            }.show()
    }

    //请求拍摄权限
    private fun requestCameraPermission() {
        // Loading shows before the delayed request. permit() and a refusal hide it, and so does
        // the capture screen finishing (290).
        showLoading()
        // The request runs 200 ms after showLoading, on a Handler of the current thread. It asks
        // for camera, microphone and storage access together.
        Handler().postDelayed({
            PermissionRequest.request(
                activity(), Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).execute(object : PermitCallback {
                override fun permit() {
                    hideLoading()
                    // The output file is named by the current time in milliseconds, for example
                    // 1700000000000.mp4, inside the directory that d_2.a returns.
                    val videoDirectory = File(
                        d_2.a(activity),
                        "${System.currentTimeMillis()}.mp4"
                    )
                    // The min and max passed here are the same second bounds shown in the
                    // subtitle. The capture screen is given this config and the output path under
                    // its own extra keys.
                    val captureConfiguration = CaptureConfiguration(
                        PredefinedCaptureConfigurations.CaptureResolution.RES_EDJ,
                        PredefinedCaptureConfigurations.CaptureQuality.MEDIUM, minVideoSeconds,
                        maxVideoSeconds,
                        30, true
                    )

                    QQResult.startForResult(
                        mContext,
                        Intent(mContext, VideoCaptureActivity::class.java)
                            .putExtra(
                                "com.jmolsmobile.extracaptureconfiguration",
                                captureConfiguration
                            )
                            .putExtra(
                                "com.jmolsmobile.extraoutputfilename",
                                videoDirectory.absolutePath
                            )
                    )
                        .subscribe(
                            object : OnResultListener {
                                override fun onResult(intent: Intent) {
                                    // The capture screen returns the output file name under the
                                    // same extra key it was given. A missing value becomes an
                                    // empty path and a toast.
                                    videoPath =
                                        intent.getStringExtra("com.jmolsmobile.extraoutputfilename") ?: ""
                                    if (videoPath.isNotEmpty()) {
                                        uploadVideo(videoPath, "")
                                    } else {
                                        showToast("视频不存在")
                                    }
                                }
                            }, object : FinishListener {
                                override fun onFinish() {
                                    hideLoading()
                                }
                            }
                        )
                }
            }, RefuseCallback { hideLoading() })
        }, 200L)
    }

    //上传视频
    private fun uploadVideo(path: String, thumb: String) {
        // Shows the uploading state at once, before any progress callback. The UploadFile is
        // stored under its path so the delete button can cancel it.
        requireView().upload_video_view.setUploadStatus(2)
        val file = UploadFile(File(path), status = 0, type = 3)
        uploadFiles[path] = file
        UploadHelper.uploadFile(activity!!.application, file, object : UploadCallback {
            override fun onError(e: IOException) {
                showToast("当前网络太差，请检查网络")
                requireView().upload_video_view.setUploadStatus(4)
                // A failure shows status 4, which a tap or the next submit retries. Clearing the
                // pending flag means a failed retry does not go on to the image step.
                uploadPending = false
            }

            override fun onSuccess(json: String) {
                // An empty response returns before the status or the pending flag change, so the
                // view keeps its uploading state.
                if (json.isEmpty()) {
                    return
                }
                json.log()
                // The playable URL is the response's domain followed by its pic value. The frame
                // URL adds a request for a JPEG still at offset 1, which is shown as the
                // thumbnail.
                videoUrl = JsonUtil.getString(json, "domain") + JsonUtil.getString(json, "pic")
                val frameUrl = "$videoUrl?vframe/jpg/offset/1"
                ImageUtil.getImageLoader(mContext).displayImage(frameUrl, requireView().upload_video_view.iv_v_thumb)
                requireView().upload_video_view.setUploadStatus(3)
                val imgLayout = requireView().img_layout
                // When this upload was a retry started by submitForm, success continues that
                // submit. It checks the image count and starts the pending image uploads, whose
                // results arrive in showImageList.
                if (uploadPending && imgLayout.validateUploadCount()) {
                    imgLayout.startUploadPending()
                }
                uploadPending = false
            }

            override fun onProgress(progress: Float) {
                requireView().upload_video_view.setUploadStatus(2)
            }
        })
    }

    /**
     * Set only by submitForm when it retries a failed video; cleared when that upload ends.
     */
    private var uploadPending = false

    /**
     * The "vin" argument is read but not kept. An edit request with no PostNewCarInfo parcel falls
     * back to a new post. Otherwise the model row is greyed out, the sync check row is hidden, and
     * every picker value and label is copied into query and the views.
     */
    private fun restoreEditState() {
        arguments?.getString("vin")
        edit = arguments?.getBoolean("edit", false) ?: false
        if (edit) {
            openSync = 0  //编辑的时候不用同步
        }
        if (edit) {
            val newCarInfo = arguments?.getParcelable<PostNewCarInfo>(newCarInfoKey)
            if (isNull(newCarInfo)) {
                edit = false
            } else {

                requireView().ll_check.goneView()
                requireView().tv_model.setTextColor(ContextCompat.getColor(mContext, R.color.gray_999999))
                query[modelIdKey] = newCarInfo?.model_id ?: ""
                requireView().tv_model.text = newCarInfo?.model_name ?: ""
                query[generalColorKey] = newCarInfo?.general_color ?: ""
                requireView().tv_color.text = newCarInfo?.general_color ?: ""
                query[interiorColorKey] = newCarInfo?.interior_color ?: ""
                requireView().tv_interior_color.text = newCarInfo?.interior_color_name ?: ""
                query[cityIdKey] = newCarInfo?.city_id ?: ""
                // A missing city id reads as "0", which is parsed as an Int. When CityHelp returns
                // null for the id, the label shows "全国".
                requireView().tv_city.text =
                    CityHelp.getCityNameById((newCarInfo?.city_id ?: "0").toInt()) ?: "全国"
                requireView().et_wholesale_price.setText(newCarInfo?.wholesale_price)
                requireView().et_desc.setText(newCarInfo?.desc)

                val sales = newCarInfo?.sale_locations
                // Goes through updateSaleCities so that the label and saleCities follow the same
                // nationwide rule as a fresh selection.
                if (sales != null && sales.isNotEmpty()) {
                    updateSaleCities(ArrayList(sales))
                }

                // Missing stock type or delivery day fall back to the same defaults as
                // initDeliveryDay. The delivery row is shown only for type "2" when the stored day
                // matches one of the duration options.
                query[stockTypeKey] = newCarInfo?.stock_type ?: "1"
                query[deliveryDayKey] = newCarInfo?.delivery_day ?: NewCarConfigHelper.durationOptions[0].value.orEmpty()

                if (query[stockTypeKey] == "2") {
                    NewCarConfigHelper.durationOptions.forEach {
                        if (it.value == query[deliveryDayKey]) {
                            requireView().tv_delivery_day.text = it.name
                            requireView().ll_delivery_day.showView()
                            requireView().v_delivery_day.showView()
                        }
                    }
                }
                requireView().img_layout.setImgList(newCarInfo?.pic_urls)
                (requireView().rv_stock.adapter as RBAdapter<NewCarConfig>).refresh()
                //编辑的时候取已有视频地址
                if (newCarInfo != null && newCarInfo.video_info != null && newCarInfo.video_info.size > 0) {
                    // Only the first video_info entry is used. With a URL present, the view shows
                    // the uploaded state and a frame thumbnail even though videoPath stays empty.
                    videoUrl = newCarInfo.video_info[0].path
                }
                //编辑的时候直接显示视频封面
                if (videoUrl.isNotEmpty()) {
                    requireView().upload_video_view.setUploadStatus(3)
                    val frameUrl = "$videoUrl?vframe/jpg/offset/1"
                    ImageUtil.getImageLoader(mContext).displayImage(frameUrl, requireView().upload_video_view.iv_v_thumb)
                }
            }
        }
    }

    /**
     * Sets the defaults (stock type "1", the first duration option) and hides the delivery row,
     * which only stock type "2" shows.
     */
    private fun initDeliveryDay() {
        query[stockTypeKey] = "1"
        query[deliveryDayKey] = NewCarConfigHelper.durationOptions[0].value.orEmpty()
        requireView().ll_delivery_day.goneView()
        requireView().v_delivery_day.goneView()
        requireView().ll_delivery_day.singleClick {
            // The picker opens only while a delivery day value is set, which the defaults above
            // guarantee.
            if (query[deliveryDayKey].isNullOrBlank()) {
                return@singleClick
            }
            // The IntRef starts at 0 and is set to the option matching the stored day, so the
            // wheel opens on the current choice or on the first option. The same ref goes to the
            // picker, and the confirm callback reads it to pick the option.
            val index = kotlin.jvm.internal.Ref.IntRef()
            NewCarConfigHelper.durationOptions.forEachIndexed { i, newCarConfig ->
                if (query[deliveryDayKey] == newCarConfig.value) {
                    index.element = i
                }
            }
            WheelPickerPopups.showSingleWheelPopup(mContext,
                "到店时间", PostNewCarFragmentCarConfigPicker(index),
                {
                    val con = NewCarConfigHelper.durationOptions[index.element]
                    requireView().tv_delivery_day.text = con.name
                    query[deliveryDayKey] = con.value.orEmpty()
                }).showAtLocationWithBg(activity(), {}, requireView(), Gravity.BOTTOM)
        }

        // The chips show every stock type except the first entry. subList is a view backed by
        // NewCarConfigHelper.stockTypes.
        val configs = NewCarConfigHelper.stockTypes.subList(1, NewCarConfigHelper.stockTypes.size)
        requireView().rv_stock.adapter = RBAdapter<NewCarConfig>(mContext)
            .setLayoutId(R.layout.pop_car_color_item)
            .withData(configs)
            .setConverter { h, item -> bindStockData(h as Holder, item) }
    }

    /**
     * Called for each chip on every refresh. The chip whose value equals the stored stock type
     * gets the blue selected style, and the rest get the default style.
     */
    private fun bindStockData(holder: Holder, item: NewCarConfig) {
        val tv = holder.getView<TextView>(R.id.tv_name)
        tv.text = item.name
        val layout = holder.getView<LinearLayout>(R.id.ll_item)
        layout.setPadding(0, 0, requireActivity().dip(16), 0)
        if (query[stockTypeKey].isNotEmptyStr() && query[stockTypeKey] == item.value) {
            tv.setTextColor(activity().resources.getColor(R.color.blue_009eff))
            tv.setBackgroundResource(R.drawable.radiob)
        } else {
            tv.setTextColor(activity().resources.getColor(R.color.text2))
            tv.setBackgroundResource(R.drawable.radio_default)
        }
        holder.itemView.singleClick {
            // Taps are ignored while no stock type is stored. Otherwise the tapped value is
            // stored, all chips are re-bound, and the delivery row is shown only for "2".
            if (query[stockTypeKey].isNullOrBlank()) {
                return@singleClick
            }
            query[stockTypeKey] = item.value.orEmpty()
            (requireView().rv_stock.adapter as RBAdapter<NewCarConfig>).refresh()
            requireView().ll_delivery_day.showOrGone(item.value == "2")
            requireView().v_delivery_day.showOrGone(item.value == "2")
        }
    }

    //是否已填写任何内容
    fun hasInput(): Boolean {
        val stockType = query[stockTypeKey] ?: "1"
        if (requireView().tv_model.text.toString().isNotEmptyStr()
            || requireView().tv_color.text.toString().isNotEmptyStr()
            || requireView().tv_interior_color.text.toString().isNotEmptyStr()
            || requireView().tv_city.text.toString().isNotEmptyStr()
            || requireView().tv_sale_city.text.toString().isNotEmptyStr()
            || requireView().et_wholesale_price.text.toString().isNotEmptyStr()
        ) {
            return true
        }
        if (stockType == "2" && requireView().tv_delivery_day.text.toString().isNotEmptyStr()) {
            return true
        }
        return !requireView().img_layout.hasNoImages()
    }

    /**
     * Builds a pill-shaped, gradient-filled label, 23 dp tall and centred vertically in rl_hint.
     * It starts hidden through showUploadError.
     */
    private fun initTipView() {
        tipView.textSize = 12f
        tipView.textColor = ContextCompat.getColor(mContext, R.color.white)
        tipView.gravity = Gravity.CENTER
        val padding = mContext.dip(15f)
        tipView.setPadding(padding, 0, mContext.dip(15f), 0)
        val drawable =
            GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(-12554782, -9594113))
        drawable.cornerRadius = mContext.dip(60f).toFloat()
        tipView.backgroundDrawable = drawable
        val params =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, requireActivity().dip(23))
        params.gravity = Gravity.CENTER_VERTICAL
        requireView().rl_hint.addView(tipView, params)
        showUploadError()
    }

    @Keep
    data class Pic(var index: Int, var url: String)

    private fun initClickListeners() {
        requireView().ll_model.singleClick {
            //点击选择新车具体车型
            if (isEdit()) {
                showMessage("车辆编辑时不可修改车型")
                return@singleClick
            }
            QQResult.startForResult(
                mContext,
                Intent(mContext, CarSelectorActivity::class.java)
                    .putExtra("category", "default")
                    .putExtra("carSelectLevel", 3)
            )
                .subscribe(
                    object : OnResultListener {
                        override fun onResult(intent: Intent) {
                            // The result is cast to ModelInfo without a null check. A new model
                            // clears the exterior colour, because colour lists are loaded per
                            // model id; the interior colour is kept.
                            val modelInfo = intent.getSerializableExtra("modelInfo") as ModelInfo
                            query[modelIdKey] = modelInfo.id.toString()
                            requireView().tv_model.text = modelInfo.name ?: ""
                            query.remove(generalColorKey)
                            requireView().tv_color.text = ""
                        }
                    }, FinishListener { }
                )
        }

        requireView().ll_color.singleClick {
            //点击选择颜色
            if (query[modelIdKey].isNullOrBlank()) {
                showToast("请先选择车型")
                return@singleClick
            }
            // The callback gets the colour names and a fixColor flag, and each name is used as
            // both name and value of a NewCarConfig. The current colour is preselected only when
            // fixColor or edit mode is on and a colour is already stored; otherwise the
            // single-choice popup opens with nothing checked.
            NewCarConfigHelper.loadColorList(this@PostNewCarFragment, query[modelIdKey] ?: "") { it, fixColor ->
                if (it == null || it.isEmpty()) {
                    showToast("获取外观颜色失败")
                    return@loadColorList
                }
                val list = ArrayList<NewCarConfig>()
                it.forEach { item ->
                    list.add(NewCarConfig(item, item))
                }
                NewCarConfigHelper.createColorPopup(
                    this,
                    1,
                    "外观颜色",
                    false, pick(
                        (fixColor || isEdit()) && query[generalColorKey].isNotEmptyStr(),
                        arrayListOf(query[generalColorKey] ?: ""), ArrayList()
                    ), list
                ) {
                    // Only the first returned item is used, because the popup is opened with its
                    // multi-select argument set to false.
                    query[generalColorKey] = it[0].value.orEmpty()
                    requireView().tv_color.text = it[0].name
                }.showAtLocation(requireView().ll_parent, Gravity.BOTTOM, 0, 0)
            }
        }

        requireView().ll_interior_color.singleClick {
            //点击选择内饰颜色
            NewCarConfigHelper.loadConfigs(
                mContext,
                NewCarConfigHelper.newCarConfigInteriorColorKey
            ) {
                if (it == null || it.isEmpty()) {
                    showToast("获取内饰颜色失败")
                    return@loadConfigs
                }

                // The stored interior value is a comma-joined list, split back into the popup's
                // checked values, for example "a,b" into [a, b].
                var checkedValues = ArrayList<String>()
                if (!query[interiorColorKey].isNullOrBlank()) {
                    val interItems = query[interiorColorKey] ?: ""
                    checkedValues = ArrayList(interItems.split(","))
                }

                NewCarConfigHelper.createColorPopup(this, 2, "内饰颜色（可组合）", true, checkedValues, it) {
                    // Values are joined with "," for the request and names with "+" for the label.
                    // For example, items named Black and Beige with values 1 and 3 store "1,3" and
                    // show "Black+Beige".
                    query[interiorColorKey] = it.map { it.value.orEmpty() }.reduce { acc, pro -> "$acc,$pro" }
                    requireView().tv_interior_color.text = it.map { it.name }.reduce { acc, pro -> "$acc+$pro" }
                }.showAtLocation(requireView().ll_parent, Gravity.BOTTOM, 0, 0)
            }
        }

        requireView().ll_city.singleClick {
            //车辆所在地选择
            QQResult.startForResult(mContext, GetCityActivity::class.java)
                .subscribe(
                    object : OnResultListener {
                        override fun onResult(intent: Intent) {
                            val city = CityHelp.getCityFromIntent(intent)
                            // A prov_id of 0 clears the label, which makes submitForm stop at the
                            // location check. A city_id of 0 shows the province name. The stored
                            // id is always city_id, so a province-only pick stores "0".
                            requireView().tv_city.text = if (city.prov_id == 0) "" else if (city.city_id == 0) city.prov_name else city.city_name
                            query[cityIdKey] = city.city_id.toString()
                        }
                    }, FinishListener { }
                )
        }

        requireView().ll_sale_city.singleClick {
            //车辆可售区域
            QQResult.startForResult(
                mContext,
                Intent(mContext, GetCityActivity::class.java)
                    .putExtra("hasBaseCity", true)
                    .putExtra("showCountry", true)
                    .putExtra("choseMore", true)
                    .putExtra("maxCityNums", 6)
                    .putExtra("cityList", ArrayList(saleCities))
                    .putExtra("showPlate", true)
            )
                .subscribe(
                    object : OnResultListener {
                        override fun onResult(intent: Intent) {
                            val city = CityHelp.getCityListFromIntent(intent)
                            updateSaleCities(city)
                        }
                    }, FinishListener { }
                )
        }

        requireView().tv_post.singleClick {
            submitForm()
        }

        /**
         * Opens the audit criteria page using the URL from the online config.
         */
        requireView().tv_criteria.setOnClickListener {
            val info = OnlineInfoHelp.getOnLineInfo().desc.carAudit
            val url = info.url
            startActivity(Intent(activity, SimpleWebViewActivity::class.java).putExtra("url", url))
        }
    }

    /**
     * Joins the names with commas, using the province name for a whole-province ("全省") entry. For
     * example, a city A and a whole-province B give "A,B". If any label contains "全国", the label
     * becomes just "全国" and saleCities is emptied, which publish sends as City(0, 0). An empty
     * input clears both.
     */
    private fun updateSaleCities(city: ArrayList<City>) {
        var text = ""
        if (city.size > 0) {
            city.forEach {
                text += ",${if ("全省" == it.city_name) it.prov_name else it.city_name}"
            }
            text = text.substring(1)
            if (!text.contains("全国")) {
                // Keeps a reference to the list it was passed, not a copy.
                saleCities = city
            } else {
                text = "全国"
                saleCities.clear()
            }
        } else {
            text = ""
            saleCities.clear()
        }
        requireView().tv_sale_city.text = text
    }

    private fun initPriceWatchers() {
        // The delete button clears the price. The watcher is given both the field and the button;
        // the description's watcher updates the remaining-count label.
        requireView().wholesale_price_del.setOnClickListener {
            requireView().et_wholesale_price.setText("")
        }
        requireView().et_wholesale_price.addTextChangedListener(
            FourDigitDecimalClearWatcher(
                requireView().et_wholesale_price,
                requireView().wholesale_price_del
            )
        )
        requireView().et_desc.addTextChangedListener(RemainingCountWatcher(requireView().tv_num))
    }

    /**
     * The checks run in the order shown, and the first failure shows a toast, shakes its row and
     * stops. The labels are checked rather than the query values, so a label that is filled but
     * has no matching id passes.
     */
    private fun submitForm() {
        val stock_type = query[stockTypeKey] ?: "1"
        when {
            StringUtil.isEmpty(requireView().tv_model.text.toString()) -> {
                showToast("请选择具体车型")
                UIUtil.shake(requireView().ll_model)
                return
            }

            StringUtil.isEmpty(requireView().tv_color.text.toString()) -> {
                showToast("请选择外观颜色")
                UIUtil.shake(requireView().ll_color)
                return
            }

            StringUtil.isEmpty(requireView().tv_interior_color.text.toString()) -> {
                showToast("请选择内饰颜色")
                UIUtil.shake(requireView().ll_interior_color)
                return
            }

            StringUtil.isEmpty(requireView().tv_city.text.toString()) -> {
                showToast("请选择车辆所在地")
                UIUtil.shake(requireView().ll_city)
                return
            }

            StringUtil.isEmpty(requireView().tv_sale_city.text.toString()) -> {
                showToast("请选择可售区域")
                UIUtil.shake(requireView().ll_sale_city)
                return
            }

            stock_type == "2" && StringUtil.isEmpty(requireView().tv_delivery_day.text.toString()) -> {
                showToast("请选择到店时间")
                UIUtil.shake(requireView().ll_delivery_day)
                return
            }

            StringUtil.isEmpty(requireView().et_wholesale_price.editableText.toString()) -> {
                showToast("请输入批售价")
                UIUtil.shake(requireView().ll_wholesale)
                return
            }

            // The price must parse as a Double greater than zero; for example "0.00" is rejected.
            !StringUtil.isEmpty(requireView().et_wholesale_price.editableText.toString()) && requireView().et_wholesale_price.editableText.toString().toDouble() <= 0 -> {
                showToast("请输入合理的批售价")
                UIUtil.shake(requireView().ll_wholesale)
                return
            }

            requireView().upload_video_view.status == 2 -> {
                showToast("视频未完成上传，请稍后")
                return
            }

            // A failed video is retried first, and the submit stops here. uploadPending then lets
            // a successful retry continue into the image step inside uploadVideo.
            requireView().upload_video_view.status == 4 -> {
                if (!NetManager.checkNet(mContext)) {
                    showToast("当前网络太差，请检查网络")
                    return
                }
                uploadPending = true
                requireView().upload_video_view.setUploadStatus(2)
                uploadVideo(videoPath, "")
                return
            }
        }

        val img_layout = requireView().img_layout
        // With no images, the VIN/certificate check runs and then publishes an empty list.
        // Otherwise the count must pass before the pending uploads start, and their completion
        // arrives through showImageList.
        if (img_layout.hasNoImages()) {
            PostCarUtil.checkVinAndCert(this, "", "5", "", {
                publish(ArrayList())
            }, { })
            return
        }
        if (!img_layout.validateUploadCount()) {
            return
        }
        img_layout.startUploadPending()
    }

    /**
     * Built from the current form state and sent with the uploaded image URLs. Each field is sent
     * in the map and also chained into the signed string.
     */
    fun publish(imgs: ArrayList<ImgInfo>) {
        val carId = arguments?.getString(carIdKey, "") ?: ""
        val modelId = query[modelIdKey] ?: ""
        val general_color = requireView().tv_color.text.toString()
        val interior_color = query[interiorColorKey] ?: ""
        val city_id = query[cityIdKey] ?: ""
        val price = requireView().et_wholesale_price.editableText.toString()
        // An empty saleCities, whether nothing was chosen or nationwide was chosen, is sent as a
        // one-element list holding City(0, 0).
        val sale_locations = (if (saleCities.isEmpty()) JsonUtils.toJson3(arrayListOf<City>(City(0, 0))) else JsonUtils.toJson3(saleCities)) ?: ""
        val desc = requireView().et_desc.editableText.toString()
        val stock_type = query[stockTypeKey] ?: "1"
        // The delivery day is sent only for stock type "2" (any type other than "1"); otherwise it
        // is an empty string, both in the map and in the signed text.
        val delivery_day = if (stock_type == "1") "" else query[deliveryDayKey] ?: ""

        // The ADD placeholder entries of the image grid are dropped, so only real image URLs are
        // sent.
        val urls = imgs.filter { it.type != ImgInfo.ADD }.map { it.url }
        // The signed text chains each key with its value in this fixed order, for example
        // "car_id12city_id..." with no separators. Changing the order or any value here without
        // making the same change to the map alters the sign result.
        val sign = Crypt.b(
            mContext,
            "car_id" + carId +
                "city_id" + city_id +
                "desc" + desc +
                "general_color" + general_color +
                "interior_color" + interior_color +
                "model_id" + modelId +
                "sale_locations" + sale_locations +
                "wholesale_price" + price +
                "stock_type" + stock_type +
                "delivery_day" + delivery_day
        )

        val map = HashMap<String, String>()
        map["car_id"] = carId
        map["model_id"] = modelId
        map["general_color"] = general_color
        map["interior_color"] = interior_color
        map["city_id"] = city_id
        map["wholesale_price"] = price
        map["sale_locations"] = sale_locations
        map["sign"] = sign
        map["desc"] = desc
        map["stock_type"] = stock_type
        map["delivery_day"] = delivery_day

        map["pic_urls"] = JsonUtils.toJson3(urls) ?: ""
        map["is_open_sync"] = openSync.toString()

        if (videoUrl.isNotEmpty()) {
            //附带视频地址
            map["video_url"] = JsonUtils.toJson3(arrayOf(videoUrl)).toString()
        }

        HttpUtil.Builder("pro/v1/new-car/publish")
            .Params(map)
            .Obpost<String>()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({ model ->
                if (!model.status) {//失败
                    showMessage(model.msg)
                    return@subscribe
                }
                val data = model.data
                val exist = JsonUtils.getBoolean(data, "exist")
                val car_id = JsonUtils.getString2(model.data, "car_id") ?: ""
                val content = JsonUtils.getString2(model.data, "content") ?: ""
                // An "exist" response shows the server's content in a dialog that has only a "view
                // details" button, which opens the detail screen for the returned car_id.
                if (exist) {
                    DialogBuilder2(activity())
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureText2("查看详情")
                        .setMessage(content)
                        .setMessageGravity(Gravity.CENTER)
                        .hideCancelButton()
                        .setSureListener(View.OnClickListener {
                            startActivity<NewCarSaleDetailActivity>("car_id" to car_id)
                        })
                        .create()
                        .show()
                } else {//成功
                    // Records whether a video was attached and whether sync was on, then opens the
                    // success screen with the edit flag and car_id, and closes this activity.
                    EventTracker(mContext)
                        .trackEventParam("来源", "新车发布页底部发布按钮")
                        .trackEventParam("是否拍摄视频", pick(videoUrl.isNotEmpty(), "有视频", "无视频"))
                        .trackEventParam("是否同步同行圈", pick(openSync == 1, "已同步", "未同步"))
                        .trackEvent("成功发布新车")
                    startActivity<PostCarSuccessActivity>("edit" to isEdit(), "tab" to "1", "car_id" to car_id)
                    activity().finish()
                }
            }, { throwable ->
                HttpUtil.showError(mContext)
                throwable.printStackTrace()
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_post_new_car
    }

    /**
     * A non-empty value is shown as the count of uploaded images; otherwise the label reads as
     * optional.
     */
    override fun showError2(max: String?) {
        if (max.isNotEmptyStr()) {
            requireView().tv_upload_number.text = "（已上传${max}张）"
        } else {
            requireView().tv_upload_number.text = "（选填）"
        }
    }

    /**
     * Shows the hint pill, and tapping it scrolls the image grid back to the first position.
     */
    override fun showImageUrl(hint: String) {
        tipView.text = hint
        tipView.showView()
        tipView.singleClick {
            requireView().img_layout.smoothScrollToPosition(0)
        }
    }

    /**
     * Used to hide the hint pill, including once at setup from initTipView.
     */
    override fun showUploadError() {
        tipView.goneView()
    }

    /**
     * Changes only the flag. The form controls do not switch to edit mode, because that happens
     * only in restoreEditState.
     */
    fun setEdit(edit: Boolean) {
        this.edit = edit
    }

    fun isEdit(): Boolean {
        return edit
    }

    /**
     * The image-list callback from img_layout. It runs the same VIN/certificate check as the
     * no-image path, then publishes the images it was given.
     */
    override fun showImageList(images: ArrayList<ImgInfo>) {
        PostCarUtil.checkVinAndCert(this, "", "5", "", {
            publish(images)
        }, { })
    }
}
