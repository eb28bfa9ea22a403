/*
 * Wraps the car viewer (客源线索) screens' server calls and popups: loading a lead's details,
 * deleting, reporting, listing, the delayed promotion popup and a multi-select filter popup.
 * Network methods build a request with HttpUtil, wrap the raw reply in BaseModel and branch on its
 * status, showing results through the BaseView passed in. Some of them subscribe on their own,
 * while deleteCarViewer and fetchViewerList return the stream for the caller to subscribe. The
 * promotion popup keeps state in the local car_rule_dialog table, so its show-once rule lasts
 * across calls and app restarts.
 */
package com.ralrevel.kotlin.modules.car_viewer

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.data.MultiSelectItem
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.ContactRepository
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.data.CarViewerInfo
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.help.CluePopup
import com.ralrevel.price.util.NetSchedulersTransformer
import com.chenenyu.router.Router
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import rx.Observable

object CarViewerHelper {
    /**
     * 查看线索详情
     */
    fun loadViewerInfo(tv: TextView, contacted: Int, id: String, type: String, mView: BaseView, uuid: String, loadContact: Int) {
        // Gates contact in this order: server status, parsed info, membership, then either copying
        // the phone number (loadContact == 1) or opening an IM chat. The first gate that fails
        // ends the flow with a message or the recharge dialog.
        HttpUtil.Builder("/pro/v1/car_viewer/get_viewer_info")
                .Params("type", type)
                .Params("id", id)
                .Obget()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .subscribe({

                    if (!it.status) {
                        mView.showMessage(it.msg)
                        return@subscribe
                    }
                    // A reply whose status is true can still carry data that does not parse. That
                    // case also ends here, showing the server's msg.
                    val info = JsonUtils.fromJson4(it.data, CarViewerInfo::class.java)
                    if (isNull(info)) {
                        mView.showMessage(it.msg)
                        return@subscribe
                    }
                    // Non-members get the recharge dialog, which routes to the server-supplied
                    // url, and nothing below runs, so the TextView keeps its old text.
                    if (!info!!.isIsMember) {//推广弹框
                        showRechargeDialog(info.getUrl(), info.getAlert(), mView)
                        return@subscribe
                    }
                    // The label is only set when the caller says the lead was already contacted.
                    // It is never cleared here.
                    if (contacted == 1) {
                        tv.text = "已联系"
                    }
                    val loadCommonShare = loadContact == 1

                    // In this branch the phone number from user_mobile is copied to the clipboard
                    // and the chat is never opened, because of the return at the end.
                    if (loadCommonShare) {
                        ContactRepository.loadContactInfo(mView, uuid).subscribe({ contactModel ->
                            if (!contactModel.status) {
                                mView.showMessage(contactModel.msg)
                                return@subscribe
                            }

                            val phone = JsonUtils.getString2(contactModel.data, "user_mobile")
                            ClipboardUtils.copy(mView.activity(), phone)
                        }, {
                            HttpUtil.showError(mView.activity())
                        })
                        return@subscribe
                    }

                    when (type) {
                        "1" -> {

                        }
                        "2" -> {

                        }
                    }

                    // Resolves the lead id to an IM identity and nickname, then makes sure the IM
                    // session is logged in before ChatActivity is started with them as peer and
                    // name.
                    IMManager.identifyUser(mView, "11", id, "") { identify: String, nick: String ->
                        IMLoginManager.ensureLoggedIn(mView) {
                            mView.activity().startActivity<ChatActivity>(
                                    "peer" to identify
                                    , "name" to nick
                            )
                        }
                    }


                }, {
                    // Any network or mapping error lands here. Only a generic error is shown, not
                    // the server's msg.
                    it.printStackTrace()
                    HttpUtil.showError(mView.activity())
                })
    }

    /**
     * The url and alert come from the viewer info reply. Only url is used; the message text is
     * fixed.
     */
    private fun showRechargeDialog(url: String, alert: String, mView: BaseView) {
        DialogBuilder2(mView.activity()).hideTitleBar()
                .setMessage("客源线索属于会员特权，充值会员即可联系对方")
                .setMessageColor(R.color.gray666666)
                .setTitleColor(R.color.gray333333)
                .setMessageSize(16f)
                .setCancelText("我再想想")
                .setSureText2("去充值")
                .setSureColor(R.color.blue_2a8cff)
                .setMessageGravity(Gravity.CENTER)
                .setCancelable(true)
                .setSureListener {
                    // Tracks the event before routing, so the source is recorded even if the route
                    // fails to open.
                    EventTracker(mView.activity()).put("来源", "客源线索拨号-引导买会员弹框").track("进入vip会员")
                    Router.build(url).go(mView.activity())
                }.create().show()
    }

    /**
     * Sends the ids as a single ids parameter and returns the mapped stream without subscribing.
     * The caller must subscribe and check BaseModel.status.
     */
    fun deleteCarViewer(id:String,mView: BaseView)
    = HttpUtil.Builder("/pro/v1/car_viewer/del")
            .Params("ids",id)
            .Obpost()
            .applySchedulersLifeLoading(mView)
            .map { BaseModel(it) }

    /**
     * 客源线索举报
     */
    fun reportCarViewer(type: String, id: String, mView: BaseView, f: (String) -> Unit = {}, e: (String) -> Unit = {}) {
        // The report request runs only inside the login callback, so a user who is not logged in
        // sends nothing.
        LoginUtils.checkLogin(mView.activity(), object : LoginUtils.Callback {
            override fun callBack() {
                HttpUtil.Builder("/pro/v1/car_viewer/report")
                        .Params("type", type)
                        .Params("car_id", id)
                        .Obpost()
                        .compose(NetSchedulersTransformer.applySchedulersAndLife(mView))
                        .map { BaseModel(it) }
                        .subscribe({
                            if (!it.status) {
                                e.invoke(it.msg)
                                return@subscribe
                            }
                            // On success, f receives the reply's message field, or an empty string
                            // when it is missing.
                            f.invoke(JsonUtils.getString2(it.data,"message")?:"")


                        }, {
                            // On a thrown error, e receives the throwable's message turned into a
                            // string. A throwable without a message therefore yields the text
                            // "null".
                            e.invoke(it.message.toString())
                        })
            }
        })
    }

    /**
     * 客源线索show
     */
    fun showCarViewerPopup(view: BaseView,car_id:String,manager:FragmentManager,cancel:()-> Unit,contactMe: () -> Unit) {
        // Both the online desc block and the isCarViewer switch must be present and on, or no
        // popup is scheduled at all.
        if (isNull(OnlineInfoHelp.getOnLineInfo().desc) ||
                !OnlineInfoHelp.getOnLineInfo().onOff.isCarViewer) {
            return
        }
        // popTime is read in seconds: a popTime of 3 gives a 3000 ms delay, and a missing
        // carViewer or popTime falls back to 5, giving 5000 ms.
        val delay = if (isNotNull(OnlineInfoHelp.getOnLineInfo().desc.carViewer) && isNotNull(OnlineInfoHelp.getOnLineInfo().desc.carViewer.popTime)) {
            OnlineInfoHelp.getOnLineInfo().desc.carViewer.popTime
        } else {
            5
        }
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        Handler().postDelayed(Runnable {
            // The runnable fires seconds later, when the activity may already be closing. Showing
            // a popup on a finishing or destroyed activity is skipped.
            if (view.activity().isFinishing) {
                return@Runnable
            }
            if (view.activity().isDestroyed) {
                return@Runnable
            }
            // This check also records the car as shown, so the popup appears on the first eligible
            // call for a car_id and is skipped once a row exists.
            if (isRuleDialogShown(view.activity(),car_id)) {
                return@Runnable
            }
            val carViewerPopup = CluePopup()
            carViewerPopup.show(view.activity(), view.activity().findViewById(android.R.id.content),cancel,contactMe)

        }, delay * 1000L)
    }


    /**
     * Returns true when car_rule_dialog already has a row for carId. Otherwise it queues an insert
     * and returns false. The query runs on the calling thread. The cursor is closed before
     * branching, so neither path leaks it.
     */
    private fun isRuleDialogShown(context: Context,carId:String): Boolean {
        val cursor = DataLoader.getInstance(context.applicationContext).dbHelper.query("car_rule_dialog", null, "car_id = ?", arrayOf(carId), null, null, null)
        val count = cursor.count
        cursor.close()
        if (count <= 0) {
            insertRuleRecord(context,carId)
            return false
        } else {

            return true
        }
    }

    private fun insertRuleRecord(context: Context,carId: String) {
        val dbHelper = DataLoader.getInstance(context.applicationContext).dbHelper
        // The insert runs in the background. This method returns before the row is written.
        doAsync {
            dbHelper.insert("car_rule_dialog", null, ContentValues().apply {
                this.put("car_id",carId)
                put("show_favor_car_dialog", 1)
            })
        }
    }

    fun fetchViewerList(page: String, type: String, status: String, pageSize: String = "20"): Observable<String> =
            HttpUtil.Builder("pro/v2/car_viewer/list")
                    .Params("page", page)
                    .Params("status", status)
                    .Params("page_size", pageSize)
                    .Params("type", type)
                    .Obget()

    /**
     * Edits are made on copies of the items, so originList stays unchanged until confirm. Even
     * then, f receives the copies, not the originals.
     */
    fun createFilterPopup(context: Activity, originList: List<MultiSelectItem>, f: (String, List<MultiSelectItem>) -> Unit): PopupWindow {
        val list = mutableListOf<MultiSelectItem>()
        originList.forEach {
            list.add(MultiSelectItem(it.id, it.content, it.selected, it.mutex))
        }
        val view = LayoutInflater.from(context).inflate(R.layout.layout_pop_filter_car_viewer, null)
        val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)


        // The popup view takes focus so the focusable PopupWindow gets touch and key events.
        view.isFocusable = true
        view.isFocusableInTouchMode = true


        val rv = view.findViewById<RecyclerView>(R.id.rv_filter)

        // Three columns. Vertical scrolling is turned off, so the grid is meant to fit the popup
        // without scrolling.
        rv.layoutManager = object : GridLayoutManager(context, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val v_back = view.findViewById<View>(R.id.v_back)
        v_back.setSingleClickListener { window.dismiss() }
        rv.adapter = RPAdapter<MultiSelectItem>(context)
                .withData(list)
                .setLayoutId(R.layout.layout_car_view_pop_item)
                .setConverter { holder, item, position ->
                    val tv = holder.findView<TextView>(R.id.tv_content)

                    tv.text = item.content
                    if (item.selected) {
                        tv.setTextColor(context.resources.getColor(R.color.blue_009eff))
                        tv.background = context.resources.getDrawable(R.drawable.radiob)
                    } else {
                        tv.setTextColor(context.resources.getColor(R.color.text2))
                        tv.background = context.resources.getDrawable(R.drawable.radio_default)
                    }
                    // Tapping a mutex item selects only that item. Tapping a normal item clears
                    // every mutex item and toggles itself. Example with [All(mutex), A, B]: tap A,
                    // and All clears while A turns on. Tap A again, and nothing is left selected,
                    // so list[0] (All) is reselected.
                    holder.itemView.onClick {
                        if (item.mutex) {
                            list.forEach {
                                if (it.id != item.id) {
                                    it.selected = false
                                }
                            }
                            item.selected = true
                        } else {
                            list.forEach {
                                if (it.mutex) {
                                    it.selected = false
                                }
                            }
                            item.selected = !item.selected
                            // 全部取消时默认选中第一项
                            if (list.all { !it.selected }) {
                                list[0].selected = true
                            }
                        }
                        // Every item's colors depend on its selected flag, so the whole list is
                        // redrawn.
                        rv.adapter?.notifyDataSetChanged()
                    }
                }
        // The cancel id comes from the commonepc R class, unlike the other ids in this layout.
        val btn_cancel = view.findViewById<TextView>(com.ralrevel.commonepc.R.id.tv_cancel)
        btn_cancel.setSingleClickListener { window.dismiss() }
        val btn_confirm = view.findViewById<TextView>(R.id.tv_confirm)
        btn_confirm.setSingleClickListener {
            // Builds the comma-joined ids of the selected items, for example "2,3". The result is
            // empty if nothing is selected.
            val s = list.filter { it.selected }.joinToString(",") { it.id }
            f.invoke(s, list)
            window.dismiss()
        }

        return window
    }
}
