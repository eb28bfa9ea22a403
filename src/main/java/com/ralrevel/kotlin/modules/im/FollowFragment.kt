/*
 * Shows the user's followed contacts in a list with a letter slide bar, a tappable header and a
 * horizontal row of suggested people. When the fragment becomes visible, or when a
 * FollowContactEvent arrives, loadFollowList fetches the data and flattens its nested groups. It
 * then rebuilds the header, the slide-bar letters and the suggestion footer, and passes the follow
 * and fan counts to the hosting FollowActivity. One suggestion adapter feeds both the footer and
 * the rv_may_know section, and updateMayKnowPeople replaces its data. initView must run before any
 * load, because the header views and the adapter are lateinit and are assigned there.
 */
package com.ralrevel.kotlin.modules.im

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.component.InterceptedRecyclerView
import com.ralrevel.kotlin.data.FollowItem
import com.ralrevel.kotlin.data.MayKnowPeopleItem
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.loadCircleImage
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.toIntOrDefault
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.event.FollowContactEvent
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.SharedUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.SlideBar
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_follow.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity
import java.lang.reflect.ParameterizedType

class FollowFragment : MvpFragment() {

    /**
     * Footer inflated once by setupMayKnowList. It stays null until then, and updateMayKnowPeople
     * does nothing while it is null.
     */
    private var mayKnowView: View? = null
    /**
     * One adapter is bound to two RecyclerViews, so the footer and ll_may_know always show the
     * same suggestions. Whether its data is empty decides footer visibility and the "荐" letter.
     */
    private lateinit var mayKnowAdapter: RBAdapter<MayKnowPeopleItem>
    /**
     * Header is removed and re-added on every successful load, so it stays the first ListView
     * position.
     */
    private lateinit var headView: LinearLayout
    private lateinit var headTitle: TextView
    private lateinit var headSubtitle: TextView

    var swipeManager: com.daimajia.swipe.SwipeItemManager = com.daimajia.swipe.SwipeItemManager()

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow
    }

    override fun initData() {}

    override fun initView() {
        // initView can run again when the view is recreated, but the fragment stays registered
        // until onDestroy. EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setupSlideBar()
        headView =
            (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.layout_head_follow,
                null
            ) as LinearLayout

        headTitle = headView.findViewById(R.id.tv_head_title)
        headSubtitle = headView.findViewById(R.id.tv_head_subtitle)
        // Tracking and MobileContactActivity happen only inside permit, that is, after
        // READ_CONTACTS is granted.
        headView.setOnClickListener {
            com.branerio.permission.Permissions.with(requireActivity(), Manifest.permission.READ_CONTACTS)
                .ask(object : com.branerio.permission.GrantedCallback {
                    override fun permit() {
                        EventTracker(mContext).put("来源", "我的关注-添加手机联系人")
                            .track("添加手机联系人")
                        startActivity<MobileContactActivity>()
                    }
                })
        }

        // Pull-to-refresh and load-more are turned off. Data arrives through loadFollowList calls
        // made on visibility and on follow events.
        refresh_follow.setAdapter(FollowListAdapter(mContext, swipeManager, this))
            .setEmptyTitle("我的关注是空的，试试添加手机联系人")
            .setEmptyImage(R.drawable.no_follow_data)
            .setRefreshEnabled(false).setLoadMoreEnabled(false)
            .setRefreshListener(object : OnRefreshListener {
                override fun onRefresh() {
                    loadFollowList()
                }
            })
        setupMayKnowList()
    }

    private fun setupMayKnowList() {
        // Guard keeps the footer and adapter from being created twice, since the adapter is
        // lateinit and shared.
        if (null == mayKnowView) {
            mayKnowView =
                layoutInflater.inflate(R.layout.layout_people_may_know, null)
            val rvMayKnow = mayKnowView!!.findViewById<RecyclerView>(R.id.rv_may_know_people)
            mayKnowAdapter = RBAdapter<MayKnowPeopleItem>(mContext)
                .setLayoutId(R.layout.layout_item_people_may_know)
                .setConverter(object : ItemConverter<MayKnowPeopleItem> {
                    override fun convert(holder: ViewHelper, item: MayKnowPeopleItem) {

                        holder.setText(com.peldevia.amoycar.R.id.tv_name, item.nick_name ?: "")
                        val imgHead = holder.findView<ImageView>(R.id.iv_head)
                        imgHead.loadCircleImage(
                            item.head_portrait,
                            R.drawable.head_default
                        )
                        holder.setText(com.peldevia.amoycar.R.id.tv_content, item.desc ?: "")
                        val tvAdd = holder.findView<TextView>(R.id.tv_follow)
                        // A null is_follow counts as not followed, both here and in the click
                        // handler.
                        if (item.is_follow == true) {
                            tvAdd.text = "已关注"
                            tvAdd.setTextColor(Color.parseColor("#b2b2b2"))
                            tvAdd.setBackgroundResource(R.drawable.bg_ccc_20)
                        } else {
                            tvAdd.text = "+ 关注"
                            tvAdd.setTextColor(Color.parseColor("#ffffff"))
                            tvAdd.setBackgroundResource(R.drawable.round_60_bg_blue)
                        }

                        tvAdd.setSingleClickListener {
                            val text = pick(item.is_follow == true, "取消关注", "点击关注")
                            EventTracker(context).put("来源", "我的关注页面底部-推荐关注").track(text)
                            // The flag is chosen from the current is_follow, with null counted as
                            // false. It is passed to ContactRepository.toggleFollow along with
                            // tvAdd.
                            val isFollow = pick(item.is_follow == true, "0", "1")
                            ContactRepository.toggleFollow(
                                mContext, this@FollowFragment,
                                "mail_list", item.uuid ?: "", isFollow, tvAdd
                            )
                        }

                        holder.itemView.setSingleClickListener {

                            EventTracker(context).put("来源", "我的关注页面底部-推荐关注")
                                .track("进入我的名片")

                            // A missing stored uuid becomes "". The title is "我的名片" only when it
                            // equals the item's uuid; otherwise it is "TA的名片".
                            val uuid = SharedUtil.getString(mContext, "uuid_key") ?: ""
                            val title = if (uuid != item.uuid) "TA的名片" else "我的名片"
                            startActivity<DealerCardActivity>(
                                "uuid" to item.uuid,
                                "title" to title
                            )
                        }


                    }
                })
            rvMayKnow.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rvMayKnow.adapter = mayKnowAdapter
            // The second RecyclerView comes from the layout and is shown through ll_may_know when
            // the follow list is empty.
            val rvPeople: InterceptedRecyclerView = rv_may_know
            rvPeople.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rvPeople.adapter = mayKnowAdapter
            // The footer is attached here only if suggestions already exist. Otherwise
            // loadFollowList attaches it once the follow list is non-empty.
            if (mayKnowAdapter.data.isNotEmpty()) {
                refresh_follow.listView.addFooterView(mayKnowView)
            }
        }
    }

    private fun setupSlideBar() {
        slide_bar.setOnTouchLetterChangeListenner(object : SlideBar.OnLetterChangeListener {
            override fun onTouchLetter(event: MotionEvent, s: String) {
                // Scrolling happens only when the finger lifts, not on every letter crossed while
                // dragging.
                if (event.action == MotionEvent.ACTION_UP) {
                    // "荐" selects position list.size. ListView positions count the header first,
                    // so with 10 follows this is position 10.
                    if (s == "荐") {
                        refresh_follow.listView.setSelection(refresh_follow.list.size)
                    } else {
                        // Adds 1 to step over the header. A key first found at index 3 selects
                        // position 4.
                        refresh_follow.listView.setSelection(indexOfKey(s) + 1)
                    }
                }
            }
        })
    }

    /**
     * Returns the first index whose key matches, or 0 when none does, so an unknown letter scrolls
     * to the first row. Every list element must be a FollowItem, or the cast throws.
     */
    private fun indexOfKey(s: String): Int {
        refresh_follow.list.forEachIndexed { i, any ->
            if ((any as FollowItem).key == s) {
                return i
            }
        }
        return 0
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads every time the fragment becomes visible to the user, not only the first time.
        if (isVisibleToUser) {
            loadFollowList()
        }
    }

    /**
     * Delivered on the main thread, so the reload can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFollowStatus(event: FollowContactEvent) {
        loadFollowList()
    }

    private fun loadFollowList() {
        // The response is wrapped in BaseModel, and the loading indicator and subscription are
        // tied to this fragment through applySchedulersLifeLoading.
        HttpUtil.Builder("/pro/v2/follow/my-follow-list").Params("type", "1")
            .Obget()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe(
                rx.functions.Action1<BaseModel> {

                    // On a failed status, only the error state is shown. The header, letters and
                    // tab counts keep their old values.
                    if (!it.status) {
                        refresh_follow.onRequestError()
                        return@Action1
                    }
                    // A missing "title" object or field leaves the header text null.
                    val title = JsonUtils.getString2(it.data, "title")
                        ?.let { titleJson -> JsonUtils.getString2(titleJson, "main_title") }
                    val subtitle = JsonUtils.getString2(it.data, "title")
                        ?.let { titleJson -> JsonUtils.getString2(titleJson, "subtitle") }
                    headTitle.text = title
                    headSubtitle.text = subtitle
                    // A missing "list" falls back to "[]", which yields an empty list and the
                    // empty page.
                    val listStr = JsonUtils.getString2(it.data, "list") ?: "[]"

                    // Parameterized wildcard types are read by their raw type, others with wildcards stripped
                    val listType = object : TypeToken<List<List<FollowItem>>>() {}.type
                    val listJsonCount = Gson().fromJson<List<List<FollowItem>>>(
                        listStr,
                        if (listType is ParameterizedType && listType.isWildcard()) listType.rawType
                        else listType.removeTypeWildcards()
                    )
                    val list = mutableListOf<FollowItem>()

                    // The server returns groups of items. Flattening keeps group order, then item
                    // order, so equal keys stay adjacent for indexOfKey.
                    listJsonCount.forEach { list.addAll(it) }

                    // The old header is removed before it is added again, so repeated loads do not
                    // stack copies.
                    if (refresh_follow.listView.headerViewsCount > 0) {
                        refresh_follow.listView.removeHeaderView(headView)
                    }
                    refresh_follow.listView.addHeaderView(headView)

                    // Letters are built before setData, using the suggestion data held at this
                    // moment.
                    buildLetters(list)
                    refresh_follow.setData(list)

                    // A missing number_info or count falls back to "0" before parsing. A non-null
                    // host activity that is not a FollowActivity makes the cast throw.
                    val numberInfo = JsonUtils.getString2(it.data, "number_info") ?: ""
                    val followNumber = JsonUtils.getString2(numberInfo, "follow_number") ?: "0"
                    val fansNumber = JsonUtils.getString2(numberInfo, "fans_number") ?: "0"

                    (activity as FollowActivity?)?.updateTabTitles(
                        followNumber.toIntOrDefault(),
                        fansNumber.toIntOrDefault()
                    )
                    // With no follows, suggestions appear in the standalone ll_may_know section
                    // instead of the footer, so the footer is dropped.
                    if (list.isEmpty()) {
                        ll_may_know.showOrGone(!mayKnowAdapter.data.isEmpty())
                        if (null != mayKnowView && refresh_follow.listView.footerViewsCount > 0) {
                            refresh_follow.listView.removeFooterView(mayKnowView)
                        }
                    } else {
                        ll_may_know.goneView()
                        // The footer is removed before it is added again, to avoid adding it
                        // twice. It is then hidden if there are no suggestions.
                        if (null != mayKnowView && refresh_follow.listView.footerViewsCount > 0) {
                            refresh_follow.listView.removeFooterView(mayKnowView)
                        }
                        refresh_follow.listView.addFooterView(mayKnowView)
                        mayKnowView?.showOrGone(!mayKnowAdapter.data.isNullOrEmpty())
                    }
                },
                rx.functions.Action1<Throwable> {
                    (activity as FollowActivity?)?.updateTabTitles(-1, -1)
                    refresh_follow.onRequestError()
                    it.printStackTrace()
                })


    }

    /**
     * Can be called from outside. The slide-bar letters are not rebuilt here, so a "荐" letter
     * appears or disappears only on the next load.
     */
    fun updateMayKnowPeople(list: List<MayKnowPeopleItem>) {
        if (null == mayKnowView) return
        // ll_may_know is toggled only while the follow list is empty, the same rule loadFollowList
        // uses.
        if (refresh_follow.list.isEmpty()) {
            ll_may_know.showOrGone(list.isNotEmpty())
        }
        mayKnowView?.showOrGone(list.isNotEmpty())
        mayKnowAdapter.setData(list)
    }

    private fun buildLetters(list: List<FollowItem>) {

        // mutableSetOf keeps insertion order while removing duplicates. Keys A, A, B give [A, B],
        // with "荐" last if there are suggestions.
        val ketSet = mutableSetOf<String>()
        list.forEach {
            // A null key becomes the letter "". indexOfKey matches it only against items whose key
            // is also "".
            ketSet.add(it.key ?: "")
        }
        if (mayKnowAdapter.data.isNotEmpty()) ketSet.add("荐")
        slide_bar.setLetters(ketSet.toTypedArray())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered in onDestroy rather than onDestroyView, so events still trigger reloads
        // between view recreations.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


}
