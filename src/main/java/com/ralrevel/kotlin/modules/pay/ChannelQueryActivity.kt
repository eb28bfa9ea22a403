/*
 * Shows the partner channels for an order and sends the user on to pay through the chosen one.
 * initData reads a ChannelPrice from the launching intent and fills the brand header, the tips
 * text and the channel list. Tapping a channel logs a tracking event, then opens OrderSureActivity
 * with the order extras this screen was started with plus that channel's id. When that screen
 * returns a result, this one copies a few fields into its own OK result and closes, so the result
 * passes through to whoever started it.
 */
package com.ralrevel.kotlin.modules.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ralrevel.kotlin.data.Channel
import com.ralrevel.kotlin.data.ChannelPrice
import com.ralrevel.kotlin.data.PremiumChannel
import com.ralrevel.kotlin.modules.maintenance.MaintenanceOrderActions
import com.ralrevel.kotlin.modules.pricetool.PriceToolFragment
import com.ralrevel.kotlin.modules.vehicle_situation.VehicleSituationManager
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.activity_channel_query.*

class ChannelQueryActivity : MVPActivity() {

    override fun getLayoutId(): Int = R.layout.activity_channel_query

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("合作渠道查询")
    }

    override fun initData() {
        val channelPrice = intent.getParcelableExtra<ChannelPrice>(ChannelPriceQuery.channelPriceKey)
        // If the extra is missing, or its base_info, channel_list or tips is null, the method
        // returns here and the views stay unfilled.
        val content = channelPrice?.base_info ?: return
        val channels = channelPrice.channel_list ?: return
        val tips = channelPrice.tips ?: return
        iv_brand.loadImage(content.brand_icon)
        // The icon view is hidden when the URL is blank, so no empty image slot is shown.
        iv_brand.showOrGone(content.brand_icon.isNotBlank())
        tv_order_title.text = content.brand_name
        tv_order_subtitle.text = content.subtitle
        tv_channel_desc.text = tips.desc
        tv_channel_hint_desc.text = tips.explain
        tv_channel_hint_desc.setSingleClickListener {

            // The dialog gets the tips title and content, with an empty first argument.
            val channelInfo = PremiumChannel("", tips.title, tips.content)
            PayPremiumDialogFragment
                    .newInstance(channelInfo)
                    .show(supportFragmentManager, PayPremiumDialogFragment.tag)

        }

        showChannels(channels)
    }

    private fun showChannels(channels: List<Channel>) {
        rv_channel.isNestedScrollingEnabled = false
        rv_channel.adapter = RPAdapter<Channel>(this)
                .setLayoutId(R.layout.channel_query_item)
                .withData(channels)
                .setConverter { helper, item, position ->

                    helper.setText(R.id.tv_channel_name, item.name)
                    helper.setText(R.id.tv_channel_price, item.price)
                    helper.setText(R.id.tv_channel_content, item.desc)
                    // The description view is hidden when the text is blank, so the row takes no
                    // space for it.
                    helper.findView<TextView>(R.id.tv_channel_content).showOrGone(item.desc.isNotBlank())

                    helper.itemView.setSingleClickListener {
                        EventTracker(this@ChannelQueryActivity)
                                .addParam("来源", "合作渠道查询选择页")
                                .addParam("多渠道选择顺序", "${position + 1}")
                                .track(getEntryLabel())

                        val intent = Intent(this@ChannelQueryActivity, OrderSureActivity::class.java)
                        // The type, order_id and payLabel extras come from the intent that
                        // launched this activity and are passed on unchanged, with the tapped
                        // channel's id added.
                        intent.putExtra("type", getIntent().getStringExtra("type"))
                        intent.putExtra("order_id", getIntent().getStringExtra("order_id"))
                        intent.putExtra("payLabel", getIntent().getStringExtra("payLabel"))
                        intent.putExtra("channel_id", item.id)
                        QQResult.startForResult(this, intent)
                                .onResult(OnResultListener {
                                    // The returned data is first turned into this activity's
                                    // result, and only then does the activity close, so the caller
                                    // receives it.
                                    setResultFromIntent(it)
                                    finish()
                                }, FinishListener {
                                }
                                )
                    }
                }
    }

    // An extension property that holds a lambda, called as getEntryLabel(). It matches the "type"
    // extra against three known values to pick a page name. Any other value, or no value, gives an
    // empty name, and the label is then just the prefix.
    private val Activity.getEntryLabel: () -> String
        get() = {
            val type = getIntent().getStringExtra("type")
            val typeName = when (type) {
                VehicleSituationManager.businessName -> "综合车况查询支付页"
                MaintenanceOrderActions.orderType -> "维保查询支付页"
                PriceToolFragment.getTabIndex() -> "车况定价支付页"
                else -> ""
            }
            "进入$typeName"
        }

    // Only order_id, vin and type are copied into the result, and it is always reported as
    // RESULT_OK. Any other extras in the returned data are dropped.
    fun setResultFromIntent(data: Intent) {
        val intent = Intent()
        intent.putExtra("order_id", data.getStringExtra("order_id"))
        intent.putExtra("vin", data.getStringExtra("vin"))
        intent.putExtra("type", data.getStringExtra("type"))
        setResult(Activity.RESULT_OK, intent)
    }
}
