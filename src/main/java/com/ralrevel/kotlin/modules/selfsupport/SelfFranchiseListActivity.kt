/*
 * Shows a paged list of self-support cars fetched from a URL passed in the launching intent, with
 * a phone icon in the title bar that opens a customer-service call dialog. initData reads the
 * title and url extras and starts a refresh on the refresh layout. Its refresh listener calls
 * loadList(true) and its load-more listener calls loadList(false). loadList posts page and
 * page_size, then replaces or appends the records and advances page. bindView fills each row and
 * opens the car's link in a web view when the row is tapped.
 */
package com.ralrevel.kotlin.modules.selfsupport

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.ext.PhoneExt
import com.ralrevel.kotlin.util.loadImageWithError
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.selfsupport.SelfSupportCarInfo
import com.ralrevel.price.data.selfsupport.SelfSupportCarListInfo
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.viewlibrary.refresh.RefreshLayout
import kotlinx.android.synthetic.main.activity_self_franchise_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.MessageFormat
import java.text.ParseException
import java.text.SimpleDateFormat

@SuppressLint("SimpleDateFormat")
class SelfFranchiseListActivity : MVPActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_self_franchise_list
    }

    /**
     * Assigned from the "url" intent extra in initData. Being lateinit, reading it before that
     * assignment throws, so loadList must not run earlier.
     */
    lateinit var url: String

    /**
     * Input pattern for formatDate, created on first use.
     */
    private val dayFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd") }

    private val monthFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM") }

    /**
     * Keeps only the year and month of a yyyy-MM-dd string by parsing with dayFormat and
     * re-formatting with monthFormat. Input that does not match throws ParseException.
     */
    @Throws(ParseException::class)
    fun formatDate(s: String?): String {
        val date = dayFormat.parse(s)
        return monthFormat.format(date)
    }

    /**
     * Next page to request, starting at 1. A refresh resets it to 1, and it grows only after a
     * successful response with non-null records.
     */
    var page = 1

    override fun initData() {
        setTitleText(intent.getStringExtra("title"))
        url = intent.getStringExtra("url")
        // Comes after url is assigned, because the refresh this starts leads to loadList, which
        // reads url.
        findViewById<RefreshLayout>(R.id.refresh_layout).refresh()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Customer service phone icon on the right of the title bar
        val telImg = ImageView(context)
        telImg.setImageResource(R.drawable.ic_service_tel)
        // An 18dp square, centered vertically and pinned to the right edge of the title bar with a
        // 15dp right margin.
        val layoutParamsTel = RelativeLayout.LayoutParams(this.dip(18), this.dip(18))
                .apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    setMargins(0, 0, this@SelfFranchiseListActivity.dip(15), 0)
                }
        titleBar.addView(telImg, layoutParamsTel)
        // Logs a tracking event, then shows a dialog whose message is the ensureSale number. Its
        // confirm button dials that same number.
        telImg.onClick {
            EventTracker(context)
                    .addParam("来源", "自营专场页icon")
                    .track("自营电话联系客服")
            DialogBuilder2(context)
                    .setTitle("联系客服")
                    .setMessage(OnlineInfoHelp.getOnLineInfo().tels.ensureSale)
                    .setSureText("确定")
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureListener(View.OnClickListener {
                        PhoneExt.callPhone(this@SelfFranchiseListActivity, OnlineInfoHelp.getOnLineInfo().tels.ensureSale)
                    })
                    .create().show()
        }
        // Each row uses item_self_support and is filled by bindView. The empty text and image are
        // supplied for when the list has no data.
        refresh_layout
                .setAdapter(ListViewAdapter<SelfSupportCarInfo>(context).setLayoutId(R.layout.item_self_support)
                        .setConverter { h, item -> bindView(h as Holder, item) })
                .setEmptyTitle("非常抱歉，还在准备你想要的车！")
                .setEmptyImage(R.drawable.img_no_car)
                .setRefreshListener(object : com.peldevia.viewlibrary.refresh.listener.OnRefreshListener {
                    override fun onRefresh() {
                        loadList(true)
                    }
                })
                .setLoadMoreListener(object : com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener {
                    override fun LoadMore() {
                        loadList(false)
                    }
                })
    }

    fun bindView(holder: Holder, data: SelfSupportCarInfo) {
        holder.setText(R.id.tv_title, data.model_name)
        val img = holder.getView<ImageView>(R.id.iv_image)
        loadImageWithError(img, data.pic_url, R.drawable.image_replace)
        // Joins registration date, mileage in 万公里 and city. For example, mileage 3.5 gives
        // "…上牌-3.5万公里-" followed by the city name.
        holder.setText(R.id.tv_info, data.reg_date + " 上牌-" + data.mileage + "万公里-" + data.city_name)
        // Sends two tracking events with the same name, one carrying the car id and one carrying
        // the source, before opening data.link.
        holder.itemView.onClick {
            EventTracker(context)
                    .addParam("车辆ID", data.task_id.toString())
                    .track("进入自营车源详情")
            EventTracker(context)
                    .addParam("来源", "卡片专场列表")
                    .track("进入自营车源详情")
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this@SelfFranchiseListActivity,
                    SimpleWebViewActivity::class.java,
                    arrayOf("url" to data.link))
        }
        val grade = holder.getView<TextView>(R.id.tv_car_grade)
        // Visibility is set in both branches, so the badge state depends only on the current item.
        if (data.vehicle_condition_level.isNotEmpty()) {
            grade.visibility = View.VISIBLE
            grade.text = Html.fromHtml(MessageFormat.format("车况评级：<b>{0}</b>", data.vehicle_condition_level))//TODO to string
            // Only A to D change the text color and background. Any other non-empty level still
            // shows its text but leaves the view's existing color and background unchanged.
            when {
                data.vehicle_condition_level == "A" -> {
                    grade.setTextColor(Color.parseColor("#2a8cff"))
                    grade.setBackgroundResource(R.drawable.shape_self_support_grade_a)
                }
                data.vehicle_condition_level == "B" -> {
                    grade.setTextColor(Color.parseColor("#00c863"))
                    grade.setBackgroundResource(R.drawable.shape_self_support_grade_b)
                }
                data.vehicle_condition_level == "C" -> {
                    grade.setTextColor(Color.parseColor("#ffa800"))
                    grade.setBackgroundResource(R.drawable.shape_self_support_grade_c)
                }
                data.vehicle_condition_level == "D" -> {
                    grade.setTextColor(Color.parseColor("#ff4433"))
                    grade.setBackgroundResource(R.drawable.shape_self_support_grade_d)
                }
            }

        } else {
            grade.visibility = View.GONE
        }

    }


    fun loadList(isRefresh: Boolean) {
        // Resetting before the request is built makes a refresh always fetch the first page.
        if (isRefresh) page = 1
        HttpUtil.Builder(url)
                .Params("page", page.toString())
                .Params("page_size", pageSize)
                .Obpost()
                .applySchedulers()
                .subscribe({
                    val baseModel = BaseModel2(it as String)
                    // A code of 1 means success. Any other code reports an error to the layout and
                    // leaves page unchanged.
                    if (baseModel.code == 1) {
                        val info = JsonUtils.fromJson(baseModel.data.toString(), SelfSupportCarListInfo::class.java) as SelfSupportCarListInfo
                        // Null records change neither the list nor page, and no error is reported.
                        if (info.records != null) {
                            if (isRefresh) {
                                refresh_layout.setData(info.records)
                            } else {
                                refresh_layout.addData(info.records)
                            }
                            // Advances only after data is applied. For example, after a refresh
                            // page becomes 2, so the next load-more asks for page 2.
                            page++
                        }
                    } else {
                        refresh_layout.onRequestError()
                    }
                }, {
                    // A failed request reports the error to the layout and keeps page as it was,
                    // so a retry asks for the same page.
                    it.printStackTrace()
                    refresh_layout.onRequestError()
                })
    }

    /**
     * Sent as a string, and it is not changed after construction.
     */
    val pageSize: String = "20"
}
