/*
 * Shows the user's submitted clue records in a paged, pull-to-refresh list, and lets a tap on a
 * valid record ask the server whether to open a detail route. initViews builds the adapter and
 * refresh layout, wires refresh and load-more to loadClueList, and starts the first refresh.
 * bindView fills each row and sends taps to clickClue. The page field is shared state:
 * loadClueList resets it to 1 on refresh and advances it after each successful response, so the
 * next load-more asks for the following page.
 */
package com.ralrevel.kotlin.modules.clue

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.toHtml
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.ClueRecord
import com.ralrevel.price.modules.MVPActivity
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.getBoolean
import com.peldevia.utillibrary.json.getString2
import com.peldevia.viewlibrary.refresh.NoDataView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class MyClueRecordListActivity : MVPActivity() {
    override fun getLayoutId() = R.layout.activity_my_clue_record_list

    override fun initData() {}

    /**
     * Next page to request. For example, after a refresh loads page 1 this becomes 2, so the
     * following load-more requests page 2.
     */
    var page = 1
    override fun initViews(savedInstanceState: Bundle?) {
        val title = this.intent.getStringExtra("title")
        // Falls back to the default title when none was passed
        setTitleText(pick(title.isNullOrBlank(), "我的线索", title))
        val layout = findViewById<RefreshLayout>(R.id.refresh_layout)
        // Each row is filled by bindView. The adapter is handed to the refresh layout, and the
        // empty view, listeners and the first refresh() are then set on what setAdapter returns.
        ListViewAdapter<ClueRecord>(context)
            .setLayoutId(R.layout.item_my_clue_record_list)
            .setConverter(::bindView)
                .let { layout.setAdapter(it) }
                .setEmptyView(NoDataView(context)
                        .setButtonBackground(R.drawable.round_btn)
                        .setButtonClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                EventTracker(context)
                                        .trackEvent("来源", "追车悬赏-我的线索页")
                                        .trackEvent("进入扫车牌找车页")
                                // The empty view's button only records tracking events and closes
                                // this screen.
                                finish()
                            }
                        }))
                .setEmptyTitle("暂无已提交线索")
                .setEmptySubtitle("点击扫车牌，提交线索")
                .setEmptyImage(R.drawable.img_no_personal_car_history)
                .setRefreshListener(object: OnRefreshListener{
                    // A refresh restarts from page 1, while load-more keeps the current page.
                    override fun onRefresh() = loadClueList(true)
                })
                .setLoadMoreListener(object: OnLoadMoreListener{
                    override fun LoadMore() = loadClueList(false)
                }).refresh()
    }

    fun bindView(holder: ViewHelper, item: ClueRecord) {
        holder.setText(R.id.tv_model_name, item.car_number)
        holder.setText(R.id.tv_date, item.time)
        holder.setText(R.id.tv_label, item.msg)
        // The label and its companion v_label view are hidden together whenever msg is null or
        // blank.
        holder.findView<TextView>(R.id.tv_label).showOrGone(!item.msg.isNullOrBlank())
        holder.findView<TextView>(R.id.v_label).showOrGone(!item.msg.isNullOrBlank())
        holder.itemView.setSingleClickListener {
            // Taps on records that are not valid are ignored, so no request is sent.
            if(!item.isIs_valid){
                return@setSingleClickListener
            }
            clickClue(item.clue_id)
        }
    }

    fun clickClue(clueId:String){
        // The response decides the outcome: a jump to a url, a toast with the content text, or a
        // toast with the server's msg when status is false.
        val observable = HttpUtil.Builder("pro/v1/clue-reward/click_clue")
                .Params("clue_id", clueId)
                .Obget()
        observable.let { it.applySchedulersLifeLoading(this) }
        .map { BaseModel(it) }
        .subscribe({ baseModel ->
            if(baseModel.status){
                // When need_jump is true but the url is blank, nothing happens.
                if(baseModel.data.getBoolean("need_jump")){
                    val url = baseModel.data.getString2("url")
                    if(!url.isNullOrBlank()){
                        EventTracker(context)
                            .trackEvent("来源","追车悬赏我的线索页")
                            .trackEvent("进入追车悬赏详情页")
                        Router.build(url).go(this)
                    }
                }else{
                    // A missing content value shows an empty toast.
                    showToast(baseModel.data.getString2("content") ?: "")
                }
            }else{
                showToast(baseModel.msg)
            }
        }, { throwable ->
            HttpUtil.showError(this)
            throwable.printStackTrace()
        })

    }

    fun loadClueList(isRefresh:Boolean){
        if(isRefresh){
            page = 1
        }
        // Pages hold 20 rows.
        val observable = HttpUtil.Builder("pro/v1/clue-reward/clue-list")
                .Params("page", page.toString())
                .Params("page_size","20")
                .Obget()
        observable.let { it.applySchedulersWithLife(this) }.map { BaseModel(it) }.subscribe({ baseModel ->
            if(baseModel.status){
                val type = object :TypeToken<List<ClueRecord>>(){}.type
                // Wildcard parameterized types are parsed by their raw type, others with wildcards removed
                val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                    type.rawType
                } else {
                    TypeUtils.removeWildcards(type)
                }
                // A missing "lists" value is parsed as "[]" and gives an empty list.
                val item = Gson().fromJson<List<ClueRecord>>(baseModel.data.getString2("lists") ?: "[]", rawType)
                // The page advances even when the returned page is empty.
                page ++
                if(isRefresh){
                    // A refresh replaces the rows, while load-more appends to them.
                    this.findViewById<RefreshLayout>(R.id.refresh_layout).setData(item)
                }else{
                    this.findViewById<RefreshLayout>(R.id.refresh_layout).addData(item)
                }
                val tvPullNumber = findViewById<TextView>(R.id.tv_pull_number)
                // Both counters are shown while the list holds rows; a load-more that returns an
                // empty page leaves them as they were.
                val showCounts = item.isNotEmpty() || (!isRefresh && tvPullNumber.visibility == View.VISIBLE)
                tvPullNumber.showOrGone(showCounts)
                findViewById<TextView>(R.id.tv_useful_number).showOrGone(showCounts)
                // Both counters are rewritten on every successful response, even while they are
                // hidden.
                tvPullNumber.text = ("累计提交线索  <font color='#333333'>"+baseModel.data.getString2("count")+"条</font>").toHtml()
                findViewById<TextView>(R.id.tv_useful_number).text = ("有效线索  <font color='#ff6600'>"+baseModel.data.getString2("valid_count")+"条</font>").toHtml()
            }else{
                 // Neither this failure path nor the error callback advances page, so a retry asks
                 // for the same page again.
                 this.findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
            }

        }, {
            it.printStackTrace()
            this.findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
        })
    }
}
