/*
 * The screen lists the user's saved car-search conditions from the server and lets each be edited
 * or deleted. initViews sets up the refresh layout: its refresh listener calls loadData(true), and
 * its adapter converter calls bindListData for each row. loadData fetches and parses the list,
 * then fills the layout. A confirmed delete posts to the server and refreshes the layout on
 * success. onRestart also refreshes, so changes made on the add screen show up.
 */
package com.ralrevel.kotlin.modules.personal_car

import android.os.Bundle
import android.view.View
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.PersonalCarCondition
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.activity_personal_car_condition_manager.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class PersonalCarConditionManagerActivity : MVPActivity() {

    /**
     * Page number sent with the next request. It is reset to 1 on refresh and incremented after
     * each non-null parse.
     */
    var currentPage = 1

    // Labels indexed by the condition's price code
    var priceOptions = arrayOf("不限价格", "10万以下", "20万以下", "20万以上")


    override fun getLayoutId(): Int {
        return R.layout.activity_personal_car_condition_manager
    }

    override fun initData() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("管理找车条件")
        ll_add.onClick {
            startActivity<PersonalCarAddConditionActivity>()
        }
        // Pull-to-refresh and load-more are switched off below, so the refresh() calls here, in
        // onRestart and after a delete start the loads.
        refresh_layout.setAdapter(ListViewAdapter<PersonalCarCondition>(context).setLayoutId(R.layout.item_personal_car_condition_manager_list).setConverter { h, item -> bindListData(h as Holder, item) }).setRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {

                loadData(true)
            }
        })
                .setEmptyTitle("您还未设置找车条件，请点击\n下方按钮设置")
                .setEmptyImage(R.drawable.img_no_setting)
                .setRefreshEnabled(false)
                .setLoadMoreEnabled(false)
                .refresh()

    }

    fun bindListData(holder: Holder, item: PersonalCarCondition) {
        holder.setText(R.id.tv_person_car_surce_city, item.cityName)
        holder.setText(R.id.tv_person_car_surce_brand_name, item.brandName)
        // The price code converted to Int indexes priceOptions, so 1 shows 10万以下. Only codes 0 to
        // 3 fall within the array.
        holder.setText(R.id.tv_person_car_surce_condition, item.yearName + " | " + priceOptions[item.price.toInt()])
        //删除
        holder.findView<View>(R.id.rl_delete).setOnClickListener {

            // The tap is tracked before the dialog opens, so it is counted even if the user then
            // declines.
            EventTracker(context).put("来源", "管理找车条件-删除")
                    .track("个人车源-删除找车条件")
            // Only the 是 button calls deleteCondition, with this row's conId.
            DialogBuilder2(context).hideTitleBar().setSureColor(R.color.blue)
                    .setMessage("是否删除此找车条件")
                    .setSureText("是")
                    .setSureListener { deleteCondition(item.conId) }.create()
                    .show()
        }

        //修改
        holder.findView<View>(R.id.rl_alter).setOnClickListener {
            // Opens the add screen with this condition passed under the key info.
            startActivity<PersonalCarAddConditionActivity>("info" to item)
        }
    }

    /**
     * Reloads whenever the user returns from another activity, such as the add screen.
     */
    override fun onRestart() {
        super.onRestart()
        refresh_layout.refresh()
    }

    fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            currentPage = 1
        }

        // trueStatus filters the response, so a false status skips the success handler entirely:
        // neither setData nor onRequestError runs.
        HttpUtil.Builder("pro/v1/car-src/condition")
                .Params("page", currentPage.toString() + "")
                .Obget()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }.filter { it.trueStatus(context) }.subscribe({ model ->

            val json = model.data
            val gson = Gson()
            val type = object : TypeToken<List<PersonalCarCondition>>() {}.type
            // Gson receives the parameterized type's rawType when TypeUtils supports it, and
            // otherwise the result of TypeUtils.toRawType.
            val rawType = if (type is ParameterizedType && TypeUtils.isSupported(type)) {
                type.rawType
            } else {
                TypeUtils.toRawType(type)
            }
            val list = gson.fromJson<List<PersonalCarCondition>>(json, rawType)
            // A null parse result ends in onRequestError. Otherwise the page advances, and a
            // refresh replaces the rows while a later page would be appended.
            list?.let {
                currentPage++
                if (isRefresh) {
                    refresh_layout.setData(list)
                } else {
                    refresh_layout.addData(list)
                }
            }
                    ?: refresh_layout.onRequestError()
        }, {
            e: Throwable ->
            e.printStackTrace()
            // Network or parsing errors reach the same error state as a null result.
            refresh_layout.onRequestError()
        })
    }

    /**
     * Posts opt del for the given id. The server message is shown whatever the status, and the
     * list reloads only when status is true.
     */
    fun deleteCondition(id: String) {

        HttpUtil.Builder("pro/v1/car-src/con_update")
                .Params("con_id", id)
                .Params("opt", "del")
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }.subscribe({ model ->
            showMessage(model.msg)
            if (model.status) refresh_layout.refresh()
        }, {
            e: Throwable ->
            e.printStackTrace()
            // A failed request shows the generic HttpUtil error instead of a server message.
            HttpUtil.showError(context)
        })
    }
}
