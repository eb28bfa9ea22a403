/*
 * Runs a form screen for creating or editing one business log record: business type, customer name
 * and phone, city, car model, VIN, remarks and images. A record id of "0" starts an empty form,
 * and any other id loads the record and fills the fields. Business types load into bTypes, keyed
 * by display name, and the chosen type decides whether the car section is shown. Pressing submit
 * validates the form and starts the image upload. showImages sends the record, posts refresh
 * events and closes the screen. The mFlag dirty flag, set by field watchers, decides whether
 * leaving needs a confirmation dialog.
 */
package com.ralrevel.kotlin.modules.job_log

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.keyboards.utils.KeyboardUtils
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.data.BusinessTypeItem
import com.ralrevel.kotlin.data.JobLogDetail
import com.ralrevel.kotlin.data.OriginInfo
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.VinPicHelper
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleView2
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.kotlin.textwatch.LimitedCountWatcher
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.activity.CarSelectorActivity
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.data.City
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.data.ModelInfo
import com.ralrevel.price.data.VinInfo
import com.ralrevel.price.event.AddJobLogEvent
import com.ralrevel.price.event.RefreshJobLogListEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SoftInputUtil
import com.branerio.imui.ui.show
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster
import kotlinx.android.synthetic.main.layout_edit_jog_log.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.LinkedHashMap

class EditJobLogActivity : MVPActivity(), PeerCircleView2 {
    /**
     * Holds the VIN picture model from a sticky event. It is read at submission to decide whether
     * its pic_path is sent, and it is cleared after a successful submit.
     */
    private var vinLicense: VinLicenseModel? = null
    /**
     * Dirty flag. It becomes true when a watched field's text really changes or showMessage3 runs,
     * and while it is true a back press opens the exit dialog instead of leaving.
     */
    private var mFlag = false
    private var keyboardHelper: PlateKeyboardHelper? = null

    override fun getLayoutId()= R.layout.layout_edit_jog_log

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("业务日志")
        showSubmitView()
        // Registration lets handleVinPic receive sticky events posted before this screen opened;
        // the check avoids registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        titleBar.getLeftButton().setSingleClickListener {
            onBackPressed()
        }
        // Moving focus to this title keeps any input field from taking focus when the screen
        // opens, so no keyboard appears at start.
        tv_business_type_title.isFocusable = true
        tv_business_type_title.isFocusableInTouchMode = true
        tv_business_type_title.requestFocus()
        ll_business_type.setSingleClickListener {
            SoftInputUtil.closeKeybord(et_phone, mContext)
            // If the types have not loaded yet, the fetch is retried and a toast is shown instead
            // of opening the popup.
            if (bTypes.isEmpty()) {
                getBusinessTypeList()
                showToast("网络请求失败，请重试")
                return@setSingleClickListener
            }
            JobLogPopups.createBusinessTypePopup(mContext, "业务类型", tv_business_type.text.toString(),
                    bTypes, object : BusinessTypeSelectListener {
                override fun onItemSelected(item: String, type_id:String, is_show_model: Boolean) {
                    tv_business_type.text = item
                    // The label keeps the type name, and business_type keeps its id, which is what
                    // is submitted.
                    business_type = type_id
                    if (is_show_model) {
                        ll_car_container.show()
                    } else {
                        ll_car_container.goneView()
                    }
                }


            }, "取消").showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0)
        }
        ll_city.setSingleClickListener {
            com.branerio.qqresult.ResultStarter.startForResult(mContext, GetCityActivity::class.java)
                    .launch(com.branerio.qqresult.ResultListener {
                        // Three cases: a zero prov_id clears the label and stores "0"; a zero
                        // city_id shows the province name and also stores "0"; otherwise the city
                        // name and its id are used. For example, prov_id 5 with city_id 0 shows
                        // the province and sets city_id to "0".
                        var city: City? = CityHelp.getCityFromIntent(it)
                        if (city!!.prov_id == 0) {
                            tv_city.text = ""
                            city_id = city.prov_id.toString()
                        } else if (city.city_id == 0) {
                            tv_city.text = city.prov_name
                            city_id = city.city_id.toString()
                        } else {
                            tv_city.text = city.city_name
                            city_id = city.city_id.toString()
                        }
                    }, com.branerio.qqresult.CancelListener {

                    })
        }
        ll_model.setSingleClickListener {
            keyboardHelper?.hideKeyboard()
            // Spaces are removed before the length check. Fewer than 17 characters opens the
            // selector with the current brand and series ids, which stay -1 until a VIN check
            // succeeds.
            val vin = et_vin.text.toString().replace(" ", "")
            if (vin.length < 17) {
                openCarSelector(brand_id, series_id)
                return@setSingleClickListener
            }
            (HttpUtil.Builder("pro/v1/order/check-vin-support")
                    .Params("vin", vin)
                    .Params("business_type", "32")
                    .Obpost<String>()).applySchedulers()
                    .map { BaseModel(it) }
                    .subscribe({
                        // Every outcome opens the selector. Only a successful check first replaces
                        // brand_id and series_id with the values from the response.
                        if (!it.status) {
                            openCarSelector(brand_id, series_id)
                            return@subscribe
                        }
                        brand_id = JsonUtils.getInt2(it.data, "brand_id")
                        series_id = JsonUtils.getInt2(it.data, "series_id")
                        openCarSelector(brand_id, series_id)
                    }, {
                        HttpUtil.showError(mContext)
                        openCarSelector(brand_id, series_id)
                    })
        }
        ll_sel_from_contacts.setSingleClickListener {
            com.branerio.permission.Permissions.with(this, Manifest.permission.READ_CONTACTS)
                    .ask(com.branerio.permission.GrantedCallback {
                        EventTracker(this@EditJobLogActivity)
                                .addParam("来源", "业务日志添加页")
                                .track("业务日志进入通讯录")
                        // CONTRACT_REQ tags this request so that onActivityResult can copy the
                        // chosen contact's name and phone.
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(this@EditJobLogActivity, LocalContactsActivity::class.java, CONTRACT_REQ, arrayOf())
                    })
        }
        // Limits the remarks to 500 characters and shows the count in tv_log_length.
        et_log.addTextChangedListener(LimitedCountWatcher(tv_log_length, 500))
        keyboardHelper = PlateKeyboardHelper(this)
        keyboardHelper?.registerEditTexts(Pair(et_vin, 2))
        bindVinField()

        et_vin.addFormatWatcher(VinEditText.VinFormatWatcher(et_vin, VinDeleteWatcher(vin_del)))

        // This listener and the one below both hide the submit button while a keyboard is visible:
        // one follows the system soft input and the other follows the custom plate keyboard.
        this.setSoftInputListener(object : SoftInputAdjuster.SoftInputListener {
            override fun change(isShow: Boolean) {
                tv_submit.showOrGone(!isShow)//键盘关闭时显示
            }
        })
        keyboardHelper?.setKeyboardVisibilityListener(object : KeyboardUtils.KeyboardVisibilityListener {
            override fun onVisibilityChanged(isVisible: Boolean) {
                tv_submit.showOrGone(!isVisible)//键盘关闭时显示
            }
        })
    }

    /**
     * Opens the car selector at level 3, preset to the given brand and series. The returned
     * ModelInfo fills the model label and model_id, and a null name shows as empty text.
     */
    private fun openCarSelector(brand: Int, series: Int) {
        com.branerio.qqresult.ResultStarter.startForResult(mContext, Intent(mContext, CarSelectorActivity::class.java)
                .putExtra("category", "default")
                .putExtra("carSelectLevel", 3)
                .putExtra("brand", brand)
                .putExtra("series", series)).launch(com.branerio.qqresult.ResultListener {
            var info = it.getSerializableExtra("modelInfo") as ModelInfo
            tv_model.text = info.name ?: ""
            model_id = info.id.toString()
        }, com.branerio.qqresult.CancelListener { })
    }

    private fun bindVinField() {
        // The delete button is visible only while the VIN field has focus.
        et_vin.setOnFocusChangeListener { _, p1 ->

            if (p1) {
                vin_del.show()
            } else {
                vin_del.goneView()
            }
        }
        et_vin.addFormatWatcher(VinEditText.VinFormatWatcher(et_vin, VinDeleteWatcher(vin_del)))
        et_vin.isFocusableInTouchMode = true

        vin_ident.setSingleClickListener {

            EventTracker(this)
                    .addParam("来源", "业务日志添加页")
                    .track("车架号统一识别页- 扫车架号")
            // A successful scan puts the recognised VIN in the field and takes focus away from it;
            // a failed scan empties the field.
            VinRecognizer.startCameraScan(this, "32", object : VinRecognizer.VinCallback {
                override fun onSuccess(info: VinInfo) {
                    //识别车架号成功
                    et_vin.setText(info.vin)
                    ll_vin.isFocusable = true
                    ll_vin.isFocusableInTouchMode = true
                    et_vin.clearFocus()
                }

                override fun onFailure(info: VinInfo) {
                    et_vin.setText("")
                }

            })
        }

        vin_del.setSingleClickListener {
            et_vin.setText("")
        }


    }

    /**
     * Adds a watcher to each of the seven fields that keeps the text from before the change and
     * sets mFlag only when the new text differs. Callers add the watchers after filling fields in
     * code, so values filled in code do not mark the form dirty.
     */
    private fun watchFieldChanges() {
        val views = arrayListOf<TextView>(tv_business_type, et_name, et_phone, tv_city, tv_model, et_vin, et_log)
        views.forEach { it ->
            it.addTextChangedListener(object : TextWatcher {
                private var contents = ""
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    contents = s.toString()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!contents.equals(s.toString())) {
                        mFlag = true
                        v_submit?.let { it.show() }
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        }


    }

    override fun initData() {
        // A missing extra becomes "0", which means a new record.
        recordId = intent.getStringExtra(RECORD_ID) ?: "0"//0新增业务记录
        if (recordId.equals("0")) {
            v_submit?.let { it.show() }
            tv_city.text = CityHelp.getSelectedCityName(mContext)
            // The city id comes from the saved city's city_code, or "" when no city is saved.
            city_id = CityHelp.loadSelectedCity(mContext)?.city_code ?: ""
            watchFieldChanges()
        } else {
            v_submit?.let { it.hideView() }
            // The detail is fetched for an existing record; a null result leaves the form empty.
            JobLogApi.fetchRecordDetail(recordId, this) { it ->
                if (it == null)
                    return@fetchRecordDetail
                fillFromDetailRecord(it)
            }
        }
        et_vin.setText(intent.getStringExtra("vin") ?: "")
        // In the new-record path the watchers are already attached when the VIN extra is set
        // above, so the flag is reset here to keep that prefill from counting as an edit.
        mFlag = false
        intent.getSerializableExtra("origin_info")?.let {
            var info = it as OriginInfo
            fillFromOrigin(info)
        }
        // The type list is requested on every start, whether the record is new or old.
        getBusinessTypeList()
    }

    /**
     * Puts each type into bTypes under its name; an empty name becomes the key "". Then the
     * current type label sets the car section: a name not found in the map shows it, and a known
     * type whose is_show_model is false clears the VIN, the model and model_id and hides it.
     */
    private fun getBusinessTypeList() {
        JobLogApi.fetchBusinessTypes(this) { itdata, itmsg ->
            if (itdata == null)
                return@fetchBusinessTypes
            itdata.forEach { bt ->
                bTypes.put(bt.name ?: "", BusinessTypeItem(bt.is_show_model ?: false, bt.name ?: "", bt.id ?: ""))
            }
            if (bTypes.isNotEmpty()) {
                tv_business_type.text.toString().let { s ->
                    if (bTypes[s]?.is_show_model ?: true) {
                        ll_car_container.show()
                    } else {
                        et_vin.setText("")
                        tv_model.text = ""
                        model_id = ""
                        ll_car_container.goneView()
                    }
                }
            }
        }
    }

    /**
     * Copies the origin order data into the fields. Watchers are attached only after that, and
     * mFlag is reset, so the prefill is not treated as an edit.
     */
    private fun fillFromOrigin(info: OriginInfo) {
        model_id = info.model_id ?: ""
        origin_type = info.origin_type ?: ""
        origin_order_no = info.order_no ?: ""
        et_name.setText(info.customer_name)
        et_phone.setText(info.customer_tel)
        tv_model.text = info.model_name
        et_vin.setText(info.vin)
        watchFieldChanges()
        mFlag = false
    }

    private fun fillFromDetailRecord(it: JobLogDetail) {
        // The record id from the server replaces the one from the intent, and a null value becomes
        // "0".
        recordId = it.record_id ?: "0"
        model_id = it.model_id ?: ""
        city_id = it.city_id ?: ""
        origin_type = it.origin_type ?: ""
        origin_order_no = it.origin_order_no ?: ""
        business_type = it.business_type ?: ""
        tv_business_type.text = it.business_type_name
        et_name.setText(it.customer_name)
        et_phone.setText(it.customer_tel)
        tv_city.text = it.city_name
        tv_model.text = it.model_name
        et_vin.setText(it.vin)
        et_log.setText(it.remarks)
        // Server images are added as finished uploads. The whole list is then reversed and cut to
        // 9 entries; for example, 12 entries lose indexes 9 to 11.
        if (!it.img_info.isNullOrEmpty()) {
            it.img_info?.forEach { img ->
                var info = ImgInfo(img, ImgInfo.SUCCESS, ImgInfo.MORE)
                img_layout.imgList.add(info)
            }
            img_layout.imgList.reverse()
            while (img_layout.imgList.size > 9) {
                img_layout.imgList.removeAt(9)
            }
            img_layout.innerAdapter.notifyDataSetChanged()
        }
        // This repeats the visibility rule from getBusinessTypeList because either request may
        // finish first. Whichever finishes second applies the rule once both the label and the map
        // are known.
        if (bTypes.isNotEmpty()) {
            tv_business_type.text.toString().let { it ->
                if (bTypes[it]?.is_show_model ?: true) {
                    ll_car_container.show()
                } else {
                    et_vin.setText("")
                    tv_model.text = ""
                    model_id = ""
                    ll_car_container.goneView()
                }
            }
        }
        watchFieldChanges()
    }

    private fun showSubmitView() {
        tv_submit.setSingleClickListener {
            prepareSubmitAction()
        }
    }

    /**
     * Entries of type ADD are dropped. The remaining URLs are stored as JSON; with none,
     * image_urls keeps its earlier value, which is "" at first.
     */
    override fun showImages(imgList: ArrayList<ImgInfo>) {
        var urls = imgList.filter {
            it.type != ImgInfo.ADD
        }.map {
            it.url
        }
        if (urls.isNotEmpty())
            image_urls = JsonUtils.toJson3(urls) ?: ""

        // The cached picture path is sent only when VinPicHelper matches it to the current VIN
        // without spaces; otherwise null is sent.
        val vin_pic = if (VinPicHelper.isCachedVinPicture(et_vin.text.toString().replace(" ", ""), vinLicense)) {
            vinLicense?.pic_path ?: ""
        } else {
            null
        }
        JobLogApi.submitRecord(business_type, et_name.text.toString(), et_phone.text.toString(), city_id, tv_city.text.toString(), model_id,
                tv_model.text.toString(), et_vin.text.toString().replace(" ", ""), et_log.text.toString(), image_urls, recordId,
                origin_type, origin_order_no, vin_pic, this).subscribe({
            // A failed status shows the server message and keeps the form open for another try.
            if (!it.status) {
                showToast(it.msg)
                return@subscribe
            }
            // The license model is cleared after a successful submit so that a later submission
            // cannot send it again.
            vinLicense?.let {
                vinLicense = null
            }
            EventTracker(this@EditJobLogActivity)
                    .addParam("来源", "业务日志添加页")
                    .track("成功提交业务日志")
            // Posts the add and refresh events, then closes the screen one second later so the
            // toast can still be seen.
            EventBus.getDefault().post(AddJobLogEvent())
            showToast("操作成功")
            EventBus.getDefault().post(RefreshJobLogListEvent())
            Handler().postDelayed({
                finish()
            }, 1000)
        }, {
            it.printStackTrace()
            HttpUtil.showError(mContext)
        })
    }

    /**
     * This callback counts as an edit, so it marks the form dirty.
     */
    override fun showMessage3(message: String?) {
        mFlag = true
        v_submit?.let { it.show() }
    }

    /**
     * A business type is required. If its name is not in bTypes or does not show models, the car
     * fields are cleared. The upload starts only when img_layout reports no duplicates.
     */
    private fun prepareSubmitAction() {
        if (tv_business_type.text.toString().isEmpty()) {
            showToast("请选择业务类型")
            return
        } else {
            if (bTypes[tv_business_type.text.toString()]?.is_show_model ?: false) {
            } else {
                model_id = ""
                tv_model.text = ""
                et_vin.setText("")
            }
            if (img_layout.checkNoDuplicates()) {
                img_layout.startUpload()
            } else {
                return
            }
        }
    }

    /**
     * Keyed by display name, so tv_business_type's text is used directly to look up a type.
     */
    val bTypes = LinkedHashMap<String, BusinessTypeItem>()
    var business_type = ""
    var recordId = ""
    var city_id = ""
    var image_urls = ""
    var model_id = ""
    /**
     * Starts as "0", but filling from an origin or a detail record puts "" here when the source
     * value is null.
     */
    var origin_type = "0"
    var origin_order_no = ""
    var v_submit: View? = null

    private fun showExitDialog() {
        DialogBuilder2(mContext).hideTitleBar().setMessageGravity(Gravity.CENTER).setMessage("此条业务日志尚未提交是否退出")
                .setCancelText("取消").setSureText2("退出").setSureColor(R.color.blue_2a8cff).setSureListener(View.OnClickListener {
                    finish()
                }).create().show()
    }

    override fun onBackPressed() {
        if (mFlag) {
            showExitDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Brand and series ids given to the car selector; -1 until a VIN support check succeeds.
     */
    var brand_id = -1
    var series_id = -1

    /**
     * Calls the same endpoint as the model click but does not open the selector. On success it
     * only stores brand_id and series_id; a failed status shows the server message.
     */
    private fun checkVinSupportRequest(vin: String) {
        (
                HttpUtil.Builder("pro/v1/order/check-vin-support")
                        .Params("vin", vin)
                        .Params("business_type", "32")
                        .Obpost<String>()
        ).applySchedulers().map { BaseModel(it) }
                .subscribe({
                    if (!it.status) {
                        showToast(it.msg)
                        return@subscribe
                    }
                    brand_id = JsonUtils.getInt2(it.data, "brand_id")
                    series_id = JsonUtils.getInt2(it.data, "series_id")
                }, {
                    HttpUtil.showError(mContext)
                })
    }

    /**
     * Shows the delete button only when the text is not empty and updates the counter out of 17.
     * The counter uses the raw length, while the request uses the text without spaces.
     */
    inner class VinDeleteWatcher(private val delete: View) : TextWatcher {
        override fun beforeTextChanged(seq: CharSequence, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(seq: Editable) {

            if (seq.isNullOrEmpty()) {
                delete.visibility = View.GONE
            } else {
                delete.visibility = View.VISIBLE
            }

            tv_vin_num.text = seq.length.toString() + "/17"

            val vin = et_vin.text.toString().replace(" ", "")
            // A request is sent each time a change leaves exactly 17 characters, so edits that
            // stay at 17 send the request again.
            if (vin.length == 17) {
                checkVinSupportRequest(vin)
            }

        }

        override fun onTextChanged(seq: CharSequence, p1: Int, p2: Int, p3: Int) {

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Phone numbers are cut to 15 characters and names to 20, and the cursor moves to the end;
        // an 18-digit number keeps its first 15 digits.
        if (resultCode == RESULT_OK && requestCode == CONTRACT_REQ) {
            var phone = data?.getStringExtra("contact_phone") ?: ""
            if (phone.length > 15) phone = phone.substring(0, 15)
            et_phone.setText(phone)
            et_phone.setSelection(phone.length)
            var contractName = data?.getStringExtra("contact_name") ?: ""
            if (contractName.length > 20) contractName = contractName.substring(0, 20)
            et_name.setText(contractName)
            et_name.setSelection(contractName.length)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleVinPic(model: VinLicenseModel) {
        // The model is kept for types "32", "999" and "". Only "32" and "" are removed from the
        // sticky cache, so a "999" event is delivered again to later subscribers.
        if (model.type == "32" || model.type == "999" || model.type == "") {
            vinLicense = model
        }
        if (model.type == "" || model.type == "32") {
            EventBus.getDefault().removeStickyEvent(model)
        }
    }

    companion object {
        val RECORD_ID = "record_id"
        val CONTRACT_REQ = 1
    }

    /**
     * Unregistering stops EventBus from delivering events to a destroyed screen, and the keyboard
     * helper drops the fields it registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        keyboardHelper?.clearEditTexts()
    }
}
