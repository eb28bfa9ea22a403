/*
 * Hosts the follow tab of a peer circle screen and shows one of three views: a login prompt, an
 * empty-follow view or a follow-list view. The fragment registers on EventBus in initView and
 * unregisters in onDestroy. A sticky CircleConfigInfo event drives the tab: it supplies header
 * items, a may-know position and a has-follow flag, and the fragment then switches views and
 * reloads the visible list. After a login or a FollowContactEvent, it asks the host
 * MicroCircleActivity to load the circle config again.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.data.CircleHeaderItem
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.event.CircleConfigInfo
import com.ralrevel.price.event.FollowContactEvent
import com.ralrevel.price.modules.MvpFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.JsonUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleFollowFragment : MvpFragment() {
    /**
     * Set only from the config's is_has_follow field, and decides which list view is shown and
     * loaded.
     */
    private var hasFollow = false // 是否有关注人
    private lateinit var headView: View
    /**
     * Stays 5 until a config event supplies people_may_known_info_position, then is handed to
     * HasFollowerView.
     */
    private var mayKnowPosition = 5
    private var info = ""

    override fun getLayoutId() = R.layout.fragment_circle_follow_empty

    override fun initData() {}

    override fun initView() {
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        updateLoginView()
        // Both list views get this fragment as their base view: NoFollowerView through a setter,
        // HasFollowerView through a property.
        requireView().findViewById<NoFollowerView>(R.id.no_follower_view).setIBaseView(this)
        requireView().findViewById<HasFollowerView>(R.id.has_follower_view).iBaseView = this
    }

    private fun initHeadView() {
        headView = LayoutInflater.from(context).inflate(R.layout.layout_contact_circle_header, null)
        requireView().findViewById<NoFollowerView>(R.id.no_follower_view).setHeadView(headView)
        requireView().findViewById<HasFollowerView>(R.id.has_follower_view).headView = headView
    }

    private fun updateLoginView() {
        // When logged out, only the login prompt is shown. When logged in, nothing changes here,
        // and visibility waits for the config event.
        if (!LoginUtils.isLoggedIn(context)) {
            requireView().findViewById<LinearLayout>(R.id.no_login_view).showView()
            requireView().findViewById<NoFollowerView>(R.id.no_follower_view).goneView()
            requireView().findViewById<HasFollowerView>(R.id.has_follower_view).goneView()
        }
        requireView().findViewById<TextView>(R.id.tv_circle_login).setSingleClickListener {
            LoginUtils.checkLogin(context, object : LoginUtils.Callback {
                override fun callBack() {
                    // After a successful login the prompt is hidden and the config is reloaded;
                    // the cast requires the host to be MicroCircleActivity.
                    requireView().findViewById<LinearLayout>(R.id.no_login_view).goneView()
                    (activity as MicroCircleActivity).loadCircleConfig()
                }
            })
        }
    }

    private fun switchFollowerView() {
        // Does nothing while logged out, so the prompt set by updateLoginView stays the only
        // visible view.
        if (!LoginUtils.isLoggedIn(context)) return
        if (hasFollow) {
            requireView().findViewById<HasFollowerView>(R.id.has_follower_view).showView()
            requireView().findViewById<NoFollowerView>(R.id.no_follower_view).goneView()
        } else {
            requireView().findViewById<NoFollowerView>(R.id.no_follower_view).showView()
            requireView().findViewById<HasFollowerView>(R.id.has_follower_view).goneView()
        }
    }

    private fun refreshFollowerList() {
        if (!LoginUtils.isLoggedIn(context)) return
        if (hasFollow) {
            requireView().findViewById<HasFollowerView>(R.id.has_follower_view).loadMayKnow()
            requireView().findViewById<HasFollowerView>(R.id.has_follower_view).loadData(true)
        } else {
            requireView().findViewById<NoFollowerView>(R.id.no_follower_view).loadData()
        }
    }

    /**
     * Sticky, so a config posted before registration is still delivered on register. Removing it
     * at once means it is handled a single time and is not replayed to later subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun configInfo(config: CircleConfigInfo) {
        EventBus.getDefault().removeStickyEvent(config)
        // A missing header field falls back to an empty JSON array, which parses to an empty list
        // and leaves the headers unchanged.
        val header = JsonUtils.getString2(config.info, "header") ?: "[]"
        val type: Type = HeaderListTypeToken().type
        // a parameterized type that the helper flags is parsed by its raw type
        val headerType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
            type.rawType
        } else {
            TypeUtils.removeTypeWildcards(type)
        }
        val headerList: List<CircleHeaderItem> = Gson().fromJson(header, headerType)
        mayKnowPosition = JsonUtils.getInt2(config.info, "people_may_known_info_position")
        hasFollow = JsonUtils.getBoolean(config.info, "is_has_follow")
        // While logged out the parsed values are kept, but no view is touched.
        if (!LoginUtils.isLoggedIn(context)) return
        // Visibility, mayKnowPosition and headers are all set before the list reload starts.
        switchFollowerView()
        requireView().findViewById<HasFollowerView>(R.id.has_follower_view).mayKnowPosition = mayKnowPosition
        applyHeaderConfig(headerList)
        refreshFollowerList()
    }

    private fun applyHeaderConfig(headerList: List<CircleHeaderItem>?) {
        // A null or empty list leaves both views' existing headers as they are.
        if (headerList.isNullOrEmpty()) return
        requireView().findViewById<NoFollowerView>(R.id.no_follower_view).setHeaderConfig(headerList)
        requireView().findViewById<HasFollowerView>(R.id.has_follower_view).setHeaderConfig(headerList)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFollowStatus(event: FollowContactEvent) {
        (activity as MicroCircleActivity).loadCircleConfig()
    }


    /**
     * The subclass keeps List<CircleHeaderItem> as a full generic type for Gson, which erasure
     * would otherwise reduce to a raw List.
     */
    class HeaderListTypeToken : TypeToken<List<CircleHeaderItem>>()

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
