/*
 * Shows the user's saved car-search conditions behind a permission check, and lets the user add,
 * edit, delete and open them. initData, which onRestart also calls, asks AuthHelper for a code.
 * Code 0 reveals the list controls and calls fetchConditions, and the other known codes show the
 * auth panel instead. A delete is posted to the server and, on success, runs initData again, so
 * the list reloads through the same check. Network failures show a retry view that restarts at
 * initData, and a one-time guide overlay is laid over the content once the list has rows.
 */
package com.ralrevel.kotlin.modules.personal_car

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.auth.AuthRepository
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.getSharedBoolean
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.putSharedBoolean
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.PersonalCarCondition
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.modules.MVPActivity
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.utillibrary.json.ScreenUtils2
import rx.functions.Func1
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.activity_personage_car.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 个人车源
 */
class PersonalCarActivity : MVPActivity() {
    /**
     * This one instance is shared by all rows: bindViewData binds each row's SwipeLayout to it.
     */
    val swipeManager = SwipeItemManager()
    /**
     * Assigned in initViews; fetchConditions writes its data, so initViews must run before any
     * fetch.
     */
    lateinit var adapter: SBAdapter<PersonalCarCondition>
    /**
     * Indexed by a condition's price value in bindViewData, so price "0" to "3" pick these labels;
     * for example, price "2" shows the third label.
     */
    var priceOptions: Array<String> = arrayOf("不限价格", "10万以下", "20万以下", "20万以上")

    override fun getLayoutId(): Int {
        return R.layout.activity_personage_car
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("个人车源")
        titleBar.rightButton.text = "已购买车源"
        // initData hides this button until the permission code is 0, so it can only be tapped once
        // the list is available.
        titleBar.setRightClickListener {
            startActivity(Intent(mContext, PersonalCarMyListActivity::class.java))
            EventTracker(mContext).put("来源", "首页-已购买车源")
                    .track("个人车源-我的车源")
        }

        // This runs the same permission request as initData, but branches differently. Code 20
        // starts the certification flow, code 60 shows a fixed hint, and code 30 and all other
        // codes show the server's text.
        tv_go_auth.onClick {
            AuthHelper.checkPermissionV1(mContext, this@PersonalCarActivity, 5)
                    .subscribe({ model ->
                        hideLoading()
                        when (JsonUtils.getInt2(model.data, "code")) {
                            20 -> {
                                AuthRepository.loadCertAndRoute(mContext, this@PersonalCarActivity)
                            }
                            30 -> {
                                showMessage(JsonUtils.getString2(model.data, "text") ?: "")
                            }
                            60 -> {
                                showMessage("请联系店铺管理者进行认证")
                            }
                            else -> {
                                showMessage(JsonUtils.getString2(model.data, "text")!!)
                            }
                        }
                    }, {
                        hideLoading()
                        it.printStackTrace()
                        setupBadNetRetry()
                    })
        }

        ll_add.onClick {
            startActivity<PersonalCarAddConditionActivity>()
        }
        // Each PersonalCarCondition row is filled in by bindViewData.
        adapter = SBAdapter<PersonalCarCondition>(mContext).setLayoutId(R.layout.item_personage_car_condition_list).setConverter(this::bindViewData)
        lv_car.adapter = adapter
        lv_car.setOnItemClickListener { adapterView, view, i, l ->
            val condition = adapter.data[i]
            // The row is fetched again through the adapter so its SwipeLayout can be reached and
            // its open state checked.
            val itemView = adapter.getView(i, view, adapterView as ViewGroup)
            val swipeLayout = itemView.findViewById<SwipeLayout>(R.id.swipe_item_view)
            // an opened swipe item is only closed by the tap
            if (swipeLayout.openStatus == SwipeLayout.Status.Open) {
                swipeLayout.close(true)
                return@setOnItemClickListener
            }
            // count is compared as a number, so conditions with no matches are not opened: "0"
            // does nothing, while "12" opens the look screen with this conId.
            if (condition.count.toInt() > 0) {
                EventTracker(mContext).put("来源", "个人车源首页-查看车源").track("查看个人车源")
                startActivity<PersonalCarLookActivity>("conId" to condition.conId)
            }
        }
        // Banners load independently of the permission check.
        loadBanners()
    }

    fun bindViewData(holder: Holder, item: PersonalCarCondition) {
        holder.setText(R.id.tv_city, item.cityName)
        holder.setText(R.id.tv_car_name, item.brandName)
        // The year name and the price label are joined with " | ", for example "2015 | 10万以下" when
        // price is "1".
        holder.setText(R.id.tv_condition, "" + item.yearName + " | " + priceOptions[item.price.toInt()])
        if (item.count.toInt() > 0) {
            holder.getView<TextView>(R.id.tv_look).text = "查看车源"
            holder.getView<TextView>(R.id.tv_look).setTextColor(resources.getColor(R.color.white))
            holder.getView<TextView>(R.id.tv_look).setBackgroundResource(R.drawable.round_blue_back)
            // Counts above 999 are capped, so "1500" shows "999+" and "42" shows "42"; the number
            // is coloured through the HTML font tag.
            val count = if (item.count.toInt() > 999) "999+" else item.count
            holder.getView<TextView>(R.id.tv_number).text = Html.fromHtml("共<font color='#ff6600'>$count</font>条车源")
        } else {
            holder.getView<TextView>(R.id.tv_look).text = "正在找车"
            holder.getView<TextView>(R.id.tv_look).setTextColor(resources.getColor(R.color.gray999999))
            holder.getView<TextView>(R.id.tv_look).setBackgroundResource(R.drawable.round_e5e5e5_radius_2dp)
            holder.getView<TextView>(R.id.tv_number).text = "暂无车源"
        }
        // Binding happens every time a row is converted, so every displayed row's SwipeLayout goes
        // through swipeManager.
        val b = holder.getView<SwipeLayout>(R.id.swipe_item_view)
        swipeManager.bind(b)
        // Edit closes the swipe first, then opens the add-condition screen with the item passed as
        // "info".
        holder.getView<View>(R.id.tv_alter).setOnClickListener {
            b.close()
            startActivity<PersonalCarAddConditionActivity>("info" to item)
        }
        // The dialog must be confirmed before deleteCondition runs; cancelling only closes the
        // swipe.
        holder.getView<View>(R.id.tv_delete).setOnClickListener {
            EventTracker(mContext).put("来源", "管理找车条件-删除").track("个人车源-删除找车条件")
            DialogBuilder2(mContext).setTitle("是否确定删除？").setSureColor(R.color.blue)
                    .setMessage("删除后您将不再收到此条件的个人车源更新信息")
                    .setSureText("删除")
                    .setSureListener {
                        deleteCondition(item.conId)
                    }.setCancelListener {
                        b.close()
                    }.create().show()
        }
    }

    /**
     * Posts con_id with opt=del. The server message is shown whatever the status, and only a true
     * status reloads through initData, which repeats the permission check before fetching again.
     */
    fun deleteCondition(id: String) {
        HttpUtil.Builder("pro/v1/car-src/con_update").Params("con_id", id).Params("opt", "del")
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map(UpdateResponseMapper)
                .subscribe({ model ->
                    showMessage(model.msg)
                    if (model.status) {
                        initData()
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    HttpUtil.showError(mContext)
                })
    }

    /**
     * Wraps the raw response string in a BaseModel so the subscriber can read msg and status.
     */
    private object UpdateResponseMapper : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel {
            return BaseModel(s)
        }
    }

    private fun loadBanners() {
        // Only a non-null, non-empty result is shown; errors are printed and the banner view is
        // left as it was.
        BannerHelper.fetchHomeBanners("9").subscribe({ banners ->
            if (banners != null && banners.size > 0) {
                BannerHelper.showBanners(banner, banners)
            }
        }, {
            it.printStackTrace()
        })
    }

    /**
     * Coming back from the add, edit or look screens reloads everything, so changes made there
     * appear in the list.
     */
    override fun onRestart() {
        super.onRestart()
        initData()
    }

    /**
     * The right button and the add row are hidden first and the loading view is shown; only code 0
     * brings the hidden controls back.
     */
    override fun initData() {
        titleBar.hideRightButton()
        goneView(ll_add)
        showLoading()
        AuthHelper.checkPermissionV1(mContext, this@PersonalCarActivity, 5)
                .subscribe({ model ->
                    hideLoading()
                    // code 0 opens the condition list, the other known codes show the auth hint
                    when (JsonUtils.getInt2(model.data, "code")) {
                        // Besides fetching, code 0 hides the auth panel; the non-zero codes below
                        // never hide the list views themselves.
                        0 -> {
                            fetchConditions()
                            titleBar.showRightButton()
                            showView(ll_add)
                            goneView(ll_auth)
                        }
                        20 -> {
                            showView(ll_auth)
                            showView(tv_go_auth)
                            tv_msg.text = JsonUtils.getString2(model.data, "text")
                        }
                        30 -> {
                            showView(ll_auth)
                            tv_msg.text = JsonUtils.getString2(model.data, "text")
                        }
                        // Code 60 behaves like 20 here, showing the go-auth button, while code 30
                        // shows only the message.
                        60 -> {
                            showView(ll_auth)
                            showView(tv_go_auth)
                            tv_msg.text = JsonUtils.getString2(model.data, "text")
                        }
                        else -> {
                            // Unknown codes only show a toast-style message and leave the auth
                            // panel and list controls hidden.
                            showMessage(JsonUtils.getString2(model.data, "text")!!)
                        }
                    }
                }, {
                    hideLoading()
                    it.printStackTrace()
                    setupBadNetRetry()
                })
    }

    /**
     * Fetches the conditions and drops any response whose trueStatus check fails before parsing
     * model.data as a list of conditions.
     */
    private fun fetchConditions() {
        HttpUtil.Builder("pro/v1/car-src/condition")
                .Obget()
                .applySchedulersLifeLoading(this@PersonalCarActivity)
                .map(ConditionResponseMapper)
                .filter { model -> model.trueStatus(mContext) }
                .subscribe({ model ->
                    val type = object : TypeToken<List<PersonalCarCondition>>() {}.type
                    // wildcard generic types are reduced before they are handed to Gson
                    val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeTypeWildcards(type)
                    val list = Gson().fromJson<List<PersonalCarCondition>>(model.data, rawType)
                    adapter.data = list
                    // Only a non-empty list tries the guide overlay; an empty list shows the
                    // no-data view instead.
                    if (list.isNotEmpty()) {
                        buildGuideOverlay()
                        goneView(ll_no_data)
                    } else {
                        showView(ll_no_data)
                    }
                }, {
                    it.printStackTrace()
                    setupBadNetRetry()
                })
    }

    private object ConditionResponseMapper : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel {
            return BaseModel(s)
        }
    }

    /**
     * Every call installs a fresh click listener; a tap hides the view and restarts from initData,
     * so the permission check runs again.
     */
    private fun setupBadNetRetry() {
        showBadNetworkView()
        badNetworkView.onClick {
            goneView(badNetworkView)
            initData()
        }
    }


    /**
     * Stops the overlay from being added twice by one activity instance, since each reload through
     * onRestart calls fetchConditions again; the shared-preference flag covers later launches.
     */
    private var guideOverlayShown = false

    /**
     *
     * 个人车源指引图
     */
    private fun buildGuideOverlay() {
        // The key joins NetworkUtil.h's value with the class name, so the seen-flag is stored per
        // distinct value of that call.
        val key = "${NetworkUtil.h(mContext)}$localClassName"
        val flag = (this@PersonalCarActivity).getSharedBoolean(key, false)
        if (flag || guideOverlayShown) return
        val contentView = window.decorView.findViewById(android.R.id.content) as FrameLayout
        val btnImg = ImageView(mContext).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.img_personal_car_guide)
        }
        // The full-screen guide image fills the content frame; knowImg is added after it, so it
        // draws on top and receives taps.
        contentView.addView(btnImg, FrameLayout.LayoutParams(org.jetbrains.anko.matchParent, org.jetbrains.anko.matchParent))
        val knowImg = ImageView(mContext).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.drawable.img_personal_car_guide_know)
        }
        // Tapping removes both images and saves the flag, so later loads return early at the check
        // above.
        knowImg.onClick {
            contentView.removeView(btnImg)
            contentView.removeView(knowImg)
            (this@PersonalCarActivity).putSharedBoolean(key, true)
        }
        // The 88.5 by 41 dip size is used again in the left-margin formula below; if one changes,
        // the other must too, or the image will no longer be centred.
        val params = FrameLayout.LayoutParams(this@PersonalCarActivity.dip(88.5f), this@PersonalCarActivity.dip(41))
        // The image is centered horizontally and placed two thirds of the way down. For example,
        // A screen width of 1080 with an image width of 264 gives a left margin of (1080 - 264) *
        // 0.5 = 408, and a screen height of 1920 gives a top margin of 1280.
        params.setMargins(((ScreenUtils2.getScreenWidth(this@PersonalCarActivity) - this@PersonalCarActivity.dip(88.5f)) * 0.5f).toInt(), (ScreenUtils2.getScreenHeight(this@PersonalCarActivity).toFloat() * 2 / 3).toInt(), 0, 0)
        contentView.addView(knowImg, params)
        // Set after both views are attached, so repeated calls from this instance return early.
        guideOverlayShown = true
    }
}
