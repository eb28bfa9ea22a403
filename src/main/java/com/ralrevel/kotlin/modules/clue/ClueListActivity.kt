/*
 * Shows a paged, filterable list of reward clue vehicles, with a plate search that opens a clue's
 * detail. initViews wires the list, the price and city filters, the search box and the scan
 * button. Each filter change and each pull-to-refresh calls loadData(true), and scrolling to the
 * end calls loadData(false). loadData keeps page, priceList and instructionUrl up to date; the
 * price popup and the intro link read the last two. bindView renders each ClueInfo row. A plate
 * search goes through checkCollectionSearch, which opens the detail screen or shows an auth
 * dialog.
 */
package com.ralrevel.kotlin.modules.clue

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.jakewharton.rxbinding.widget.RxTextView
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.toCityObservable
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.auth.AuthRepository
import com.ralrevel.kotlin.modules.ocr.OCRActivity
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.gson.isWildcard
import com.ralrevel.kotlin.util.gson.removeTypeWildcards
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.ClueInfo
import com.ralrevel.price.data.Item
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.KeyboardUtil
import com.ralrevel.price.util.UIUtil
import com.common.crypt.Crypt
import com.branerio.permission.Permissions
import com.branerio.result.ActivityResultStarter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.JsonUtils
import kotlinx.android.synthetic.main.activity_collection_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import java.lang.reflect.ParameterizedType

class ClueListActivity : MVPActivity() {
    /**
     * Filled only by a successful loadData; the intro click does nothing while it is empty.
     */
    var instructionUrl: String? = null
    /**
     * Price options from the server; it stays null until the first successful load, so the price
     * popup cannot open before then.
     */
    var priceList: List<Item>? = null
    var cityName: String = ""
    /**
     * Selected price option key; empty means no price filter, and loadData then sends "0".
     */
    var priceKey: String = ""
    /**
     * Next page to request. A refresh resets it to 1, and each successful response advances it.
     */
    var page = 1

    override fun getLayoutId(): Int = R.layout.activity_collection_list

    override fun initViews(savedInstanceState: Bundle?) {
        contentLayout.removeView(titleBar)
        iv_back.onClick {
            onBackPressed()
        }
        tv_my_clue.onClick {
            EventTracker(mContext)
                    .put("", "")
                    .track("进入我的线索")
            startActivity<MyClueActivity>()
        }
        var adapter = ListViewAdapter<ClueInfo>(mContext)
                .setLayoutId(R.layout.item_clue_list)
        // The refresh listener reloads from page 1 and replaces the rows; the load-more listener
        // requests the current page and appends.
        refresh_layout.setAdapter(adapter.setConverter(::bindView))
                .setEmptyTitle("暂无悬赏车辆")
                .setEmptyImage(R.drawable.img_clue_list)
                .setRefreshListener { loadData(true) }
                .setLoadMoreListener { loadData(false) }
                .refresh()
        cv_price.onClick {
            KeyboardUtil.hideSystemKeyboard(mContext, et_search)
            // Returns early while priceList is null, so the click is ignored until a load has
            // succeeded.
            priceList?:return@onClick
            PopupHelper3.showListPopup(mContext, "", priceKey, priceList!!.map { it.key }, object : PopupHelper3.OnChoseListener {
                override fun chose(content: String) {
                    // An empty choice clears the filter and unchecks the button; any other choice
                    // shows the key and checks it.
                    if (content == "") {
                        cv_price.setText("")
                        cv_price.isChecked = false
                    } else {
                        cv_price.setText(content + " ")
                        cv_price.isChecked = true
                    }
                    priceKey = content
                    EventTracker(mContext)
                            .put("", content)
                            .track("")
                    // Any new price choice restarts paging from page 1.
                    loadData(true)

                }

            }).showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0)
        }
        cv_city.onClick {
            KeyboardUtil.hideSystemKeyboard(mContext, et_search)
            ActivityResultStarter.with(this@ClueListActivity)
                    .request(Intent(this@ClueListActivity, GetCityActivity::class.java),
                            "hasBaseCity" to true,
                            "showCountry" to true,
                            "showRecently" to true,
                            "showPlate" to true
                    )
                    .toCityObservable()
                    .subscribe {
                        // The picked city's name becomes the filter that loadData resolves through
                        // CityHelp; an empty name unchecks the button.
                        cityName = it.city_name
                        if (cityName == "") {
                            cv_city.isChecked = false
                            cv_city.setText("")
                        } else {
                            cv_city.isChecked = true
                            cv_city.setText(cityName + " ")
                        }
                        EventTracker(mContext)
                                .put("", cityName)
                                .track("")
                        loadData(true)
                    }

        }
        fl_introduce.onClick {
            EventTracker(mContext)
                    .put("", "")
                    .track("进入悬赏催收说明")
            // Empty until loadData has succeeded, so the click only tracks the event.
            if (isEmptyStr(instructionUrl)){
                return@onClick
            }
            startActivity<SimpleWebViewActivity>("url" to instructionUrl!!)
        }

        RxTextView.editorActions(et_search)
                // 3: EditorInfo.IME_ACTION_SEARCH
                .filter { it == 3 }
                .subscribe {
                    // The plate is checked with StringUtil.isValidPlate before any request; an
                    // invalid plate shakes the field and sends nothing.
                    var plate = et_search.text.toString()
                    if (!StringUtil.isValidPlate(plate)) {
                        showError("")
                        UIUtil.shake(et_search)
                        return@subscribe
                    }
                    EventTracker(mContext).put("", plate).track("")
                    checkCollectionSearch(plate)
                }
        iv_scan.onClick {
            // Requests both camera and storage permissions. The denial callback is empty, so a
            // refusal leaves the user on this screen.
            Permissions.with(this@ClueListActivity, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request({
                        startActivity<OCRActivity>()
                    }, {})
        }
    }

    override fun initData() {
        if (intent.getStringExtra("") == "true") {
            showView(iv_scan)
        }
    }

    fun initListeners() {

    }

    /**
     * Sends a GET with the plate and num_from=1, bound to this activity through
     * applySchedulersWithLife. A true status hides the keyboard and opens ClueDetailActivity with
     * the id read from data. A false status with code "20" shows an auth dialog. Any other failure
     * shows the server's msg, and network errors are only printed.
     */
    private fun checkCollectionSearch(plate: String) {
        HttpUtil.Builder("pro/v1/collection/check-search")
                .Params("car_number", plate)
                .Params("num_from", "1")
                .Obget()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe({
                    if (it.status) {
                        KeyboardUtil.hideSystemKeyboard(this, et_search)
                        var id = JsonUtils.getString2(it.data, "")
                        startActivity<ClueDetailActivity>("" to id!!)
                    } else {
                        var code = JsonUtils.getString2(it.data, "code")
                        if (code == "20") {
                            KeyboardUtil.hideSystemKeyboard(this, et_search)
                            DialogBuilder2(mContext)
                                    .hideTitleBar()
                                    .setMessage("此功能需要认证权限方可进入")
                                    .setSureText2("")
                                    .setSureColor(R.color.blue_2a8cff)
                                    .setMessageGravity(Gravity.CENTER)
                                    .setSureListener(View.OnClickListener {
                                        // Confirming fetches cert info through AuthRepository and
                                        // starts whatever Intent it emits; errors are only
                                        // printed.
                                        AuthRepository.fetchCertInfo(mContext)
                                            .subscribe({ intent ->
                                                startActivity(intent)
                                            }, {
                                                it.printStackTrace()
                                            })
                                    })
                                    .create()
                                    .show()
                        } else {
                            showError(it.msg)
                        }

                    }

                }, {
                    it.printStackTrace()
                })
    }

    /**
     * Binds one clue row. Slot 1 holds the service price when there is one, and the plain price
     * then moves to slot 2. Without a service price, the plain price takes slot 1 and slot 2 is
     * blanked, so a reused row does not keep old text.
     */
    fun bindView(holder: ViewHelper, item: ClueInfo) {
        if (isEmptyStr(item.service_price)) {
            holder.setText(R.id.tv_label_1, item.price_key)
            holder.setText(R.id.tv_price_1, item.price)
            holder.setText(R.id.tv_label_2, "")
            holder.setText(R.id.tv_price_2, "")
        } else {
            holder.setText(R.id.tv_label_1, item.service_price_key)
            holder.setText(R.id.tv_price_1, item.service_price)
            holder.setText(R.id.tv_label_2, item.price_key)
            holder.setText(R.id.tv_price_2, item.price)
        }
        var table_layout: TableLayout = holder.findView(R.id.table_layout) as TableLayout
        // Clearing first means that rebinding a holder shows only this item's detail rows instead
        // of adding them after earlier ones.
        table_layout.removeAllViews()
        // Each detail entry becomes one table row: a gray name cell 86dp wide with 15dp left
        // padding, then a darker value cell 86dp wide with a 15dp right margin. Both cells have a
        // 10dp top margin.
        item.detail.forEach {
            var tableRow = TableRow(mContext)
            var infoView = TextView(mContext)
            infoView.setText(it.name)
            infoView.textSize = 14f
            infoView.includeFontPadding = false
            infoView.setPadding(dip(15), 0, 0, 0)
            infoView.textColor = resources.getColor(R.color.gray_999999)
            var beginParam = TableRow.LayoutParams(dip(86), ViewGroup.LayoutParams.WRAP_CONTENT)
            beginParam.setMargins(0, dip(10), 0, 0)
            tableRow.addView(infoView, beginParam)
            var mTextView = TextView(mContext)
            mTextView.setText(it.value)
            mTextView.textSize = 14f
            mTextView.includeFontPadding = false
            mTextView.textColor = resources.getColor(R.color.gray_333333)
            var endParam = TableRow.LayoutParams(dip(86), ViewGroup.LayoutParams.WRAP_CONTENT)
            endParam.setMargins(0, dip(10), dip(15), 0)
            tableRow.addView(mTextView, endParam)
            table_layout.addView(tableRow)
        }
        holder.itemView.onClick {
            EventTracker(mContext)
                    .put("", "")
                    .track("")
            // The detail screen opens only through the isPass callback, so a failed AuthHelper
            // check leaves the user on the list.
            AuthHelper.checkPermission(mContext, this@ClueListActivity, 10, isPass = {
                startActivity<ClueDetailActivity>("" to item.id)
            })

        }
    }

    /**
     * Fetches one page of clues for the current city and price filters, sending a clue_sign made
     * from those same values. On success it updates instructionUrl and priceList, then replaces or
     * appends the list rows.
     */
    fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            // Only a refresh restarts at page 1; load-more keeps the page advanced by the last
            // success.
            page = 1
        }
        var city = CityHelp.findCityByName(cityName)
        var cityId = city.city_id
        var provId = city.prov_id
        // No price filter sends "0". Otherwise it sends the value of the first priceList item
        // whose key equals priceKey; for a key "A" with value "200", price is "200".
        var price = if (priceKey == "") "0" else priceList?.first { it.key == priceKey }?.value
        var plateAddr = "$provId\",\"city_id\":\"$cityId\"}]"
        // The signed string joins the same price and plate_addr values that go out as parameters,
        // so those parameters and clue_sign are derived together. It is passed through Crypt.b
        // before it is sent.
        var clueSign = "price$price" + "plate_addr$plateAddr"
        HttpUtil.Builder("pro/v1/collection/index")
                .Params("plate_addr", plateAddr)
                .Params("price", price)
                .Params("page", page.toString())
                .Params("clue_sign", Crypt.b(mContext, clueSign))
                .Obget()
                .applySchedulers()
                .map { BaseModel(it) }
                .subscribe({
                    if (it.status) {
                        // Page advances only on a successful response, so a failed load-more asks
                        // for the same page again. For example, after a refresh loads page 1, the
                        // next load-more requests page 2.
                        page++
                        instructionUrl = JsonUtils.getString2(it.data, "instruction_url")!!
                        // priceList is replaced on every successful response, load-more included,
                        // so the popup always shows the latest options.
                        priceList = JsonUtils.getString2(it.data, "price_list")?.let {
                            val typeToken= object : TypeToken<List<Item>>() {}
                            val type = typeToken.type
                            // parameterized types with only wildcard arguments are parsed by their raw type
                            val resolvedType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                            Gson().fromJson<List<Item>>(it, resolvedType)
                        }
                        var list: List<ClueInfo>? = JsonUtils.getString2(it.data, "clue_list")?.let {
                            val typeToken= object : TypeToken<List<ClueInfo>>() {}
                            val type = typeToken.type
                            // The clue list type is resolved the same way as the price list above
                            // before Gson parses it.
                            val resolvedType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                            Gson().fromJson<List<ClueInfo>>(it, resolvedType)
                        }
                        // setData replaces the rows after a refresh, and addData appends a further
                        // page.
                        if (isRefresh) {
                            refresh_layout.setData(list)
                        } else {
                            refresh_layout.addData(list)
                        }
                    } else {
                        // A false status and a network error both end in onRequestError.
                        refresh_layout.onRequestError()
                    }
                }, {
                    it.printStackTrace()
                    refresh_layout.onRequestError()
                })
    }


}
