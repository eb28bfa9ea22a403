package com.ralrevel.kotlin.modules.auction.deposit

import android.os.Bundle
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.DepositRefundInfo
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.NoScrollListView
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 保证金退还状态页
 */
class DepositRefundStateActivity : MVPActivity() {
    /**
     * Title shown in the bar is set in initViews; this only supplies the layout.
     */
    override fun getLayoutId() = R.layout.activity_deposit_refund_state
    fun initListeners() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("退还保证金")
    }

    override fun initData() {
        // The order id comes from the "orderID" extra that MyDepositActivity sets after a
        // successful refund request.
        HttpUtil.Builder("demo/auction/get_bond_refund_info")
                .Params("order_id", intent.getStringExtra("orderID"))
                .Obget()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe({ jsonString ->
                    val type = object : TypeToken<DepositRefundInfo>() {}.type
                    // Wildcard parameterized types are parsed by their raw type
                    val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                        type.rawType
                    } else {
                        // Any other type has its wildcards removed before being handed to Gson.
                        TypeUtils.removeTypeWildcards(type)
                    }
                    // Parsing happens only in the success callback; errors are just printed,
                    // leaving the views empty.
                    val refundInfo: DepositRefundInfo = Gson().fromJson<DepositRefundInfo>(jsonString, rawType)
                    showRefundInfo(refundInfo)
                }, { it.printStackTrace() })
    }

    fun showRefundInfo(info: DepositRefundInfo) {
        findViewById<TextView>(R.id.tv_state).text = info.status_msg
        findViewById<TextView>(R.id.tv_reason).text = info.desc
        findViewById<NoScrollListView>(R.id.ns_listview).adapter = PositionListViewAdapter(mContext)
                .setLayoutId(R.layout.item_question_answer)
                .withData(info.qa)
                .setConverter(PositionItemConverter<DepositRefundInfo.QaBean> { helper, item, position ->
                    val index = (position + 1).toString()
                    // Position is zero-based, so item 0 shows as "1.question".
                    helper.setText(R.id.tv_question, "$index.${item.question}")
                    helper.setText(R.id.tv_answer, item.answer)
                })
    }

}
