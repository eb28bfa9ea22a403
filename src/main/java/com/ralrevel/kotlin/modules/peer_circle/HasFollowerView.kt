package com.ralrevel.kotlin.modules.peer_circle

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.api.DataAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.component.CircleHeader
import com.ralrevel.kotlin.data.CircleHeaderItem
import com.ralrevel.kotlin.data.MayKnowPeopleItem
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.loadCircleImage
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.data.PeerCircle
import com.ralrevel.price.data.PeerCircleItem
import com.ralrevel.price.util.JsonUtil
import org.jetbrains.anko.startActivity

/**
 * Follow tab once the user follows someone: the posts of the people followed, with the "people you
 * may know" block after the first mayKnowPosition posts. It loads only when asked to.
 */
class HasFollowerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attributeSet, defStyleAttr) {
    var iBaseView: BaseView? = null
    /** Posts above the may-know block; must be set before loadMayKnow. */
    var mayKnowPosition = 5
    /** Shown above the posts, in place of the one set before. */
    var headView: View? = null
        set(value) {
            field?.let { refreshLayout.listView.removeHeaderView(it) }
            field = value
            value?.let { refreshLayout.listView.addHeaderView(it) }
        }

    private val refreshLayout: RefreshLayout
    private val circleHeader: CircleHeader
    private val mayKnowView: View = LayoutInflater.from(context).inflate(R.layout.layout_people_may_know, null)
    private val mayKnowAdapter = RPAdapter<MayKnowPeopleItem>(context).setLayoutId(R.layout.layout_item_people_may_know)
    private val postAdapter = PostAdapter()
    private var page = 1

    init {
        orientation = VERTICAL
        val view = LayoutInflater.from(context).inflate(R.layout.layout_has_follow_view, this, true)
        circleHeader = view.findViewById(R.id.has_follow_circle_header)
        refreshLayout = view.findViewById(R.id.refresh_has_follow)
        mayKnowAdapter.setConverter { holder, item, position -> bindMayKnow(holder, item, position) }
        mayKnowView.findViewById<RecyclerView>(R.id.rv_may_know_people).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = mayKnowAdapter
        }
        refreshLayout.setAdapter(postAdapter)
                .setRefreshListener { loadData(true) }
                .setLoadMoreListener { loadData(false) }
    }

    fun setHeaderConfig(headerList: List<CircleHeaderItem>) {
        circleHeader.setData(headerList)
    }

    /** A refresh starts again from page 1; otherwise the next page is appended. */
    fun loadData(refresh: Boolean) {
        if (refresh) page = 1
        PeerCircleRepo.fetchCircleIndex(context, "0", "0", null, "", "", page, "follow") { ok, data ->
            if (!ok) {
                refreshLayout.onRequestError()
                return@fetchCircleIndex
            }
            page++
            val items = (JsonUtil.fromJson(data, PeerCircle::class.java) as PeerCircle?)?.list ?: emptyList()
            if (refresh) refreshLayout.setData(items) else refreshLayout.addData(items)
        }
    }

    /** The block is shown only when the server recommends someone. */
    fun loadMayKnow() {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
        PeerCircleRepo.fetchPeopleMayKnow(context, pick(granted, "1", "0"))
                .applySchedulers()
                .map { BaseModel(it) }
                .subscribe({ model ->
                    val list = if (model.status) JsonUtil.fromJson(JsonUtils.getString2(model.data, "list") ?: "[]",
                            object : TypeToken<List<MayKnowPeopleItem>>() {}) ?: emptyList<MayKnowPeopleItem>() else emptyList()
                    mayKnowAdapter.setData(list)
                    postAdapter.showMayKnow = list.isNotEmpty()
                    refreshLayout.setData(postAdapter.data)
                }, { it.printStackTrace() })
    }

    private fun bindMayKnow(holder: ViewHelper, item: MayKnowPeopleItem, position: Int) {
        holder.setText(R.id.tv_name, item.nick_name ?: "")
        holder.findView<ImageView>(R.id.iv_head).loadCircleImage(item.head_portrait, R.drawable.head_default)
        holder.setText(R.id.tv_content, item.desc ?: "")
        val tvFollow = holder.findView<TextView>(R.id.tv_follow)
        tvFollow.text = pick(item.is_follow == true, "已关注", "+ 关注")
        // "0" unfollows someone already followed, "1" follows.
        tvFollow.setSingleClickListener {
            PeerCircleRepo.toggleFollow(iBaseView?.activity2, item, pick(item.is_follow == true, "0", "1"), tvFollow, position, mayKnowAdapter)
        }
    }

    /** The posts, with the may-know block as one extra row after mayKnowPosition posts. */
    private inner class PostAdapter : BaseAdapter(), DataAdapter<BaseAdapter> {
        private var posts: MutableList<Any?> = ArrayList()
        var showMayKnow = false

        private fun blockIndex() = if (showMayKnow) minOf(mayKnowPosition, posts.size) else -1

        override fun getData(): MutableList<Any?> = posts
        override fun setData(data: List<*>?) {
            posts = ArrayList(data ?: emptyList<Any?>())
            notifyDataSetChanged()
        }

        override fun refresh() = notifyDataSetChanged()
        override fun appendData(list: MutableList<*>?) {
            posts.addAll(list ?: emptyList<Any?>())
            notifyDataSetChanged()
        }

        override fun asAdapter(): BaseAdapter = this
        override fun getCount() = posts.size + pick(showMayKnow, 1, 0)
        override fun getViewTypeCount() = 2
        override fun getItemViewType(position: Int) = pick(position == blockIndex(), 1, 0)
        override fun getItem(position: Int): Any? = if (position == blockIndex()) null else posts[pick(showMayKnow && position > blockIndex(), position - 1, position)]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            if (getItemViewType(position) == 1) return mayKnowView
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_peer_circle_list, parent, false)
            val item = getItem(position) as PeerCircleItem
            view.findViewById<ImageView>(R.id.iv_head).loadCircleImage(item.user_pic, R.drawable.head_default)
            view.findViewById<TextView>(R.id.tv_name).text = item.name
            view.findViewById<TextView>(R.id.tv_content).text = item.content
            view.findViewById<TextView>(R.id.tv_time).text = item.create_time
            // as the square: follow for the others not followed, chat for the others, delete where the post allows it
            view.findViewById<View>(R.id.tv_follow).visibility = pick(!item.is_focus && !item.isIs_mine, View.VISIBLE, View.GONE)
            view.findViewById<View>(R.id.tv_delete).visibility = pick(item.isShow_delete, View.VISIBLE, View.GONE)
            view.findViewById<View>(R.id.tv_chat).apply { visibility = pick(item.isIs_mine, View.GONE, View.VISIBLE) }.setSingleClickListener {
                IMManager.identifyUser(iBaseView!!, "5", item.id, "") { peer, nick -> IMLoginManager.ensureLoggedIn(iBaseView!!) { context.startActivity<ChatActivity>("peer" to peer, "name" to nick) } }
            }
            return view
        }
    }
}
