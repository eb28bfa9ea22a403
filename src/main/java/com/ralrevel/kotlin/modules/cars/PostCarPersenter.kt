/*
 * Handles the network calls and selection popups for the car-posting screen, and reports results
 * to the CarInfoView it is given. postCar turns a CarInfo, its images and two flags into form
 * parameters and posts them. On success it records a tracking event, opens the success screen,
 * broadcasts change events and finishes the activity. checkVinModel, loadModelDiffConfig and
 * loadPriceRank each send a request, wrap the response string in a BaseModel through a mapper
 * object, and pass the parsed result to the view. The popup builders return windows that are not
 * yet shown, and the config popup shares its selection list and the configAdapter field with
 * bindConfigItem.
 */
package com.ralrevel.kotlin.modules.cars

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.annotation.Keep

import com.ralrevel.kotlin.help.SignUtil
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.postEvent
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.adapter.CommonAdapter
import com.ralrevel.price.data.CarConfigCmpInfo
import com.ralrevel.price.data.CarInfo
import com.ralrevel.price.data.CheckVinModelDetail
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.modules.AppComponent
import com.ralrevel.price.util.NetSchedulersTransformer
import com.ralrevel.price.util.Util
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.getString2
import com.peldevia.utillibrary.json.toJson
import com.peldevia.viewlibrary.mvp.ActivityScope

import rx.functions.Action0
import rx.functions.Action1

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onLongClick
import org.jetbrains.anko.startActivity

/**
 * mContext is used for inflation, resources, tracking and navigation. mView receives the loading,
 * message and result callbacks from every request.
 */
class PostCarPersenter(val mContext: Context, val mView: CarInfoView) {

    @Keep
    data class Pic(var index: Int, var url: String)

    fun postCar(carInfo: CarInfo, reg_pic: String, imgList: ArrayList<ImgInfo>, isEdit: Boolean, isOpenSync: Boolean, isAuctionPriceTalk: Boolean = false) {
        //image片段
        val img = imgList.filterNot { it.type == ImgInfo.ADD }
        .mapIndexed { index, imgInfo ->
            if (index < 6) Pic(10 + index, imgInfo.url) else Pic(16, imgInfo.url)
        }

        //检测carId
        var carId: String? = if (carInfo.car_id > 0) carInfo.car_id.toString() else null
        //参数片段
        val map = HashMap<String, String>()
        if (reg_pic.isNotEmpty()) {
            map["register_pic"] = reg_pic
        }
        map["opt"] = carId.isEmptyStr().pick("add", "edit")
        if (!carInfo.brand_id.toString().isEmptyStr()) map["brand_id"] = carInfo.brand_id.toString()
        if (!carInfo.brand_name.isEmptyStr()) map["brand_name"] = carInfo.brand_name
        if (!carInfo.series_id.toString().isEmptyStr()) map["series_id"] = carInfo.series_id.toString()
        if (!carInfo.series_name.isEmptyStr()) map["series_name"] = carInfo.series_name
        if (!carInfo.model_id.toString().isEmptyStr()) map["model_id"] = carInfo.model_id.toString()
        if (!carInfo.model_name.isEmptyStr()) map["model_name"] = carInfo.model_name //type: String
        if (!carInfo.prov_id.toString().isEmptyStr()) map["prov_id"] = carInfo.prov_id.toString()
        if (!carInfo.city_id.toString().isEmptyStr()) map["city_id"] = carInfo.city_id.toString()
        if (!carInfo.reg_date.isEmptyStr()) map["reg_date"] = carInfo.reg_date
        if (!carInfo.mile_age.isEmptyStr()) map["mile_age"] = carInfo.mile_age
        if (!carInfo.color.toString().isEmptyStr()) map["color"] = carInfo.color.toString()//type: Int
        if (!carInfo.discharge_standard.toString().isEmptyStr()) map["discharge_standard"] = carInfo.discharge_standard.toString()//type: Int
        if (!carInfo.price.isEmptyStr()) map["price"] = carInfo.price//type: String
        /**
         * The b2b_price field is sent under the key auction_price.
         */
        if (!carInfo.b2b_price.isEmptyStr()) map["auction_price"] = carInfo.b2b_price//type: String
        if (!carInfo.surface.isEmptyStr()) map["surface"] = carInfo.surface//type: String
        if (!carInfo.interior.isEmptyStr()) map["interior"] = carInfo.interior//type: String
        if (!carInfo.work_state.isEmptyStr()) map["work_state"] = carInfo.work_state//type: String
        if (!carInfo.vin.isEmptyStr()) map["vin"] = carInfo.vin//type: String
        if (!carInfo.car_desc.isEmptyStr()) map["car_desc"] = carInfo.car_desc//type: String
        /**
         * The image list is serialized once for the check and again for the value, and both calls
         * produce the same JSON.
         */
        if (!img.toJson().isEmptyStr()) map["pic"] = img.toJson()!!//type: List<Pic>
        if (!Util.checkNULL(carInfo.model_diff_configString)) map["model_diff_config"] = carInfo.model_diff_configString//type: String
        /**
         * template_id is only sent when template_info exists and its id is not blank.
         */
        if (carInfo.template_info.isNotNull() && !carInfo.template_info.template_id.isNullOrBlank()) map["template_id"] = carInfo.template_info.template_id//模板ID

        /**
         * This label is used only for the tracking event on success.
         */
        var hasVideoText="无视频"
        if (carInfo.video_info != null && carInfo.video_info.size > 0 && carInfo.video_info[0].path.length > 0) {
            hasVideoText="有视频"
            // Only the first video's path is sent, wrapped as a one-element JSON array.
            map["video_url"] = arrayOf(carInfo.video_info[0].path).toJson().toString()
        }
        /**
         * is_open_sync is always present, as "1" or "0". auction_price_talk below follows the same
         * rule.
         */
        if(isOpenSync)
            map.put("is_open_sync","1")
        else
            map.put("is_open_sync","0")

        map["auction_price_talk"] = if (isAuctionPriceTalk)  "1" else "0"
        /**
         * car_id goes through ParamsNotNull, while the map holds every other field. The loading
         * indicator is shown on subscribe and hidden both on error and after termination.
         */
        HttpUtil.Builder("demo/car/send")
                .ParamsNotNull("car_id", carId)
                .Params(map)
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(mView))
                .doOnSubscribe(Action0 { mView.showLoading() })
                .doAfterTerminate(Action0 { mView.hideLoading() })
                .doOnError(Action1<Throwable> { mView.hideLoading() })
                .map(SendCarMapper)
                .subscribe(Action1<BaseModel> {
                    if (it.trueStatus(mContext)) {
                        // Tracking label: price talk wins when the flag is set; otherwise it
                        // depends on whether b2b_price is null or empty.
                        var priceTalk = if (isAuctionPriceTalk) "价格电议" else if (carInfo.b2b_price.isNullOrEmpty()) "未填写" else "已填写"


                        EventTracker(mContext).put("来源","发车页底部发布")
                                .put("是否拍摄视频",hasVideoText)
                                .put("是否同步同行圈",isOpenSync.pick("已同步", "未同步"))
                                .put("同行批发价格",priceTalk)
                                .track("成功发布车辆")




                        // The success screen receives the response data, the edit flag and tab
                        // "0". It is started before the current activity is finished below.
                        mContext.startActivity<PostCarSuccessActivity>(
                                "info" to it.data,
                                "edit" to isEdit,
                                "tab" to "0"
                        )
                        // Three change events are posted, one after another, before the posting
                        // activity closes.
                        postEvent(EventBusEvent.ENQUIRY_CHANGED)
                        postEvent(EventBusEvent.PLATFORM_CAR_CHANGED)
                        postEvent(EventBusEvent.NEW_CAR_CHANGED)
                        mView.getActivity2().finish()
                    } else {
                        // A response whose status is not accepted shows the server's own message
                        // and leaves the screen open.
                        mView.showMessage(it.msg)
                    }
                }, Action1<Throwable> {
                    it.printStackTrace()
                    // Any error reaching the stream shows the fixed connectivity message, whatever
                    // its cause.
                    mView.showMessage("似乎已断开与互联网连接")
                })
    }


    /**
     * createConfigPopup assigns this field and replaces it on every call. The click handler in
     * bindConfigItem reads it, so reading it before the first popup is built throws
     * UninitializedPropertyAccessException.
     */
    lateinit var configAdapter: SBAdapter<String>

    @SuppressLint("InflateParams")
    fun createColorPopup(title: String, sp: TextView, list: List<String>): PopupWindow {
        val popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_color, null)
        popupView.setFocusable(true)
        popupView.setFocusableInTouchMode(true)
        popupView.findViewById<TextView>(R.id.title).text = title
        // The window is full-screen and focusable, and the caller has to show it.
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.isOutsideTouchable = true
        // A background drawable is set, here fully transparent, so that outside touches can
        // dismiss the window.
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        val gv = popupView.findViewById<GridView>(R.id.gv_pop)
        gv.adapter = object : CommonAdapter<String>(mContext, list, R.layout.pop_car_color_item) {
            override fun bindViewAndData(holder: CommonAdapter.CommonViewHolder, position: Int, item: String) {
                val tv = holder.findView(R.id.tv) as TextView
                tv.text = item
                // The cell matching the TextView's current text gets the blue style. Every other
                // cell, or all of them when the text is empty, gets the grey style.
                if (Util.isNotEmpty(sp.text.toString()) && item == sp.text.toString()) {
                    tv.setTextColor(0xff009eff.toInt())
                    tv.setBackgroundResource(R.drawable.radiob)
                } else {
                    tv.setTextColor(0xff666666.toInt())
                    tv.setBackgroundResource(R.drawable.radio_default)
                }
            }
        }
        // The text is only written when the choice differs from the current text. Tapping any cell
        // dismisses the popup.
        gv.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (list[position] != sp.text.toString()) {
                sp.setText(list[position])
            }
            popupWindow.dismiss()
        }
        popupView.findViewById<View>(R.id.cancel).setOnClickListener { popupWindow.dismiss() }
        popupView.findViewById<View>(R.id.back).setOnClickListener { popupWindow.dismiss() }
        return popupWindow
    }

    fun checkVinModel(vin: String) {
        val map = HashMap<String, String>()
        map.put("vin", vin)
        // sn is the SignUtil signature of a map holding only the vin, made with a fixed key. It is
        // sent next to the vin.
        val sn = SignUtil.sign(map, "v2310_send_car")

        HttpUtil.Builder("pro/v1/order/check-vin-model-detail")
                .ParamsNotNull("vin", vin)
                .ParamsNotNull("sn", sn)
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(mView))
                .doOnSubscribe(Action0 { mView.showLoading() })
                .doAfterTerminate(Action0 { mView.hideLoading() })
                .doOnError(Action1<Throwable> { mView.hideLoading() })
                .map(CheckVinMapper)
                .subscribe(Action1<BaseModel> {
                    if (it.trueStatus(mContext)) {
                        val result: String = it.data
                        val type: Type = CheckVinModelDetailType().type
                        // A parameterized type with wildcards falls back to its raw type, and any
                        // other type goes through removeTypeWildcards before Gson parses the data
                        // string.
                        val rawType: Type = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                        // A parse failure here happens inside onNext, which RxJava 1 routes to the
                        // error action below, so it shows the connectivity message.
                        val data: CheckVinModelDetail = Gson().fromJson(result, rawType)
                        mView.showVinDetail(data)
                    } else {
                        mView.showMessage(it.msg)
                    }
                }, Action1<Throwable> {
                    it.printStackTrace()
                    mView.showMessage("似乎已断开与互联网连接")
                })
    }

    /**
     * modelIds is sent as a single model_id query value, and this request is not signed.
     */
    fun loadModelDiffConfig(modelIds: String) {
        HttpUtil.Builder("pro/v1/car/model-diff-config")
                .Params("model_id", modelIds)
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(mView))
                .doOnSubscribe(Action0 { mView.showLoading() })
                .doAfterTerminate(Action0 { mView.hideLoading() })
                .doOnError(Action1<Throwable> { mView.hideLoading() })
                .map(ModelDiffConfigMapper)
                .subscribe(Action1<BaseModel> {
                    if (it.trueStatus(mContext)) {
                        val result: String = it.data
                        val type: Type = CarConfigCmpInfoType().type
                        val rawType: Type = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                        val data: CarConfigCmpInfo = Gson().fromJson(result, rawType)
                        mView.showConfigCompare(data)
                    } else {
                        mView.showMessage(it.msg)
                    }
                }, Action1<Throwable> {
                    it.printStackTrace()
                    mView.showMessage("似乎已断开与互联网连接")
                })
    }

    @SuppressLint("InflateParams")
    fun createConfigPopup(title: String, s: String?, configList: List<String>): PopupWindow {
        val popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_model_config, null)
        popupView.setFocusable(true)
        popupView.setFocusableInTouchMode(true)
        popupView.findViewById<TextView>(R.id.title).text = title
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        val gv = popupView.findViewById<GridView>(R.id.gv_pop)
        val layoutParams = gv.layoutParams
        // Up to 20 options let the grid wrap its content. More options fix its height at 330dp, so
        // 25 options give a 330dp grid.
        layoutParams.height = if (configList.size <= 20) ViewGroup.LayoutParams.WRAP_CONTENT else mContext.dip(330)
        gv.layoutParams = layoutParams

        val selectedConfigs = LinkedList<String>()
        // A null or empty s gives an empty selection. Otherwise it is split on commas.
        if (!s.isNullOrEmpty()) {
            selectedConfigs.addAll(s.split(","))
        }
        // Saved entries not in configList are dropped, so "A,B,X" against options [A, B, C] leaves
        // [A, B].
        val iterator = selectedConfigs.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (!configList.contains(item)) iterator.remove()
        }
        configAdapter = SBAdapter<String>(mContext)
                .setLayoutId(R.layout.config_item)
                .setConverter { holder, config ->
                    bindConfigItem(holder, config, selectedConfigs)
                }
        // The adapter is attached before setData, and its converter closes over this
        // selectedConfigs list, which item clicks then change in place.
        gv.adapter = configAdapter
        configAdapter.setData(configList)
        popupView.findViewById<View>(R.id.cancel).setOnClickListener { popupWindow.dismiss() }
        popupView.findViewById<View>(R.id.back).setOnClickListener { popupWindow.dismiss() }
        // Only this button passes the selection out, calling showPictures with the live list and
        // false. Cancel, back and outside touches discard it even though the list was changed.
        popupView.findViewById<View>(R.id.reset).setOnClickListener {
            mView.showPictures(selectedConfigs, false)
            popupWindow.dismiss()
        }
        return popupWindow
    }

    /**
     * Runs for each bound cell. It styles the cell by membership in selectedConfigs and attaches a
     * click handler again on every bind.
     */
    private fun bindConfigItem(holder: ViewHelper, item: String, selectedConfigs: LinkedList<String>) {
        val itemView: View = holder.itemView
        val tvConfig: TextView = holder.findView(R.id.tv_config) as TextView
        tvConfig.text = item
        if (selectedConfigs.contains(item)) {
            itemView.setBackgroundResource(R.drawable.round_009eff_stoke_e5f5ff_back_radius_2dp)
            tvConfig.setTextColor(mContext.resources.getColor(R.color.blue_009eff))
        } else {
            itemView.setBackgroundResource(R.drawable.stroke_bg)
            tvConfig.setTextColor(mContext.resources.getColor(R.color.gray666666))
        }

        // A click adds the item to the shared list or removes it. Redrawing through configAdapter
        // then repaints every cell's style from that list.
        holder.itemView.onClick {
            if (selectedConfigs.contains(item)) {
                selectedConfigs.remove(item)
            } else {
                selectedConfigs.add(item)
            }
            configAdapter.notifyDataSetChanged()
        }
        // long click has no action
        holder.itemView.onLongClick {
        }
    }

    fun loadPriceRank(params: HashMap<String, String>) {
        // The signature is computed before sn is put, so it covers only the caller's parameters.
        // The caller's map is changed, so passing the same map again also signs the earlier sn.
        params.put("sn", SignUtil.sign(params, "v2310_send_car"))
        HttpUtil.Builder("pro/v1/car/price-rank")
                .Params(params)
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(mView))
                .doOnSubscribe(Action0 { mView.showLoading() })
                .doAfterTerminate(Action0 { mView.hideLoading() })
                .doOnError(Action1<Throwable> { mView.hideLoading() })
                .map(PriceRankMapper)
                .subscribe(Action1<BaseModel> {
                    if (it.trueStatus(mContext)) {
                        val result = it.data
                        // alert_msg is read from the response data. A missing value becomes an
                        // empty string before it is passed to showMessage2.
                        mView.showMessage2(result.getString2("alert_msg")?:"")
                    } else {
                        mView.showMessage(it.msg)
                    }
                }, Action1<Throwable> {
                    it.printStackTrace()
                    mView.showMessage("似乎已断开与互联网连接")
                })
    }

    /**
     * Dagger generates this component from AppComponent as its module, and inject fills
     * PostCarActivity's injected members under ActivityScope.
     */
    @dagger.Component(modules = [AppComponent::class])
    @ActivityScope
    interface PostCarComponent {
        fun inject(activity: PostCarActivity)
    }
}
