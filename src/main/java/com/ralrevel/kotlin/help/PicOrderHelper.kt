/*
 * Turns vehicle registration photos into a paid query order. Once camera and storage permissions
 * are granted, an action sheet offers the camera or the gallery, and either path ends with local
 * file paths shown in an upload dialog. submitPicOrder builds a request from the order info and
 * the uploaded images. It sends the request to one of three order creators, chosen by business
 * type. On success it either shows a dialog about an earlier report or queries channel prices and
 * then opens a confirmation screen. Choosing to query again from that dialog calls submitPicOrder
 * again with historyReport true and check_report "0".
 */
package com.ralrevel.kotlin.help

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.ralrevel.kotlin.component.UploadDialog
import com.ralrevel.kotlin.component.actionsheet.ActionSheet
import com.ralrevel.kotlin.data.AddPicOrderInfo
import com.ralrevel.kotlin.modules.camera.CameraPortraitActivity
import com.ralrevel.kotlin.modules.maintenance.MaintenanceOrderActions
import com.ralrevel.kotlin.modules.pay.ChannelPriceQuery
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.pricetool.PriceToolFragment
import com.ralrevel.kotlin.modules.vehicle.VehicleOrderHelper
import com.ralrevel.kotlin.modules.vehicle_situation.VehicleSituationManager
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.ImgInfo
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.branerio.permission.RefuseCallback
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.branerio.result.RxResult
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.json.JsonHelper
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.ArrayList

object PicOrderHelper {

    /**
     * Returns silently when the view or its activity is null. The menu is only built inside the
     * permit callback, and refusal goes to a no-op callback, so a denial shows nothing.
     */
    fun requestCameraPermission(view: BaseView?, info: AddPicOrderInfo) {
        view ?: return
        val activity = view.getActivity2() ?: return
        PermissionRequest.with(activity,
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE")
            .request(object : PermitCallback {
                override fun permit() {
                    ActionSheet(activity)
                        .create()
                        .addItem("拍照") { openCamera(activity, view, info) }
                        .addItem("从相册选图") { pickImages(view, info) }
                        .show()
                }
            }, PermissionRefuseCallback)
    }

    private fun openCamera(activity: Activity, view: BaseView, info: AddPicOrderInfo) {
        val intent = Intent(activity, CameraPortraitActivity::class.java)
        // Caps the camera screen at 3 pictures, the same limit as maxSelectable(3) in pickImages.
        intent.putExtra("maxCount", 3)
        QQResult.startForResult(activity, intent).listen(object : OnResultListener {
            override fun onResult(data: Intent) {
                // A missing extra becomes an empty list, which showUploadDialog ignores, so no
                // dialog opens.
                val pathList = data.getStringArrayListExtra("pathList") ?: arrayListOf()
                showUploadDialog(view, pathList, info)
            }
        }, EmptyPermissionCallback)
    }

    /**
     * Sends the order request for info and reports back through f. f gets true whenever the server
     * answered, whether status was true or false. It gets false only from the fail callback, so it
     * marks the end of the request rather than success. historyReport is passed to the order
     * creators unchanged, and checkReport becomes the check_report parameter.
     */
    fun submitPicOrder(
        iBaseView: BaseView,
        info: AddPicOrderInfo?,
        picList: ArrayList<ImgInfo>,
        historyReport: Boolean = false,
        checkReport: String = "1",
        f: (Boolean) -> Unit = {}
    ) {
        // A null info returns without calling f.
        info ?: return
        info.ignore()
        val param = hashMapOf<String, String>().apply {
            put("business_type", info.businessType)
            put("vin", info.vin)
            // engine_no and car_no are left out when empty rather than sent blank.
            if (info.engineNo.isNotEmpty()) put("engine_no", info.engineNo)
            if (info.plateNo.isNotEmpty()) put("car_no", info.plateNo)
            // Only images whose state is SUCCESS go into register_pic; see joinSuccessUrls.
            put("register_pic", joinSuccessUrls(picList))
            put("check_report", checkReport)
            put("from", "1")
            // Only the vehicle pricing type sends brand, series, model, registration date, mileage
            // and city.
            if (info.businessType == PriceToolFragment.vehicleBusinessType()) {
                put("brand_id", info.brandId)
                put("series_id", info.seriesId)
                put("model_id", info.modelId)
                put("reg_date", info.regDate)
                put("mile_age", info.mileAge)
                put("city_id", info.cityId)
            }
        }
        // A businessType that matches none of the three branches creates no order and never calls
        // f.
        when (info.businessType) {
            MaintenanceOrderActions.businessType -> {
                MaintenanceOrderActions.createOrderRequest(param, iBaseView,
                    historyReport,
                    success = {
                        if (!it.status) {
                            // A rejected request still reports true, then shows the server
                            // message, or an empty string when msg is null.
                            f(true)
                            iBaseView.showMessage(it.msg ?: "")
                        } else {
                            f(true)
                            // 有历史查询报告
                            if (showHistoryDialog(iBaseView, it.data ?: "", info, picList)) return@createOrderRequest
                            // If data holds no order_id, the flow stops here with nothing shown.
                            val orderId = JsonHelper.getString2(it.data, "order_id")
                            if (orderId != null) {
                                // The confirmation screen is opened from onFinish; onResult is
                                // left empty.
                                ChannelPriceQuery.queryChannelPrices(iBaseView,
                                    orderId,
                                    info.businessType,
                                    info.businessName,
                                    info.vin,
                                    onFinish = {
                                        MaintenanceOrderActions.openOrderSure(info.vin, orderId,
                                            iBaseView, {}, "维保订单列表页-上传证件图片")
                                    },
                                    onResult = {
                                    })
                            }
                        }
                    },
                    fail = {
                        f(false)
                    })
            }
            // Same flow as the maintenance branch, with a different order creator and confirmation
            // launcher.
            VehicleSituationManager.businessType -> {
                VehicleSituationManager.createOrder(param, iBaseView, historyReport,
                    success = {
                        if (!it.status) {
                            f(true)
                            iBaseView.showMessage(it.msg ?: "")
                        } else {
                            f(true)
                            // 有历史查询报告
                            if (showHistoryDialog(iBaseView, it.data ?: "", info, picList)) return@createOrder
                            val orderId = JsonHelper.getString2(it.data, "order_id")
                            if (orderId != null) {
                                ChannelPriceQuery.queryChannelPrices(iBaseView,
                                    orderId,
                                    info.businessType,
                                    info.businessName,
                                    info.vin,
                                    onFinish = {
                                        VehicleSituationManager.startOrderSure(orderId, iBaseView, {}, "综合车况订单列表页-上传证件图片")
                                    },
                                    onResult = {
                                    })
                            }
                        }
                    },
                    fail = {
                        f(false)
                    })
            }
            // Passes the pricing fragment's own type and name rather than info's, and opens
            // OrderSureActivity directly instead of through a helper.
            PriceToolFragment.vehicleBusinessType() -> {
                VehicleOrderHelper.createOrder(param, iBaseView, historyReport,
                    success = {
                        if (!it.status) {
                            f(true)
                            iBaseView.showMessage(it.msg ?: "")
                        } else {
                            f(true)
                            // 有历史查询报告
                            if (showHistoryDialog(iBaseView, it.data ?: "", info, picList)) return@createOrder
                            val orderId = JsonHelper.getString2(it.data, "order_id")
                            if (orderId != null) {
                                ChannelPriceQuery.queryChannelPrices(iBaseView,
                                    orderId,
                                    PriceToolFragment.vehicleBusinessType(),
                                    PriceToolFragment.vehicleBusinessName(),
                                    info.vin,
                                    onFinish = {
                                        iBaseView.getActivity2()?.let {
                                            // The tracking event is sent before the payment screen
                                            // starts, with the channel order fixed at "0". Nothing
                                            // happens if the activity is gone.
                                            EventTracker(it)
                                                .add("来源", "车况定价订单列表页-上传证件图片")
                                                .add("多渠道选择顺序", "0")
                                                .track("进入车况定价支付页")
                                            it.startActivity<OrderSureActivity>(
                                                "payTip" to "确认您的车架号",
                                                "type" to PriceToolFragment.vehicleBusinessName(),
                                                "order_id" to orderId,
                                                "vin" to info.vin)
                                        }
                                    },
                                    onResult = {
                                    })
                            }
                        }
                    },
                    fail = {
                        f(false)

                    })
            }
        }
    }

    /**
     * Returns true whenever data's "history" flag is true, even when the activity is null and no
     * dialog appears, so the caller stops either way. "查看报告" opens report_url in a web view.
     * "重新查一次" submits again with historyReport true and checkReport "0".
     */
    private fun showHistoryDialog(view: BaseView, data: String, info: AddPicOrderInfo, picList: ArrayList<ImgInfo>): Boolean {
        val history = JsonUtils.getBoolean(data, "history")
        if (history) {
            val activity = view.getActivity2()
            if (activity != null) {
                DialogBuilder2(activity)
                    .hideTitleBar()
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureText2("查看报告")
                    .setCancelText("重新查一次")
                    .setMessage("此VIN码已在${JsonUtils.getString3(data, "timestamp")}查询成功，您可以")
                    .setSureListener {
                        activity.startActivity(Intent(activity, SimpleWebViewActivity::class.java).putExtra("url", JsonUtils.getString3(data, "report_url")))
                    }
                    .setCancelListener {
                        // No f is passed, so the default no-op callback receives the result of
                        // this second request.
                        submitPicOrder(view, info, picList, true, "0")
                    }.create().show()
            }
            return true
        }
        return false
    }

    // 上传成功的图片地址，多张以逗号拼接
    private fun joinSuccessUrls(picList: ArrayList<ImgInfo>): String {
        // With no successful upload, register_pic is still sent, as an empty string.
        if (!picList.any { it.state == ImgInfo.SUCCESS }) return ""
        val successUrlList = picList.filter { it.state == ImgInfo.SUCCESS }
        return if (successUrlList.size == 1) {
            successUrlList[0].url ?: ""
        } else {
            // Example: URLs "u1", "u2", "u3" where "u2" failed give "u1,u3". A single success with
            // a null URL gives "" through the branch above.
            successUrlList.map { it.url }.reduce { acc, s -> "$acc,$s" } ?: ""
        }
    }

    /**
     * Opens the image picker for up to 3 images, then compresses each chosen file and passes the
     * compressed paths to the upload dialog. Compression runs on the io scheduler. The result
     * returns to the main thread, and the chain is bound to the activity's DESTROY event.
     * hideLoading is called on success, on termination and on error.
     */
    private fun pickImages(view: BaseView, info: AddPicOrderInfo) {
        val observable = RxResult.with(view.getActivity2())
            .startForResult(Matisse.from(view.getActivity2())
                .choose(MimeType.ofImage())
                .countable(true)//显示
                .maxSelectable(3)//选择数
                .imageEngine(ImageLoaderEngine())//图片加载器
                .thumbnailScale(0.85f)//缩略图大小
                .createIntent())
            .map {
                // Shows the compression notice before the observeOn switch below, so it runs on
                // the thread that delivers the picker result.
                view.showError("图片压缩中")
                Matisse.obtainPathResult(it)
            }
            .observeOn(Schedulers.io())
            .map {
                // Compresses each path in order on the io thread, giving one output path per
                // input.
                it.map { LubanImageCompressor.compressImage(view.getActivity2(), it) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .compose(view.bindActivityEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
            .doOnTerminate { view.hideLoading() }
            .doOnError { view.hideLoading() }
        // Errors are only printed, with no message to the user.
        observable.subscribe({ strList: List<String> ->
            view.hideLoading()
            // If the compressed list is not an ArrayList, the safe cast yields null and no dialog
            // opens.
            showUploadDialog(view, strList as? ArrayList<String>, info)
        }, ErrorPrintCallback)
    }

    private fun showUploadDialog(view: BaseView, strList: ArrayList<String>?, info: AddPicOrderInfo) {
        // No dialog for a null or empty path list.
        if (strList.isNullOrEmpty()) return
        val resultImages = UploadDialog.newInstance(view, info, strList)
        resultImages.show(view.getActivity2() as? FragmentActivity)
    }

    /**
     * No-op finish listener passed with the camera result request.
     */
    private object EmptyPermissionCallback : FinishListener {
        override fun onFinish() {
        }
    }

    private object PermissionRefuseCallback : RefuseCallback {
        /**
         * Ignores the list of refused permissions.
         */
        override fun refuse(list: List<String>) {
        }
    }

    private object ErrorPrintCallback : Action1<Throwable> {
        override fun call(t: Throwable) {
            // Only prints the stack trace.
            t.printStackTrace()
        }
    }
}
