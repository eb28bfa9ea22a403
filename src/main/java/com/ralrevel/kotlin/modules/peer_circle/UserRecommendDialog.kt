/*
 * Shows a centered dialog of recommended people, built from a JSON string whose "list" field is
 * parsed into items in onCreate. Every row starts checked. The checkbox listeners record each
 * row's state by index in checkedMap, and submit joins the uuids of checked rows into one
 * comma-separated string that is posted to a follow endpoint after a login check. The EventBus
 * registration lasts from onCreate to onDestroy, so follow-status events sent elsewhere update
 * items and redraw the list. On dismiss the dialog saves the show time and calls an optional
 * listener.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrevel.kotlin.data.MayKnowPeopleItem
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.loadCircleImage
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.kotlin.help.PopupHelper2
import com.ralrevel.price.R
import com.ralrevel.price.event.FollowContactEvent
import com.ralrevel.price.util.SharedUtil
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import java.lang.reflect.ParameterizedType

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

class UserRecommendDialog : DialogFragment() {
    /**
     * Rows are bound by position into this list, and checkedMap keys are indices into it.
     */
    private var items: List<MayKnowPeopleItem> = ArrayList()
    /**
     * Filled with true for every index of items when the adapter gets its list, then changed only
     * by the row checkbox listeners.
     */
    private var checkedMap: HashMap<Int, Boolean> = HashMap()//index : checked
    private lateinit var recyclerView: RecyclerView
    private var dismissListener: DismissListener? = null

    /**
     * Makes the window 290dp wide, wrapping its height, centered over a transparent background.
     * Back presses and outside touches don't close it, so only cancel, a successful follow or an
     * empty selection dismiss it.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.also {
            it.setBackgroundDrawableResource(android.R.color.transparent)
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            it.attributes = it.attributes?.apply {
                gravity = Gravity.CENTER
                width = context?.let { it.dip(290) }!!
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }


    /**
     * The isRegistered check avoids registering twice, since EventBus throws on a second register.
     * A missing "data" argument becomes "", and a null "list" becomes "[]", so Gson always
     * receives a JSON string.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        val dataStr = arguments?.getString("data", "") ?: ""
        val list = JsonUtils.getString(dataStr, "list") ?: "[]"
        val type = MayKnowListTypeToken().type
        // a parameterized type made only of wildcards is read as its raw type
        val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeTypeWildcards(type)
        items = Gson().fromJson<List<MayKnowPeopleItem>>(list, rawType)
    }


    /**
     * Handing items to the adapter also marks every row checked. Cancel closes the dialog, and
     * submit logs a tracking event and then follows the checked people.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = inflater.inflate(R.layout.layout_dialog_user_recommend, null)

        recyclerView = root.findViewById(R.id.rv)
        recyclerView.adapter = RecommendAdapter().apply {
            setUserList(items as ArrayList<MayKnowPeopleItem>)
        }
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        val cancel = root.findViewById<ImageView>(R.id.cancel)
        cancel.setSingleClickListener {
            dismissAllowingStateLoss()
        }
        root.findViewById<TextView>(R.id.tv_submit).setSingleClickListener {
            EventTracker(context)
                .addParam("来源", "APP首页-推荐关注弹框-一键关注")
                .onEvent("点击关注")
            followSelected()
        }
        return root
    }


    /**
     * Appends "uuid," for each index checked true, in checkedMap's iteration order. For example,
     * checked rows with uuids a and c give "a,c,", which is trimmed to "a,c". If nothing is
     * checked, the dialog closes without any request.
     */
    private fun followSelected() {
        // Returns when detached, because the login check, the signing and the toasts all take the
        // context.
        context ?: return
        var uuids = ""
        checkedMap.forEach {
            if (it.value) {
                uuids += "${items[it.key].uuid},"
            }
        }
        if (uuids.isEmpty()) {
            //取消了所有选择,不做网络请求
            dismissAllowingStateLoss()
            return
        }
        //替换结尾的,
        uuids = uuids.substring(0, uuids.length - 1)

        // The request is sent only from the login callback. The sign string concatenates each
        // posted name with its value (uuid, from, type), so any change to a posted value has to be
        // made in both places.
        LoginUtils.checkLogin(context, object : LoginUtils.Callback {
            override fun callBack() {
                val sign = Crypt.b(context, "uuid${uuids}from${"small_circle"}type${"1"}")
                HttpUtil.Builder("/pro/v1/home/focus")
                    .Params("uuid", uuids)
                    .Params("from", "small_circle")
                    .Params("type", "1")
                    .Params("sign", sign)
                    .Obpost<String>()
                    .applySchedulers()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { BaseModel(it) }
                    .subscribe({
                        // The server message is shown whatever the status. Only a true status
                        // closes the dialog, so after a failure the selection is kept for another
                        // tap.
                        ToastUtil2.show(context, it.msg)
                        if (it.status) {
                            dismissAllowingStateLoss()
                        }
                    }, {
                        // Network or parse errors show the generic error and leave the dialog
                        // open.
                        HttpUtil.showError(context)
                        it.printStackTrace()
                    })
            }
        })
    }

    /**
     * Runs on every dismissal path. The show time is saved only while a context is available, and
     * the listener is called either way.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        context?.also {
            PopupHelper2.saveLastShowRecommendTime(it)
        }
        dismissListener?.onDismissed()
    }


    /**
     * Pairs with the registration in onCreate, so a destroyed dialog receives no further follow
     * events.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread. It sets is_follow on every item whose uuid matches the event,
     * then rebinds all rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFollowStatus(event: FollowContactEvent) {
        items.forEach {
            if (it.uuid == event.uuid) {
                it.is_follow = event.status
            }
        }
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    interface DismissListener {
        fun onDismissed()
    }

    inner class RecommendAdapter : RecyclerView.Adapter<RecomUserViewHolder>() {

        private var userList = ArrayList<MayKnowPeopleItem>()

        override fun onBindViewHolder(holder: RecomUserViewHolder, i: Int) {
            bindUser(holder, i)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecomUserViewHolder {

            return createUserViewHolder(parent, viewType)
        }

        /**
         * Resets checkedMap so every index of items is true. This must run before binding, because
         * bindUser unwraps checkedMap[position] with !!.
         */
        fun setUserList(list: ArrayList<MayKnowPeopleItem>) {
            userList = list
            checkedMap.clear()
            for (i in items.indices) {
                checkedMap[i] = true
            }
            notifyDataSetChanged()
        }


        fun createUserViewHolder(parent: ViewGroup, viewType: Int): RecomUserViewHolder {
            return RecomUserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_user_reommend, parent, false))
        }

        override fun getItemCount() = userList.size

        /**
         * Reads from items by position, and null nickname or desc show as empty text. The checkbox
         * is first set from checkedMap and then given a listener that writes changes back under
         * the same position.
         */
        fun bindUser(holder: RecomUserViewHolder, position: Int) {
            val item = items[position]
            loadCircleImage(holder.avatarView, item.head_portrait, R.drawable.head_default)
            holder.nameView.text = item.nick_name ?: ""
            holder.contentView.text = item.desc ?: ""

            holder.checkBox.apply {
                isChecked = checkedMap[position]!!
                setOnCheckedChangeListener { _, isChecked ->
                    checkedMap[position] = isChecked
                }
            }
            holder.itemView.setSingleClickListener {
                EventTracker(context)
                    .addParam("来源", "APP首页-推荐关注弹框推荐的人")
                    .onEvent("进入我的名片")
                // The title is "我的名片" when the stored "uuid_key" equals this item's uuid,
                // otherwise "TA的名片". A missing key compares as "".
                val name = if ((SharedUtil.getString(context, "uuid_key") ?: "") != item.uuid) "TA的名片" else "我的名片"
                AnkoInternals.internalStartActivity(requireActivity(), DealerCardActivity::class.java, arrayOf("uuid" to item.uuid, "title" to name))
            }
            // Holders are kept out of the reuse pool, so a checkbox listener that captured one
            // position is never carried over to another row.
            holder.setIsRecyclable(false)
        }
    }
    inner class RecomUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView = itemView.findViewById<ImageView>(R.id.iv_head)
        val nameView = itemView.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_name)
        val contentView = itemView.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_content)
        val checkBox = itemView.findViewById<CheckBox>(R.id.check_recommend)
    }

    companion object {
        val TAG = "UserRecommendDialog"
        /**
         * Companion state shared by every instance. Once showIfNotShown has shown a dialog, later
         * calls from any instance return early.
         */
        var shown = false
        /**
         * The data string is stored as the "data" argument and parsed in onCreate, which expects
         * an object with a "list" array.
         */
        fun newInstance(data: String) = UserRecommendDialog().apply {
            arguments = Bundle().also { it.putString("data", data) }
        }
    }

    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    /**
     * The flag is set only after show is called, so a call that throws leaves it false.
     */
    fun showIfNotShown(manage: FragmentManager) {
        if (shown) return
        show(manage, TAG)
        shown = true
    }
}


/**
 * Capturing List<MayKnowPeopleItem> in a subclass keeps the element type available at runtime, and
 * onCreate reads it to build the Gson target type.
 */
class MayKnowListTypeToken : TypeToken<List<MayKnowPeopleItem>>()
