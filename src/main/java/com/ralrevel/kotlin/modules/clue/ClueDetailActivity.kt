/*
 * Fetches one vehicle's detail using the "id" extra, parses it into a ClueDetail kept in
 * clueDetail, and binds its fields to the layout's views. The detail and expand lists go through
 * fillTable into two tables. The other section is hidden when expand is null or empty. The add
 * button does nothing until clueDetail is set; after that it opens ClueAddActivity, and once that
 * screen reports back this one returns RESULT_OK and closes.
 */
package com.ralrevel.kotlin.modules.clue

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.ClueDetail
import com.ralrevel.price.data.Item
import com.ralrevel.price.modules.MVPActivity
import com.branerio.result.ActivityResultStarter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.activity_cule_detail.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ClueDetailActivity : MVPActivity() {

    /**
     * If the request fails, only the stack trace is printed. The views keep their layout state and
     * clueDetail stays null, so the add button stays inert.
     */
    override fun initData() {
        (
            HttpUtil.Builder("pro/v1/collection/car-detail")
                .Params("car_id", intent.getStringExtra("id"))
                .Obget()
        ).applySchedulersLifeLoadingSuccess(this)
            .subscribe({
                // Resolve the Gson target type, stripping wildcard type arguments
                val type = object : TypeToken<ClueDetail>() {}.type
                // ClueDetail is not generic, so its TypeToken type is a plain Class rather than a
                // ParameterizedType. The else branch hands it to removeTypeWildcards before Gson
                // parses the raw response into it.
                clueDetail = Gson().fromJson(
                    it,
                    if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                )
                tv_plate.text = clueDetail?.plateNum
                tv_plate_key.text = clueDetail?.plateKey
                // The service label and price are filled and shown only when servicePrice is
                // non-empty; otherwise both views keep whatever visibility the layout gives them.
                if (clueDetail?.servicePrice.isNotEmptyStr()) {
                    tv_service_key.text = clueDetail?.servicePricekey
                    tv_service_price.text = clueDetail?.servicePrice
                    tv_service_key.showView()
                    tv_service_price.showView()
                }
                tv_price.text = clueDetail?.price
                tv_price_key.text = clueDetail?.pricekey
                if (clueDetail?.clueUsernum.isNotEmptyStr()) {
                    tv_number.showView()
                    tv_number.text = clueDetail?.clueUsernum
                }
                clueDetail?.detail?.let { if (it.isNotEmpty()) fillTable(it, tl_car_info) }
                val expand = clueDetail?.expand
                // An empty detail list just leaves its table as laid out, but a null or empty
                // expand hides the divider, the heading and the table together.
                if (expand != null && expand.isNotEmpty()) fillTable(expand, tl_other) else {
                    v_other.goneView()
                    tv_other.goneView()
                    tl_other.goneView()
                }
            }, { it.printStackTrace() })
    }

    /**
     * Appends one TableRow per Item without clearing the table first, so calling it twice on the
     * same table duplicates the rows; an empty list adds nothing.
     */
    fun fillTable(list: List<Item>, table_layout: TableLayout) {
        list.forEach { item ->
            val row = TableRow(context)
            // Name column: 86dp wide, with a 10dp top margin and 15dp left padding.
            TextView(context)
                .apply {
                    text = item.name
                    textSize = 14f
                    includeFontPadding = false
                    setPadding(this@ClueDetailActivity.dip(15), 0, 0, 0)
                    textColor = this@ClueDetailActivity.resources.getColor(R.color.gray_999999)
                    row.addView(
                        this,
                        TableRow.LayoutParams(this@ClueDetailActivity.dip(86), wrapContent)
                            .apply { setMargins(0, this@ClueDetailActivity.dip(10), 0, 0) })
                }
            // Value column: the same 86dp width and 10dp top margin, but with a 15dp right margin
            // instead of left padding.
            TextView(context)
                .apply {
                    text = item.value
                    textSize = 14f
                    includeFontPadding = false
                    textColor = this@ClueDetailActivity.resources.getColor(R.color.gray_333333)
                    row.addView(
                        this,
                        TableRow.LayoutParams(this@ClueDetailActivity.dip(86), wrapContent)
                            .apply {
                                setMargins(0, this@ClueDetailActivity.dip(10), this@ClueDetailActivity.dip(15), 0)
                            })
                }
            table_layout.addView(row)
        }
    }

    override fun getLayoutId(): Int =
        R.layout.activity_cule_detail

    /**
     * Stays null until the detail request succeeds; the add button checks it before navigating.
     */
    var clueDetail: ClueDetail? = null

    fun onSetupComplete() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("车辆详情")

        tv_add.onClick {
            clueDetail ?: return@onClick
            EventTracker(context)
                .addParam("来源", "催收车辆详情")
                .log("进入催收线索提交页")
            // Passes the loaded detail to ClueAddActivity under "info", with the result
            // subscription bound to this activity's DESTROY event. When it emits, this screen sets
            // RESULT_OK with an empty Intent and finishes.
            ActivityResultStarter.with(this@ClueDetailActivity)
                .request(Intent(this@ClueDetailActivity, ClueAddActivity::class.java), *arrayOf("info" to clueDetail!!))
                .compose(bindUntilEvent<Intent>(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe({
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }, { it.printStackTrace() })
        }

    }

}
