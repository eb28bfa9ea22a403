/*
 * Edits the basic vehicle details of one offline inspection order and keeps them in a local
 * database row of OfflineOrder, with the car photos in OfflineCarImg rows. Both kinds of row are
 * matched on orderId and PopupHelper2.IdStore.commonId. initViews reads the order id, makes sure
 * the row exists and wires the listeners, and initData then fills the views from that row.
 * Entering or scanning a 17-character VIN runs checkVin, which fetches the verification support
 * and builds engine and plate form fields. Every edit re-reads the row through currentOrder and
 * writes it back with saveOrder, so the views share state through the database rather than through
 * a cached object. Submit saves the inputs, validates them, may ask for VIN confirmation, posts
 * the check and then opens OfflineCarCheckActivity.
 */
package com.ralrevel.kotlin.modules.offline_check

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.baidu.location.BDLocation
import com.ralrevel.basic_utils.setMargins
import com.ralrevel.commonboot.widgets.TextWatcherImpl
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.component.dynamic_form.CheckVinForm
import com.ralrevel.kotlin.component.dynamic_form.FormData
import com.ralrevel.kotlin.component.dynamic_form.FormDataFactory
import com.ralrevel.kotlin.component.dynamic_form.FormItemView
import com.ralrevel.kotlin.component.state.PathHolder
import com.ralrevel.kotlin.data.CheckVinSupport
import com.ralrevel.kotlin.data.OfflineColor
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.GreenDaoHelp
import com.ralrevel.kotlin.help.PlateInputWatcher
import com.ralrevel.kotlin.help.PopupHelper2
import com.ralrevel.kotlin.help.TrimTextWatcher
import com.ralrevel.kotlin.help.CheckVinHelpKt.checkVinSupport
import com.ralrevel.kotlin.modules.camera.CameraLandscapeActivity
import com.ralrevel.kotlin.modules.cars.PreviewActivity
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.OfflineCarCheckActivity
import com.ralrevel.keyboards.utils.KeyboardUtils
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.CarSelectorActivity
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.data.City
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.data.db.OfflineCarImg
import com.ralrevel.price.data.db.OfflineOrder
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.LocationUtil
import com.ralrevel.price.util.SoftInputUtil
import com.branerio.permission.PermissionRequest
import com.branerio.qqresult.QQResult
import com.branerio.result.ActivityResultLauncher
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.trello.rxlifecycle.android.ActivityEvent
import greenDao.OfflineCarImgDao
import greenDao.OfflineOrderDao
import kotlinx.android.synthetic.main.activity_offline_basic.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.greendao.query.QueryBuilder
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType

/**
 * Screen for the vehicle's VIN, model, city, colour, mileage, location and photos; the checkComp
 * value on the stored order decides whether the VIN can still be edited.
 */
class OfflineBasicActivity : MVPActivity() {

    /**
     * Holds the engine and plate numbers typed into the dynamic fields or returned by a scan;
     * setupInputFocus prefers these values over the stored ones.
     */
    private var vinInfo: VinInfo? = null //车架号识别信息
    private var keyboardHelper: PlateKeyboardHelper? = null
    /**
     * True from startVinScan until either scan callback runs; while it is true the focus listeners
     * on the engine and plate fields skip saving.
     */
    private var vinScanning: Boolean = false
    /**
     * Counts how many times currentOrder has re-run initOrder because the row was missing; it
     * stops retrying after three attempts.
     */
    private var initRetryCount = 0
    /**
     * Set from the "order_id" extra in initViews; every order and image query filters on it, so it
     * must be assigned before initOrder runs.
     */
    private var orderId: String = ""
    /**
     * Replaced after each successful checkVin and reset by resetVin; its brand_id and series_id
     * preselect the car selector and feed checkBrandSeries.
     */
    private var checkVinSupport: CheckVinSupport = CheckVinSupport()//核验服务支持能力
    /**
     * ENGINE or PLATE keys in the order of the current form config; setupDynamicForms rebuilds it
     * and submitClick uses it to collect the form views for validation.
     */
    private val formTypeKeys = ArrayList<String>()
    /**
     * Photo limit used when OfflineCheckManager.offlineCheckConfig is null.
     */
    private val defaultCarPicCount = 5

    /**
     * Assigned in initLocation; checkLocationPermission calls start on it, so initLocation has to
     * run before any permission request.
     */
    lateinit var locationUtil: LocationUtil
    /**
     * onSuccess fills the VIN field and starts the support lookup directly; vinInfo is assigned
     * only after checkVin has been called.
     */
    private val vinCallback = object : VinRecognizer.VinCallback {
        override fun onSuccess(info: VinInfo) {
            vinScanning = false
            et_vin.setText(info.vin)
            checkVin(info.vin)

            vinInfo = info
        }

        // A null result, or one whose path is "-1", leaves the field unchanged; any other failure
        // still copies the recognized VIN text and info but makes no direct checkVin call.
        override fun onFailure(info: VinInfo) {
            vinScanning = false
            if (info.isNull()) {
                return
            }
            if (info.path == "-1")
                return

            et_vin.setText(info.vin)
            vinInfo = info
        }
    }


    /**
     * Factory passed to FormDataFactory for type-1 (engine) fields; each text change copies the
     * field text into vinInfo.engine_num, creating a VinInfo first if there is none.
     */
    val engineWatcher: (et: EditText) -> TextWatcher = { et ->
        object : TrimTextWatcher(et) {
            override fun afterTextChanged(p0: Editable?) {
                super.afterTextChanged(p0)
                val s1 = et.text.toString()
                if (vinInfo == null)
                    vinInfo = VinInfo()
                vinInfo?.engine_num = s1
            }
        }
    }

    /**
     * Same as engineWatcher, but built on PlateInputWatcher for plate fields and writing
     * vinInfo.plate_num.
     */
    val plateWatcher: (et: EditText) -> TextWatcher = { et ->
        object : PlateInputWatcher(et) {
            override fun afterTextChanged(p0: Editable?) {
                super.afterTextChanged(p0)
                val s1 = et.text.toString()
                if (vinInfo == null)
                    vinInfo = VinInfo()
                vinInfo?.plate_num = s1
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_offline_basic

    /**
     * The order of steps matters: orderId is read before initOrder queries by it, and initLocation
     * assigns locationUtil, which initData later needs through checkLocationPermission.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("车辆基本信息")
        // Keeps the system keyboard hidden and the layout unresized, because the VIN and form
        // fields use PlateKeyboardHelper's own keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        orderId = intent.getStringExtra("order_id")

        // The guard avoids a second EventBus registration, which the library rejects, if initViews
        // runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        scan_tips.show(this, ScanTipsView.defaultMessage)

        initOrder()
        initListeners()
        initPicList()
        initLocation()
    }


    /**
     * Fills every view from the stored row, then installs the checkbox and submit handlers that
     * write back to it.
     */
    override fun initData() {
        val order = this.currentOrder()

        val seriesId = order.seriesId
        val brandName = order.brandName
        val seriesName = order.seriesName
        tv_model.setText(brandName + " " + seriesName)

        // checkComp is 1 for a new row, 0 or 1 while the checkbox is toggled, and 2 after a
        // successful submit with the box ticked; 2 locks the VIN controls.
        var checkComp = order.checkComp

        et_vin.setText(order.vin ?: "")

        //更新状态
        updateVinState(checkComp)

        // Runs the support lookup for a stored VIN right away; checkVin ignores values shorter
        // than 17 characters.
        checkVin(et_vin.getVin().toString())

        // Province id 0 shows nothing; a province with city id 0 shows the province name;
        // otherwise the city name is shown. For example, provId 5 with cityId 0 shows provName.
        if (order.provId == 0) {
            tv_city.text = ""
        } else {
            if (order.cityId == 0) {
                tv_city.text = order.provName ?: ""
            } else {
                tv_city.text = order.cityName ?: ""
            }
        }

        tv_color.text = order.colorName ?: ""

        et_mile.setText(order.mile ?: "")

        refreshPics()

        //定位权限判断
        checkLocationPermission()

        // Ticked for both 1 and 2; at 2 it is also disabled, so the submitted state cannot be
        // switched off.
        tv_vehicle.isChecked = order.checkComp > 0

        if (order.checkComp == 2) {
            tv_vehicle.isEnabled = false
        }

        // Changes are written only while checkComp is below 2; a ticked box stores 1 and an
        // unticked box stores 0.
        tv_vehicle.setSingleClickListener {
            val order = currentOrder()
            if (order.checkComp < 2) {
                order.checkComp = if (tv_vehicle.isChecked) 1 else 0
                saveOrder(order)
            }
        }

        tv_submit.setSingleClickListener {
            val order = currentOrder()
            //获取输入框数据 只获取第一个发动机、号牌控件
            val engine = dynamic_extra.findFormView(FormDataFactory.ENGINE)?.getInput()
            val plate = dynamic_extra.findFormView(FormDataFactory.PLATE)?.getInput()
            // Only the first engine and plate form views are read; a missing form leaves the
            // stored number as it was.
            if (engine.isNotNull()) {
                order.engineNo = engine?.text.toString()
            }
            if (plate.isNotNull()) {
                order.plateNo = plate?.text.toString()
            }
            order.mile = et_mile.text.toString()

            // Saved first so that submitClick and submitVin, which re-read the row through
            // currentOrder, see the latest engine, plate and mileage values.
            saveOrder(order)

            submitClick()
        }

    }

    /**
     * At checkComp 2 it disables scanning, editing and the checkbox, hides the delete icon and
     * greys the text; otherwise it enables all three and shows delete only when the VIN is not
     * blank.
     */
    private fun updateVinState(checkComp: Int) {
        if (checkComp == 2) {
            iv_vin_scan.isEnabled = false

            et_vin.isEnabled = false

            tv_vehicle.isEnabled =false

            vin_del.gone()

            et_vin.setTextColor(ContextCompat.getColor(this,R.color.gray_cccccc))
        } else {
            iv_vin_scan.isEnabled = true

            et_vin.isEnabled = true

            tv_vehicle.isEnabled =true

            et_vin.setTextColor(ContextCompat.getColor(this,R.color.gray_666666))

            vin_del.showOrGone(et_vin.getVin().isNullOrBlank().not())
        }
    }

    /**
     * Driven by the custom keyboard's state; while the keyboard is up the submit button is hidden
     * and the 48dp bottom margin of the scroll container drops to 0.
     */
    private fun setSubmitHidden(hide: Boolean) {
        val submitV = tv_submit
        submitV.showOrGone(!hide)
        val container = nsv_container
        var bottom = if (hide) {
            0
        } else {
            container.context.dip(48)
        }
        container.setMargins(0, 0, 0, bottom)
    }

    /**
     * Collects the dynamic form views in formTypeKeys order and skips keys whose view is not
     * found, then passes them to OfflineCheckHelper.checkOrder.
     */
    private fun submitClick() {

        var formViews = ArrayList<FormItemView>()
        formTypeKeys.forEach {
            var form = dynamic_extra.findFormView(it)
            if (form != null) {
                formViews.add(form)
            }
        }

        //常规检测
        val b = OfflineCheckHelper.checkOrder(this, orderId, checkVinSupport, formViews)
        // checkComp 1 (ticked but not yet submitted) first shows the VIN confirmation dialog; 0 or
        // 2 submit straight away. Both paths send vinConfirm "1".
        if (b) {
            val order = currentOrder()
            if (order.checkComp != 2 && order.checkComp != 0) {
                //车架号确认弹窗
                DialogBuilder2(this).hideTitleBar()
                        .setMessage("车架号："+order.vin+"，请仔细核对输入的车架号是否正确，确认后将无法修改")
                        .setCancelText("返回修改")
                        .setSureText("确认无误")
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureListener {
                            submitVin("1")
                        }
                        .create().show()
            } else {
                submitVin("1")
            }
        }
    }

    /**
     * vinConfirm is "1" for a normal submit and "0" when resubmitting from showModifyDialog;
     * isCheck is "1" for any checkComp above 0.
     */
    private fun submitVin(vinConfirm: String) {
        val order = currentOrder()
        val vin = order.vin
        val isCheck = if(order.checkComp > 0) "1" else "0"
        val brandId = order.brandId.toString()
        val brandName = order.brandName
        val seriesId = order.seriesId.toString()
        val seriesName = order.seriesName

        OfflineCheckHelper.submitCarCheck(orderId,vin,isCheck, brandId,brandName,seriesId,seriesName,vinConfirm, order.engineNo,order.plateNo)
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({ model ->
                    if (model.code == "7707"){
                        // A response code of 7707 shows the server message in a dialog instead of
                        // going on; that dialog's confirm button resubmits with vinConfirm "0".
                        showModifyDialog(model.msg)
                    }else if (model.status){
                        // On success a ticked box becomes 2 and locks the VIN through
                        // updateVinState, an unticked one stays 0; vinInfo is cleared and the next
                        // screen gets check_comp as a boolean.
                        order.checkComp = if (tv_vehicle.isChecked) 2 else 0
                        saveOrder(order)
                        updateVinState(order.checkComp)

                        vinInfo = null
                        startActivity<OfflineCarCheckActivity>(
                                "order_id" to orderId,
                                "check_comp" to (order.checkComp > 0))
                    }else {
                        showToast(model.msg)
                    }

                }, { t ->
                    HttpUtil.showError(this)
                    t.printStackTrace()
                })
    }

    /**
     * Its confirm button calls submitVin with "0"; the cancel button only closes the dialog.
     */
    private fun showModifyDialog(msg : String) {
        DialogBuilder2(this).hideTitleBar()
                .setMessage(msg)
                .setCancelText("返回修改")
                .setSureText("确认无误")
                .setSureColor(R.color.blue_2a8cff)
                .setSureListener {
                    submitVin("0")
                }
                .create().show()
    }

    /**
     * Registers the location callbacks and lets tapping ll_location request a new fix; a
     * successful fix is written to the order by saveLocation.
     */
    fun initLocation() {
        locationUtil = LocationUtil(this.context)
        locationUtil.setGetLocListener(object : LocationUtil.GetLocListener {
            override fun onLocGet(location: BDLocation, city: City) {
                saveLocation(location, city)
            }

            override fun onLocFail() {
                // The failure toast is posted through runOnUiThread so it is shown on the main
                // thread whatever thread the callback arrives on.
                runOnUiThread {
                    showToast("定位失败")
                }
            }
        })

        ll_location.setSingleClickListener { checkLocationPermission() }
    }


    /**
     * Asks for fine and coarse location and starts locating only when they are granted; a denial
     * does nothing.
     */
    private fun checkLocationPermission() {
        PermissionRequest.with(this, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                .request({
                    locationUtil.start(this)
                }, { })
    }


    /**
     * Stores the address, the province and city ids and the longitude and latitude on the order as
     * strings, then shows the address in tv_local.
     */
    private fun saveLocation(location: BDLocation, city: City) {
        val order = currentOrder()
        order.locationAddress = location.getAddrStr()
        order.locationProvId  = city.prov_id.toString()
        order.locationCityId = city.city_id.toString()
        order.locationCityLgt = location.getLongitude().toString()
        order.locationCityLat = location.getLatitude().toString()
        GreenDaoHelp.getDaoSession().offlineOrderDao.update(order)

        tv_local.text = location.getAddrStr()
    }


    /**
     * Only rows with a non-blank imgLocal are counted. With a limit of 5 and 3 photos the adapter
     * gets 4 items, the last one an empty add slot; with 5 photos no slot is added.
     */
    private fun refreshPics() {
        val listWithImg = queryCarImages().filterTo(ArrayList(), { !it.imgLocal.isNullOrBlank() })
        tv_upload_number.text = "（已上传${listWithImg.size}张）"
        tv_upload_number.showOrGone(!listWithImg.isEmpty())
        rv_pic.showOrGone(!listWithImg.isEmpty())
        iv_pic.showOrGone(listWithImg.isEmpty())
        val picCount = OfflineCheckManager.offlineCheckConfig?.carPicCount
                ?: defaultCarPicCount
        // 未达上限时追加一个空位作为添加入口
        if (picCount > listWithImg.size) {
            listWithImg.add(OfflineCarImg())
        }
        (rv_pic.adapter as RPAdapter<OfflineCarImg>).setData(listWithImg)
    }

    private fun <T> addOrderFilter(query: QueryBuilder<T>): QueryBuilder<T> {
        // Both conditions come from orderId and PopupHelper2.IdStore.commonId, so order queries stay
        // tied to this order and user.
        return query.where(OfflineOrderDao.Properties.OrderId.eq(orderId), OfflineOrderDao.Properties.CommonId.eq(PopupHelper2.IdStore.commonId))
    }

    /**
     * Ensures exactly one row is used for this order and user. A new row takes checkComp 1 and the
     * brand and series from the intent extras. An existing row has its location fields blanked, so
     * each visit needs a new fix.
     */
    private fun initOrder() {
        var orders = addOrderFilter(GreenDaoHelp.getDaoSession().offlineOrderDao.queryBuilder()).list()
        if (orders.size < 1) {
            val order = OfflineOrder()
            order.orderId = orderId
            order.commonId = PopupHelper2.IdStore.commonId
            order.checkComp = 1
            order.brandId = intent.getIntExtra("brand_id", 0)
            order.seriesId = intent.getIntExtra("series_id", 0)
            order.brandName = intent.getStringExtra("brand_name") ?: ""
            order.seriesName = intent.getStringExtra("series_name") ?: ""
            GreenDaoHelp.getDaoSession().offlineOrderDao.insert(order)
        }else{
            val order = orders[0]
            order.locationAddress = ""
            order.locationProvId  = ""
            order.locationCityId  = ""
            order.locationCityLgt = ""
            order.locationCityLat = ""
            GreenDaoHelp.getDaoSession().offlineOrderDao.update(order)
        }
        val listWithImg = queryCarImages()
        val picCount = OfflineCheckManager.offlineCheckConfig?.carPicCount
                ?: defaultCarPicCount
        if (picCount < 1) {
            showToast("线下检测配置项数据异常")
            return
        }
        // When the photo count already equals the limit, nothing is trimmed.
        if (listWithImg.size == picCount) {
            return
        }
        // Stored images beyond the configured count are cut from the end. For example, with
        // carPicCount 5 and 7 rows, rows at index 5 and 6 are passed to imageDao.deleteInTx. A count below
        // 1 only shows a toast and skips this trim.
        if (picCount < listWithImg.size) {
            val need2Del = listWithImg.subList(picCount, listWithImg.size)
            val imageDao = GreenDaoHelp.getDaoSession().offlineCarImgDao
            imageDao.deleteInTx(need2Del)
        }
    }

    /**
     * Returns all image rows of this order and user, including any with a blank local path;
     * callers filter those out as needed.
     */
    private fun queryCarImages(): List<OfflineCarImg> {
        return GreenDaoHelp.getDaoSession().offlineCarImgDao.queryBuilder().where(OfflineCarImgDao.Properties.OrderId.eq(orderId),
                OfflineCarImgDao.Properties.CommonId.eq(PopupHelper2.IdStore.commonId)).list()
    }

    /**
     * Matches on the local path as well as the order and user. When there is no match it returns
     * an unsaved object with orderId, commonId and imgLocal set, so callers check id > 0 to tell
     * stored rows from new ones.
     */
    private fun findOrCreateImage(localPath: String): OfflineCarImg {
        val imgDao = GreenDaoHelp.getDaoSession().offlineCarImgDao
        var imgInfos = imgDao.queryBuilder().where(OfflineCarImgDao.Properties.OrderId.eq(orderId),
                OfflineCarImgDao.Properties.CommonId.eq(PopupHelper2.IdStore.commonId), OfflineCarImgDao.Properties.ImgLocal.eq(localPath)).list()
        if (imgInfos.isNotEmpty()) {
            return imgInfos[0]
        }
        var img = OfflineCarImg()
        img.orderId = orderId
        img.commonId = PopupHelper2.IdStore.commonId
        img.imgLocal = localPath
        return img
    }

    /**
     * Queries the database on every call instead of caching. If the row is missing it re-runs
     * initOrder and recurses, up to three times in total; after that it shows a toast and returns
     * a new OfflineOrder that is not stored.
     */
    private fun currentOrder(): OfflineOrder {
        var orders = addOrderFilter(GreenDaoHelp.getDaoSession().offlineOrderDao.queryBuilder()).list()
        val order: OfflineOrder
        if (orders.size < 1) {
            if (initRetryCount++ < 3) {
                initOrder()
                return currentOrder()
            }
            showToast("本地数据库此订单信息初始化异常，正在进行二次初始化")
            return OfflineOrder()
        } else {
            order = orders[0]
        }
        return order
    }

    /** The focus listeners read and store this screen's order through it. */
    var order: OfflineOrder
        get() = currentOrder()
        set(value) = saveOrder(value)

    /**
     * Uses update only, so it relies on the row having been inserted by initOrder.
     */
    private fun saveOrder(order: OfflineOrder) {
        GreenDaoHelp.getDaoSession().offlineOrderDao.update(order)
    }

    /**
     * Wires the model selector, the VIN keyboard and watcher, the scan, city, colour and mileage
     * controls; each handler re-reads the order before writing to it.
     */
    private fun initListeners() {
        ll_model.setOnClickListener {

            hideKeyboard()

            //调用品牌车系
            val brandId: Int = if (checkVinSupport.brand_id <= 0) -1 else checkVinSupport.brand_id
            val seriesId: Int = if (checkVinSupport.series_id <= 0) -1 else checkVinSupport.series_id
            QQResult.with(this, intentFor<CarSelectorActivity>("category" to "default", "carSelectLevel" to 2,
                    "close" to false, "brand" to brandId, "series" to seriesId))
                    .result({ intent ->
                        var brandId: Int = intent.getIntExtra("brandId", 0)
                        var seriesId: Int = intent.getIntExtra("seriesId", 0)
                        var brand = intent.getStringExtra("brandName")
                        var series = intent.getStringExtra("series_name")
                        tv_model.text = brand + " " + series
                        val order = currentOrder()
                        order.brandId = brandId
                        order.seriesId = seriesId
                        order.brandName = brand
                        order.seriesName = series
                        saveOrder(order)

                        // Checked after saving, so a mismatch between the chosen model and the
                        // VIN's support data shows a toast while still keeping the user's choice.
                        checkBrandSeries(order)
                    }, { })
        }

        keyboardHelper = PlateKeyboardHelper(this)
        // The VIN field is registered with mode 2; checkVin clears the registrations and repeats
        // this one before the dynamic fields are added.
        keyboardHelper?.registerEditTexts(*arrayOf(Pair(et_vin, 2)))
        keyboardHelper?.setKeyboardListener(object : KeyboardUtils.OnKeyboardStateListener {
            override fun onKeyboardStateChanged(hide: Boolean) = setSubmitHidden(hide)
        })
        // An empty field resets the VIN state, the counter shows e.g. "9/17", and reaching exactly
        // 17 characters starts checkVin, so each complete VIN typed or pasted triggers one lookup.
        et_vin.addFormatWatcher(VinEditText.VinFormatWatcher(et_vin, object: TextWatcherImpl() {
            override fun afterTextChanged(p0: Editable?) {
                if (p0 == null) {
                    return
                }
                if (p0.isEmpty()) {
                    resetVin()
                }
                vin_del.showOrGone(p0.isBlank().not())
                tv_vin_num.text = "${p0.length}/17"
                if (p0.length == 17) {
                    checkVin(p0.toString())
                }
            }
        }))

        et_vin.isFocusableInTouchMode = true

        iv_vin_scan.setSingleClickListener { startVinScan() }

        vin_del.setSingleClickListener {
            resetVin()
            // Clearing the text also reaches the watcher's empty branch, which calls resetVin
            // again.
            et_vin.setText("")
            vin_del.gone()
        }
        scan_tips.setSingleClickListener {  }

        ll_city.setSingleClickListener {
            hideKeyboard()

            //调用省市选择
            QQResult.with(this, intentFor<GetCityActivity>())
                    .result({
                        val city = CityHelp.getCityFromIntent(it)
                        saveCity(city)
                    }, { })
        }

        ll_color.setSingleClickListener {
            hideKeyboard()

            // The cached colour list is used when present; otherwise it is fetched and read again,
            // and a failed fetch opens nothing.
            val colors = OfflineCheckManager.readColorCache(this)
            if (colors.isNotBlank()) {
                showColorPicker(colors)
            }else{
                OfflineCheckManager.fetchPlatformColors(this,{ success: Boolean ->
                    if(success){
                        val colors = OfflineCheckManager.readColorCache(this)
                        showColorPicker(colors)
                    }
                })
            }
        }

        // DecimalInputWatcher receives mile_del as well as the field.
        et_mile.addTextChangedListener(DecimalInputWatcher(et_mile, mile_del, this))

        // Mileage is saved only when the field loses focus with some text; an empty field is
        // stored only through mile_del.
        et_mile.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                if (et_mile.text.length > 0) {
                    var order = currentOrder()
                    order.mile = et_mile.text.toString()
                    saveOrder(order)
                }
            }
        }

        mile_del.setSingleClickListener {
            et_mile.setText("")
            var order = currentOrder()
            order.mile = et_mile.text.toString()
            saveOrder(order)
        }

    }

    /**
     * Drops the support data, form keys and scan info and blanks the stored VIN; the dynamic form
     * views and the stored engine and plate numbers are left as they are.
     */
    private fun resetVin() {
        checkVinSupport = CheckVinSupport()//核验服务支持能力
        this.formTypeKeys.clear()

        vinInfo = null //置空车架号识别信息
        val order = currentOrder()
        order.vin = ""
        saveOrder(order)
    }

    /**
     * Compares only when both the VIN support data and the order carry positive brand and series
     * ids; a difference in either id shows the toast.
     */
    private fun checkBrandSeries(order: OfflineOrder) {
        //设置用户选择品牌、车系后才提示
        if (checkVinSupport.brand_id > 0
                && checkVinSupport.series_id > 0
                && order.brandId > 0 && order.seriesId > 0) {
            if (checkVinSupport.brand_id != order.brandId
                    || checkVinSupport.series_id != order.seriesId) {
                showToast("当前车架号与所选品牌车系不相符")
            }
        }
    }

    /**
     * The adapter binds each row through bindPic; nested scrolling is off so the list scrolls with
     * its parent container.
     */
    private fun initPicList() {
        rv_pic.adapter = RPAdapter<OfflineCarImg>(this).setLayoutId(R.layout.item_offline_basic_pic)
                .setConverter(FunctionConverter { h, i, p -> bindPic(h as Holder, i as OfflineCarImg, p) })
        rv_pic.isNestedScrollingEnabled = false
        iv_pic.setSingleClickListener { requestPicPermission() }
    }

    /**
     * A blank row is the add slot and shows only ll_add_more. Tapping a photo previews it by
     * index, which matches openPreview's filtered list because the add slot is always last. Delete
     * removes the row and redraws the list.
     */
    private fun bindPic(holder: Holder, img: OfflineCarImg, index: Int) {
        val imgV = holder.findView<ImageView>(R.id.iv_pic)
        val deleteV = holder.findView<ImageView>(R.id.iv_delete)
        val llAddMore = holder.findView<LinearLayout>(R.id.ll_add_more)
        val hasPic = !img.imgLocal.isNullOrBlank()
        llAddMore.showOrGone(!hasPic)
        imgV.showOrGone(hasPic)
        deleteV.showOrGone(hasPic)
        if (hasPic) {
            imgV.loadImage("file://" + img.imgLocal)
        }
        deleteV.setSingleClickListener {
            GreenDaoHelp.getDaoSession().offlineCarImgDao.delete(img)
            refreshPics()
        }
        holder.itemView.setSingleClickListener {
            if (hasPic) {
                openPreview(index)
            } else {
                requestPicPermission()
            }
        }
    }

    /**
     * When the limit is already reached it returns without asking. Otherwise the camera gets the
     * remaining room: with a limit of 5 and 2 photos, maxCount is 3.
     */
    private fun requestPicPermission() {
        val picCount = OfflineCheckManager.offlineCheckConfig?.carPicCount
                ?: defaultCarPicCount
        val withImg = queryCarImages().filterTo(ArrayList(), { !it.imgLocal.isNullOrBlank() })

        if (withImg.size == picCount) {
            return
        }
        PermissionRequest.with(this, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .build()
                .request({
                    startCameraCapture(picCount - withImg.size)
                }, { })
    }

    /**
     * The result subscription is bound to the activity's DESTROY event. Each returned path goes
     * through findOrCreateImage, and insertOrReplaceInTx then replaces a row with the same key
     * instead of adding a second one.
     */
    private fun startCameraCapture(maxCount: Int) {
        hideKeyboard()
        val pairs = arrayOf(Pair("maxCount", maxCount))
        ActivityResultLauncher.with(this).startForResult(Intent(this, CameraLandscapeActivity::class.java), *pairs)
                .compose(bindUntilEvent<Any>(ActivityEvent.DESTROY))
                .map { (it as Intent).getStringArrayListExtra("pathList") as ArrayList<String> }
                .subscribe({ paths ->
                    val needUpdate = ArrayList<OfflineCarImg>()
                    paths.forEach {
                        needUpdate.add(findOrCreateImage(it))
                    }
                    val imgDao = GreenDaoHelp.getDaoSession().offlineCarImgDao
                    imgDao.insertOrReplaceInTx(needUpdate)
                    refreshPics()
                }, { it.printStackTrace() })
    }

    @Subscribe
    fun deleteData(previewDelete: PathHolder) {
        // Delete events are ignored for a blank path, and only rows already stored (id > 0) are
        // deleted; the photo list is not redrawn here.
        if (previewDelete.path.isBlank())
            return
        val needDelte = findOrCreateImage(previewDelete.path)
        if (needDelte.id > 0) {
            val imgDao = GreenDaoHelp.getDaoSession().offlineCarImgDao
            imgDao.delete(needDelte)
        }
    }


    /**
     * Sends the stored local paths to the preview screen. On return each entry is looked up by its
     * orginalPath; entries whose path is unchanged are skipped, and changed ones get the new path
     * with imgRemote cleared and imgStatus 0.
     */
    private fun openPreview(index: Int) {
        val infos = ArrayList<ImgInfo>()
        queryCarImages().filterTo(ArrayList()) { !it.imgLocal.isNullOrBlank() }.forEach {
            infos.add(ImgInfo(it.imgLocal))
        }

        QQResult.with(this, intentFor<PreviewActivity>(
                "index" to index,
                "list" to infos,
                "rotateEnable" to true,
                "firstEnable" to false)).result({ intent ->
            val data: ArrayList<ImgInfo> = intent.getParcelableArrayListExtra<ImgInfo>("list")
            val needStore = ArrayList<OfflineCarImg>()
            val needUpdate = ArrayList<OfflineCarImg>()
            data.forEach {

                val imgInfo = findOrCreateImage(it.orginalPath)
                if (imgInfo.imgLocal == it.path)
                    return@forEach
                imgInfo.imgLocal = it.path
                imgInfo.imgRemote = ""
                imgInfo.imgStatus = 0
                // A stored row is updated in place, while a path with no stored row is inserted.
                if (imgInfo.id > 0L)
                    needUpdate.add(imgInfo)
                else
                    needStore.add(imgInfo)
            }
            GreenDaoHelp.getDaoSession().offlineCarImgDao.updateInTx(needUpdate)
            GreenDaoHelp.getDaoSession().offlineCarImgDao.insertOrReplaceInTx(needStore)
            refreshPics()
        }, { })
    }

    /**
     * Reads the "list" array from the cached JSON, or "[]" when it is absent. The Gson target type
     * comes from the token after the isWildcard and removeWildcards helpers. An empty list starts
     * a new fetch and shows an error toast.
     */
    private fun showColorPicker(colorsData:String) {
        val colorListStr = JsonUtils.getString2(colorsData, "list") ?: "[]"
        val gson = Gson()
        val type = object : TypeToken<List<OfflineColor>>() {}.type
        val colorsType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeWildcards()
        val colors = gson.fromJson<List<OfflineColor>>(colorListStr, colorsType)
        if (colors.isEmpty()) {
            OfflineCheckManager.fetchPlatformColors(this, { })
            showToast("颜色数据获取异常")
        }else{
            val order = currentOrder()
            var colorObj = OfflineColor(order.colorId,order.colorName?:"")
            OfflineCheckHelper.showColorPopup(this,"选择颜色",colorObj,colors) {
                // The label changes only for a positive id and a non-blank name, but the chosen id
                // and name are stored on the order in every case.
                if (it.id > 0 && !it.name.isBlank()) {
                    tv_color.text = it.name
                }
                var currOrder = currentOrder()
                currOrder.colorId = it.id
                currOrder.colorName = it.name
                saveOrder(currOrder)
            }.showAtLocation(fl_parent,Gravity.BOTTOM,0,0)
        }
    }


    /**
     * Uses the same display rule as initData, but stores all four province and city fields
     * whatever is shown.
     */
    private fun saveCity(city: City) {
        tv_city.text = if (city.prov_id == 0) {
            ""
        } else {
            if (city.city_id == 0) {
                city.prov_name
            } else {
                city.city_name
            }
        }
        val order = currentOrder()
        order.provId   = city.prov_id
        order.provName = city.prov_name
        order.cityId   = city.city_id
        order.cityName = city.city_name
        saveOrder(order)
    }

    /**
     * Null, empty or short values are ignored. A null support result leaves everything unchanged.
     * Otherwise the VIN stored is the one read from et_vin, not the argument, and the keyboard is
     * cleared and given back only the VIN field before the new fields are registered.
     */
    private fun checkVin(vin: String?) {
        if (vin.isEmptyStr() || vin!!.length < 17) {
            return
        }
        checkVinSupport(this, vin, OfflineCheckHelper.checkType, { support: CheckVinSupport?, vins: List<CheckVinForm> ->
            if (support == null) {
                return@checkVinSupport
            }
            this.checkVinSupport = support
            val order = currentOrder()
            order.vin = et_vin.getVin()
            saveOrder(order)
            dynamic_extra.showOrGone(vins.isNotEmpty())
            keyboardHelper?.clearEditTexts()
            keyboardHelper?.registerEditTexts(*arrayOf(Pair(et_vin, 2)))
            setupDynamicForms(ArrayList(vins))
            checkBrandSeries(order)
        })
    }

    /**
     * Config type 1 becomes an ENGINE field and any other type a PLATE field; status 1 is passed
     * as the boolean flag. The trailing callback blanks the matching stored number. Registering a
     * field whose view cannot be found throws NullPointerException.
     */
    private fun setupDynamicForms(configs: ArrayList<CheckVinForm>) {
        val forms = ArrayList<FormData>()
        formTypeKeys.clear()

        for (formConfig in configs) {
            var formData = FormDataFactory.createFormData(
                    this,
                    if (formConfig.type == 1) FormDataFactory.ENGINE else FormDataFactory.PLATE,
                    formConfig.title,
                    formConfig.desc,
                    R.color.gray_666666,
                    formConfig.status == 1,
                    if (formConfig.type == 1) engineWatcher else plateWatcher
            ) { type ->
                val order = currentOrder()
                if (type == FormDataFactory.ENGINE) {
                    order.engineNo = ""
                } else {
                    order.plateNo = ""
                }
                saveOrder(order)
            }
            this.formTypeKeys.add(if (formConfig.type == 1) FormDataFactory.ENGINE else FormDataFactory.PLATE)
            forms.add(formData)
        }
        dynamic_extra.setType(forms)
        for (data in forms) {
            // Plate inputs are registered with mode 1 and engine inputs with mode 0.
            keyboardHelper?.registerEditTexts(*arrayOf(Pair(dynamic_extra.findFormView(data.type)?.getInput()
                    ?: throw NullPointerException(), if (data.type != FormDataFactory.ENGINE) 1 else 0)))

        }
        setupInputFocus()
    }


    /**
     * Only the first engine and plate views get focus listeners. The initial text prefers vinInfo,
     * so a scanned engine number replaces the stored one, and an empty string is used when neither
     * is set.
     */
    private fun setupInputFocus() {
        val engineForm = dynamic_extra.findFormView(FormDataFactory.ENGINE)
        val plateForm = dynamic_extra.findFormView(FormDataFactory.PLATE)
        val engineInput = engineForm?.getInput()
        val plateInput = plateForm?.getInput()

        // 失去焦点时保存输入内容
        engineInput?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && !vinScanning) {
                val order = currentOrder()
                order.engineNo = engineInput.text.toString()
                saveOrder(order)
            }
        }
        plateInput?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && !vinScanning) {
                val order = currentOrder()
                order.plateNo = plateInput.text.toString()
                saveOrder(order)
            }
        }

        val order = currentOrder()
        engineInput?.setText(vinInfo?.engine_num ?: order.engineNo ?: "")
        plateInput?.setText(vinInfo?.plate_num ?: order.plateNo ?: "")
    }

    /**
     * The flag is set before the scan starts, so focus lost to the camera does not save half-typed
     * engine or plate values.
     */
    private fun startVinScan() {
        vinScanning = true
        VinRecognizer.startCameraScan(this, OfflineCheckHelper.checkType, vinCallback)
        hideKeyboard()
    }

    /**
     * Closes the custom plate keyboard and the system keyboard, which is reached through et_mile.
     */
    fun hideKeyboard() {
        keyboardHelper?.hideKeyboard()
        SoftInputUtil.closeKeybord(et_mile, this)
    }

    /**
     * Unregisters from EventBus so no delete events arrive after destruction, and drops the
     * keyboard's references to the edit fields.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        keyboardHelper?.clearEditTexts()
    }
}
