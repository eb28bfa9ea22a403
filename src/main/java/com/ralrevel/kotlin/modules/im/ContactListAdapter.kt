/*
 * Backs a contact list whose rows change with a status string: "1" shows a contact with card,
 * follow and chat actions, and "2" shows an invite button. Data comes in through the DataAdapter
 * calls setData and appendData, and getView builds each row from the shared items list by
 * position. A section header appears only where an item's key differs from the one before it, so
 * items must arrive sorted by key. Follow taps go to ContactRepository, chat goes through
 * IMManager and then IMLoginManager, and invites are posted through sendInvitation.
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
import com.ralrevel.kotlin.data.ContactItem
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.daimajia.swipe.SwipeLayout
import com.peldevia.adapterlibrary.api.DataAdapter
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.viewlibrary.mvp.BaseView
import rx.Observable
import org.jetbrains.anko.startActivity

/**
 * The status given here picks which of the two row layouts getView builds.
 */
class ContactListAdapter(private var context: Context, private var mvpView: BaseView, private var status: String) : BaseAdapter(), DataAdapter<BaseAdapter> {

    private var items = mutableListOf<ContactItem>()

    override fun getData() = items
    override fun setData(data: List<*>?) {
        // The incoming list is adopted as is, so the caller and this adapter share one list.
        items = data as MutableList<ContactItem>
        notifyDataSetChanged()
    }

    override fun asAdapter(): BaseAdapter = this
    override fun refresh() {
        notifyDataSetChanged()
    }

    override fun appendData(data: List<*>?) {
        (data as MutableList<ContactItem>).forEach {
            items.add(it)
        }
    }

    fun setStatus(status: String) {
        // Only rows built after this call use the new status, because nothing is notified here.
        this.status = status
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so they are not stable when the data changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated on every call and convertView is ignored, so each row starts from
        // the layout defaults and its listeners capture only this position's item.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_contact_with_del, null)
        val llContent = view.findViewById<LinearLayout>(R.id.ll_content)
        val llCar = view.findViewById<LinearLayout>(R.id.ll_car)
        val llArticle = view.findViewById<LinearLayout>(R.id.ll_article)
        val tvSaleCarNum = view.findViewById<TextView>(R.id.tv_car_num)
        val tvArticleNum = view.findViewById<TextView>(R.id.tv_article_num)
        val tvFollow = view.findViewById<TextView>(R.id.tv_follow)

        val swipeItem = view.findViewById<SwipeLayout>(R.id.swipe_follow)
        // The swipe part of the layout is turned off for every row.
        swipeItem.setSwipeEnabled(false)

        val item = items[position]

        //显示key
        val tvKey = view.findViewById<TextView>(R.id.tv_key)
        // For keys A, A, B, headers show at positions 0 and 2; the position check comes first so
        // index -1 is never read.
        if (position == 0 || (!items[position].key.equals(items[position - 1].key))) {
            tvKey.visibility = View.VISIBLE
        } else {
            tvKey.visibility = View.GONE
        }

        val ivHead = view.findViewById<ImageView>(R.id.iv_head)
        val tvName = view.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_name)
        val tvChat = view.findViewById<TextView>(R.id.tv_chat)

        tvKey.text = item.key
        tvName.text = item.real_name

        when (status) {
            "1" -> {
                tvFollow.showView()
                llContent.showView()
                //显示在卖车数量
                if (items[position].sale_car_number.isNullOrEmpty() || items[position].sale_car_number == "0") {
                    llCar.goneView()
                } else {
                    tvSaleCarNum.text = items[position].sale_car_number
                }

                //显示发布文章数量
                if (items[position].article_number.isNullOrEmpty() || items[position].article_number == "0") {
                    llArticle.goneView()
                } else {
                    tvArticleNum.text = items[position].article_number
                }

                if (llCar.visibility == View.GONE && llArticle.visibility == View.GONE) {
                    llContent.goneView()
                }

                view.isEnabled = true
                view.setSingleClickListener {
                    // The title depends on whether the stored uuid_key matches this contact's
                    // uuid.
                    val s = if ((SharedUtil.getString(context, "uuid_key") ?: "") != items[position].uuid) "TA的名片" else "我的名片"
                    (mvpView.activity2 as MVPActivity).startActivity<DealerCardActivity>("uuid" to items[position].uuid, "title" to s)
                }

                // Only the followed style is set; an unfollowed row keeps the freshly inflated
                // default look.
                if (item.is_follow == true) {
                    tvFollow.text = "已关注"
                    tvFollow.setTextColor(Color.parseColor("#b2b2b2"))
                    tvFollow.setBackgroundResource(R.drawable.bg_ccc_20)
                }
                tvFollow.setSingleClickListener {
                    // The action code is taken from the captured item's is_follow at tap time.
                    val action = (item.is_follow == true).pick("0", "1")
                    ContactRepository.toggleFollow(
                            context,
                            mvpView,
                            "mail_list",
                            item.uuid ?: "",
                            action,
                            tvFollow
                    )
                }

                tvChat.setSingleClickListener {
                    // The chat opens only after the login check passes, the user is identified by
                    // uuid, and the IM login is ensured, in that order.
                    LoginUtils.checkLoginOnly(context, object : LoginUtils.Callback {
                        override fun callBack() {
                            IMManager.identifyUser(
                                    mvpView, "14", items[position].uuid.toString(), "") { identify, name ->
                                IMLoginManager.ensureLoggedIn(mvpView) {
                                    context.startActivity<ChatActivity>(
                                            "peer" to identify,
                                            "name" to name
                                    )
                                }
                            }
                        }
                    })
                }
                // Avatars load only in this status; status "2" hides the head image.
                ImageUtil.loadCircle(item.head_portrait ?: "", R.drawable.head_default, ivHead)

            }

            "2" -> {
                llContent.goneView()
                tvFollow.goneView()
                // The row itself is disabled here, so only the invite button reacts.
                view.isEnabled = false
                tvChat.setBackgroundResource(if (item.is_invited == true) R.drawable.bg_ccc_20 else R.drawable.bg_contact_chat)
                tvChat.text = if (item.is_invited == true) "已邀请" else "邀请"
                // A null is_invited counts as not invited, so the button stays enabled.
                tvChat.isEnabled = item.is_invited?.let { !it } ?: true
                tvChat.setTextColor(Color.parseColor(if (item.is_invited == true) "#b2b2b2" else "#2a8cff"))
                ivHead.visibility = View.GONE
                tvChat.setSingleClickListener {
                    // A missing phone number is sent as an empty string.
                    sendInvitation(item.tel ?: "")
                            .subscribe({ model ->
                                if (model.status) {
                                    EventTracker(context).put("来源", "手机联系人-邀请使用").track("邀请通讯录好友")
                                    ToastUtil2.show(context, "已邀请")
                                    // The stored item is swapped for an invited copy so a later
                                    // rebuild of this row shows the invited state; matching by
                                    // identity skips the swap if setData has since replaced the
                                    // list.
                                    items.indexOfFirst { it === item }.takeIf { it >= 0 }?.let { items[it] = item.copy(is_invited = true) }
                                    tvChat.text = "已邀请"
                                    tvChat.setTextColor(Color.parseColor("#b2b2b2"))
                                    tvChat.setBackgroundResource(R.drawable.bg_ccc_20)
                                    tvChat.isEnabled = false
                                } else {
                                    ToastUtil2.show(context, model.msg)
                                }
                            }, {
                                // Network failures show the shared error message and leave the
                                // button as it was.
                                HttpUtil.showError(context)
                                it.printStackTrace()
                            })
                }
            }
        }
        return view
    }

    private fun sendInvitation(s: String): Observable<BaseModel> {
        // Posts the phone number as invite_tel, runs the request through
        // applySchedulersLifeLoading with mvpView, and wraps each raw response in a BaseModel.
        return HttpUtil.Builder("/pro/v1/follow/send-invitation")
                .Params("invite_tel", s)
                .Obpost()
                .applySchedulersLifeLoading(mvpView).map { BaseModel(it) }
    }
}
