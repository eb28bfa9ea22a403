/*
 * Shows the signed-in user's fans as a letter-grouped list, with a side letter bar for jumping,
 * and a horizontal strip of suggested people. Each load asks the server for the fans list,
 * flattens its groups into one list, rebuilds the letter bar and either places the suggestion
 * strip in the layout (no fans) or appends it as a list footer (some fans). Follow, chat, call and
 * card actions run from the rows, and a follow change arriving on the event bus, or the page
 * becoming visible, triggers a fresh load. `mayKnowAdapter` is shared by two strips and read
 * during result handling, so it must be created before any load result is handled. Registration
 * with the event bus happens in `initData` and is undone in `onDestroy`.
 */
package com.ralrevel.kotlin.modules.im

import android.graphics.Color
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.data.FollowItem
import com.ralrevel.kotlin.data.MayKnowPeopleItem
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.loadCircleImage
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.event.FollowContactEvent
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.SharedUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.PhoneUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.SlideBar
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.fragment_fans.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColor

/**
 * Builds its content in `initData` and reloads its list through `loadFollowList` whenever it is
 * refreshed, shown or notified of a follow change.
 */
class FansFragment : MvpFragment() {
    /**
     * Inflated once in `setupMayKnowSection`; it is a null check on this field that stops the
     * section from being built twice.
     */
    private var mayKnowView: View? = null
    /**
     * Assigned only in `setupMayKnowSection`, yet read in `updateLetters`, `showBaseModel` and
     * `showMayKnowList`, so those must not run before it.
     */
    private lateinit var mayKnowAdapter: RBAdapter<MayKnowPeopleItem>

    /**
     * `setupRefreshLayout` starts the first load, and `setupMayKnowSection` runs after it, so the
     * load result has to arrive after this method returns or the lateinit adapter is still unset.
     */
    override fun initData() {
        // The check keeps a repeated `initData` call from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setupSlideBar()
        setupRefreshLayout()
        setupMayKnowSection()
    }

    /**
     * One adapter is attached to two RecyclerViews: the strip in the inflated footer and
     * `rv_may_know` in the fragment layout. A single `setData` therefore updates both.
     */
    private fun setupMayKnowSection() {
        if (mayKnowView == null) {
            mayKnowView = layoutInflater.inflate(R.layout.layout_people_may_know, null)
            val recyclerView = mayKnowView!!.findViewById<RecyclerView>(R.id.rv_may_know_people)
            mayKnowAdapter = RBAdapter<MayKnowPeopleItem>(context)
                    .setLayoutId(R.layout.layout_item_people_may_know)
                    .setConverter(object : ItemConverter<MayKnowPeopleItem> {
                        override fun convert(holder: ViewHelper, item: MayKnowPeopleItem) {
                            bindMayKnowItem(holder, item)
                        }

                        private fun bindMayKnowItem(holder: ViewHelper, item: MayKnowPeopleItem) {
                            // Null names and descriptions become empty strings, so a reused row
                            // never keeps the previous item's text.
                            holder.setText(com.peldevia.amoycar.R.id.tv_name, item.nick_name ?: "")
                            loadCircleImage(holder.findView<ImageView>(R.id.iv_head), item.head_portrait, R.drawable.head_default)
                            holder.setText(com.peldevia.amoycar.R.id.tv_content, item.desc ?: "")
                            val followView = holder.findView<TextView>(R.id.tv_follow)
                            // `is_follow` is a nullable Boolean, so a null value is shown as not
                            // followed.
                            if (item.is_follow == true) {
                                followView.text = "已关注"
                                followView.textColor = Color.parseColor("#b2b2b2")
                                followView.backgroundResource = R.drawable.bg_ccc_20
                            } else {
                                followView.text = "+ 关注"
                                followView.textColor = Color.parseColor("#ffffff")
                                followView.backgroundResource = R.drawable.round_60_bg_blue
                            }
                            // The state is read from `item.is_follow` at click time. An item
                            // followed now sends "0", which asks to unfollow; otherwise it sends
                            // "1".
                            followView.setSingleClickListener {
                                val target = (item.is_follow == true).pick("取消关注", "点击关注")
                                EventTracker(context).putParam("来源", "我的粉丝页面底部-推荐关注").onEvent(target)
                                val followStatus = (item.is_follow == true).pick("0", "1")
                                ContactRepository.toggleFollow(
                                        context, this@FansFragment,
                                        "mail_list", item.uuid ?: "", followStatus, followView)
                            }
                            holder.itemView.setSingleClickListener {
                                EventTracker(context).putParam("来源", "我的粉丝页面底部-推荐关注").onEvent("进入我的名片")
                                // The title is "我的名片" only when the stored `uuid_key` equals the
                                // item's uuid. A missing key becomes "", which never matches a
                                // non-empty uuid.
                                val myUid = SharedUtil.getString(context, "uuid_key") ?: ""
                                val title = if (myUid != item.uuid) "TA的名片" else "我的名片"
                                startActivity<DealerCardActivity>("uuid" to item.uuid, "title" to title)
                            }
                        }
                    })

            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = mayKnowAdapter

            rv_may_know.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rv_may_know.adapter = mayKnowAdapter

            // The footer is added here only if suggestions already exist; otherwise
            // `showBaseModel` adds it after a non-empty load.
            if (mayKnowAdapter.data.isNotEmpty()) {
                refresh_fans.listView.addFooterView(mayKnowView)
            }
        }
    }


    /**
     * Ignored until `setupMayKnowSection` has built the view. The in-layout strip is toggled only
     * while the fans list is empty, and the footer is toggled in every case, so an empty `list`
     * hides both.
     */
    fun showMayKnowList(list: List<MayKnowPeopleItem>) {
        if (mayKnowView != null) {
            if (refresh_fans.list.isEmpty()) {
                ll_may_know.showOrGone(list.isNotEmpty())
            }
            mayKnowView?.showOrGone(list.isNotEmpty())
            mayKnowAdapter.setData(list)
        }
    }

    private fun setupSlideBar() {
        slide_bar.setOnTouchLetterChangeListenner(object : SlideBar.OnLetterChangeListener {
            override fun onTouchLetter(event: MotionEvent, s: String) {
                // The jump happens only when the finger lifts, not on each move across letters.
                if (event.action == MotionEvent.ACTION_UP) {
                    // Footers sit after all list items, so `list.size` is the position of the
                    // first footer, which is the suggestion strip added in `showBaseModel`.
                    if (s == "荐") {
                        refresh_fans.listView.setSelection(
                                refresh_fans.list.size
                        )
                    } else {
                        refresh_fans.listView.setSelection(indexOfKey(s))
                    }
                }
            }
        })
    }

    /**
     * Returns the first index whose key equals `s`, or 0 when none matches. With keys [A, A, B]
     * and s = "B" it returns 2. Every list item is assumed to be a `FollowItem`.
     */
    private fun indexOfKey(s: String): Int {
        val list = refresh_fans.list
        list.forEachIndexed { index, item ->
            val key = (item as FollowItem).key
            if (key == s) {
                return index
            }
        }
        return 0
    }

    private fun setupRefreshLayout() {
        refresh_fans.setAdapter(PositionListViewAdapter<FollowItem>(context)
                .setLayoutId(R.layout.layout_item_fans)
                .setConverter(object : PositionItemConverter<FollowItem> {
                    override fun convert(holder: ViewHelper, item: FollowItem, position: Int) {
                        bindFanItem(holder, item, position)
                    }

                    // Binds one fan row; every view state is set on both branches because rows are
                    // recycled.
                    private fun bindFanItem(holder: ViewHelper, item: FollowItem, position: Int) {
                        val headView = holder.findView<ImageView>(R.id.iv_head)
                        loadCircleImage(headView, item.head_portrait ?: "", R.drawable.head_default)
                        holder.setText(com.peldevia.amoycar.R.id.tv_name, item.nick_name ?: "")
                        holder.findView<TextView>(R.id.tv_chat).setSingleClickListener {
                            EventTracker(context).putParam("来源", "我的粉丝列表右侧聊一聊按钮").onEvent("进入单聊天")
                            // The chat opens only after the login checks pass, the peer is
                            // resolved to an IM identity and nickname, and the IM session is
                            // confirmed. The casts require the host activity to be a
                            // `FollowActivity`.
                            LoginUtils.checkLogin(context) {
                                LoginUtils.checkLogin(context) {
                                    IMManager.identifyUser(activity as FollowActivity, "13",
                                            item.uuid.toString(), "") { identify, nick ->
                                        IMLoginManager.ensureLoggedIn(activity as FollowActivity) {
                                            context.startActivity<ChatActivity>("peer" to identify, "name" to nick)
                                        }
                                    }
                                }
                            }
                        }

                        val followView = holder.findView<TextView>(R.id.tv_follow)
                        val isFollowed = item.is_follow == true
                        if (isFollowed) {
                            followView.text = "已关注"
                            followView.textColor = Color.parseColor("#b2b2b2")
                            followView.backgroundResource = R.drawable.bg_ccc_20
                        } else {
                            followView.text = "+ 关注"
                            followView.textColor = Color.parseColor("#ffffff")
                            followView.backgroundResource = R.drawable.round_60_bg_blue
                        }
                        // `isFollowed` is captured when the row is bound, so the sent status
                        // reflects the state at bind time. A following reload rebinds the row with
                        // the new value.
                        followView.setSingleClickListener {
                            val followStatus = isFollowed.pick("0", "1")
                            val target = (item.is_follow == true).pick("取消关注", "点击关注")
                            EventTracker(context).putParam("来源", "我的粉丝页面列表").onEvent(target)
                            ContactRepository.toggleFollow(
                                    context, this@FansFragment,
                                    "mail_list", item.uuid ?: "", followStatus, followView)
                        }

                        val callView = holder.findView<TextView>(R.id.tv_call)
                        // The call button appears only when `tel_button` is true; null hides it.
                        callView.showOrGone(item.tel_button == true)
                        // A missing uuid makes the click do nothing. A failed status still shows
                        // the server message and then still tries to read `user_mobile`. Dialing
                        // happens only when a non-empty number comes back.
                        callView.setSingleClickListener {
                            val uuid = item.uuid
                            if (uuid.isNullOrEmpty()) {
                                return@setSingleClickListener
                            }
                            ContactRepository.loadContactInfo(this@FansFragment, uuid)
                                    .subscribe({ model ->
                                        if (!model.status) {
                                            ToastUtil2.show(context, model.msg)
                                        }
                                        val mobile = JsonUtils.getString2(model.data, "user_mobile") ?: ""
                                        if (mobile.isNotEmpty()) {
                                            PhoneUtils.call(getHostActivity(), mobile)
                                        }
                                    }) { HttpUtil.showError(context) }
                        }

                        val keyView = holder.findView<TextView>(R.id.tv_key)
                        keyView.text = item.key ?: ""
                        // The list is assumed sorted by key. With keys [A, A, B], rows 0 and 2
                        // show their letter and row 1 hides it.
                        if (position != 0) {
                            // Show the letter header only for the first item of each letter group
                            if (item.key == (refresh_fans.list[position - 1] as FollowItem).key) {
                                keyView.visibility = View.GONE
                            } else {
                                keyView.visibility = View.VISIBLE
                            }
                        } else {
                            keyView.visibility = View.VISIBLE
                        }

                        val builder = StringBuilder("")
                        // Counts that are null, empty or "0" are left out. Sale "3" with article
                        // "0" yields only the vehicle part; if both are left out, the line is
                        // hidden below.
                        if (!item.sale_car_number.isNullOrEmpty() && item.sale_car_number != "0") {
                            builder.append("在售车辆<font color='#2a8cff'>  " + item.sale_car_number + "</font>")
                        }
                        if (!item.article_number.isNullOrEmpty() && item.article_number != "0") {
                            builder.append("  发布动态<font color='#2a8cff'>  " + item.article_number + "</font>")
                        }
                        val contentView = holder.findView<TextView>(com.peldevia.amoycar.R.id.tv_content)
                        // `Html.fromHtml` turns the `<font>` tags into a coloured count.
                        contentView.text = Html.fromHtml(builder.toString())
                        if (builder.toString().isEmpty()) {
                            contentView.goneView()
                        } else {
                            contentView.showView()
                        }

                        // This opens the same card screen as the suggestion strip, with the same
                        // own-card title rule.
                        holder.itemView.setSingleClickListener {
                            val myUid = SharedUtil.getString(context, "uuid_key") ?: ""
                            val title = if (myUid != item.uuid) "TA的名片" else "我的名片"
                            context.startActivity<DealerCardActivity>("uuid" to item.uuid, "title" to title)
                        }
                    }
                }))
                .setLoadMoreEnabled(false)
                .setEmptyTitle("还没有人关注我")
                .setEmptyImage(R.drawable.no_follow_data)
                .setRefreshListener { loadFollowList() }

        // This first load fires before `setupMayKnowSection` runs in `initData`.
        loadFollowList()
    }

    /**
     * Requests type "2" from the follow-list endpoint and wraps the response in a `BaseModel`.
     * Success goes to `showBaseModel` and any error goes to `onLoadError`.
     */
    private fun loadFollowList() {
        HttpUtil.Builder("/pro/v2/follow/my-follow-list")
                .Params("type", "2")
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                    showBaseModel(it)
                }) { onLoadError(it) }
    }

    /**
     * A `mutableSetOf` keeps first-seen order and drops repeats, and a null key becomes "". Keys
     * [A, A, B] plus suggestions give [A, B, 荐], so the letter order follows the list order.
     */
    private fun updateLetters(list: List<FollowItem>) {
        val letters = mutableSetOf<String>()
        list.forEach {
            letters.add(it.key ?: "")
        }
        if (mayKnowAdapter.data.isNotEmpty()) {
            letters.add("荐")
        }
        slide_bar.setLetters(letters.toTypedArray())
    }

    /**
     * Reloads each time the page becomes visible, on top of the load started in `initData`.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) loadFollowList()
    }

    /**
     * Any follow change posted on the bus, including those from this page's own buttons, reloads
     * the list on the main thread so the follow labels refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFollowStatus(event: FollowContactEvent) {
        loadFollowList()
    }

    /**
     * Unregistering here pairs with the registration in `initData`; the check avoids unregistering
     * a subscriber that is not registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fans
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A false status shows the list's error state and leaves the counts, letters and footer
     * unchanged.
     */
    private fun showBaseModel(model: BaseModel) {
        if (!model.status) {
            refresh_fans.onRequestError()
            return
        }
        // `number_info` is read as a nested JSON string, then parsed again for the two counts.
        // These are passed to the host activity when it is a `FollowActivity`.
        val numberString = JsonUtils.getString2(model.data, "number_info").orEmpty()
        val followNum = JsonUtils.getInt2(numberString, "follow_number")
        val fansNum = JsonUtils.getInt2(numberString, "fans_number")
        (activity as FollowActivity?)?.updateTabTitles(followNum, fansNum)

        // The list arrives grouped as an array of arrays; a missing field becomes "[]" and yields
        // no rows.
        val listString = JsonUtils.getString2(model.data, "list") ?: "[]"
        val gson = Gson()
        val type = object : TypeToken<List<List<FollowItem>>>() {}.type
        // When `isWildcard` reports true for the parameterized type, Gson gets its raw type;
        // otherwise it gets the result of `removeTypeWildcards`.
        val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
        val list = gson.fromJson<List<List<FollowItem>>>(listString, rawType)

        val newList = mutableListOf<FollowItem>()
        // The groups are concatenated in response order, and the letter headers in `bindFanItem`
        // depend on that order.
        list.forEach {
            newList.addAll(it)
        }
        updateLetters(newList)
        refresh_fans.setData(newList)
        // With no fans, the in-layout strip is shown if suggestions exist and the footer is
        // removed; with fans, the in-layout strip is hidden and the footer is used instead.
        if (newList.isEmpty()) {
            ll_may_know.showOrGone(mayKnowAdapter.data.isNotEmpty())
            // Any footer count above zero is taken to mean `mayKnowView` is attached.
            mayKnowView?.takeIf {
                refresh_fans.listView.footerViewsCount > 0
            }?.let { refresh_fans.listView.removeFooterView(mayKnowView) }
        } else {
            ll_may_know.goneView()
            // The footer is removed before it is added again, so repeated loads attach it only
            // once.
            mayKnowView?.takeIf {
                refresh_fans.listView.footerViewsCount > 0
            }?.let { refresh_fans.listView.removeFooterView(mayKnowView) }
            refresh_fans.listView.addFooterView(mayKnowView)
            mayKnowView?.showOrGone(!mayKnowAdapter.data.isNullOrEmpty())
        }
    }

    /**
     * Passes -1 for both counts to `updateTabTitles` on a failed load, then shows the list's error
     * state.
     */
    private fun onLoadError(error: Throwable) {
        (activity as FollowActivity?)?.updateTabTitles(-1, -1)
        refresh_fans.onRequestError()
    }
}
