/*
 * Shows a stored offline inspection order so the user can pick a rating, toggle accident items and
 * write an overall description, saving each change to the local database at once. Submitting
 * checks that every local photo file still exists, then starts OfflineUploadService with the order
 * id and shows a progress dialog. Each SuccessFlag event on the default EventBus makes uploadDeal
 * recount the image rows by imgStatus to update progress, offer a retry, or call submitReport once
 * all are uploaded. submitReport rebuilds the payload from the database rows, posts it, and on
 * success opens the returned report URL. The uploading flag keeps submitReport from running twice
 * at once.
 */
package com.ralrevel.kotlin.modules.offline_check

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privetor.imgloader.ImageLoader2
import com.ralrevel.kotlin.data.OfflineCheckConfig
import com.ralrevel.kotlin.data.PostLocation
import com.ralrevel.kotlin.data.PostStructure
import com.ralrevel.kotlin.data.PostStructureDesc
import com.ralrevel.kotlin.help.PopupHelper2.IdStore
import com.ralrevel.kotlin.help.OfflineCheckDatabase
import com.ralrevel.kotlin.modules.offline_check.widgets.ProgressDialog
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.component.state.SuccessFlag
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.db.OfflineCheckItem
import com.ralrevel.price.data.db.OfflineOrder
import com.ralrevel.price.modules.MVPActivity
import com.chenenyu.router.Router
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster

import greenDao.OfflineCarImgDao
import greenDao.OfflineCheckItemDao
import greenDao.OfflineOrderDao

import java.io.File

import kotlinx.android.synthetic.main.activity_offline_check.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class OfflineCarRankActivity : MVPActivity() {
    override fun getLayoutId() = R.layout.activity_offline_check

    /**
     * The order key from the intent, used with IdStore.commonId in every query here.
     */
    private var orderId: String = ""
    /**
     * Starts as an empty OfflineOrder and is replaced by the matching database row in initViews;
     * the UI edits this instance and saveOrder writes it back.
     */
    private var order: OfflineOrder = OfflineOrder()
    /**
     * The selected rating id as a string; an empty string means no rating is chosen.
     */
    private var ratingId: String = ""
    /**
     * Comma-separated accident ids with no spaces, e.g. "3,7"; an empty string means none are
     * chosen.
     */
    private var accidentIds: String = ""

    override fun initData() {
        // Restores the description, rating and accident selection from the loaded order.
        et_total_accident_desc.setText(order.carDesc)
        bindTouchScroll(et_total_accident_desc)
        ratingId = order.rating ?: ""
        accidentIds = order.accident ?: ""
        // Rebinds the rating grid so the item matching the restored ratingId is drawn as checked.
        rv_rating.getAdapter()?.notifyDataSetChanged()
        // Only a rating whose id matches ratingId opens its accident section; if none matches,
        // ll_accidents keeps its layout visibility.
        OfflineCheckManager.offlineCheckConfig?.rating?.lists?.forEach {
            if (it.id.toString() == ratingId) {
                showAccidentSection(it.accident.list)
            }
        }
        rv_accidents.getAdapter()?.notifyDataSetChanged()
    }

    @Suppress("ClickableViewAccessibility")
    private fun bindTouchScroll(editText: EditText?) {
        editText?.setOnTouchListener(DescTouchListener(editText))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("车辆评级")
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        orderId = intent?.getStringExtra("order_id") ?: ""
        // Without an order id there is nothing to show, so the screen closes.
        if (orderId.isEmpty()) {
            finish()
            return
        }

        val query = OfflineOrderDao.Properties.OrderId.eq(orderId)
        val common = OfflineOrderDao.Properties.CommonId.eq(IdStore.commonId)
        // Orders are scoped by both orderId and the current commonId.
        val list = OfflineCheckDatabase.daoSession.offlineOrderDao.queryBuilder().where(query, common).build().list()

        // The first matching row is used; if no row matches, the screen closes before any view is
        // set up.
        if (!list.isNullOrEmpty()) {
            order = list[0]
        } else {
            finish()
            return
        }

        initReportButton()
        initRateViews()
        initDescInput()

        tv_submit.setSingleClickListener {
            startUpload()
        }
        setSoftInputListener(object : SoftInputAdjuster.SoftInputListener {
            override fun change(visible: Boolean) {
                // The submit button is hidden while the soft keyboard is visible and shown again
                // when it closes.
                tv_submit.showOrGone(!visible)
            }

        })
    }

    private fun initDescInput() {
        // The 500-character length limit matches the counter text below.
        et_total_accident_desc.filters = arrayOf(SurrogateCharFilter(), InputFilter.LengthFilter(500))
        et_total_accident_desc.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s?.toString() ?: ""
                // The count is the current text length, e.g. 120 characters shows "120/500".
                tv_desc_count.text = "${str.length}/500"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        et_total_accident_desc.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                order.carDesc = et_total_accident_desc.text.toString()
                saveOrder(order)
            }
        }
    }

    private fun initRateViews() {
        // With no loaded check config, the rating and accident grids get no decoration, adapter or
        // standard info.
        val rc = OfflineCheckManager.offlineCheckConfig ?: return
        rv_accidents.addItemDecoration(RateItemDecoration(this.dip(15)))
        rv_rating.addItemDecoration(RateItemDecoration(this.dip(15)))
        setupStandard(rc.rating.standard)
        setupRatingList(rc.rating.lists)
    }

    private fun setupRatingList(lists: List<OfflineCheckConfig.Rating.Lists>) {
        // Three columns, with vertical scrolling turned off on the grid itself.
        rv_rating.layoutManager = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically() = false
        }
        rv_rating.adapter = RBAdapter<OfflineCheckConfig.Rating.Lists>(this)
                .setLayoutId(R.layout.layout_item_rate_offline_check)
                .withData(lists)
                .setConverter(object : ItemConverter<OfflineCheckConfig.Rating.Lists> {
                    override fun convert(helper: ViewHelper?, item: OfflineCheckConfig.Rating.Lists?) {
                        bindRate(helper, item as OfflineCheckConfig.Rating.Lists)
                    }

                    fun bindRate(helper: ViewHelper?, rate: OfflineCheckConfig.Rating.Lists) {
                        val ll_rate = helper?.findView(R.id.ll_rate) as LinearLayout
                        val tv_rate_name = helper?.findView(R.id.tv_rate_name) as TextView
                        val tv_rate_desc = helper?.findView(R.id.tv_rate_desc) as TextView
                        tv_rate_name.text = rate.name
                        tv_rate_desc.text = rate.desc
                        // An item is drawn as checked only when its id string equals ratingId.
                        if (ratingId == rate.id.toString()) {
                            ll_rate.background = ContextCompat.getDrawable(this@OfflineCarRankActivity, R.drawable.bg_offline_rank_checked)
                            tv_rate_name.setTextColor(ContextCompat.getColor(this@OfflineCarRankActivity, R.color.blue_2a8cff))
                            tv_rate_name.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            tv_rate_desc.setTextColor(ContextCompat.getColor(this@OfflineCarRankActivity, R.color.blue_2a8cff))
                            tv_rate_desc.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        } else {
                            ll_rate.background = ContextCompat.getDrawable(this@OfflineCarRankActivity, R.drawable.bg_offline_rank_normal)
                            tv_rate_name.setTextColor(ContextCompat.getColor(this@OfflineCarRankActivity, R.color._ff333333))
                            tv_rate_name.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                            tv_rate_desc.setTextColor(ContextCompat.getColor(this@OfflineCarRankActivity, R.color._ff333333))
                            tv_rate_desc.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        }
                        ll_rate.setSingleClickListener {
                            if (ratingId == rate.id.toString()) {
                                return@setSingleClickListener //如果重复选择了，直接返回
                            }
                            // Choosing a different rating clears every accident choice, because
                            // the accident list belongs to the chosen rating, and both fields are
                            // saved right away.
                            ratingId = rate.id.toString()
                            accidentIds = ""

                            order.rating = ratingId
                            order.accident = accidentIds
                            saveOrder(order)
                            rv_rating.getAdapter()?.notifyDataSetChanged()

                            // Rebuilds the accident grid from the newly chosen rating's own list.
                            showAccidentSection(rate.accident.list)
                        }
                    }

                }) as RecyclerView.Adapter<*>
    }

    private fun showAccidentSection(list: List<OfflineCheckConfig.Rating.Lists.Accident.AccidentItem>?) {
        // A null or empty accident list hides the whole section.
        if (list.isNullOrEmpty()) {
            ll_accidents.goneView()
        } else {
            val title = "重大事故、水泡、火烧排查"
            setupAccidentList(title, list)
        }
    }

    /**
     * Each call installs a new layout manager and adapter, replacing those from the previously
     * chosen rating.
     */
    private fun setupAccidentList(title: String, list: List<OfflineCheckConfig.Rating.Lists.Accident.AccidentItem>) {
        ll_accidents.showView()
        tv_accident_title.text = title
        rv_accidents.layoutManager = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically() = false
        }
        rv_accidents.adapter = RBAdapter<OfflineCheckConfig.Rating.Lists.Accident.AccidentItem>(this)
                .setLayoutId(R.layout.layout_item_accident_offline_check)
                .withData(list)
                .setConverter(object : ItemConverter<OfflineCheckConfig.Rating.Lists.Accident.AccidentItem> {
                    override fun convert(helper: ViewHelper?, item: OfflineCheckConfig.Rating.Lists.Accident.AccidentItem?) {
                        bindAccident(helper, item as OfflineCheckConfig.Rating.Lists.Accident.AccidentItem)
                    }

                    fun bindAccident(helper: ViewHelper?, accident: OfflineCheckConfig.Rating.Lists.Accident.AccidentItem) {
                        val tv_accident_desc = helper?.findView(R.id.tv_accident_desc) as TextView
                        val ll_accident = helper?.findView(R.id.ll_accident) as LinearLayout

                        tv_accident_desc.text = accident.name
                        // Membership is an exact match on the split parts, so with accidentIds
                        // "12" an item with id 1 is not checked.
                        if (accidentIds.split(",").contains(accident.id.toString())) {
                            ll_accident.background = ContextCompat.getDrawable(this@OfflineCarRankActivity, R.drawable.bg_offline_rank_checked)
                            tv_accident_desc.setTextColor(ContextCompat.getColor(this@OfflineCarRankActivity, R.color.blue_2a8cff))
                            tv_accident_desc.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        } else {
                            ll_accident.background = ContextCompat.getDrawable(this@OfflineCarRankActivity, R.drawable.bg_offline_rank_normal)
                            tv_accident_desc.setTextColor(ContextCompat.getColor(this@OfflineCarRankActivity, R.color._ff333333))
                            tv_accident_desc.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        }
                        ll_accident.setSingleClickListener {
                            val id = accident.id.toString()
                            // Empty parts are dropped, so toggling id 5 on an empty accidentIds
                            // gives "5" and not ",5"; with "3,7", tapping 7 gives "3" and tapping
                            // 9 gives "3,7,9".
                            val list = accidentIds.split(",").filterTo(ArrayList()) { it.isNotEmpty() }
                            if (list.contains(id)) {
                                list.remove(id)
                            } else {
                                list.add(id)
                            }
                            accidentIds = list.joinToString(separator = ",")
                            rv_accidents.getAdapter()?.notifyDataSetChanged()

                            order.accident = accidentIds
                            saveOrder(order)
                        }
                    }
                }) as RecyclerView.Adapter<*>
    }

    private fun setupStandard(standard: OfflineCheckConfig.Rating.Standard) {
        // The literal title is used when the standard has no desc.
        tv_rate_subtitle.text = standard.desc ?: "评级标准"
        // An empty model is passed when the url is null; the same drawable is set as both
        // placeholder and error image.
        ImageLoader2.asDrawable(this@OfflineCarRankActivity).model(standard.url ?: "")
                .circleCrop(true)
                .errorRes(R.drawable.icon_car_accident_standard)
                .placeholderRes(R.drawable.icon_car_accident_standard)
                .loadInto(iv_rate_icon)
        ll_standard_btn.setOnClickListener {
            // Tapping does nothing when the standard has no url.
            val url = standard.url ?: return@setOnClickListener
            startActivity<SimpleWebViewActivity>("url" to url)
        }
    }

    private fun initReportButton() {
        // The report button is shown only when checkComp equals 2.
        if (order.checkComp != 2) {
            titleBar.hideRightButton()
            return
        }
        titleBar.setRightButtonText("车况报告")
        titleBar.setRightClickListener(View.OnClickListener {
            OfflineCheckManager.fetchComparison(this, orderId)
        })
        titleBar.showRightButton()
    }

    /**
     * An item counts as having an image when imgLocal is non-blank and either type is "2", or type
     * is "1" with non-blank lv2Values; every other type returns false. Both startUpload and
     * uploadDeal use this rule, so they count the same rows.
     */
    private fun hasImage(item: OfflineCheckItem): Boolean {
        val img = item.imgLocal
        if (!img.isNullOrBlank() && item.type == "2") {
            return true
        }
        if (!img.isNullOrBlank() && item.type == "1") {
            if (!item.lv2Values.isNullOrBlank()) {
                return true
            }
        }
        return false
    }

    private var uploading = false
    private var progressDialog: ProgressDialog? = null

    private fun startUpload() {
        // The current text is saved before validation, so a failed check or retry still keeps what
        // was typed.
        order.carDesc = et_total_accident_desc.text.toString()
        saveOrder(order)
        if (!validateInput()) return

        val ret = OfflineCheckDatabase.daoSession.offlineCarImgDao.queryBuilder()
                .where(OfflineCarImgDao.Properties.OrderId.eq(orderId), OfflineCarImgDao.Properties.CommonId.eq(IdStore.commonId))
                .list()
                .filter { !it.imgLocal.isNullOrBlank() }
        // index + 1 makes the photo number in the message start at 1.
        ret.forEachIndexed { index, it ->
            val size = fileSize(it.imgLocal)
            // fileSize returns -1 for a missing path or a directory and 0 for an empty file, so
            // size < 1 rejects all three and stops before the service starts.
            if (size < 1) {
                showToast("车辆基本信息图片第${index + 1}张不存在，请返回检查")
                return
            }
        }

        val ret2 = OfflineCheckDatabase.daoSession.offlineCheckItemDao.queryBuilder()
                .where(OfflineCheckItemDao.Properties.OrderId.eq(orderId), OfflineCheckItemDao.Properties.CommonId.eq(IdStore.commonId))
                .list()
                .filter { hasImage(it) }
        ret2.forEach {
            val size = fileSize(it.imgLocal)
            if (size < 1) {
                showToast("车辆检测项${it.lv1Name}-${it.lv2Name}的图片不存在，请返回检查")
                return
            }
        }

        // The service is given only the order id.
        val intent = Intent(this, OfflineUploadService::class.java)
        intent.putExtra("order_id", orderId)

        // From Android O onward, a service started from here must be started as a foreground
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
        // The dialog starts at 0%; uploadDeal moves it forward as events arrive.
        progressDialog = ProgressDialog.newInstance()
        progressDialog?.show(supportFragmentManager, ProgressDialog.tag)
        progressDialog?.setProgress(0)
    }

    private fun fileSize(path: String): Long {
        val file = File(path)
        // A missing path or a directory gives -1; otherwise the byte length is returned, which can
        // be 0.
        return if (file.exists() && file.isFile) file.length() else -1L
    }

    private fun validateInput(): Boolean {
        // A description made only of spaces passes, since the text is not trimmed.
        if (ratingId.isEmpty()) {
            showToast("请选择车辆评级")
            return false
        }
        if (et_total_accident_desc.text.toString().isEmpty()) {
            showToast("请输入车辆检测总体描述")
            return false
        }
        return true
    }

    private fun saveOrder(order: OfflineOrder) {
        // Updates the existing row by its key. The order was loaded from the database in
        // initViews, so it already has a key.
        OfflineCheckDatabase.daoSession.offlineOrderDao.update(order)
    }

    /**
     * Runs on the main thread for each SuccessFlag posted to the default bus. Each call re-reads
     * both image tables and counts rows with imgStatus 1 as done and rows with imgStatus 2 as
     * failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun uploadDeal(msg: SuccessFlag) {
        val ret = OfflineCheckDatabase.daoSession.offlineCarImgDao.queryBuilder()
                .where(OfflineCarImgDao.Properties.OrderId.eq(orderId), OfflineCarImgDao.Properties.CommonId.eq(IdStore.commonId))
                .list()
                .filter { !it.imgLocal.isNullOrBlank() }

        val ok = ret.filter { it.imgStatus == 1 }
        val failed = ret.filter { it.imgStatus == 2 }

        val ret2 = OfflineCheckDatabase.daoSession.offlineCheckItemDao.queryBuilder()
                .where(OfflineCheckItemDao.Properties.OrderId.eq(orderId), OfflineCheckItemDao.Properties.CommonId.eq(IdStore.commonId))
                .list()
                .filter { hasImage(it) }

        val ok2 = ret2.filter { it.imgStatus == 1 }
        val failed2 = ret2.filter { it.imgStatus == 2 }

        // Uploads fill 0–95% of the bar, leaving the rest for the submit call. For example, 3 car
        // photos plus 5 item photos with 4 done gives 4 * 95 / 8 = 47.5, shown as 47. If both
        // lists are empty the result is NaN, but the first branch then matches (0 == 0), so the
        // value is never used.
        val progress = (ok.size + ok2.size) * 95.0 / (ret.size + ret2.size)

        // When every image is done, submit the report unless a submit is already running.
        if (ret.size + ret2.size == ok.size + ok2.size) {
            if (uploading) {
                return
            }
            progressDialog?.setProgress(95)
            submitReport() //提交
        } else if (ret.size + ret2.size == ok.size + failed.size + ok2.size + failed2.size) {
            progressDialog?.dismiss()
            showRetryDialog()
        } else {
            progressDialog?.setProgress(progress.toInt())
        }
    }

    /**
     * Retry runs startUpload again, so it re-validates, re-checks the files and restarts the
     * service.
     */
    private fun showRetryDialog() {
        DialogBuilder2(this).hideTitleBar()
                .setMessage("上传中断，请重试")
                .setSureText2("重试")
                .setSureColor(R.color.blue_2a8cff)
                .setSureListener {
                    startUpload()
                }
                .setCancelText("取消")
                .show3()
    }

    private fun submitReport() {
        // Guards against repeated SuccessFlag events firing while the request is in flight. The
        // flag is cleared again in both request callbacks and on the missing-order path.
        if (uploading) {
            return
        }
        uploading = true

        // Drops the entities the DAO has cached, so the query below builds the order from the
        // stored row and not from an earlier cached instance.
        OfflineCheckDatabase.daoSession.offlineOrderDao.detachAll()

        val ret = OfflineCheckDatabase.daoSession.offlineOrderDao.queryBuilder()
                .where(OfflineOrderDao.Properties.OrderId.eq(orderId), OfflineOrderDao.Properties.CommonId.eq(IdStore.commonId))
                .list()
        if (ret.isEmpty()) {
            progressDialog?.dismiss()
            uploading = false
            showToast("数据异常，数据库无此订单信息")
            return
        }
        // This local order shadows the field and is the copy that gets posted.
        val order = ret[0]
        val structures = arrayListOf<PostStructure>()

        val other = PostStructure()
        // Each type "2" row adds its remote image and description to one shared structure, and
        // each row overwrites id, part_id and vehicle_id, so the last type "2" row sets them. Any
        // other row with non-blank lv2Values becomes its own structure with a single desc.
        OfflineCheckDatabase.daoSession.offlineCheckItemDao.queryBuilder().where(OfflineCheckItemDao.Properties.OrderId.eq(orderId), OfflineCheckItemDao.Properties.CommonId.eq(IdStore.commonId)).list().forEach {
            if (it.type == "2") {
                other.id = it.lv1Id
                other.part_id = it.lv2Id
                other.vehicle_id = it.lv2Values
                other.desc.add(PostStructureDesc(it.imgRemote, it.accidentDesc))
            } else if (!it.lv2Values.isNullOrBlank()) {
                structures.add(PostStructure(it.lv1Id, it.lv2Id, it.lv2Values, arrayListOf(PostStructureDesc(it.imgRemote, it.accidentDesc))))
            }
        }

        // The shared structure is sent only if at least one type "2" row existed.
        if (other.desc.size > 0) {
            structures.add(other)
        }

        val location = PostLocation(order.locationProvId, order.locationCityId, order.locationAddress, order.locationCityLgt, order.locationCityLat)
        // Unlike the counting queries, this one does not filter on imgLocal, so every car image
        // row's imgRemote is sent.
        val carImg = arrayListOf<String>().apply {
            OfflineCheckDatabase.daoSession.offlineCarImgDao.queryBuilder().where(OfflineCarImgDao.Properties.OrderId.eq(orderId), OfflineCarImgDao.Properties.CommonId.eq(IdStore.commonId)).list().forEach {
                this.add(it.imgRemote)
            }
        }
        HttpUtil.Builder("pro/v2/detection/submit")
                .Params("order_id", orderId)
                .Params("vin", order.vin)
                .Params("brand_id", order.brandId.toString())
                .Params("series_id", order.seriesId.toString())
                .Params("prov_id", order.provId.toString())
                .Params("city_id", order.cityId.toString())
                .Params("color", order.colorId.toString())
                .Params("structure", JsonUtils.toJson3(structures))
                .Params("location", JsonUtils.toJson3(location))
                .Params("check_comp", if (order.checkComp > 0) "1" else "0")
                .Params("engine_no", order.engineNo)
                .Params("car_no", order.plateNo)
                .Params("rating", order.rating)
                .Params("accident", order.accident)
                .Params("car_desc", order.carDesc)
                .Params("mile", order.mile)
                .Params("car_pics", JsonUtils.toJson3(carImg))
                .Params("brand_name", order.brandName)
                .Params("series_name", order.seriesName)
                .Params("prov_name", order.provName)
                .Params("city_name", order.cityName)
                .Obpost()
                .applySchedulersWithLife(this)
                .map(BaseModelMapper)
                .subscribe({ base ->
                    progressDialog?.setProgress(100)
                    progressDialog?.dismiss()
                    uploading = false
                    // A false status shows the server message and leaves the user on this screen.
                    if (!base.status) {
                        showToast(base.msg)
                    } else {
                        // The report_url value from the response data is added to the route path.
                        val url = JsonUtils.getString2(base.data, "report_url")
                        Router.build("che300://open/webv/$url")
                                .go(this@OfflineCarRankActivity)
                    }
                }, { e ->
                    progressDialog?.dismiss()
                    // A network or mapping error clears the flag, so a retry can submit again.
                    uploading = false
                    showRetryDialog()
                    e.printStackTrace()
                })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if registered, matching the guarded registration in initViews.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
