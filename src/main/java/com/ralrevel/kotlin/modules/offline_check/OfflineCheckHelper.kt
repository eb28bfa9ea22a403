/*
 * Supports an offline vehicle-inspection flow: it posts an order's car details to the server,
 * shows a full-screen grid popup for choosing a body color, and validates a locally stored order
 * before it can move on. The submit request is returned as an Rx Observable built by HttpUtil. The
 * color popup wires one adapter and three listeners to the same PopupWindow, and every listener
 * dismisses that window. The order check reads the order and its images from the GreenDao session,
 * filtered by order id and the current account's commonId, and stops at the first failing rule.
 */
package com.ralrevel.kotlin.modules.offline_check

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
import com.ralrevel.commonboot.extend.safeToFloat
import com.ralrevel.kotlin.component.dynamic_form.FormItemView
import com.ralrevel.kotlin.data.CheckVinSupport
import com.ralrevel.kotlin.data.OfflineColor
import com.ralrevel.kotlin.help.AccountHelp
import com.ralrevel.kotlin.help.GreenDaoHelp
import com.ralrevel.price.R
import com.ralrevel.price.adapter.CommonAdapter
import com.ralrevel.price.util.Util
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.viewlibrary.mvp.BaseView
import rx.Observable
import greenDao.OfflineCarImgDao
import greenDao.OfflineOrderDao

object OfflineCheckHelper {
    
    /**
     * Public string constant; nothing in this object reads it.
     */
    val checkType = "36"
    
    /**
     * 提交车辆信息
     */
    fun submitCarCheck(order_id: String, vin: String, check_comp: String, brand_id: String, brand_name: String, series_id: String, series_name: String, check_series: String, engine_no: String?, car_no: String?): Observable<String> {
        // The two nullable fields go through ParamsNotNull while the required fields use Params,
        // and the call is sent as a POST whose result is typed as String.
        return HttpUtil.Builder("/pro/v2/detection/submit-car")
                .Params("order_id", order_id)
                .Params("vin", vin)
                .Params("check_comp", check_comp)
                .Params("brand_id", brand_id)
                .Params("series_id", series_id)
                .Params("brand_name", brand_name)
                .Params("series_name", series_name)
                .Params("check_series", check_series)
                .ParamsNotNull("engine_no", engine_no)
                .ParamsNotNull("car_no", car_no)
                .Obpost<String>()
    }
    
    @SuppressLint("InflateParams")
    fun showColorPopup(mContext: Context, title: String, select: OfflineColor, list: List<OfflineColor>, f: (color: OfflineColor) -> Unit): PopupWindow {
        // Inflated without a parent, so the window size comes from the MATCH_PARENT values given
        // to the PopupWindow below; that is why the InflateParams lint warning is suppressed.
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_color, null)
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        
        (contentView.findViewById(butterknife.R.id.title) as TextView).text = title
        
        // The fourth argument makes the window focusable, so it takes key and touch focus away
        // from the screen underneath.
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.isOutsideTouchable = true
        // A transparent background is set so the window is not drawn with a visible background; on
        // older platform versions a background is also needed for outside touches to dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        val gridView = contentView.findViewById(R.id.gv_pop) as GridView
        // The same context and list are passed twice: once kept by ColorGridAdapter and once
        // handed to CommonAdapter, which supplies the rows.
        gridView.adapter = ColorGridAdapter(select, mContext, list, mContext, list, R.layout.pop_car_color_item)
        // The listener gets the preselected color so it can tell a real change from a tap on the
        // current choice.
        gridView.onItemClickListener = ColorItemClickListener(select, list, f, popupWindow)
        contentView.findViewById<View>(R.id.cancel).setOnClickListener(PopupDismissClickListener(popupWindow))
        contentView.findViewById<View>(R.id.back).setOnClickListener(PopupBackClickListener(popupWindow))
        return popupWindow
    }
    
    class ColorGridAdapter(private val color: OfflineColor, private val context: Context, private val list: List<OfflineColor>, context1: Context, list1: List<OfflineColor>, layoutId: Int) : CommonAdapter<Any>(context1, list1, layoutId) {
        
        override fun bindViewAndData(holder: CommonAdapter.CommonViewHolder, position: Int, o: Any) {
            bindColorItem(holder, position, o as OfflineColor)
        }
        
        fun bindColorItem(holder: CommonAdapter.CommonViewHolder, position: Int, colorCarBean: OfflineColor) {
            
            val tv_pop_color_item = holder.findView<TextView>(R.id.tv_pop_color_item)
            tv_pop_color_item.text = colorCarBean.name
            // A row is highlighted only when its id equals the preselected id. For example, with
            // select.id 3, the row with id 3 gets blue text and the radiob background. Both
            // branches set text color and background, so each row's style depends only on its own
            // id.
            if (Util.isNotEmpty(color.id.toString()) && colorCarBean.id == color.id) {
                tv_pop_color_item.setTextColor(0xff009eff.toInt())
                tv_pop_color_item.setBackgroundResource(R.drawable.radiob)
            } else {
                tv_pop_color_item.setTextColor(0xff666666.toInt())
                tv_pop_color_item.setBackgroundResource(R.drawable.radio_default)
            }
        }
    }
    
    
    private class ColorItemClickListener(private val color: OfflineColor, private val list: List<OfflineColor>, private val function: (color: OfflineColor) -> Unit, private val window: PopupWindow) : AdapterView.OnItemClickListener {
        
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Tapping the entry that equals the current choice skips the callback, but the popup
            // still closes.
            if (list[position] != color) {
                function(list[position])
            }
            window.dismiss()
        }
    }
    
    private class PopupDismissClickListener(private val window: PopupWindow) : View.OnClickListener {
        override fun onClick(v: View?) {
            window.dismiss()
        }
    }
    
    private class PopupBackClickListener(private val window: PopupWindow) : View.OnClickListener {
        override fun onClick(v: View?) {
            window.dismiss()
        }
    }
    
    
    /*
        VIN码车架码：
        1、必须跟所选的车型一致
        2、输入的vin码车架号必须要17位，少于17位就提示“请输入正确的车架号”；
        3、只要是没输入车架号一律提示“请输入车架号”；

        车身颜色：
        1、必须选择车身颜色，没选择一律提示“请选择车身颜色”；

        所在城市：
        1、必须选择所在城市，没选择一律提示“请选择车牌所在地”；

        行驶里程：
        1、必须输入行驶里程，没输入一律提示“请输入行驶里程”；
    */
    fun checkOrder(mView: BaseView, orderId: String,
                   checkVinSupport: CheckVinSupport = CheckVinSupport(),
                   inputs: ArrayList<FormItemView>): Boolean {
        // Filtering by commonId as well as orderId means an order saved under another account with
        // the same id is not matched.
        val orders = GreenDaoHelp.getDaoSession().offlineOrderDao.queryBuilder().where(
                OfflineOrderDao.Properties.OrderId.eq(orderId),
                OfflineOrderDao.Properties.CommonId.eq(AccountHelp.IdStore.commonId)
        ).list()
        if (orders.isEmpty()) {
            return showToast(mView, "订单不存在")
        }
        // If several rows match, only the first is checked.
        val order = orders[0]
    
        /*
        vin码 */
    
        if (order.brandId <= 0 || order.seriesId <= 0) return showToast(mView, "请选择品牌车系")
    
    
        // A blank VIN is reported before the length check. A 16-character VIN passes this line and
        // fails the next one with the wrong-VIN message.
        if (order.vin.isNullOrBlank()) return showToast(mView, "请输入车架号")
        if (order.vin.length != 17) return showToast(mView, "请输入正确的车架号")
    
        // The VIN-based model check runs only when both ids from checkVinSupport are positive. For
        // example, VIN brand 12 and series 40 against order brand 12 and series 41 fails with the
        // mismatch message.
        if (checkVinSupport.brand_id > 0 && checkVinSupport.series_id > 0
                && (checkVinSupport.brand_id != order.brandId
                        || checkVinSupport.series_id != order.seriesId)
        ) return showToast(mView, "当前车架号与所选品牌车系不相符")
    
        if (order.provId <= 0 || order.cityId <= 0) return showToast(mView, "请选择车牌所在地")
    
        if (order.colorId < 1) return showToast(mView, "请选择车身颜色")
    
        if (order.mile.isNullOrBlank()) return showToast(mView, "请输入行驶里程")
    
        // A mileage of "0" passes the blank check but fails here.
        if (order.mile.safeToFloat() <= 0) return showToast(mView, "请输入正确的行驶里程")
    
        /*
        分项检测*/
        for (input in inputs) {
            // An invalid form item ends the check with false, and this method shows no toast for
            // it.
            if (!input.isValid()) return false
        }
    
        /*
        车辆图片 */
        val imgList = GreenDaoHelp.getDaoSession().offlineCarImgDao.queryBuilder()
                .where(OfflineCarImgDao.Properties.OrderId.eq(orderId),
                        OfflineCarImgDao.Properties.CommonId.eq(AccountHelp.IdStore.commonId))
                .list().filter { !it.imgLocal.isNullOrBlank() }
    
        // The config value is used when present; otherwise 5 is required. Only images with a
        // non-blank local path count. For example, 4 stored images with one blank path give 3,
        // which is less than 5 and fails.
        val needSize = OfflineCheckManager.offlineCheckConfig?.carPicCount ?: 5//默认至少5张
        if (imgList.size < needSize) return showToast(mView, "请上传" + needSize + "张车辆图片")
    
        /*
        位置信息 */
        if (order.locationAddress.isNullOrBlank() ||
                order.locationCityId.isNullOrBlank() ||
                order.locationProvId.isNullOrBlank() ||
                order.locationCityLgt.isNullOrBlank() ||
                order.locationCityLat.isNullOrBlank()
        ) return showToast(mView, "尚未获取当前地址，请重新定位")
    
        // Reached only when every rule above has passed.
        return true
    }
    
    
    /**
     * Returns false so that each failing rule can both show its message and end the check in one
     * `return showToast(...)` statement.
     */
    private fun showToast(mView: BaseView, msg: String): Boolean {
        ToastUtil2.show(mView.hostActivity, msg)
        return false
    }
    
}
