package com.ralrevel.kotlin.modules.im

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.data.ContactItem
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.adapter.EmptyDataAdapter
import com.ralrevel.price.data.Constant
import com.ralrevel.price.event.FollowContactEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.toc.helper.ContactsUtil
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.api.DataAdapter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.SlideBar
import com.peldevia.viewlibrary.mvp.BaseView
import com.peldevia.viewlibrary.refresh.base.RefreshViewCallback
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_mobile_contact.*
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.lang.reflect.ParameterizedType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 手机联系人列表
 */
class MobileContactActivity : MVPActivity() {


    companion object {
        const val TAB_FOLLOWED = "1"
        const val TAB_INVITED = "2"
    }

    private lateinit var headView: View
    private var permissionGranted: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_mobile_contact
    }

    override fun initViews(savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setTitleText("手机联系人")
        setupSlideBar()
        val inflater: LayoutInflater = mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        headView = inflater.inflate(R.layout.layout_head_contact, null)
        // tvHint is lateinit, and refreshEmptyView (from onResume) and requestFollowList both use
        // it, so this must run before either.
        tvHint = headView.findViewById(R.id.tv_hint)

        contactAdapter.setEmptyText("暂无正在使用的好友，去邀请好友一起使用吧")
        contactAdapter.setEmptyImage(R.drawable.no_follow_data)
        contactAdapter.setButtonShow(false)
        contactAdapter.setButtonBackground(R.drawable.round_60_bg_blue)
        // The adapter is built with the default tabType because the intent is read below. Each
        // refresh passes the current type through setStatus first.
        refresh_layout
                .setAdapter(ContactListAdapter(mContext, this as BaseView, tabType) as DataAdapter<*>).setEmptyView(contactAdapter as RefreshViewCallback)
                .setLoadMoreEnabled(false)
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        requestFollowList()
                    }
                })

        val intent = intent
        // The "tab" extra is a position ("0" or "1"), not a TAB_ constant. Anything else,
        // including a missing extra, falls back to the followed tab.
        val tabPosition = intent?.getStringExtra("tab")
        tabType = when (tabPosition) {
            "0" -> TAB_FOLLOWED
            "1" -> TAB_INVITED
            else -> TAB_FOLLOWED
        }
        // The tab is selected before the listener is added, so this initial selection does not
        // fire onTabSelected. Moving the listener above it would trigger an extra refresh.
        tab_layout.getTabAt(if (tabType == TAB_INVITED) 1 else 0)?.select()

        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                refreshEmptyView()
                refreshContactList()
            }
        })
    }

    fun refreshContactList() {
        // Once a request has been made, a permission that is not granted closes the screen instead
        // of asking again.
        if (permissionGranted) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                finish()
            } else {
                (refresh_layout.adapter as ContactListAdapter).setStatus(tabType)
                refresh_layout.refresh()
            }
        } else {
            PermissionRequest.with(this, Manifest.permission.READ_CONTACTS).request(object : PermissionCallback {
                override fun refuse(neverAsk: MutableList<String>?) {
                    // The flag is also set on refusal, so later calls check the real permission
                    // instead of prompting again.
                    permissionGranted = true
                    finish()
                }

                override fun permit() {
                    permissionGranted = true
                    (refresh_layout.adapter as ContactListAdapter).setStatus(tabType)
                    refresh_layout.refresh()
                }

            })
        }
    }

    /**
     * This runs on the main thread because refreshContactList touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFollowStatus(event: FollowContactEvent) {
        refreshContactList()
    }

    private var loading: Boolean = false

    private fun setupSlideBar() {
        slide_bar.setOnTouchLetterChangeListenner(object : SlideBar.OnLetterChangeListener {
            override fun onTouchLetter(event: MotionEvent, s: String) {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        val position = findPositionByKey(s)
                        // The +1 skips the header view, which is present whenever the list is
                        // non-empty. An unknown letter maps to index 0, which is the first
                        // contact.
                        refresh_layout.listView.setSelection(position + 1)
                    }
                }
            }
        })
    }

    private fun findPositionByKey(s: String): Int {
        val size = refresh_layout.list.size
        for (i in 0 until size) {
            if ((refresh_layout.list[i] as ContactItem).key == s) return i
        }
        return 0
    }

    override fun initData() {
        // When isCnttFriends is on, the upload is skipped and only the list is refreshed.
        if (OnlineInfoHelp.getOnLineInfo().onOff.isCnttFriends) {
            refreshContactList()
            return
        }
        // Other types skip uploading local contacts
        if (OnlineInfoHelp.getOnLineInfo().desc.cnttFriends.type.toString() != "1"
                && OnlineInfoHelp.getOnLineInfo().desc.cnttFriends.type.toString() != "2") {
            refreshContactList()
            return
        }
        // Once a permission request has been made, the live permission state decides the path and
        // the user is not asked again.
        if (permissionGranted) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                refreshContactList()
            } else {
                uploadContacts()
            }
            return
        }
        PermissionRequest.with(this, Manifest.permission.READ_CONTACTS).silent().request(object : PermissionCallback {
            override fun refuse(neverAsk: MutableList<String>?) {
                // The flag is set here as well, so later entries go through the live permission
                // check.
                permissionGranted = true
                refreshContactList()
            }

            override fun permit() {
                permissionGranted = true
                uploadContacts()
            }
        })
    }

    private var requesting: Boolean = false

    private fun requestFollowList() {
        // This guard drops overlapping refreshes. It is cleared on both the success path and the
        // error path, so a failed call does not block later ones.
        if (requesting) return
        requesting = true
        HttpUtil.Builder("/pro/v1/follow/my-contact-list")
                .Params("type", tabType)
                .Obget()
                .applySchedulersLifeLoading(this as BaseView)
                .map { BaseModel(it) }
                .subscribe(Action1<BaseModel> {
                    requesting = false
                    if (it.status) {
                        val title = JsonUtils.getString2(it.data, "title")
                        val activityDesc = JsonUtils.getString2(it.data, "activity_desc")
                        tvHint.text = title
                        // The listener is replaced on every load. The dialog opens only when both
                        // topic and content are non-empty.
                        tvHint.setSingleClickListener {
                            if (!activityDesc.isNullOrEmpty()) {
                                EventTracker(mContext)
                                        .addParam("来源", "手机联系人-邀请使用活动详情")
                                        .send("查看我的邀请活动详情")
                                var topic = JsonUtils.getString2(activityDesc, "topic") ?: ""
                                var content = JsonUtils.getString2(activityDesc, "content") ?: ""
                                if (topic.isNotEmpty() && content.isNotEmpty()) {
                                    showNoticeDialog(topic, content)
                                }

                            }
                        }
                        //解析data
                        val strData = JsonUtils.getString2(it.data, "list") ?: "[]"

                        val gson = Gson()
                        val typeToken = object : TypeToken<List<List<ContactItem>>>() {}
                        // Kotlin's covariant List can appear as wildcard types in the reflected
                        // type, so TypeUtils normalizes it before Gson uses it.
                        val type = typeToken.type.let {
                            if (it is ParameterizedType && TypeUtils.isWildcard(it)) {
                                it.rawType
                            } else {
                                TypeUtils.removeTypeWildcards(it)
                            }
                        }
                        val result = gson.fromJson<List<List<ContactItem>>>(strData, type)
                        val array = ArrayList<ContactItem>()
                        // The header is removed and then re-added only for a non-empty result.
                        // This keeps at most one header, and none above an empty list.
                        if (refresh_layout.listView.headerViewsCount > 0) {
                            refresh_layout.listView.removeHeaderView(headView)
                        }
                        if (result.isNotEmpty()) {
                            refresh_layout.listView.addHeaderView(headView)
                        }
                        result.forEach {
                            array.addAll(it)
                        }
                        setContactList(array)
                        refresh_layout.setData(array)
                    } else {
                        showToast(it.msg)
                    }
                }, Action1<Throwable> {
                    requesting = false
                    refresh_layout.onRequestError()
                    it.printStackTrace()
                })
    }

    private lateinit var tvHint: TextView

    private fun showNoticeDialog(topic: String, content: String) {
        DialogBuilder2((mContext))
                .setTitle(topic)
                .setMessage(content)
                .hideCancelButton()
                .setMessageColor(R.color.gray666666)
                .setMessageSize(14F)
                .setSureText("我知道了")
                .setSureColor(R.color.blue_2a8cff)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .create()
                .show()
    }


    private fun setContactList(list: List<ContactItem>) {
        // LinkedHashSet drops repeated keys but keeps the order of first appearance, and a null
        // key becomes "". For example, keys A, A, B, null give letters [A, B, ""].
        val letters = LinkedHashSet<String>()
        list.forEach {
            letters.add(it.key ?: "")
        }
        slide_bar.setLetters(letters.toTypedArray())
    }

    /**
     * 加载本地联系人
     */
    private fun loadLocalContacts(context: Context): List<ContactsUtil.ContactsInfo> {
        val cnKey = Constant.KEY_UPLOAD_CONTACTS_LAST_TIME
        val localTime = (context.getSharedString(cnKey) ?: "0").toLong()
        val all = ContactsUtil.loadContactsByName(context)
        val type = OnlineInfoHelp.getOnLineInfo().desc.cnttFriends.type.toString()
        // Type "2" sends only contacts changed since the last saved upload time. Any other type
        // sends the full list.
        return if (type == "2") all.filter { it.an_update_time > localTime } else all
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 根据关注状态展示不同的tab
     */
    var tabType: String = TAB_FOLLOWED
    val referKey = "permission_contact_key"

    private val contactAdapter: EmptyDataAdapter by lazy {
        EmptyDataAdapter(this)
    }

    override fun onResume() {
        super.onResume()
        refreshEmptyView()
    }

    fun refreshEmptyView() {
        // With permission granted, every resume or tab switch attempts an upload. A successful
        // upload then refreshes the list.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            uploadContacts()
            // The selected position sets tabType, and the hint is enabled only on the invite tab.
            when (tab_layout.selectedTabPosition) {
                0 -> {
                    tabType = TAB_FOLLOWED
                    contactAdapter.setEmptyText("暂无正在使用的好友，去邀请好友一起使用吧")
                    contactAdapter.setEmptyImage(R.drawable.no_follow_data)
                    contactAdapter.setButtonShow(false)
                    tvHint.isEnabled = false
                }
                1 -> {
                    tabType = TAB_INVITED
                    contactAdapter.setEmptyText("暂无待邀请的好友，请添加通讯录")
                    contactAdapter.setEmptyImage(R.drawable.no_follow_data)
                    contactAdapter.setButtonShow(false)
                    tvHint.isEnabled = true
                }
                else -> {
                    tabType = TAB_FOLLOWED
                    contactAdapter.setEmptyText("暂无正在使用的好友，去邀请好友一起使用吧")
                    contactAdapter.setEmptyImage(R.drawable.no_follow_data)
                    contactAdapter.setButtonShow(false)
                    tvHint.isEnabled = false
                }
            }
        } else {
            contactAdapter.setEmptyText("此功能需开启通讯录权限后方可使用")
            contactAdapter.setEmptyImage(R.drawable.no_setting_data)
            contactAdapter.setButtonShow(true)
            contactAdapter.setButtonText("点击开启")
            contactAdapter.setButtonClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    EventTracker(this@MobileContactActivity)
                            .addParam("来源", "找同行引导条")
                            .send("添加手机联系人")
                    ContactRepository.openAppSettings(this@MobileContactActivity)
                }
            })
            tvHint.isEnabled = false
            // Without permission, tabType still follows the selected tab so that a later refresh
            // queries the right list.
            when (tab_layout.selectedTabPosition) {
                0 -> tabType = TAB_FOLLOWED
                1 -> tabType = TAB_INVITED
                else -> tabType = TAB_FOLLOWED
            }
        }
    }

    private fun uploadContacts() {
        // refreshEmptyView calls this on every resume and tab switch, so the flag stops
        // overlapping uploads. It is cleared on an error or once the server replies.
        if (loading) return
        loading = true
        Observable.create(Observable.OnSubscribe<List<ContactsUtil.ContactsInfo>> {
            it.onNext(loadLocalContacts(mContext))
        })
                .subscribeOn(Schedulers.io())
                .map(Func1<List<ContactsUtil.ContactsInfo>, String> {
                    val json = JsonUtil.toJson(it)
                    // The server field is tel_list. The rename is a plain text replacement over
                    // the whole JSON string.
                    json.replace("phoneList", "tel_list")
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Action0 {
                    showLoading()
                })
                .doOnTerminate(Action0 {
                    hideLoading()
                })
                .doOnError(Action1<Throwable> {
                    hideLoading()
                    loading = false
                })
                .subscribe(Action1<String> {
                    ContactHelper
                            .uploadContacts(this as BaseView, it)
                            .doOnError(Action1<Throwable> {
                                loading = false
                            })
                            .subscribe(Action1<BaseModel> {
                                loading = false
                                if (it.status) {
                                    // The upload time is saved only after a successful reply. With
                                    // type "2", the next upload sends only contacts updated after
                                    // this time.
                                    mContext.putSharedString(Constant.KEY_UPLOAD_CONTACTS_LAST_TIME, System.currentTimeMillis().toString())
                                    refreshContactList()
                                } else {
                                    showToast(it.msg)
                                }
                            })
                })
    }
}
