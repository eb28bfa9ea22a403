/*
 * A LinearLayout for the case where there is nothing to follow yet. It inflates
 * layout_no_follow_view and holds a RecyclerView of recommended people. loadData asks
 * PeerCircleRepo.fetchRecommendFollow for that list and shows one of three panels: bad network,
 * empty, or the list. Each row's follow button calls PeerCircleRepo.toggleFollow with the
 * activity2 of the BaseView given to setIBaseView, so that setter should run before rows are
 * tapped. A tap on the row itself opens DealerCardActivity for that person.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.component.CircleHeader
import com.ralrevel.kotlin.data.CircleHeaderItem
import com.ralrevel.kotlin.data.MayKnowPeopleItem
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.modules.im.MobileContactActivity
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.loadCircleImage
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.startActivity

class NoFollowerView @JvmOverloads constructor(context:Context, attributeSet:AttributeSet?=null, defStyleAttr:Int=0) : LinearLayout(context, attributeSet, defStyleAttr) {
    private lateinit var rvMayKnow: RecyclerView
    private lateinit var llHasData: LinearLayout
    private lateinit var llNoData: LinearLayout
    private lateinit var tvGoMobile: TextView

    private lateinit var llBadNet: LinearLayout
    private lateinit var tvReload: TextView

    /**
     * Set only by setIBaseView; until then toggleFollow receives a null activity.
     */
    private var getFollowAdapter: BaseView? = null
    /**
     * Created by initAdapter during init, so it is non-null by the time any loadData callback
     * fills it.
     */
    private var mayKnowAdapter: RPAdapter<MayKnowPeopleItem>? = null
    init{
        // attachToRoot is true, so the layout's views become children of this view; every
        // findViewById below depends on this inflation having happened first.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_no_follow_view, this, true)
        rvMayKnow=view.findViewById(R.id.rv_may_know)

        llHasData = view.findViewById(R.id.ll_has_data)
        llNoData = view.findViewById(R.id.ll_no_data)
        tvGoMobile = view.findViewById(R.id.tv_go_mobile)
        tvGoMobile.setSingleClickListener {
            context.startActivity<MobileContactActivity>()
            EventTracker(context).add("来源", "同行圈关注tab无数据缺省按钮").click("添加手机联系人")
        }

        llBadNet = view.findViewById(R.id.ll_bad_net)
        tvReload = view.findViewById(R.id.tv_reload)
        // Reload goes through the same loadData path as the first load, so a retry can land on any
        // of the three panels again.
        tvReload.setSingleClickListener {
            loadData()
        }
        // Must run after rvMayKnow is assigned, because initAdapter attaches the adapter to it.
        initAdapter()
    }

    fun setHeaderConfig(headerList:List<CircleHeaderItem>){
        // The header is looked up on each call rather than kept in a field.
        findViewById<CircleHeader>(R.id.no_follow_circle_header).setData(headerList)
    }

    fun setIBaseView(iBaseView: BaseView){
        getFollowAdapter=iBaseView
    }

    fun setHeadView(headView: View){

    }


    //加载数据
    fun loadData() {
        // A null result is treated as a failed request and an empty list as no recommendations.
        // After every callback exactly one of llBadNet, llNoData and llHasData is visible.
        PeerCircleRepo.fetchRecommendFollow(context) {
            val dataList = it
            if (dataList == null) {
                llBadNet.showView()
                llNoData.goneView()
                llHasData.goneView()
                HttpUtil.showError(context)
            } else {
                if (dataList.isEmpty()) {
                    llBadNet.goneView()
                    llHasData.goneView()
                    llNoData.showView()
                } else {
                    llNoData.goneView()
                    llBadNet.goneView()
                    llHasData.showView()
                    // The list is only passed to the adapter when it has items; empty or failed
                    // results leave the previous rows in place behind a hidden panel.
                    mayKnowAdapter?.setData(dataList)
                }
            }
        }

    }


    private fun initAdapter() {
        mayKnowAdapter = RPAdapter<MayKnowPeopleItem>(context)
                .setLayoutId(R.layout.layout_item_circle_may_know)
                .setConverter(object : PositionItemConverter<MayKnowPeopleItem> {
                    override fun convert(holder: ViewHelper, item: MayKnowPeopleItem, position: Int) {
                        bindItem(holder, item as MayKnowPeopleItem, position)
                    }

                    private fun bindItem(holder: ViewHelper, item: MayKnowPeopleItem, position: Int) {
                        holder.setText(R.id.tv_name, item.nick_name ?: "")
                        (holder.findView(R.id.iv_head) as ImageView).loadCircleImage(item.head_portrait, R.drawable.head_default)
                        holder.setText(R.id.tv_content, item.desc ?: "")
                        val tvFollow = holder.findView(R.id.tv_follow) as TextView
                        // is_follow is nullable; only true counts as followed, and null is drawn
                        // as the unfollowed "+ 关注" state.
                        if (item.is_follow==true) {
                            tvFollow.text="已关注"
                            tvFollow.textColor = Color.parseColor("#b2b2b2")
                            tvFollow.backgroundResource = R.drawable.bg_ccc_20
                        } else {
                            tvFollow.text="+ 关注"
                            tvFollow.textColor = Color.parseColor("#ffffff")
                            tvFollow.backgroundResource = R.drawable.round_60_bg_blue
                        }

                        // The listener reads is_follow at tap time, so the event name and
                        // btnStatus follow the item's current state rather than the state when the
                        // row was bound.
                        tvFollow.setSingleClickListener {
                            val eventName = pick(item.is_follow == true, "取消关注", "点击关注")
                            EventTracker(context).add("来源", "同行圈关注tab缺省页-推荐关注").click(eventName)
                            val btnStatus = pick(item.is_follow == true, "0", "1")
                            // toggleFollow is given the button, the row position and the adapter
                            // along with the new status string.
                            PeerCircleRepo.toggleFollow(
                                getFollowAdapter?.activity2,
                                item,
                                btnStatus,
                                tvFollow,
                                position,
                                mayKnowAdapter
                            )
                        }
                        (holder.itemView).setSingleClickListener {
                            EventTracker(context).add("来源", "同行圈关注tab缺省页-推荐关注")
                                .click("进入我的名片")
                            // When the stored uuid equals item.uuid the card opens titled as the
                            // user's own card; otherwise it opens titled as someone else's.
                            val uuidVal = SharedUtil.getString(context, "uuid_key") ?: ""
                            val targetPageStr = if (uuidVal != item.uuid) "TA的名片" else "我的名片"
                            context.startActivity<DealerCardActivity>("uuid" to item.uuid, "title" to targetPageStr)
                        }
                    }
                })
        // The layout manager is set before the adapter, giving a vertical list.
        rvMayKnow.layoutManager = LinearLayoutManager(context)
        rvMayKnow.adapter = mayKnowAdapter

    }


}
