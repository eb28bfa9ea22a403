/*
 * Shows a preview card of a car from a SellHelpDetailInfo.Info passed in the intent. initViews
 * hides the title bar, clears the content background and wires the two buttons. initData then
 * fills the text views from MessageFormat patterns and loads the car image.
 */
package com.ralrevel.kotlin.modules.sellhelp

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralrevel.price.R
import com.ralrevel.price.data.sellhelp.SellHelpDetailInfo
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.ImageUtil
import java.text.MessageFormat

class SellHelpPreviewActivity : MVPActivity() {

    /**
     * Read once in initData; it stays null when the extra is missing, and every use is null-safe.
     */
    private var info: SellHelpDetailInfo.Info? = null
    /**
     * MessageFormat patterns: {0} and {1} are replaced by the arguments in order, and a null
     * argument prints as "null".
     */
    private val shangpaiTimeFormat = "{0} 上牌 | {1} "
    private val preferPriceFormat = "指导价 {0} "
    private val helpPriceFormat = "{0} 万元"
    private val deducePriceFormat = "直降 {0} 万"

    override fun getLayoutId(): Int {
        return R.layout.activity_sell_help_preview
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("改价发朋友圈")

        titleBar.visibility = View.GONE
        contentLayout.setBackgroundColor(resources.getColor(android.R.color.transparent))

        (findViewById<Button>(R.id.btn_confirm))!!.setOnClickListener { this@SellHelpPreviewActivity.confirm() }
        (findViewById<Button>(R.id.btn_cancel))!!.setOnClickListener { this@SellHelpPreviewActivity.finish() }
    }

    fun releaseViews() {

    }

    override fun initData() {
        // Without extras, the views keep their layout defaults.
        if (intent.extras == null) {
            Log.e("initData", "null extra")
            return
        }

        info = intent.extras!!.getSerializable("extra_car_info") as SellHelpDetailInfo.Info?
        (findViewById<TextView>(R.id.car_preview_desc)).text = info?.model_name
        val shangpaiContent = MessageFormat.format(shangpaiTimeFormat, info?.reg_date, info?.city_name)
        (findViewById<TextView>(R.id.car_preview_shangpai_time)).text = shangpaiContent
        val helpContent = MessageFormat.format(helpPriceFormat, info?.price)
        (findViewById<TextView>(R.id.car_preview_help_price)).text = helpContent
        // A guide price of exactly "0.00" shows a fixed text instead of a number; any other value
        // gets the unit appended.
        val price = if (info?.model_price == "0.00") "面议" else info?.model_price + "万"
        val preferContent = MessageFormat.format(preferPriceFormat, price)
        (findViewById<TextView>(R.id.car_preview_prefer_price)).text = preferContent
        // The cut is the guide price minus the help price, and 0 when the guide price is missing or
        // "0.00".
        val cut = info?.model_price?.toFloatOrNull()?.takeIf { it > 0f }?.minus(info?.price?.toFloatOrNull() ?: 0f) ?: 0f
        // Example: guide "12.50" and help "10.00" give 2.5, shown as "2.50"; a help price above
        // the guide price gives a negative cut.
        val deContent = MessageFormat.format(deducePriceFormat, String.format("%.2f", cut))
        (findViewById<TextView>(R.id.car_preview_de_price)).text = deContent

        ImageUtil.getImageLoader(context).displayImage(info?.img_url, findViewById<ImageView>(R.id.iv_preview_car))
    }

    private fun confirm() {

    }

}
