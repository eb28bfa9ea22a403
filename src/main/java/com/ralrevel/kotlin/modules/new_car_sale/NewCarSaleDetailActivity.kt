/*
 * Shows one new-car wholesale listing. initData reads the car id from the intent, and loadDetail
 * fetches the detail JSON. renderDetail parses that JSON into the shared carInfo field and binds
 * each section: photos, prices, highlight grid, dealer card, recommendations and transport fee.
 * The click handlers then read carInfo, and modifyCarStatus writes a new status back into it
 * before updateStatusButtons redraws the bottom bar. EventBus delivers follow and IM events on the
 * main thread between register in initViews and unregister in onDestroy.
 */
package com.ralrevel.kotlin.modules.new_car_sale

import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.component.loop_img_video.LoopVideoImgActivity
import com.ralrevel.kotlin.data.NewCarDetailInfo
import com.ralrevel.kotlin.data.NewCarSaleItem
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.ShareHelper
import com.ralrevel.kotlin.modules.car_viewer.CarViewerHelper
import com.ralrevel.kotlin.modules.cars.NewCarConfigHelper
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.cars.PostNewCarFragment
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.ContactRepository
import com.ralrevel.kotlin.modules.im.IMEvent
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.modules.im.LinkOpenMode
import com.ralrevel.kotlin.modules.im.SessionActivity
import com.ralrevel.kotlin.modules.job_log.JobLogApi
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.checkLogin
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.parseColor
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.PostNewCarInfo
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.event.FollowContactEvent
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.Util
import com.chenenyu.router.Router
import com.common.crypt.Crypt
import com.branerio.imlib.model.CustomType
import com.branerio.imlib.model.PreCustomElem
import com.branerio.imlib.model.ShareElem
import com.branerio.imui.help.IMHelp
import com.branerio.imui.ui.isShow
import com.branerio.imui.ui.show
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.amoycar.data.ImgText
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.ScreenUtils2
import com.peldevia.viewlibrary.mvp.BaseView

import java.text.MessageFormat
import java.util.ArrayList
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.layout_new_car_sale_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class NewCarSaleDetailActivity : MVPActivity() {

    /**
     * Parsed detail, null until the first successful renderDetail. The handlers it wires
     * dereference it with !!, so they are only attached after it is set.
     */
    var carInfo: NewCarDetailInfo? = null

    companion object {
        /**
         * Intent extra key for the car id. It is also the prefix of the sign input in loadDetail
         * and modifyCarStatus, e.g. 'car_id' + '42' gives 'car_id42'.
         */
        const val CAR_ID_KEY = "car_id"
    }

    /**
     * Set once the viewer popup has been offered, so a later successful load in the same activity
     * does not show it again.
     */
    private var is_detail_show_viewer = false
    /**
     * True while the header is fully opaque past the scroll threshold. It lets the listener apply
     * the final colour once instead of on every scroll event.
     */
    private var mFirstIn = false
    private var carId = ""
    /**
     * Uuid of the dealer card on this page, compared in handleFollowStatus so follow events from
     * other screens can be matched. It stays empty when no card is shown.
     */
    private var cardUuid: String = ""
    /**
     * Set in startChat right before sendShareMessage, which reads it. False means the car was
     * recently sent to this peer, so no share messages are queued and the chat opens without a
     * pre-send payload.
     */
    private var isAble = true
    /**
     * Source label from the launching intent, reported with the page-entry tracking event in
     * renderDetail; a missing extra gives an empty label.
     */
    private var src = ""

    override fun initViews(savedInstanceState: Bundle?) {
        // The check keeps this activity from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // historyLayout and tagAdapter are detached from the scroll container, so they never
        // appear on this page.
        scrollOffset.removeView(historyLayout)
        scrollOffset.removeView(tagAdapter as View)
        initScrollListener()
        v_back.setSingleClickListener {
            finish()
        }
        v_c2c.setSingleClickListener {
            // Opening the session list needs the app login and then the IM login, nested in that
            // order.
            LoginUtils.doAfterLogin(mContext) {
                IMLoginManager.ensureLoggedIn(this) {
                    EventTracker(mContext)
                            .addEvent("来源", "新车详情页右上角icon")
                            .eventS("进入消息页面")
                    startActivity<SessionActivity>()
                }
            }
        }
        src = intent?.getStringExtra("src") ?: ""
    }

    override fun onResume() {
        // The badge is recounted on every return to the page, so messages read on other screens
        // are reflected.
        super.onResume()
        //获取消息未读数
        updateMsgBadge()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFollowStatus(event: FollowContactEvent) {
        // Only events for the card on this page change the button. The follow post from this
        // activity's own tv_follow handler also arrives here and reapplies the followed state.
        if (event.uuid == cardUuid) {
            updateFollowButton(event.status)
        }
    }

    /**
     * True disables the button, so an already followed card cannot be followed again. False
     * re-enables it with the blue background.
     */
    private fun updateFollowButton(status: Boolean) {
        if (status) {
            tv_follow.isEnabled = false
            tv_follow.text = "已关注"
            tv_follow.background = ContextCompat.getDrawable(mContext, R.drawable.bg_ccc_20)

        } else {
            tv_follow.isEnabled = true
            tv_follow.text = "+ 关注"
            tv_follow.background = ContextCompat.getDrawable(mContext, R.drawable.bg_blue_20)

        }
    }


    /**
     * Logged-out users get no badge. Otherwise the unread one-to-one count is read after IM login
     * and capped, e.g. 150 shows as 99+ and 0 hides the badge.
     */
    private fun updateMsgBadge() {
        if (!LoginUtils.isLoggedIn(mContext)) {
            //用户未登录时，不显示小红点
            tv_msg_num.goneView()
        } else {
            IMLoginManager.ensureLoggedIn(this) {
                val unreadNum = IMManager.getUnreadC2cCount().toInt()
                if (unreadNum == 0) {
                    tv_msg_num.goneView()

                } else {
                    tv_msg_num.show()

                    tv_msg_num.text = if (unreadNum > 99) "99+" else unreadNum.toString()
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateImMsgNum(ev: IMEvent) {

        // Only new-message events trigger a recount; other IM statuses are ignored.
        if (ev.imStatus == IMManager.IMEventType.ADD_NEW) {
            updateMsgBadge()
        }
    }

    private fun shareCar() {
        ShareHelper.requestShareInfo(this, carId, "3")
    }

    private fun initScrollListener() {
        // The threshold is three quarters of the screen width less 72dp. For example, a 1080px
        // width at density 3 gives 810 - 216 = 594px, and past that the header is fully opaque.
        val SCROLL_TOP = ScreenUtils2.getScreenWidth(this) / 4f * 3f - this.dip(72)
        val evaluator = ArgbEvaluator()

        sv_container.setOnScrollChangeListener { _: NestedScrollView,
                                                 _: Int, scrollY: Int, _: Int, _: Int ->


            // 随着滑动改变颜色透明度
            if (scrollY <= SCROLL_TOP) {
                //title颜色渐变
                mFirstIn = false
                // The fraction grows linearly with scroll, e.g. scrollY 297 of a 594 threshold
                // gives 0.5, a half-transparent header. Coming back under the threshold also
                // clears mFirstIn.
                updateTitleColor(evaluator, scrollY / SCROLL_TOP)
            } else {
                // The flag keeps further scroll events beyond the threshold from recomputing the
                // same opaque colour.
                if (!mFirstIn) {
                    mFirstIn = true
                    updateTitleColor(evaluator, 1f)
                }
            }
        }
    }

    /**
     * Blends the same blue from alpha 00 to alpha ff by fraction, so 0 gives a transparent title
     * bar and 1 an opaque one.
     */
    private fun updateTitleColor(evaluator: ArgbEvaluator, fraction: Float) {
        //计算当前的颜色
        val currentColor = evaluator.evaluate(fraction, Color.parseColor("#002a8cff"), Color.parseColor("#ff2a8cff")) as Int
        cl_title.setBackgroundColor(currentColor)
    }


    override fun initData() {
        // A missing extra becomes an empty id, which is still sent to the detail request.
        carId = intent.getStringExtra(CAR_ID_KEY) ?: ""
        loadDetail(carId)
    }

    /**
     * Fetches the detail with a sign built from CAR_ID_KEY plus the id. On success it renders the
     * page, and on a false status it toasts the server message. Transport errors show the generic
     * error. Rendering runs first, so carInfo is set before the popup logic.
     */
    private fun loadDetail(carId: String) {
        HttpUtil.Builder("/pro/v1/new-car/detail")
                .Params("car_id", carId)
                .Params("sign", Crypt.b(mContext, CAR_ID_KEY + carId))
                .Obget<String>()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({ it ->
                           if (it.status) {
                            renderDetail(it.data)
                            // Parsed again into a local that shadows the field. A failed cast ends
                            // the callback after rendering and skips the popup.
                            val carInfo = JsonUtil.fromJson(it.data, NewCarDetailInfo::class.java) as? NewCarDetailInfo ?: return@subscribe

                            // The viewer popup is offered at most once per activity, only to
                            // non-owners and only for status 10.
                            if (!is_detail_show_viewer && !carInfo.isIs_owner && carInfo.status == "10") {
                                is_detail_show_viewer = true
                                CarViewerHelper.showCarViewerPopup(
                                        this@NewCarSaleDetailActivity,
                                        carInfo.model_id,
                                        supportFragmentManager,
                                        {

                                        },
                                        {
                                            EventTracker(mContext)
                                                    .addEvent("来源", "新车详情线索下滑框-让车主联系我")
                                                    .eventS("车源详情-让车主联系我")
                                            CarViewerHelper.reportCarViewer("3", carId, this,
                                                    {

                                                        // The toast from the success callback is posted
                                                        // 200ms later, while the failure callback toasts at
                                                        // once.
                                                        Handler().postDelayed({
                                                            showToast(it)
                                                        }, 200)
                                                    },
                                                    {

                                                        showToast(it)

                                                    }
                                            )

                                        }
                                )
                            }

                    } else {
                        showToast(it.msg)
                    } }, {
                        HttpUtil.showError(mContext)
                    it.printStackTrace()
                })

    }

    /**
     * 推荐车源列表项绑定
     */
    private fun bindNewCarData(holder: Holder, data: NewCarSaleItem) {
        // Item binding is delegated to NewCarConfigHelper's adapter. Tapping an item opens another
        // instance of this activity for that car, with its own source label for tracking.
        NewCarConfigHelper.SaleItemAdapter(this).bindItem(holder, data, true)
        holder.itemView.setSingleClickListener {
            startActivity<NewCarSaleDetailActivity>("car_id" to data.car_id, "src" to "新车批售详情页底部推荐车源")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun renderDetail(json: String?) {
        // A null or empty body shows the generic error and leaves carInfo and the page as they
        // were.
        if (json.isNullOrEmpty()) {
            HttpUtil.showError(mContext)
            return
        }
        carInfo = JsonUtil.fromJson(json, NewCarDetailInfo::class.java) as NewCarDetailInfo
        //埋点
        val isHasVideo = pick(carInfo!!.video_info.isNotEmpty() && carInfo!!.video_info.size > 0, "有视频", "无视频")
        EventTracker(mContext)
                .addEvent("来源", src)
                .addEvent("是否置顶", if (carInfo!!.isStick) "置顶车源" else "非置顶车源")
                .addEvent("是否带视频", isHasVideo)
                .eventS("进入新车批售详情页")


        // Both IM entry points, the header icon and the bottom chat button, follow the IM switch
        // from OnlineInfoHelp.
        v_c2c.isShow(OnlineInfoHelp.getOnLineInfo().onOff.isIm)
        ll_im.isShow(OnlineInfoHelp.getOnLineInfo().onOff.isIm)
        v_share.setSingleClickListener {
            EventTracker(mContext).addEvent("来源", "新车批售详情页右上角分享按钮").eventS("分享新车批售车源")
            shareCar()
        }
        ll_share.setSingleClickListener {
            EventTracker(mContext).addEvent("来源", "新车批售详情页底部分享按钮").eventS("分享新车批售车源")
            shareCar()
        }
        // With no photos, a single placeholder key is shown and the counter is hidden. The click
        // handler below recognises that key and ignores taps on it.
        if (carInfo!!.pic_urls.list.size == 0) {
            imageSwich.setImages(arrayOf("new_car_default_img"), ImageView.ScaleType.CENTER_CROP)
            imageSwich.numTextView.goneView()
            tv_no_pic.show()
        } else {
            tv_no_pic.goneView()
            imageSwich.setImages(carInfo!!.pic_urls.list.toTypedArray(), ImageView.ScaleType.CENTER_CROP)
            imageSwich.numTextView.show()
            if (carInfo!!.pic_urls.msg.isNotEmpty()) {
                imageSwich.hintTextView.show()
                imageSwich.hintTextView.text = carInfo!!.pic_urls.msg
            } else {
                imageSwich.hintTextView.goneView()
            }
        }
        // A tap opens the full-screen gallery at the tapped index, passing the current image list
        // and only the first video. Taps do nothing for non-owners of a status 20 listing, for
        // status -1, and on the placeholder.
        imageSwich.setItemClick {


            var isIntercept = false
            //判断是否可以跳转
            if (!carInfo!!.isIs_owner && carInfo!!.status == "20") {
                isIntercept = true
            }

            if (carInfo!!.status == "-1") {
                isIntercept = true
            }

            if (isIntercept) return@setItemClick

            if (imageSwich.list.size == 1 && imageSwich.list[0] == "new_car_default_img") return@setItemClick


            val videoUrl = if (carInfo!!.video_info.isNotEmpty()) carInfo!!.video_info[0].path else ""
            val videoThumb = if (carInfo!!.video_info.isNotEmpty()) carInfo!!.video_info[0].thumbs else ""
            val list = imageSwich.list

            startActivity<LoopVideoImgActivity>("tab_index" to it, "list" to list, "video_url" to videoUrl, "src" to 3, "video_thumb" to videoThumb)
        }
        // Non-owners of a status 20 listing see the image mask, and the no-photo hint is hidden.
        if (!carInfo!!.isIs_owner && carInfo!!.status == "20") {
            tv_image_mask.show()
            tv_no_pic.goneView()
        }
        if (carInfo!!.video_info.isNotEmpty() && carInfo!!.video_info.size > 0) {
            iv_has_video.show()
        } else {
            iv_has_video.goneView()
        }
        // The video badge appears only on the first page, and only when the listing has a video.
        imageSwich.setOnImageSwitchChangeListener {
            if (it == 0) {
                if (carInfo!!.video_info.isNotEmpty() && carInfo!!.video_info.size > 0) {
                    iv_has_video.show()

                } else {
                    iv_has_video.goneView()
                }
            } else {
                iv_has_video.goneView()
            }
        }

        // The job-log entry is hidden once isIs_record is set for this car.
        if (carInfo!!.isIs_record) {
            add_job_log.goneView()
        } else {
            add_job_log.show()
        }
        add_job_log.setSingleClickListener {
            LoginUtils.doAfterLogin(mContext) {
                //埋点
                EventTracker(mContext)
                        .addEvent("来源", "新车批售详情")
                        .eventS("进入业务日志添加页")
                JobLogApi.fetchOriginInfo(mContext, carId, "7")
            }
        }

        //标题
        tv_title.text = carInfo!!.title

        tv_whole_sale_price.text = carInfo!!.wholesale_price
        tv_guidance_price.text = carInfo!!.guiding_price

        //新车指导价
        if (carInfo!!.guiding_price.isNotEmpty()) {
            // A non-empty guiding price is struck through. ANTI_ALIAS_FLAG is included because
            // assigning flags replaces the paint's existing flags.
            tv_guidance_price!!.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        } else {
            tv_guidance_price.text = "暂无数据"
            tv_guidance_unit.goneView()
            tv_balance_status.goneView()
        }

        //指导价差额
        if (carInfo!!.balance.isNotEmpty()) {
            // The sign of the balance picks the branch. For example, '3.5' shows 加价 3.5 in orange,
            // and '-2' shows 直降 2 in green with the down icon, after substring(1) drops the minus.
            // '0' shows -- with no unit or icon.
            val bal = carInfo!!.balance.toFloat()
            var drawable = R.drawable.icon_add_price

            when {
                bal > 0 -> {
                    tv_balance_status.text = "加价"
                    tv_balance.textColor = Color.parseColor("#ff6600")
                    tv_balance.text = carInfo!!.balance.toString()
                    tv_balance_unit.textColor = Color.parseColor("#ff6600")
                }
                bal < 0 -> {
                    tv_balance_status.text = "直降"
                    drawable = R.drawable.icon_down_price
                    tv_balance_unit.textColor = Color.parseColor("#23cd77")
                    tv_balance.textColor = Color.parseColor("#23cd77")
                    tv_balance.text = carInfo!!.balance.substring(1).toString()
                }
                else -> {
                    tv_balance.text = "--"
                    tv_balance.textColor = Color.parseColor("#999999")
                    tv_balance_status.text = "暂无优惠"
                    tv_balance_unit.goneView()
                    iv_balance.goneView()
                }
            }

            // Runs after every branch; in the zero case it sets the add icon on a view already
            // hidden.
            iv_balance.setImageResource(drawable)


        } else {
            tv_balance.text = "--"
            tv_balance.textColor = Color.parseColor("#b2b2b2")
            tv_balance_status.text = "暂无优惠"
            tv_balance_unit.goneView()
            iv_balance.goneView()
        }

        //发布时间
        tv_publish_time.text = carInfo!!.publish_time + "发布"

        //外观颜色
        tv_general_color.text = carInfo!!.car_info.general_color

        //内置颜色
        tv_interior_color.text = carInfo!!.car_info.interior_color

        //现车所在地
        tv_location.text = carInfo!!.car_info.location

        //可销售区域
        tv_sale_locations.text = carInfo!!.car_info.sale_locations

        //现车类型
        tv_stock.text = carInfo!!.car_info.stock_type

        //预计提车时间
        tv_day.text = carInfo!!.car_info.delivery_day
        // The delivery row is hidden when delivery_day is null or empty.
        ll_day.isShow(!carInfo!!.car_info.delivery_day.isNullOrEmpty())


        var lightArray = ArrayList<ImgText>()
        // highlight_config is a JSON object whose keys become the labels and whose values are
        // drawable names resolved by Util.getDrawableId. Two values are renamed to other drawable
        // names before lookup.
        if (carInfo!!.highlight_config.isNotEmpty()) {
            val jsonObject = JSONObject(carInfo!!.highlight_config)
            val iter = jsonObject.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                var value = jsonObject.getString(key)
                if (value == "phone") {
                    value = "lock"
                }
                if (value == "LEDdd") {
                    value = "leddd"
                }
                lightArray.add(ImgText(Util.getDrawableId(mContext, value), key))
            }
        }

        // An empty result gets one placeholder item, so the grid is never blank.
        if (lightArray.size == 0) {
            lightArray.add(ImgText(R.drawable.no_high_light_configur, "无亮点配置"))
        }

        val initSize = lightArray.size


        // More than two rows of items collapses the grid to at most its first eight. For example,
        // with 4 columns, 11 items show 8 plus the expand toggle, while 8 items show all with no
        // toggle.
        if (initSize > gv_high_lights.numColumns * 2) {
            val array = ArrayList<ImgText>()
            for (i in 0..7) {
                if (i >= initSize) break
                array.add(lightArray[i])
            }
            ll_config.show()

            val fullArray = lightArray
            ll_config.setSingleClickListener {
                // The adapter count tells the state. Two rows or fewer means collapsed, so the
                // click expands to fullArray; otherwise it collapses back to array.
                val count = (gv_high_lights.adapter as SBAdapter<ImgText>).count
                if (count <= gv_high_lights.numColumns * 2) {
                    tv_config.text = "收起"
                    iv_config.rotation = 180.0f
                    (gv_high_lights.adapter as SBAdapter<ImgText>).setData(fullArray)
                } else {
                    tv_config.text = "展开所有"
                    iv_config.rotation = 0f
                    (gv_high_lights.adapter as SBAdapter<ImgText>).setData(array)
                }
            }

            tv_config.text = "展开所有"

            // The grid is first bound with the collapsed list, while fullArray still holds the
            // complete list for expanding.
            lightArray = array

        } else {
            ll_config.goneView()
        }

        gv_high_lights.adapter = SBAdapter<ImgText>(mContext)
                .withData(lightArray)
                .setLayoutId(R.layout.item_car_light_configure)
                .setConverter { holder: Holder, data: ImgText ->
                    holder.setImageResource(R.id.iv_img, data.img)
                    holder.setText(R.id.tv_text, data.text)
                }

        // The full configuration page is opened by router path, with the model id in the bundle.
        look_all_config.setSingleClickListener {
            val bundle = Bundle()
            bundle.putString("model_id", carInfo!!.model_id)
            Router.build("CarSourseConfigure").with(bundle).go(mContext)
        }

        tv_car_desc.text = carInfo!!.desc

        if (carInfo!!.desc.isNullOrEmpty()) {
            owner_say.goneView()

        }
        tv_declare.text = carInfo!!.notice_msg

        //是否显示名片
        if (carInfo!!.isShow_card()) {
            // The uuid is stored before any follow can happen, since handleFollowStatus compares
            // incoming events against it.
            cardUuid = carInfo!!.card.uuid
            updateFollowButton(carInfo!!.card.is_focus!!)

            // Owners see their own card without a follow button.
            if (carInfo!!.isIs_owner) {
                tv_follow.goneView()
            }


            tv_follow.setSingleClickListener {
                LoginUtils.doAfterLogin(mContext) {
                    // On success, the button is updated here and FollowContactEvent is broadcast,
                    // so other screens showing this card can update too.
                    ContactRepository.loadFocusState(this, carInfo!!.card.uuid, "new_car_detail", "1")
                            .map { BaseModel(it) }
                            .subscribe({
                                       if (it.status) {
                                    showToast("已关注")
                                    updateFollowButton(true)
                                    EventBus.getDefault().post(FollowContactEvent(true, carInfo!!.card.uuid))

                                } else {
                                    showToast(it.msg)
                                } }, {
                                        HttpUtil.showError(mContext)
                            })
                }
            }


            ImageUtil.loadCircle(carInfo!!.card.user_pic ?: "", R.drawable.head_default, iv_dealer_head)
            tv_market_name.text = carInfo!!.card.user_name
            tv_market_address.text = carInfo!!.card.corp_name
            tv_status.text = carInfo!!.card.corp_type

            if (carInfo!!.card.corp_type.isNullOrEmpty()) {
                tv_status.goneView()
            }
            tv_market_car_number.text = carInfo!!.card.sale_count

            // An is_cert of '1' picks the verified badge; any other value, including null, picks
            // the unverified one.
            val certDrawable = if (carInfo!!.card.is_cert == "1") R.drawable.ic_user_v else R.drawable.ic_user_un_v
            v_cert.setBackgroundResource(certDrawable)

            card_info.setSingleClickListener {
                //埋点
                EventTracker(mContext)
                        .addEvent("来源", "新车批售详情页")
                        .eventS("进入我的名片")
                Router.build(carInfo!!.card.jump_url).go(mContext)
            }
        } else {
            card_info.visibility = View.GONE
        }

        //推荐车源
        val series_count = carInfo!!.recommend_series.size
        val price_count = carInfo!!.recommend_price.size
        // The two counts decide which recommendation tabs and titles bindRecommendLists shows.
        bindRecommendLists(series_count, price_count, carInfo!!)

        //按钮显示
        if (carInfo!!.isIs_owner) {
            tv_declare.goneView()
            v_declare_divider.goneView()
            car_source_title.goneView()
            view_car_source_line.goneView()
            car_sourse_tab.goneView()
            car_sourse_list.goneView()
        }
        // Runs after the owner hides above, so both the hides and the status-based buttons apply.
        updateStatusButtons()
        ll_down_car.setSingleClickListener {
            // Owner actions go through a confirm dialog that posts a status change: 20 from the
            // take-down button, -1 from delete and 30 from publish.
            showConfirmDialog("20", carId, "您确定把车辆下架吗？")
        }
        ll_delete.setSingleClickListener {
            showConfirmDialog("-1", carId, "您确定删除车辆记录吗？")

        }
        ll_edit.setSingleClickListener {
            checkLogin {
                // Editing needs the VIN and certification check first. Success opens the edit flow
                // through openEditPage, and the failure callback does nothing.
                PostCarUtil.checkVinAndCert(this, "", "5", "", { ->
                    openEditPage()
                }, { })
            }
        }


        ll_post.setSingleClickListener {
            // This tracking event fires on the tap, before the dialog is confirmed.
            EventTracker(mContext)
                    .addEvent("来源", "新车详情车主详情页-发布")
                    .eventS("成功发布新车")

            showConfirmDialog("30", carId, "您确定发布该车辆吗？")
        }
        ll_tel.setSingleClickListener {
            EventTracker(mContext)
                    .addEvent("来源", "新车批售详情页")
                    .eventS("新车批售-联系车主")
            showCallDialog("联系卖家", carInfo!!.contact_mobile)

        }
        ll_im.setSingleClickListener {
            EventTracker(mContext)
                    .addEvent("来源", "新车详情页底部聊一聊")
                    .eventS("进入单聊天")
            startChat(carInfo!!)
        }

        val isShowConsign = carInfo!!.consign.is_show == 1
        cl_container.isShow(isShowConsign)

        // The local named carId holds the province id, defaulting to '0', and shadows the field.
        // setupTransportQuery uses it as the sender province.
        val carId = carInfo!!.prov_id ?: "0"
        val carCityId = carInfo!!.city_id ?: "0"
        val carCityName = carInfo!!.city_name
        val url = carInfo!!.consign.url

        val carLocation = carInfo!!.tel_location

        setupTransportQuery(carId, carCityId, carCityName, url, carLocation)

    }

    /**
     * The sender is fixed to the listing's city. The receiver starts at the user's saved city and
     * falls back to the listing's tel_location. Picking a city replaces the receiver ids that the
     * query handler captures and reloads the fee. The fee is also loaded once at the end for the
     * starting pair.
     */
    private fun setupTransportQuery(carId_: String, carCityId: String, carCityName: String, url: String, carLocation: City) {

        val sendCityId = carCityId

        val defaultCity = CityHelp.loadSelectedCity(this)

        // Declared var so the city picker result replaces the ids used by later query taps.
        var receiveCityId = defaultCity?.city_id ?: carLocation.city_id

        var receiveProvId = defaultCity?.prov_id ?: carLocation.prov_id

        val carId = carId_
        tv_from.text = carCityName

        val tempCity = CityHelp.loadSelectedCity(this)

        // The receiver label prefers the saved city, then the city name in tel_location, then the
        // prompt text.
        tv_to.text = tempCity?.city_name ?: if (carLocation.city_name.isNullOrBlank()) "请选择" else carLocation.city_name

        tv_to.setSingleClickListener {
            QQResult.startForResult(this, Intent(this, GetCityActivity::class.java))
                    .result(OnResultListener {
                        val city = CityHelp.getCityFromIntent(it)
                        receiveCityId = city.city_id
                        receiveProvId = city.prov_id
                        tv_to.text = city.city_name

                        loadFee(sendCityId, receiveCityId.toString())
                    }, FinishListener { })
        }


        tv_query.setSingleClickListener {
            EventTracker(mContext)
                    .addEvent("来源", "新车批售详情-物流托运模块")
                    .eventS("进入车辆托运")
            // Parameters are appended to the consign url after an &. The receiver name is taken
            // from the label's current text, so it matches the last city picked.
            Router.build(url + "&send_prov_id=$carId&send_city_id=$sendCityId&send_city_name=$carCityName&receive_prov_id=$receiveProvId&receive_city_id=$receiveCityId&receive_city_name=" + tv_to.text).go(this)
        }




        loadFee(sendCityId, receiveCityId.toString())
    }

    private fun loadFee(sendCityId: String, receiveCityId: String) {
        CheckFeeHelper.checkFee(this, sendCityId, receiveCityId) {
            // The container shows only when a fee result exists and consign is_show is 1. A null
            // result hides it and leaves the previous fee text untouched.
            cl_container.isShow(it.isNotNull() && carInfo?.consign?.is_show == 1)

            if (it.isNull()) return@checkFee

            val text = it!!.feeSimplifyText
            // The fee text and its colour both come from the result, with appColor parsed into a
            // colour int.
            val color = it.appColor

            tv_fee.text = text
            tv_fee.textColor = color.parseColor()
        }


    }


    /**
     * Calls hideBottomButtons first, so a status change does not leave the previous bar visible,
     * then shows the group for the current status and ownership. Status -1 toasts and closes the
     * page after one second. For status 40, owners get a non-cancelable dialog with the reason,
     * which either finishes the page or opens editing.
     */
    private fun updateStatusButtons() {
        hideBottomButtons()

        when (carInfo!!.status) {
            "-1" -> {
                showToast("该车源已被发布者删除")
                Handler().postDelayed({
                    finish()
                }, 1000)
            }
            "10" -> {
                if (carInfo!!.isIs_owner) {
                    ll_down_share.show()
                } else {
                    ll_bottom.show()
                }
            }
            "20" -> {
                v_share.goneView()
                if (carInfo!!.isIs_owner) {
                    ll_finish_btn.show()
                } else {
                    tv_finish.text = "已下架"
                    tv_finish.show()
                    v_share.goneView()
                }
            }
            "30" -> {
                v_share.goneView()
                if (carInfo!!.isIs_owner) {
                    ll_on_check.show()

                } else {
                    tv_finish.text = "已下架"
                    tv_finish.show()
                    v_share.goneView()
                }
            }
            "40" -> {
                v_share.goneView()

                if (carInfo!!.isIs_owner) {
                    DialogBuilder2(this)
                            .setTitle("驳回原因")
                            .setMessageGravity(Gravity.CENTER)
                            .setMessage(if (carInfo!!.reason == null) "驳回原因" else carInfo!!.reason)
                            .setCancelable(false)
                            .setCancelText("取消")
                            .setSureText2("去修改")
                            .setSureColor(R.color.blue_2a8cff)
                            .setCancelListener { finish() }
                            .setSureListener { openEditPage() }
                            .show3()
                } else {
                    tv_finish.text = "已下架"
                    tv_finish.show()
                }
            }
        }

    }


    /**
     * The dialog highlights the number and shows commas as 转, but callPhone receives the raw
     * number.
     */
    private fun showCallDialog(title: String, phoneNumber: String) {
        DialogBuilder2(mContext).setTitle(title)
                .setMessage(
                        Html.fromHtml(
                                MessageFormat.format(
                                        "&nbsp;&nbsp;&nbsp;&nbsp;确定拨打：{0}吗？<br><font color='#666666'>（看车时请仔细检查证件，提前支付任何费用请小心谨慎！）</font>",
                                        "<font color='#2a8cff'>" + phoneNumber.replace(",", "转") + "</font>"
                                )
                        )
                )
                .setMessageGravity(Gravity.CENTER)
                .setSureColor(R.color.blue_2a8cff)
                .setSureListener { ClipboardUtils.callPhone(this@NewCarSaleDetailActivity, phoneNumber) }
                .create()
                .show()
    }

    /**
     * Fetches editable data with a sign built from 'car_id' plus the id and fills display names
     * for each sale location. It then opens PostCarActivity in edit mode with the filled data. A
     * false status toasts the server message.
     */
    private fun openEditPage() {
        HttpUtil.Builder("/pro/v1/new-car/edit-data")
                .Params("car_id", carId)
                .Params("sign", Crypt.b(mContext, "car_id$carId"))
                .Obget<String>()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                           if (!it.status) {
                        showToast(it.msg)
                    } else {
                        EventTracker(mContext).addEvent("来源", "新车详情车主详情页-编辑").eventS("进入新车发车页")
                        val postCarInfo = JsonUtil.fromJson(it.data, PostNewCarInfo::class.java) as PostNewCarInfo

                        val locationCitys = ArrayList<City>()
                        for (city in postCarInfo.sale_locations) {

                            var provName = ""
                            var cityName = ""

                            // prov_id 0 gives 全国 for both names. A city_id of 0 uses the province
                            // name for both. Otherwise both names are looked up, and an unknown id
                            // yields an empty name.
                            if (city.prov_id == 0) {
                                provName = "全国"
                                cityName = "全国"
                            } else if (city.city_id == 0) {
                                provName = CityHelp.getProvinceNameById(city.prov_id) ?: ""
                                cityName = CityHelp.getProvinceNameById(city.prov_id) ?: ""
                            } else {
                                provName = CityHelp.getProvinceNameById(city.prov_id) ?: ""
                                cityName = CityHelp.getCityNameById(city.city_id) ?: ""
                            }

                            locationCitys.add(City(city.city_id, cityName, city.prov_id, provName))
                        }

                        // The resolved values are copied back by index into the same
                        // sale_locations list, which locationCitys matches one to one.
                        for (index in 0 until locationCitys.size) {
                            postCarInfo.sale_locations[index].city_id = locationCitys[index].city_id
                            postCarInfo.sale_locations[index].city_name = locationCitys[index].city_name
                            postCarInfo.sale_locations[index].prov_id = locationCitys[index].prov_id
                            postCarInfo.sale_locations[index].prov_name = locationCitys[index].prov_name
                        }



                        startActivity<PostCarActivity>("tab" to "1", "edit" to true, "car_id" to carId, PostNewCarFragment.newCarInfoKey to postCarInfo)

                    } }, {
                        HttpUtil.showError(mContext)

                })

    }

    /**
     * Hides four bottom groups; updateStatusButtons then shows at most one of them.
     */
    private fun hideBottomButtons() {
        ll_finish_btn.goneView()
        tv_finish.goneView()
        ll_down_share.goneView()
        ll_bottom.goneView()
    }


    /**
     * Chat needs the app login, then IM identification of the peer for this car, then the IM
     * login, in that order. Only then is isAble computed and the share sent. The chat opens from
     * the send callback, with a pre-send payload only when isAble was true.
     */
    private fun startChat(detailInfo: NewCarDetailInfo) {
        LoginUtils.doAfterLogin(mContext) {
            IMManager.identifyUser(this, "8", carId, "") { identify, nickName ->
                IMLoginManager.ensureLoggedIn(this) {//登录成功再执行聊一聊逻辑

                    val lastIdentify = mContext.getSharedString(IMLoginManager.identifyKey) ?: ""

                    // Compares the stored IM identity with this car's id under the new_car tag to
                    // decide whether share messages go out again.
                    isAble = !IMManager.isRecentlySent(mContext, lastIdentify, "new_car", carId)
                    sendShareMessage(detailInfo, this, identify, "您好，我对你的这辆车感兴趣，方便聊聊么？", {

                        if (isAble) {
                            startActivity<ChatActivity>("peer" to identify, "name" to nickName, "pre_send_json" to buildPreSendJson(detailInfo, identify))
                        } else {
                            startActivity<ChatActivity>("peer" to identify, "name" to nickName)
                        }
                    })
                }
            }
        }
    }


    /**
     * @param text     发送的文本消息
     * @param identify 用户的标识id
     * @param block    回调,lambda
     */
    private fun sendShareMessage(
            detailInfo: NewCarDetailInfo,
            baseView: BaseView,
            identify: String,
            text: String,
            block: (Boolean) -> Unit
    ) {
        // With isAble true, the list holds the custom share card followed by the greeting text, if
        // that text is not empty. With false, the list stays empty and is still handed to
        // sendQueuedMessages along with the callback.
        val msgList = ArrayList<Any>()
        //消息结构
        val customJson = buildCustomShareJson(detailInfo, identify)
        val savedNickName = IMLoginManager.getSavedNickName(mContext)
        // Description shown for the custom message: the saved nickname followed by the module tag.
        val customDesc = "$savedNickName：[新车批售] "
        if (isAble) {
            msgList.add(
                    IMHelp.getMsgBuildPolicy().buildCustomMessage(customJson, customDesc)
            )
            //文本消息
            if (text.isNotEmpty()) {
                msgList.add(
                        IMHelp.getMsgBuildPolicy().buildTextMessage(text)
                )
            }
        }
        IMManager.sendQueuedMessages(baseView, msgList, identify, block)

    }

    /**
     * Builds the share card JSON linking to the listing's im_msg url in native mode. The picture
     * falls back to a fixed default image when car_pic is empty, and the show type is normal.
     */
    private fun buildCustomShareJson(info: NewCarDetailInfo, identify: String): String {
        val title = info.im_msg.title
        val sub_title = info.im_msg.sub_title
        val msg = ShareElem.Msg().apply {
            content = sub_title
            module = "新车批售"
            pic_url = if (info.im_msg.car_pic.isNotEmpty()) info.im_msg.car_pic else "https://img.example/boss/201909/2413/5d89ab6269a26225900.png"
            this.title = title
        }
        val mode = LinkOpenMode.OPEN_IN_NATIVE.value
        val url = info.im_msg.url
        val shareElem = ShareElem(url, mode, 0, msg)

        val platform = IMManager.buildPlatform(mContext, identify)
        return JsonUtil.toJson(
                PreCustomElem(
                        CustomType.share, platform, shareElem,
                        "新车批售", PreCustomElem.ShowType.normal
                )
        )
    }


    /**
     * Same card as buildCustomShareJson, except the url field carries a JSON object with
     * origin_type 13 and this car's id, and the show type is preSend. ChatActivity receives it as
     * an extra instead of it being sent here.
     */
    private fun buildPreSendJson(info: NewCarDetailInfo, identify: String): String {


        val title = info.im_msg.title
        val sub_title = info.im_msg.sub_title
        val msg = ShareElem.Msg().apply {
            content = sub_title
            module = "新车批售"
            pic_url = if (info.im_msg.car_pic.isNotEmpty()) info.im_msg.car_pic else "https://img.example/boss/201909/2413/5d89ab6269a26225900.png"
            this.title = title
        }
        val mode = LinkOpenMode.OPEN_IN_NATIVE.value
        val url = "{\n" +
                "\"origin_type\":\"13\",\n" +
                "\"origin_no\":\"$carId\"\n" +
                "}"
        val shareElem = ShareElem(url, mode, 0, msg)

        val platform = IMManager.buildPlatform(mContext, identify)

        return JsonUtil.toJson(
                PreCustomElem(
                        CustomType.share, platform, shareElem,
                        "新车批售", PreCustomElem.ShowType.preSend
                )
        )
    }

    /**
     * One adapter serves both tabs. The tab row shows only when both lists have items; otherwise
     * the tabs and title are hidden, and the title comes back when either list has items.
     */
    private fun bindRecommendLists(series_count: Int, price_count: Int, carInfo: NewCarDetailInfo) {

        val SaleItemAdapter = SBAdapter<NewCarSaleItem>(mContext)
                .setLayoutId(R.layout.item_new_car)
                .setConverter(this::bindNewCarData)

        car_sourse_list.adapter = SaleItemAdapter

        if (price_count > 0 && series_count > 0) {
            car_sourse_tab.show()
        } else {
            car_sourse_tab.goneView()
            car_source_title.goneView()
        }

        val list_series = ArrayList<NewCarSaleItem>()
        val list_price = ArrayList<NewCarSaleItem>()


        if (series_count > 0) {
            for (series in carInfo.recommend_series)
                list_series.add(series)
            SaleItemAdapter.setData(list_series)
        }

        // When both lists have items, the price list is set last, but the same_series click at the
        // end switches to the series list. When only one list has items, that list stays shown.
        if (price_count > 0) {
            for (saleItem in carInfo.recommend_price)
                list_price.add(saleItem)
            SaleItemAdapter.setData(list_price)
        }

        if (price_count > 0 || series_count > 0) {
            car_source_title.show()
        }

        // Each tab styles itself as selected and the other as unselected, then swaps the adapter
        // data. The lists were filled above, so switching needs no new request.
        same_series.setSingleClickListener {
            same_series.setBackgroundDrawable(resources.getDrawable(R.drawable.round_blue_stoke))
            same_series.textColor = resources.getColor(R.color.blue_2a8cff)
            same_price.setBackgroundDrawable(resources.getDrawable(R.drawable.round_gray))
            same_price.textColor = resources.getColor(R.color.gray666666)
            SaleItemAdapter.setData(list_series)
        }

        same_price.setSingleClickListener {
            same_price.setBackgroundDrawable(resources.getDrawable(R.drawable.round_blue_stoke))
            same_price.textColor = resources.getColor(R.color.blue_2a8cff)
            same_series.setBackgroundDrawable(resources.getDrawable(R.drawable.round_gray))
            same_series.textColor = resources.getColor(R.color.gray666666)

            SaleItemAdapter.setData(list_price)
        }

        if (price_count > 0 && series_count > 0) same_series.performClick()


    }

    private fun isNumeric(str: String): Boolean {
        val pattern = Pattern.compile("-?[0-9]+.?[0-9]+")
        val isNum = pattern.matcher(str)
        return isNum.matches()
    }

    private fun showConfirmDialog(status: String, carId: String, text: String) {
        DialogBuilder2(this)
                .hideTitleBar()
                .setMessageGravity(Gravity.CENTER)
                .setMessage(text)
                .setCancelText("取消")
                .setSureText2("确认")
                .setSureColor(R.color.blue_2a8cff)
                .setSureListener {
                    // Only status 30 runs the VIN and certification check before the change; other
                    // statuses are posted right after confirm.
                    if (status == "30") {
                        PostCarUtil.checkVinAndCert(this, "", "5", "", { ->
                            modifyCarStatus(carId, status)
                        }, { })
                    } else {

                        modifyCarStatus(carId, status)
                    }
                }
                .create()
                .show()
    }

    /**
     * The sign input is 'car_id' + id + 'status' + status, e.g. 'car_id42status20'. On success the
     * local status changes and the bar is redrawn. The server message is toasted on success and on
     * failure.
     */
    private fun modifyCarStatus(carId: String, status: String) {
        LoginUtils.doAfterLogin(mContext) {

            HttpUtil.Builder("/pro/v1/new-car/modify-car-status")
                    .Params("car_id", carId)
                    .Params("status", status)
                    .Params("sign", Crypt.b(mContext, CAR_ID_KEY + carId + "status" + status))
                    .Obpost<String>()
                    .applySchedulersLifeLoading(this)
                    .map { BaseModel(it) }
                    .subscribe({
                               if (it.status) {
                            //刷新数据
                            carInfo!!.status = status
                            updateStatusButtons()
                            // The sticky post keeps the event for subscribers that register after
                            // it was sent.
                            EventBus.getDefault().postSticky(EventBusEvent.NEW_CAR_CHANGED)
                        }
                            showToast(it.msg)

                        }, {
                                HttpUtil.showError(mContext)
                                it.printStackTrace()
                            })
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so EventBus stops delivering follow and IM events to the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_new_car_sale_detail
    }

}
