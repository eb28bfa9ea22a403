/*
 * Wraps the clue-reward HTTP endpoints, a cached filter config and a reusable check-list popup.
 * Each request method builds a call with HttpUtil, maps the raw body to a BaseModel, and
 * subscribes a response object that reports to a SeekCarCallback and an error object that reports
 * to the view. Most request methods run through applySchedulersLifeLoading with the view, while
 * the filter fetch uses plain applySchedulers and needs only a Context. The filter path shares one
 * SharedPreferences entry: loadSeekCarFilter reads it and ConfigLoadCallback rewrites it after
 * each successful fetch. CheckListPopup builds its PopupWindow and adapter on the first call and
 * reuses them afterwards.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util._3m
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.data.SeekCarFilter
import com.ralrevel.price.data.SeekCarFilter.FilterBean
import com.common.crypt.Crypt
import com.peldevia.adapterlibrary.adapter.SPAdapter
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.dip
import rx.functions.Action1
import rx.functions.Func1

object SeekCarHelper {

    const val HELP_TAG = "SeekCarHelp"
    /**
     * Key of the SharedPreferences entry holding the filter config JSON; loadSeekCarFilter reads
     * it and ConfigLoadCallback writes it, so both must use this same key.
     */
    private var filterCacheKey = "seek_car_filter"

    /**
     * Sends a GET with reward_id and passes the body's data, or its code and msg, to the callback;
     * a network error only shows an error on the view's activity.
     */
    fun loadRewardDetail(rewardId: String, view: BaseView, callback: SeekCarCallback) {
        (HttpUtil.Builder("/pro/v1/clue-reward/reward-detail")
                .Params("reward_id", rewardId)
                .Obget()).applySchedulersLifeLoading(view).map(RewardDetailMapper)
            .subscribe(RewardDetailCallback(callback), RewardDetailErrorHandler(view))
    }

    /**
     * Sends a POST with type and ids exactly as given, with no splitting or validation here, and
     * reports the result the same way as loadRewardDetail.
     */
    fun deleteRewards(type: String, ids: String, view: BaseView, callback: SeekCarCallback) {
        (HttpUtil.Builder("/pro/v1/clue-reward/del").Params("type", type)
                .Params("ids", ids).Obpost()).applySchedulersLifeLoading(view)
            .map(DeleteRewardMapper)
            .subscribe(
                DeleteRewardCallback(callback),
                DeleteRewardErrorHandler(view)
            )
    }

    /**
     * Sends a POST with the vin; unlike the other requests, success is judged by the response code
     * rather than the status flag (see VinSearchCallback).
     */
    fun searchRewardByVin(vin: String, view: BaseView, callback: SeekCarCallback) {
        (HttpUtil.Builder("/pro/v1/clue-reward/search_reward")
                .Params("vin", vin).Obpost()).applySchedulersLifeLoading(view).map(VinSearchMapper)
            .subscribe(VinSearchCallback(callback), VinSearchErrorHandler(view))
    }

    /**
     * Loads one page of rewards; page and pageSize are sent as given, and a signature built from
     * carNo and from goes with them.
     */
    fun loadRewardList(
        from: String, carNo: String, page: String, pageSize: String,
        view: BaseView, callback: SeekCarCallback
    ) {
        val context: Context = view.activity()
        // Signed over "car_number<carNo>from<from>"
        val sign = "${carNo}from$from"
        // For carNo "A1" and from "list", the string handed to Crypt.b is "car_numberA1fromlist",
        // and its result is sent as the sign parameter.
        val sign1 = Crypt.b(context, "car_number$sign")
        (HttpUtil.Builder(
                "/pro/v1/clue-reward/reward-list"
            )
                .Params("from", from).Params("page", page)
                .Params("page_size", pageSize).Params("car_number", carNo)
                .Params("sign", sign1).Obget()).applySchedulersLifeLoading(view)
            .map(RewardListMapper)
            .subscribe(
                RewardListCallback(callback),
                RewardListErrorHandler(view, callback)
            )
    }

    /**
     * Requests the config, and on success hands the callback only the "reward" part of data (see
     * ConfigCallback), not the whole body.
     */
    fun loadConfig(view: BaseView, callback: SeekCarCallback) {
        (HttpUtil.Builder(
                "/pro/v1/clue-reward/config"
            )
                .Obget()).applySchedulersLifeLoading(view)
            .map(ConfigMapper)
            .subscribe(ConfigCallback(callback), ConfigErrorHandler(view))
    }

    /**
     * Posts every reward field as a string under its server name, for example deliverCityId as
     * delivery_city_id; no field is checked or converted before sending.
     */
    fun submitReward(
        vin: String, engineNo: String, carNo: String, price: String,
        deliverCityId: String, lastCityId: String, hasKey: String,
        hasGps: String, licensePic: String, registerPic: String,
        rewardId: String, lastTime: String, view: BaseView,
        callback: SeekCarCallback
    ) {
        (HttpUtil.Builder(
                "/pro/v1/clue-reward/submit-reward"
            ).Params("vin", vin).Params("engine_no", engineNo)
                .Params("car_number", carNo).Params("price", price)
                .Params("delivery_city_id", deliverCityId)
                .Params("last_city_id", lastCityId)
                .Params("last_time", lastTime).Params("has_key", hasKey)
                .Params("has_gps", hasGps).Params("license_pic", licensePic)
                .Params("register_pic", registerPic).Params("reward_id", rewardId).Obpost()).applySchedulersLifeLoading(view)
            .map(SubmitRewardMapper)
            .subscribe(
                SubmitRewardCallback(callback),
                SubmitRewardErrorHandler(view)
            )
    }

    /**
     * Receives each request's outcome. data may be null, and the reward-list error path calls
     * onFailure with an empty code and an empty msg.
     */
    interface SeekCarCallback {
        fun onSuccess(data: String?)
        fun onFailure(code: String, msg: String)
    }

    /**
     * Wraps the raw response body in a BaseModel, whose status, code, msg and data the callbacks
     * read; every other mapper in this object does the same.
     */
    private object RewardDetailMapper : Func1<String, BaseModel> {
        override fun call(s: String) = BaseModel(s)
    }

    private class RewardDetailCallback(private val callback: SeekCarCallback) : Action1<BaseModel> {
        override fun call(model: BaseModel) = handleResponse(model)
        private fun handleResponse(model: BaseModel) {
            // The server's status flag decides between onSuccess with data and onFailure with code
            // and msg; the list, delete and submit callbacks follow the same rule.
            if (model.status) {
                callback.onSuccess(model.data)
            } else {
                callback.onFailure(model.code, model.msg)
            }
        }
    }

    /**
     * Shows a generic error on the view's activity and prints the stack trace; the SeekCarCallback
     * is not called, so the caller gets neither onSuccess nor onFailure.
     */
    private class RewardDetailErrorHandler(private val view: BaseView) : Action1<Throwable> {
        override fun call(t: Throwable) = handleError(t)
        private fun handleError(e: Throwable) {
            HttpUtil.showError(view.activity())
            e.printStackTrace()
        }
    }

    private object RewardListMapper : Func1<String, BaseModel> {
        override fun call(s: String) = BaseModel(s)
    }

    private class RewardListCallback(private val callback: SeekCarCallback) : Action1<BaseModel> {
        override fun call(model: BaseModel) = handleResponse(model)
        private fun handleResponse(model: BaseModel) {
            if (model.status) {
                callback.onSuccess(model.data)
            } else {
                callback.onFailure(model.code, model.msg)
            }
        }
    }

    /**
     * Unlike the other error handlers, this one also calls onFailure with empty code and msg, so
     * the caller of loadRewardList hears about the failure.
     */
    private class RewardListErrorHandler(private val view: BaseView, private val callback: SeekCarCallback) : Action1<Throwable> {
        override fun call(t: Throwable) = handleError(t)
        private fun handleError(e: Throwable) {
            HttpUtil.showError(view.activity())
            callback.onFailure("", "")
            e.printStackTrace()
        }
    }

    private object VinSearchMapper : Func1<String, BaseModel> {
        override fun call(s: String) = BaseModel(s)
    }

    private class VinSearchCallback(private val callback: SeekCarCallback) : Action1<BaseModel> {
        override fun call(model: BaseModel) = handleResponse(model)
        private fun handleResponse(model: BaseModel) {
            // Only a code equal to "2000" counts as success; the status flag is ignored, so a body
            // whose status is true but whose code differs goes to onFailure.
            if (model.code != "2000") {
                callback.onFailure(model.code, model.msg)
            } else {
                callback.onSuccess(model.data)
            }
        }
    }

    private class VinSearchErrorHandler(private val view: BaseView) : Action1<Throwable> {
        override fun call(t: Throwable) = handleError(t)
        private fun handleError(e: Throwable) {
            HttpUtil.showError(view.activity())
            e.printStackTrace()
        }
    }

    private object DeleteRewardMapper : Func1<String, BaseModel> {
        override fun call(s: String) = BaseModel(s)
    }

    private class DeleteRewardCallback(private val callback: SeekCarCallback) : Action1<BaseModel> {
        override fun call(model: BaseModel) = handleResponse(model)
        private fun handleResponse(model: BaseModel) {
            if (model.status) {
                callback.onSuccess(model.data)
            } else {
                callback.onFailure(model.code, model.msg)
            }
        }
    }

    private class DeleteRewardErrorHandler(private val view: BaseView) : Action1<Throwable> {
        override fun call(t: Throwable) = handleError(t)
        private fun handleError(e: Throwable) {
            HttpUtil.showError(view.activity())
            e.printStackTrace()
        }
    }

    private object SubmitRewardMapper : Func1<String, BaseModel> {
        override fun call(s: String) = BaseModel(s)
    }

    private class SubmitRewardCallback(private val callback: SeekCarCallback) : Action1<BaseModel> {
        override fun call(model: BaseModel) = handleResponse(model)
        private fun handleResponse(model: BaseModel) {
            if (model.status) {
                callback.onSuccess(model.data)
            } else {
                callback.onFailure(model.code, model.msg)
            }
        }
    }

    private class SubmitRewardErrorHandler(private val view: BaseView) : Action1<Throwable> {
        override fun call(t: Throwable) = handleError(t)
        private fun handleError(e: Throwable) {
            HttpUtil.showError(view.activity())
            e.printStackTrace()
        }
    }

    private object ConfigMapper : Func1<String, BaseModel> {
        override fun call(s: String) = BaseModel(s)
    }

    private class ConfigCallback(private val callback: SeekCarCallback) : Action1<BaseModel> {
        override fun call(model: BaseModel) = handleResponse(model)
        private fun handleResponse(model: BaseModel) {
            if (model.status) {
                // Passes on the value under "reward" in data, as extracted by getString3, not the
                // full data string.
                callback.onSuccess(com.peldevia.utillibrary.JsonUtils.getString3(model.data, "reward"))
            } else {
                callback.onFailure(model.code, model.msg)
            }
        }
    }

    private class ConfigErrorHandler(private val view: BaseView) : Action1<Throwable> {
        override fun call(t: Throwable) = handleError(t)
        private fun handleError(e: Throwable) {
            HttpUtil.showError(view.activity())
            e.printStackTrace()
        }
    }

    /**
     * On a blank or missing cache, block receives whatever the network fetch delivers. With a
     * cache present, block is called once with the cached parse and the fetch only refreshes the
     * stored JSON.
     */
    fun loadSeekCarFilter(mContext: Context, block: (SeekCarFilter?) -> Unit) {
        val shareStr = mContext.getSharedString(filterCacheKey)
        if (shareStr.isNullOrBlank()) {
            fetchFilterConfig(mContext, block)
        } else {
            // Serve the cached filter right away, then refresh the cache silently
            block.invoke(JsonUtils.fromJson4(shareStr, SeekCarFilter::class.java))
            // A null block means the refresh result never reaches the caller; only the cache is
            // updated, for the next call.
            fetchFilterConfig(mContext, null)
        }
    }

    /**
     * Uses applySchedulers with no view, so no loading state is shown and only a Context is needed
     * to write the cache.
     */
    fun fetchFilterConfig(mContext: Context, block: ((SeekCarFilter?) -> Unit)?) {
        (HttpUtil.Builder("pro/v1/clue-reward/config").Obget()).applySchedulers()
            .map(ConfigLoadMapper)
            .subscribe(ConfigLoadCallback(block, mContext), ConfigLoadErrorHandler(block))
    }

    private object ConfigLoadMapper : Func1<String, BaseModel> {
        override fun call(s: String) = BaseModel(s)
    }

    private class ConfigLoadCallback(private val block: ((SeekCarFilter?) -> Unit)?, private val context: Context) : Action1<BaseModel> {
        override fun call(model: BaseModel) = handleResponse(model)
        private fun handleResponse(model: BaseModel) {
            // A false status reports null to the block, if one was given, and leaves the cache as
            // it is.
            if (!model.status) {
                block?.invoke(null)
                return
            }
            val filter = JsonUtils.fromJson4(model.data, SeekCarFilter::class.java)
            // Only a non-null parse is stored and passed on, so a body that fails to parse never
            // replaces the cached JSON.
            if (filter.isNotNull()) {
                context.putSharedString(filterCacheKey, model.data)
                block?.invoke(filter)
            }
        }
    }

    private class ConfigLoadErrorHandler(private val block: ((SeekCarFilter?) -> Unit)?) : Action1<Throwable> {
        override fun call(t: Throwable) = handleError(t)
        private fun handleError(e: Throwable) {
            // On a network error the block, if present, receives null; the cache is not touched.
            block?.invoke(null)
            e.printStackTrace()
        }
    }

    /**
     * Holds one popup and adapter per instance. selectedId is read when rows are bound, so the
     * caller must set it before showing or refreshing; a row click does not change it.
     */
    class CheckListPopup {
        private lateinit var popupWindow: PopupWindow
        private lateinit var tagAdapter: SPAdapter<FilterBean>
        var selectedId: Int = 0

        /**
         * The first call binds list, select and dis for good. Later calls ignore those arguments
         * and only refresh the rows against the current selectedId.
         */
        fun showCheckList(
            mView: BaseView,
            list: List<FilterBean>,
            select: (Int) -> Unit,
            dis: () -> Unit
        ): PopupWindow {
            // Once built, the popup is reused and only its checked state is refreshed
            if (::popupWindow.isInitialized && ::tagAdapter.isInitialized) {
                tagAdapter.refresh()
                return popupWindow
            }
            val view = LayoutInflater.from(mView.activity())
                .inflate(R.layout.pop_check_list, null)
            // Fills the screen and is focusable, so the mask view and the list receive touches
            // while it is shown.
            popupWindow = PopupWindow(view, matchParent, matchParent, true)
            // Anko's dip truncates to whole pixels: at density 3.0, 0.5dp gives 1.5, stored as 1
            // pixel.
            view.findViewById<ListView>(R.id.list_view).dividerHeight =
                mView.activity().dip(.5f)
            view.findViewById<ListView>(R.id.list_view).divider = mView.activity().getDrawable(R.color.line)
            // Tapping the mask area outside the list closes the popup, which also runs dis through
            // the dismiss listener.
            view.findViewById<View>(R.id.view_mask)
                .setOnClickListener(DismissClickListener(popupWindow))
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            popupWindow.isOutsideTouchable = true
            // With clipping disabled, the window may extend beyond the screen bounds, for example
            // under the status bar.
            popupWindow.isClippingEnabled = false
            popupWindow.animationStyle = android.R.style.Animation_Dialog
            // A non-null background lets the outside-touch setting take effect, so a touch outside
            // the window dismisses it.
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popupWindow.setOnDismissListener(InvokeOnDismissListener(dis))
            tagAdapter = SPAdapter<FilterBean>(mView.activity())
                .setLayoutId(R.layout.item_check_list)
                .withData(list)
                .setConverter({ holder, s, i ->
                    val ctv = holder.getView<CheckedTextView>(R.id.ctv)
                    ctv.text = s.value
                    // A row shows as checked, in the blue color, only when its id equals
                    // selectedId; every other row uses the gray color.
                    ctv.isChecked = selectedId == s.id
                    ctv.setTextColor(
                        ContextCompat.getColor(
                            mView.activity(),
                            (selectedId == s.id)._3m(R.color.blue_2a8cff, R.color.gray_666666)
                        )
                    )
                    // select runs first, then dismiss fires, which calls dis, so the caller sees
                    // the selection before the dismiss callback.
                    holder.itemView.setSingleClickListener {
                        select.invoke(s.id)
                        popupWindow.dismiss()
                    }
                })
            view.findViewById<ListView>(R.id.list_view).adapter = tagAdapter
            return popupWindow
        }

        private class DismissClickListener(private val popupWindow: PopupWindow) : View.OnClickListener {
            override fun onClick(v: View) = popupWindow.dismiss()
        }

        private class InvokeOnDismissListener(private val dis: () -> Unit) : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                dis.invoke()
            }
        }
    }
}
