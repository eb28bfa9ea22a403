/*
 * Shows a paged list of invite rebate records under two header labels filled from intent extras.
 * initViews wires the list adapter to RecordConverter and gives it refresh and load-more
 * listeners, which both call fetchRecords. initData fills the labels and starts the first refresh.
 * fetchRecords posts the page number, wraps the response in a BaseModel through
 * InviteResponseMapper, and parses its "list" field into Invite.Record items. It then replaces or
 * extends the shown rows. The page field is shared state: refresh resets it and each successful
 * response advances it.
 */
package com.ralrevel.kotlin.modules.my.invite

import android.os.Bundle
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.Invite
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import kotlinx.android.synthetic.main.activity_invite_detail.*
import rx.functions.Func1
import java.lang.reflect.ParameterizedType

class InviteDetailActivity : MVPActivity() {

    companion object {
        /**
         * Wraps the raw response string in a BaseModel so the subscriber can check its status and
         * read its data.
         */
        object InviteResponseMapper : Func1<String, BaseModel> {
            override fun call(tResponse: String): BaseModel {
                return BaseModel(tResponse)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_detail
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("我的邀请记录")

        // The adapter is typed Any, so RecordConverter casts each item back to Invite.Record; both
        // listeners use fetchRecords and differ only in the refresh flag.
        rv_record.setAdapter(ListViewAdapter<Any>(context).setLayoutId(R.layout.item_invite_record)
                .setConverter(RecordConverter))
                .setLoadMoreListener {
                    fetchRecords(refresh = false)
                }.setRefreshListener {
                    fetchRecords(refresh = true)
                }
                .setEmptyTitle("暂无邀请记录")
                .setEmptyImage(R.drawable.ic_no_make_price_order)
    }

    override fun initData() {
        tv_invite_count.text = intent.getStringExtra("count") + "人"
        tv_invite_coin.text = intent.getStringExtra("coin") + "个"
        fetchRecords(refresh = true)
    }

    /**
     * Next page to request: 1 after a refresh, then raised by one per successful response, so a
     * load-more after a failed request asks for the same page again.
     */
    var page = 1

    private fun fetchRecords(refresh: Boolean = true) {
        if (refresh) {
            page = 1
        }
        // A load-more sends page as it stands, relying on the last success to have advanced it;
        // after a refresh loads page 1, the field holds 2.
        HttpUtil.Builder("pro/v1/membership/rebate_list")
                .Params("page", page.toString())
                .Obpost()
                .applySchedulersWithLife(this)
                .map(InviteResponseMapper)
                .subscribe({
                    if (it.trueStatus(context)) {
                        page++
                        val list = JsonUtils.getString2(it!!.data, "list") ?: "[]"
                        val type = object : TypeToken<List<Invite.Record>>() {}.type
                        // Parameterized types with wildcard arguments are parsed by their raw type
                        val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                            type.rawType
                        } else {
                            TypeUtils.removeTypeWildcards(type)
                        }
                        val l = Gson().fromJson<List<Invite.Record>>(list, rawType)
                        // On refresh the parsed list replaces all rows; on load-more it is
                        // appended after the rows of earlier pages.
                        if (refresh) {
                            rv_record.setData(l)
                        } else {
                            rv_record.addData(l)
                        }
                    }
                }) {
                    // Page is left unchanged on failure, so the next load-more retries the same
                    // page.
                    HttpUtil.showError(context)
                    dismissDialog()
                    it.printStackTrace()
                }
    }


    object RecordConverter : ItemConverter<Any> {
        override fun convert(viewHelper: ViewHelper, o: Any) {
            bindRecord(viewHelper, o as Invite.Record)
        }

        private fun bindRecord(viewHelper: ViewHelper, record: Invite.Record) {
            // The name column shows the friend label followed by the record's tel value.
            viewHelper.setText(R.id.tv_name, "好友" + record.tel)
            viewHelper.setText(R.id.tv_time, record.timestamp)
            viewHelper.setText(R.id.tv_type, record.rebateTypeDesc)
            viewHelper.setText(R.id.tv_desc, record.rebateAmountDesc)
        }
    }

}
