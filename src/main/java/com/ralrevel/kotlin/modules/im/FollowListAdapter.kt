/*
 * Backs a list view of followed contacts: each row shows an avatar, a name, a group header, the
 * follow state, counts and call, chat and unfollow actions, all rebuilt from items on every
 * getView call. Data comes in through setData or appendData and is read by getView, whose click
 * handlers call ContactRepository, IMManager and IMLoginManager through the shared BaseView.
 * Unfollowing removes the row from items and then calls refresh, which only notifies the list
 * view. appendData does not notify, so callers must call refresh afterwards.
 */
package com.ralrevel.kotlin.modules.im

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.data.FollowItem
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.daimajia.swipe.SwipeItemManager
import com.daimajia.swipe.SwipeLayout
import com.peldevia.adapterlibrary.api.DataAdapter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

//关注列表Adapter
class FollowListAdapter(private var context: Context, private val swipeManager: SwipeItemManager, private var view: BaseView) : BaseAdapter(), DataAdapter<BaseAdapter> {

    /**
     * Backing list read by getView and every click handler; setData replaces it wholesale.
     */
    private var items = mutableListOf<FollowItem>()

    override fun getItem(position: Int): Any = items[position]

    /**
     * Ids are just positions, so they shift when a row is removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = items.size

    /**
     * Inflates a new row on every call without reusing convertView. Handlers capture position, so
     * they read whatever item sits at that index when clicked.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val v = LayoutInflater.from(context).inflate(R.layout.layout_item_contact_with_del, null)
        val llContent = v.findViewById(R.id.ll_content) as LinearLayout
        val llCar = v.findViewById(R.id.ll_car) as LinearLayout
        val llArticle = v.findViewById(R.id.ll_article) as LinearLayout
        val tvCarNum = v.findViewById(R.id.tv_car_num) as TextView
        val tvArticleNum = v.findViewById(R.id.tv_article_num) as TextView
        val tvFollow = v.findViewById(R.id.tv_follow) as TextView
        val tvCall = v.findViewById(R.id.tv_call) as TextView
        // ivTel is the same TextView as tvFollow, so both names style and wire the one follow
        // button.
        val ivTel = tvFollow
        ivTel.showView()
        llContent.showView()
        // A null is_follow counts as not followed; only a followed row gets the grey 已关注 style,
        // otherwise the layout defaults stay.
        val isFollowed = items[position].is_follow == true
        if (isFollowed) {
            ivTel.showView()
            tvFollow.text = "已关注"
            tvFollow.textColor = Color.parseColor("#b2b2b2")
            ivTel.backgroundResource = R.drawable.bg_ccc_20
        }
        ivTel.setSingleClickListener {
            //点击关注
            val is_follow = isFollowed.pick("0", "1")
            val is_follow_str = isFollowed.pick("取消关注", "点击关注")
            EventTracker(context).put("来源", "我的关注页面列表").track(is_follow_str)
            // An item without a uuid sends an empty string.
            ContactRepository.toggleFollow(context, view, "mail_list", items[position].uuid ?: "", is_follow, tvFollow)
        }
        // The call button shows only when tel_button is true; null hides it.
        tvCall.showOrGone(items[position].tel_button == true)
        tvCall.setSingleClickListener {
            //打电话
            EventTracker(view.getActivity2())
                    .put("来源", "我的关注页面右侧打电话按钮")
                    .track("点击电话按钮")
            val contactUuid = items.get(position).uuid
            // Rows without a uuid do nothing when call is tapped.
            if (contactUuid.isNullOrEmpty()) return@setSingleClickListener
            ContactRepository.loadContactInfo(view, contactUuid!!)
                    .subscribe({ model ->
                        if (!model.status) {
                            ToastUtil2.show(context, model.msg)
                            return@subscribe
                        }
                        // A missing user_mobile becomes an empty string and no call is placed; a
                        // failed status shows the server message instead.
                        val phoneNumber = JsonUtils.getString(model.data, "user_mobile") ?: ""
                        if (phoneNumber.isNotEmpty()) {
                            ClipboardUtils.callPhone(view.getActivity2(), phoneNumber)
                        }

                    }, {
                        // Request errors show the generic HTTP error.
                        HttpUtil.showError(context)
                    })
        }

        // Counts are strings, and null, empty or "0" hides the block. For example, sale_car_number
        // "0" with article_number "3" hides only llCar, so llContent stays visible.
        if (!(items.get(position).sale_car_number.isNullOrEmpty()) && items.get(position).sale_car_number != "0") {
            tvCarNum.text = items.get(position).sale_car_number
        } else {
            llCar.goneView()
        }
        if (!(items.get(position).article_number.isNullOrEmpty()) && items.get(position).article_number != "0") {
            tvArticleNum.text = items.get(position).article_number
        } else {
            llArticle.goneView()
        }
        // The whole content row is hidden only when both count blocks are gone.
        if (llCar.visibility == View.GONE) {
            if (llArticle.visibility == View.GONE) {
                llContent.goneView()
            }
        }

        v.setSingleClickListener {
            //名片Cell点击
            val uuid = SharedUtil.getString(context, "uuid_key") ?: ""
            // Comparing the stored uuid_key with the row uuid picks the title: equal gives 我的名片,
            // anything else gives TA的名片.
            val title = if (uuid != items.get(position).uuid) "TA的名片" else "我的名片"
            (view.getActivity2() as MVPActivity).startActivity<DealerCardActivity>("uuid" to items.get(position).uuid, "title" to title)
        }

        val swipe = v.findViewById(R.id.swipe_follow) as SwipeLayout
        swipe.setShowMode(SwipeLayout.ShowMode.LayDown)

        // The SwipeItemManager comes from the constructor and is shared by every row.
        swipeManager.bind(swipe)
        val group = v.findViewById(R.id.tv_key) as TextView
        // A header appears on the first row and wherever key differs from the previous row, so
        // items must be grouped by key; keys A, A, B show headers at positions 0 and 2.
        if (position == 0 || items.get(position).key != items.get(position - 1).key) {
            group.visibility = View.VISIBLE
        } else {
            group.visibility = View.GONE
        }
        val icon = v.findViewById(R.id.iv_icon) as ImageView
        val name = v.findViewById(R.id.tv_name) as TextView
        val del = v.findViewById(R.id.tv_chat) as TextView
        val cancelFollow = v.findViewById(R.id.tv_unfollow) as TextView
        group.setText(items.get(position).key)
        name.setText(items.get(position).nick_name)
        ImageUtil.loadCircle(items.get(position).head_portrait, R.drawable.head_default, icon);

        del.setSingleClickListener {
            LoginUtils.checkLoginOnly(context, object : LoginUtils.Callback {
                override fun callBack() {
                    // The lambda's name parameter shadows the name TextView. identity and name
                    // come from identifyUser, and the chat opens only after ensureLoggedIn runs
                    // its callback.
                    IMManager.identifyUser(view, "13", items.get(position).uuid.toString(), "", { identity, name ->
                        IMLoginManager.ensureLoggedIn(view, {
                            context.startActivity<ChatActivity>("peer" to identity, "name" to name)
                        }
                        )
                    })
                }
            })
        }

        // Swiping by gesture is turned off after the layout is bound.
        swipe.setSwipeEnabled(false)
        cancelFollow.setSingleClickListener {
            // Cancelling the dialog only closes the swipe layout; confirming sends the unfollow
            // request.
            DialogBuilder2(context).hideTitleBar().setMessage("确定不再关注此人？")
                    .setSureText2("确定")
                    .setSureColor(R.color.red_ff2500)
                    .setCancelText("取消")
                    .setCancelColor(R.color.blue_2a8cff)
                    .setCancelListener(View.OnClickListener { swipe.close() })
                    .setSureListener(View.OnClickListener {
                        val uuid = items.get(position).uuid
                        // The "0" argument with the mail_list source makes up the request, and the
                        // raw result is wrapped in BaseModel before its status is checked.
                        ContactRepository.loadFocusState(view, uuid ?: "", "mail_list","0")
                                .applySchedulersLifeLoading(view)
                                .map { BaseModel(it) }
                                .subscribe({
                                    if (it.status) {
                                        EventTracker(context).put("来源", "我的关注列表左滑").track("取消关注")
                                        ToastUtil2.show(context, "已取消关注")
                                        // On success the item at the captured position is removed
                                        // and refresh redraws the list; on failure items are left
                                        // untouched.
                                        items.removeAt(position)
                                        refresh()
                                    } else {
                                        ToastUtil2.show(context, it.msg)
                                    }
                                }, {
                                    HttpUtil.showError(context)
                                    it.printStackTrace()
                                })
                    })
                    .create().show()
        }
        return v
    }

    /**
     * Returns the live backing list, not a copy.
     */
    override fun getData(): List<FollowItem> = items

    override fun setData(data: List<*>?) {
        // Keeps the caller's list object itself as items, so later changes made by either side
        // affect the other.
        items = data as MutableList<FollowItem>
        notifyDataSetChanged()
    }

    override fun asAdapter(): BaseAdapter = this

    override fun refresh() {
        notifyDataSetChanged()
    }

    override fun appendData(list: MutableList<*>?) {
        // Adds the items one by one to the current list without notifying; call refresh to show
        // them.
        list as MutableList<FollowItem>
        for (item in list) {
            items.add(item)
        }
    }


}
