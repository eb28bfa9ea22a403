/*
 * Loads the invite page data with one POST request, turns the response's data into an Invite with
 * Gson and fills the screen from it. initViews runs first and sets up the notice view and the
 * ranking adapter, which renderInvite later relies on. On a successful response, initData hands
 * the parsed Invite to renderInvite. renderInvite uses pageType to choose between the two front
 * cards and the rebate ranking, fills the shared texts and wires every click handler with the same
 * Invite captured in its lambdas. The notice view is started a second after the data arrives,
 * stopped in onStop and started again in onRestart.
 */
package com.ralrevel.kotlin.modules.my.invite

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ralrevel.kotlin.modules.clue.NoticeView
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.runBranch
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.Invite
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.ShareUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.interfaces.ItemConverter
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.umeng.socialize.bean.SHARE_MEDIA

import java.lang.reflect.ParameterizedType

import kotlinx.android.synthetic.main.activity_my_invite.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class InviteActivity : MVPActivity() {

    /**
     * Assigned in initViews; renderRebateTop calls withData on it, so rendering before initViews
     * runs would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: SBAdapter<Invite.RebateTopInfoBean.ListBean>

    override fun initViews(savedInstanceState: Bundle?) {

        // NoticeTextBinder fills each notice row from a String, which matches the String list that
        // renderInvite later passes to setItems.
        notice_view.setItemLayout(R.layout.layout_invite_notice).setVisibleCount(1).setDuration(200).setInterval(3000).setBinder(NoticeTextBinder)

        setTitleText("我的邀请")

        titleBar.setRightButtonText("活动详情")

        adapter = SBAdapter<Invite.RebateTopInfoBean.ListBean>(context)
                .setLayoutId(R.layout.item_invite_rank)
                .setConverter(object : ItemConverter<Invite.RebateTopInfoBean.ListBean> {
                    // Runs once per ranking row: it loads the icon, then enlarges and colours the
                    // highlighted part of the description.
                    override fun convert(holder: Holder, bean: Invite.RebateTopInfoBean.ListBean) {

                        holder.getView<ImageView>(R.id.img_icon).loadImage(bean.icon)

                        holder.getView<TextView>(R.id.tv_desc).text =
                                bean.content.highlightText(bean.contentHighlight, "#ff4628", 16)

                    }

                })

        rv_rank.adapter = adapter

    }

    /**
     * Returns the receiver as a SpannableString in which only the first occurrence of highlight is
     * resized to target dip and tinted with color; later occurrences stay plain. For example,
     * "earn 50 coins" with highlight "50" gives i = 5, and both spans cover indices 5 until 7.
     */
    private fun String.highlightText(highlight: String, color: String, target: Int): SpannableString {

        val s = SpannableString(this)

        val i = this.indexOf(highlight)

        // The highlight text is not present, so the text comes back unchanged with no spans.
        if (i < 0) {
            return s
        }

        // dip converts the target size to pixels for the screen density; SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge outside the span.
        s.setSpan(AbsoluteSizeSpan(this@InviteActivity.dip(target)), i, i + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        s.setSpan(ForegroundColorSpan(Color.parseColor(color)), i, i + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return s

    }

    // pageType 0 shows the two front cards, any other value the rebate ranking
    private fun setBarMode(pageType: Int) {

        val front = pageType == 0

        tv_bar_back.showOrGone(!front)

        v_back_left.showOrGone(front)
        v_back_right.showOrGone(front)

        tv_left_title.showOrGone(front)
        tv_left_desc.showOrGone(front)
        tv_left_content.showOrGone(front)

        tv_right_title.showOrGone(front)
        tv_right_desc.showOrGone(front)
        tv_right_content.showOrGone(front)


        tv_rank.showOrGone(!front)
        rv_rank.showOrGone(!front)

    }

    private fun renderFronts(invite: Invite) {


        tv_left_title.text=invite.leftFront.topic
        tv_left_desc.text=invite.leftFront.subtopic.highlightText(invite.leftFront.subtopicHighlight,"#ec2b0c",40)
        tv_left_content.text=invite.leftFront.content

        tv_right_title.text=invite.rightFront.topic
        tv_right_desc.text=invite.rightFront.subtopic.highlightText(invite.rightFront.subtopicHighlight,"#ec2b0c",40)
        tv_right_content.text=invite.rightFront.content

    }

    /**
     * The topic highlight uses size 25 here, and the front cards use 40, so each section keeps its
     * own emphasis.
     */
    private fun renderRebateTop(invite: Invite) {

        tv_bar_back.text=invite.rebateTopInfo.topic.highlightText(invite.rebateTopInfo.topicHighlight,"#543500",25)
        tv_rank.text=invite.rebateTopInfo.subtopic
        // Every rank row gets the same height, so the list height is this.dip(66) times the item
        // count; three items give three times that, and an empty list gives 0.
        rv_rank.layoutParams.height=this@InviteActivity.dip(66)*invite.rebateTopInfo.list.size

        // Sets the height before the data so that the list is laid out at its full size and does
        // not depend on its own scrolling.
        adapter.withData(invite.rebateTopInfo.list)
    }

    private fun renderInvite(invite: Invite) {

        setBarMode(invite.pageType)
        // setBarMode runs first, so each view's visibility is already set before the chosen
        // section receives its text.
        runBranch(invite.pageType == 0, { renderFronts(invite) }, { renderRebateTop(invite) })


        notice_view.setItems(invite.toggleMsg)
        // The start is posted to the view's message queue 1000 ms after the items are set.
        notice_view.postDelayed({notice_view.start()},1000)

        tv_invite.text=invite.frontMsg.button

        // The unit suffixes are appended directly to the numbers, with no space between them.
        tv_invite_count.text="${invite.frontMsg.content.peopleNum}人"
        tv_invite_coin.text="${invite.frontMsg.content.coinNum}个"

        tv_title.text=invite.prompt.topic
        tv_content.text=invite.prompt.content

        titleBar.showRightButton()


        // Tapping either the overlay itself or its button hides the dialog; the dialog's text is
        // filled only by the title bar's right button.
        fl_dialog.setSingleClickListener {
            fl_dialog.goneView()
        }

        tv_dialog_btn.setSingleClickListener {
            fl_dialog.goneView()
        }

        // Each tap logs a tracking event, then copies activityDesc into the dialog before showing
        // it.
        titleBar.setRightClickListener(View.OnClickListener {

            EventTracker(context)
                    .addParam("来源","我的邀请页活动详情")
                    .track("查看我的邀请活动详情")


            tv_dialog_title.text=invite.activityDesc.topic
            tv_dialog_content.text=invite.activityDesc.content



            fl_dialog.showView()

        })

        // The main button opens the share window. The tracking event fires only from onUMClick,
        // with a label chosen by pageType == 0 from a label pair that differs from the pair
        // shareInvite uses.
        tv_invite.setSingleClickListener {
            ShareUtil.showShareWindowNoFavorite(this,invite.share.url,
                    invite.share.topic,
                    invite.share.img,
                    invite.share.subtopic,
                    null,object:ShareUtil.OnUMClickListener {
                override fun onUMClick(shareMedia: SHARE_MEDIA?) {
                    EventTracker(context)
                            .addParam("AB测试",pick(invite.pageType==0, "上不封顶 我的邀请中部按钮","奖励排行 我的邀请中部按钮"))
                            .track("分享邀请好友活动")

                }

            })

        }

        tv_wechart.setSingleClickListener {

            // The four platform buttons differ only in the SHARE_MEDIA value they pass to
            // shareInvite.
            shareInvite(invite.share,SHARE_MEDIA.WEIXIN,invite.pageType)

        }

        tv_circle.setSingleClickListener {


            shareInvite(invite.share,SHARE_MEDIA.WEIXIN_CIRCLE,invite.pageType)

        }

        tv_qq.setSingleClickListener {


            shareInvite(invite.share,SHARE_MEDIA.QQ,invite.pageType)

        }

        tv_qzone.setSingleClickListener {


            shareInvite(invite.share,SHARE_MEDIA.QZONE,invite.pageType)

        }

        tv_detail.setSingleClickListener {
            EventTracker(context)
                    .addParam("来源","我的邀请")
                    .track("我的邀请记录")

            // Passes the invitee count and the coin count as extras under the keys "count" and
            // "coin".
            startActivity<InviteDetailActivity>(
                    "count" to invite.frontMsg.content.peopleNum,
                    "coin" to invite.frontMsg.content.coinNum)


        }


    }

    /**
     * Logs the share event with a label picked by pageType == 0, then shares the same topic,
     * subtitle, url and image to the given platform.
     */
    private fun shareInvite(share:Invite.Share,media:SHARE_MEDIA,pageType: Int) {



        EventTracker(context).addParam("AB测试",pick(pageType==0, "上不封顶 我的邀请底部分享","奖励排行 我的邀请底部分享"))
                .track("分享邀请好友活动")

        ShareUtil.share(this@InviteActivity, share.topic, share.subtopic, share.url, share.img, media)

    }

    /**
     * onRestart runs only when the activity returns from being stopped, so this resumes the notice
     * view that onStop halted; the first start comes from renderInvite instead.
     */
    override fun onRestart() {
        super.onRestart()
        notice_view.start()
    }

    override fun onStop() {
        super.onStop()
        notice_view.stop()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_my_invite
    }

    override fun initData() {

        // Each raw response is wrapped in BaseModel, and its trueStatus decides whether the data
        // gets parsed and rendered.
        HttpUtil.Builder("pro/v1/membership/invite_page_info")
                .Obpost()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe({

                    // When trueStatus is false, nothing is rendered from this response.
                    if (it.trueStatus(context)) {
                        val data = it.data
                        val type = object : TypeToken<Invite>() {}.type
                        // parameterized types that are only wildcards are parsed as their raw type
                        val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                        val invite: Invite = Gson().fromJson(data, rawType)
                        renderInvite(invite)
                    }

                }, {
                    // A request failure prints the stack trace and shows the bad network view in
                    // place of the page.
                    it.printStackTrace()
                    showBadNetworkView()
                })

    }

    /**
     * The object is stateless, so a single instance serves every notice row.
     */
    private object NoticeTextBinder:NoticeView.ItemBinder<String> {
        override fun bind(itemView: View, item: String) {
            itemView.findViewById<TextView>(R.id.tv_msg).text = item
        }
    }


}
