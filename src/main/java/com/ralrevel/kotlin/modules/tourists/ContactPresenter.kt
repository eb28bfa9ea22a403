/*
 * Pages a buyer or car-source list from the server, changes an entry's status, and shows the
 * delete, call and contacted dialogs. loadList keeps a page counter that resets on refresh and
 * advances only on success, then hands the record JSON to the view. updateStatus posts a status
 * change and reloads the first page quietly. showCallDialog can store a value under contactedKey
 * before dialing. A later checkContacted call reads that value, posts a contacted status, clears
 * the key and offers to open the matching contacted list.
 */
package com.ralrevel.kotlin.modules.tourists

import android.app.Activity
import android.content.Context
import android.view.Gravity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.util.removeShared
import com.ralrevel.price.R
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.SharedUtil2
import com.peldevia.utillibrary.json.JsonUtils
import rx.functions.Action1
import rx.functions.Func1
import org.jetbrains.anko.startActivity

/**
 * subType selects the endpoint, the status code and the dialog texts; any value other than "cust"
 * takes the car branch.
 */
class ContactPresenter(private var view: TouristsListView, private var option: String = "contact", private var subType: String = "cust") {
    /**
     * Next page to request, starting at 1.
     */
    private var page = 1
    private var url = "demo/source/get_customer_list"
    private val contactedKey = "CONTACTED_ID"

    init {
        // A subType of "cust" keeps the default url; any other value switches to the car list.
        url = when (subType) {
            "cust" -> "demo/source/get_customer_list"
            else -> "demo/source/get_car_list"
        }
    }

    fun loadList(refresh: Boolean, subData: String? = null, quiet: Boolean = false) {
        // Resetting here makes a refresh request the first page.
        if (refresh) {
            page = 1
        }

        HttpUtil.Builder(url)
                .Params("page", page.toString())
                .Params("sub_data", subData)
                .Params("opt", option)
                .Params("clear_cache", "1")
                .Obpost()
                .applySchedulersWithLife(view)
                .map(BaseModelParser)
                .subscribe({ model ->
                    if (model.status) {
                        // The counter moves only after a successful response, so a failed load
                        // asks for the same page again.
                        page++
                        val data = model.data
                        val code = JsonUtils.getInt2(data, "code")
                        // Codes 30 and 40 show the server message even on success, unless quiet is
                        // set, as it is for the reload after a status change.
                        if (!quiet && (code == 30 || code == 40)) {
                            view.showMessage(model.msg)
                        }
                        // The !! throws when the payload has no record field.
                        val listStr = JsonUtils.getString2(model.data, "record")!!
                        view.onDataLoaded(refresh, listStr)
                    } else {
                        // On failure the server message is shown first, then the server's code
                        // goes to onLoadError.
                        val code = JsonUtils.getInt2(model.data, "code")
                        view.showMessage(model.msg)
                        view.onLoadError(code)
                    }
                }, { view.onLoadError(-1).apply { it.printStackTrace() } })
    }

    /**
     * Callers pass "-1" to delete, and "1" or "2" from checkContacted.
     */
    fun updateStatus(status: String, id: String) {
        HttpUtil.Builder("demo/source/update_status")
                .Params("id", id)
                .Params("sub_type", subType)
                .Params("status", status)
                .Obpost()
                .applySchedulersLifeLoading(view)
                .map(StatusModelParser)
                .filter {
                    // Failed responses show their message and are dropped, so the subscriber below
                    // runs only on success.
                    if (it.status) true else {
                        view.showMessage(it.msg).let { false }
                    }
                }
                .subscribe({
                    if (status == "-1") {
                        view.showMessage("删除成功")
                    }
                    view.stopRefreshing()
                    // Reloads from page 1 so the list reflects the change.
                    loadList(true, quiet = true)
                }, ErrorLogger)
    }

    fun showDeleteDialog(context: Context, msg: String, id: String) {
        DialogBuilder2(context)
                .setSureColor(R.color.blue_2a8cff)
                .setSureText("删除")
                .setCancelText("取消")
                .setMessage(msg)
                .hideTitleBar()
                .setMessageGravity(Gravity.CENTER)
                .setSureListener {
                    updateStatus("-1", id)
                }
                .create()
                .show()
    }

    fun getContactedKey() = contactedKey

    fun showCallDialog(activity: Activity, tel: String, value: String? = null) {
        val sourceText = when (subType) {
            "cust" -> "联系买家"
            else -> "联系卖家"
        }
        DialogBuilder2(activity)
                .setSureColor(R.color.blue_2a8cff)
                .setSureText("确定")
                .setCancelText("取消")
                .setMessage("确定拨打:${tel}吗？\n(在拨号界面直接拨号即可。)")
                .setTitle(sourceText)
                .setSureListener {
                    // Only car-source calls are tracked.
                    if (subType != "cust") {
                        EventTracker(activity)
                                .addParam("来源", "优质车源")
                                .track("优质车源_拨出")
                    }
                    // Stored before dialing so checkContacted can find it when the user returns.
                    if (value != null) {
                        activity.putSharedString(contactedKey, value)
                    }
                    ClipboardUtils.dial(activity, tel)
                }
                .create()
                .show()
    }

    // Marks the last contacted entry and offers to open the matching contacted list
    fun checkContacted(context: Context) {
        // A missing key and an empty string both mean there is nothing to mark.
        val id = SharedUtil2.getString(context, contactedKey) ?: ""
        if (id.isNotEmpty()) {
            val status = when (subType) {
                "cust" -> "2"
                else -> "1"
            }
            updateStatus(status, id)
            // The key is cleared as soon as the request is sent, not after it succeeds, so a
            // failed update is not retried.
            context.removeShared(contactedKey)

            val sourceText = when (subType) {
                "cust" -> "买"
                else -> "卖"
            }
            DialogBuilder2(context)
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureText("去查看")
                    .setCancelText("取消")
                    .hideTitleBar()
                    .setMessageGravity(Gravity.CENTER)
                    .setMessage("您刚才联系的${sourceText}家已放至已联系列表")
                    .setSureListener {
                        when(subType){
                           "cust" -> context.startActivity<TouristsContactedListActivity>()
                            else -> context.startActivity<CarSourceContactedListActivity>()
                        }
                    }
                    .create()
                    .show()

        }
    }

    /**
     * reduce keeps the first argument as the start and appends each later non-empty one, so ("a",
     * "", "b") gives "a | b"; calling it with no arguments throws.
     */
    fun joinNonEmpty(vararg texts: String?): String? = texts.reduce { acc, s -> if (!s.isNullOrEmpty()) "$acc | $s" else acc }

    /**
     * Wraps each raw response string in a BaseModel for the list request.
     */
    object BaseModelParser : Func1<String, BaseModel> {
        override fun call(s: String) = BaseModel(s)
    }

    /**
     * Only prints the stack trace; the view is not told of the error.
     */
    object ErrorLogger : Action1<Throwable> {
        override fun call(e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps each raw response string in a BaseModel for the status update, the same way as
     * BaseModelParser.
     */
    object StatusModelParser : Func1<String, BaseModel> {
        override fun call(s: String) = BaseModel(s)
    }

}
