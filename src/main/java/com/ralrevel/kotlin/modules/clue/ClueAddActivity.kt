/*
 * Runs the screen where a user submits a clue for a car: three photo slots, a remark, an address
 * from the device locator and two optional checkboxes. initData reads the ClueDetail extra and
 * decides which checkboxes appear, and initViews builds the photo list, the remark counter and the
 * click handlers. Tapping a slot opens the camera screen, and its first returned path is stored in
 * that slot's Item.value. Submitting runs validatePics, then uploadPics, then submitClue. An item
 * counts as uploaded once its value starts with "http", and submitClue posts only when all three
 * qualify.
 */
package com.ralrevel.kotlin.modules.clue

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.annotation.Keep
import com.baidu.location.BDLocation
import com.jakewharton.rxbinding.widget.RxTextView
import com.ralrevel.kotlin.modules.camera.CameraLandscapeActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.call
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.show
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.ClueDetail
import com.ralrevel.price.data.Item
import com.ralrevel.price.data.PictureInfo
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.LocationUtil
import com.ralrevel.price.util.UIUtil
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.branerio.permission.RefuseCallback
import com.branerio.result.ActivityResultLauncher
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.json.JsonHelper
import com.peldevia.viewlibrary.mvp.BaseView
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_clue_add.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class ClueAddActivity : MVPActivity() {

    /**
     * Created in initLocation; the permission callback calls start() on it, so it must exist
     * before permission is granted.
     */
    lateinit var locationUtil: LocationUtil
    /**
     * Filled in initData from the "info" extra; its id is sent as car_id.
     */
    lateinit var info: ClueDetail
    /**
     * Stays null until the locator reports, in which case clue_addr is sent as null.
     */
    var location: BDLocation? = null
    /**
     * Order matters: the list position sets both the row in recycler_view and the one-based index
     * sent with each picture.
     */
    val items = ArrayList<Item>()
    /**
     * Removes the shortest stretch from "http" through the first ".com", so an uploaded URL on a
     * .com host keeps only the path after the host.
     */
    val urlPattern = "[h][t][t][p](.*?)[.][c][o][m]"
    override fun getLayoutId(): Int {
        return R.layout.activity_clue_add
    }

    fun initListeners() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // -1 as an ARGB int is opaque white.
        contentView.backgroundColor = -1
        setTitle("我有线索")
        items.add(Item("车身&车牌"))
        items.add(Item("车架号"))
        items.add(Item("周边环境"))
        recycler_view.adapter = ListViewAdapter<Item>(context).setLayoutId(R.layout.item_add_pic_list).withData(items).setConverter(this::bindView)

        RxTextView.afterTextChangeEvents(et_mark)
                .subscribe({
                    // Caps the remark at 256 characters. For example, pasting to 300 deletes
                    // characters 256 to 300; that edit fires another event with length 256, which
                    // sets the counter to 0.
                    var length = it.editable()!!.length
                    if (length > 256) {
                        it.editable()!!.delete(256, length)
                    } else {
                        tv_number.text = (256 - length).toString()
                    }
                }, Throwable::printStackTrace)

        tv_add.onClick {
            EventTracker(context).addParam("来源", "催收线索提交页")
                    .track("提交催收线索")
            validatePics()
        }
        tv_location.onClick {
            requestPermissionsAndLocate()
        }

        initLocation()
    }

    fun initLocation() {
        locationUtil = LocationUtil(context)
        locationUtil.setGetLocListener(object : LocationUtil.GetLocListener {
            override fun onLocFail() {
            }

            override fun onLocGet(location: BDLocation, city: City) {
                this@ClueAddActivity.location = location
                tv_location.text = location.addrStr
            }
        })
    }

    fun requestPermissionsAndLocate() {
        // If the user refuses, the screen closes; if the user grants, locating starts.
        PermissionRequest.request(this, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .onResult(object : PermitCallback {
                    override fun permit() {
                        locationUtil.start()
                    }
                }, object : RefuseCallback {
                    override fun refuse(list: MutableList<String>?) {
                        finish()
                    }
                })
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again each time the screen returns to view, including after the camera, so
        // the request and the locating repeat.
        requestPermissionsAndLocate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun validatePics() {
        // Slots that still have no photo path. Only the first one is reported.
        val unfilled = items.filter { it.value.isEmptyStr() }

        if (unfilled.isNotEmpty()) {
            // Row order follows items order, so the item's index picks its row to shake.
            UIUtil.shake(recycler_view.getChildAt(items.indexOf(unfilled[0])))
            showMessage("请上传${unfilled[0].name}照片")
            return
        }
        uploadPics()
    }

    private fun uploadPics() {
        // Values already starting with "http" were uploaded earlier, so a retry sends only the
        // rest.
        val notSuccess = items.filter { !it.value.startsWith("http") }
        if (notSuccess.isEmpty()) {
            submitClue()
            return
        }
        showLoading()
        // Counts down once per response, success or error, so the loading view is hidden after the
        // last one. submitClue is called after every response but returns early while any value is
        // still a local path.
        var pending = notSuccess.size
        for (item in notSuccess) {
            HttpUtil.Builder()
                    .Path(item.value)
                    .Progress { progress, gross, complete -> }
                    .Success { info ->
                        pending--
                        val parse = JsonUtils.fromJson(info, PictureInfo::class.java) as PictureInfo
                        if (parse.isSuccess)
                            // A successful upload replaces the local path with domain plus pic,
                            // which makes the item count as uploaded.
                            item.value = parse.data.domain + parse.data.pic
                        else
                            showMessage("参数异常")
                        if (pending == 0) hideLoading()
                        submitClue()
                    }
                    .Error {
                        pending--
                        showMessage("网络异常")
                        if (pending == 0) hideLoading()
                        submitClue()
                    }
                    .uploadPic()
        }
    }

    private fun submitClue() {
        // Any failed upload leaves a local path behind, so nothing is posted. Tapping submit again
        // uploads only what is left.
        if (items.filter { !it.value.startsWith("http") }.isNotEmpty())
            return
        hideLoading()

        val listOf = ArrayList<Pic>()
        // Each Pic gets a one-based index and the URL with its host removed by urlPattern.
        items.forEachIndexed { index: Int, item: Item ->
            listOf.add(Pic("${index + 1}", item.value.replace(urlPattern.toRegex(), "")))
        }

        val jsonList = JsonHelper.listToJson(listOf)
        // pick maps the checkbox to 1 or 0. For example, gps checked and buckle unchecked gives
        // config_info {"add_gps":1,"detain_car":0}.
        val gps = pick(cb_gps.isChecked, 1, 0)
        val buckle = pick(cb_buckle.isChecked, 1, 0)
        val builder = HttpUtil.Builder("pro/v1/collection/upload")
                .Params("pic", jsonList)
                .Params("remark", et_mark.text.toString())
                .Params("clue_addr", location?.addrStr)
                .Params("config_info", "{\"add_gps\":${gps},\"detain_car\":${buckle}}")
                .Params("car_id", info.id)
        val obpost = builder.Obpost()
        obpost.applySchedulersLifeLoading(this as BaseView)
                .map { BaseModel(it) }
                .subscribe({
                    // Only when trueStatus accepts the response does the screen show the message,
                    // return RESULT_OK to its caller and close.
                    if (it.trueStatus(context)) {
                        showMessage(it.msg)
                        setResult(Activity.RESULT_OK,Intent())
                        finish()
                    }
                }, Throwable::printStackTrace)
    }

    private fun showSuccessDialog() {
        DialogBuilder(context)
                .setTitle("提交成功")
                .setMessage(info.promptMessage)
                .setSureText("拨打电话")
                .setCancelText("不了，谢谢")
                .setSureColor(R.color.blue_2a8cff)
                .setSureListener {
                    EventTracker(context).addParam("来源", "提交成功弹框")
                            .track("催收拨打客服电话")
                    call(info.serviceTel)
                }
                .negativeClick {
                    startActivity<ClueListActivity>()
                }
                .create()
                .show()
    }

    /**
     * Row converter for the adapter. It labels the row with the item name and opens the camera
     * when the row is tapped.
     */
    fun bindView(holder: ViewHelper, item: Item) {
        holder.setText(R.id.tv_item_name, item.name)
        val img = holder.findView(R.id.img) as ImageView
        holder.itemView.onClick {
            val activity = this@ClueAddActivity
            ActivityResultLauncher.with(activity)
                    .startForResult(Intent(activity, CameraLandscapeActivity::class.java))
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .map { it.getStringArrayListExtra("pathList") }
                    .map { it[0] }
                    .subscribe({
                        // Stores a local path. Because it does not start with "http", retaking a
                        // photo replaces an uploaded URL, and the next submit uploads it again.
                        item.value = it
                        img.loadImage("file://" + item.value)
                    }, Throwable::printStackTrace)
        }
    }

    /**
     * Serialized into the "pic" parameter as a JSON list.
     */
    @Keep
    data class Pic(var index: String, var url: String)

    override fun initData() {
        /**
         * info is a lateinit, so a missing extra here leaves it unset for later uses.
         */
        info = intent.getParcelableExtra<ClueDetail>("info")
        /**
         * Each checkbox appears only when its flag equals 1. A hidden checkbox still sends 0 in
         * config_info unless it is checked.
         */
        if (info.needAddGps == 1) {
            cb_gps.show()
        }
        if (info.needDetainCar == 1) {
            cb_buckle.show()
        }
    }
}
