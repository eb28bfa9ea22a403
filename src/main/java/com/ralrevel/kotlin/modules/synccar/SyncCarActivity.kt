/*
 * Shows the saved username followed by the phone numbers the server reports for car-source sync,
 * with an add-number button and a per-row visitor-record button. initViews builds the header, the
 * add button and an adapter over phoneNumbers, so it must run before initData, whose result it
 * displays. initData fetches the "record" field, parses it as a list of strings and replaces
 * everything after the username. A matching EventBus event only sets pendingRefresh, and the
 * reload happens in the next onStart.
 */
package com.ralrevel.kotlin.modules.synccar

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralrevel.kotlin.modules.visitor.VisitorManagerActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.ParameterizedType

import kotlinx.android.synthetic.main.activity_sync_car.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class SyncCarActivity : MVPActivity() {

    /**
     * Assigned in initViews and used by initData's subscriber, so a load finishing before
     * initViews would hit an uninitialized property.
     */
    lateinit var adapter: ArrayAdapter<String>
    /**
     * Shared backing list of the adapter; index 0 holds the username and the server's numbers
     * follow it.
     */
    val phoneNumbers = ArrayList<String>()

    var pendingRefresh: Boolean = false // reload the list on the next start

    override fun getLayoutId(): Int = R.layout.activity_sync_car

    override fun initViews(savedInstanceState: Bundle?) {
        // Register event bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        titleBar.setTitle("同步我的全网车源")

        tv_add_num.onClick {
            // The username row counts toward the limit: username plus 7 synced numbers gives size
            // 8, so adding is refused.
            if (phoneNumbers.size >= 8) {
                showMessage("添加号码数量已达上限")
            } else {
                startActivity<AddSyncNumActivity>()
                EventTracker(context)
                    .addParam("来源", "同步全网车源")
                    .track("同步全网车源_添加号码")
            }
        }

        // Header row added to the ListView, so it scrolls with the numbers rather than staying
        // fixed.
        val textView = TextView(context)
        textView.setText("已添加的号码")
        textView.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(context, R.drawable.shape_header_rectangle),
            null, null, null
        )
        textView.setCompoundDrawablePadding(dip(10))
        textView.setTextColor(ContextCompat.getColor(context, R.color.gray333333))
        textView.setTextSize(16f)
        textView.setPadding(dip(15), dip(15), 0, dip(15))
        list_num.addHeaderView(textView)

        // With no saved username an empty string still takes slot 0, so that row is shown and
        // counted toward the limit.
        val username: String = getSharedString("username") ?: ""
        phoneNumbers.add(username)
        adapter = object :
            ArrayAdapter<String>(context, R.layout.item_sync_num, R.id.tv_num, phoneNumbers) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view: View = super.getView(position, convertView, parent)
                // The listener is set again on every getView call, so a recycled row opens the
                // visitor records for its current item, not for the row it showed before.
                val btn: View = view.findViewById(R.id.tv_visitor_record)
                btn.onClick {
                    startActivity<VisitorManagerActivity>("phone_num" to getItem(position))
                    EventTracker(this@SyncCarActivity.context)
                        .addParam("来源", "同步全网车源")
                        .track("同步全网车源_查看访客记录")
                }
                return view
            }
        }
        list_num.adapter = adapter
    }

    fun initEvents() {
    }

    override fun initData() {
        // An empty or missing "record" is filtered out, so subscribe is not called and the list
        // keeps its current contents.
        HttpUtil.Builder("/demo/customer/sync_user_list")
            .Obget()
            .applySchedulersLifeLoadingSuccess(this)
            .map { JsonUtils.getString2(it, "record") }
            .filter { !isEmptyStr(it) }
            .map { json ->
                val body = json!!
                val gson = Gson()
                val listType = object : TypeToken<ArrayList<String>>() {}.type
                // Parameterized types with wildcard arguments fall back to their raw type
                val targetType = if (listType is ParameterizedType && TypeUtils.hasWildcard(listType)) {
                    listType.rawType
                } else {
                    TypeUtils.removeWildcards(listType)
                }
                gson.fromJson<ArrayList<String>>(body, targetType)
            }
            .subscribe({ list ->
                val username = phoneNumbers[0]
                phoneNumbers.clear()
                phoneNumbers.add(username)
                phoneNumbers.addAll(list)
                adapter.notifyDataSetChanged()
            }, {
                it.printStackTrace()
                showMessage("网络开小差，请检查网络！")
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the guarded register in initViews, so the activity receives no events after it
        // is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // Reload data when the page becomes visible again after a refresh was requested
        if (pendingRefresh) {
            initData()
            // Cleared once the reload has been started, so later starts skip it until another
            // event arrives.
            pendingRefresh = false
        }
    }

    // Marks the list for reloading when the phone list refresh event arrives
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refershList(event: EventBusEvent) {
        // Any other EventBusEvent is ignored and leaves pendingRefresh unchanged.
        if (event != EventBusEvent.REFERSH_PHONE_LIST) return
        pendingRefresh = true
    }
}
