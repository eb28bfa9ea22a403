/*
 * Shows one tab of the user's saved personal-car listings as a paged list, and lets the user mark
 * rows for bulk deletion or contact a car's owner. The "type" argument picks the server list
 * through the "opt" parameter, and it decides whether a tip header is shown and how the contact
 * button behaves. Pull-to-refresh and load-more both go through loadPage, which fills the list and
 * pushes the tab counts to the host activity. The host must implement DeleteCallBack and be a
 * PersonalCarMyListActivity, and onAttach stores both references before initViews starts the first
 * load. Contacting an owner or closing the follow-up dialog posts an EventBus refresh event, which
 * refreshList receives in every registered instance.
 */
package com.ralrevel.kotlin.modules.personal_car

import android.app.Activity
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.toColorFontByName
import com.ralrevel.kotlin.util.type.hasWildcards
import com.ralrevel.kotlin.util.type.stripWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.PersonalCar
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MvpFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.DataAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_personal_car_my_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.functions.Action1
import rx.functions.Func1
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

@Suppress("UNCHECKED_CAST")
class PersonalCarMyListFragment : MvpFragment() {
    override fun initData() {}


    var headerView: View? = null

    /**
     * Next page to request: a refresh resets it to 1, and each response that holds a list advances
     * it, so after the first refresh a load-more asks for page 2.
     */
    var pageIndex: Int = 1

    var isDeleteMode = false

    /**
     * Rows marked in delete mode; contains and remove rely on PersonalCar's equality to find a row
     * again after rebinding.
     */
    var selectedCars: ArrayList<PersonalCar> = arrayListOf()

    /**
     * Set in onAttach, which runs before initViews and before any response callback uses it.
     */
    lateinit var personalCarMyListActivity: PersonalCarMyListActivity

    override fun getLayoutId(): Int {
        return R.layout.fragment_personal_car_my_list
    }

    /**
     * The trailing refresh() starts the first loadPage(true), so the adapter and listeners must
     * already be in place when it runs.
     */
    override fun initViews() {
        refresh_layout.apply {
            setAdapter(
                    ListViewAdapter<PersonalCar>(context)
                            .setLayoutId(R.layout.item_personage_car_my_list)
                            .setConverter { h, item -> bindViewData(h as Holder, item) } as DataAdapter<*>)
                    .setRefreshListener(object : OnRefreshListener {
                        override fun onRefresh() {
                            loadPage(true)
                        }
                    })
                    .setDividerHeight(requireActivity().dip(10))
                    .setEmptyTitle("暂无车源记录")
                    .setEmptyImage(R.drawable.img_no_personal_car_history)
                    .setLoadMoreListener(object : OnLoadMoreListener {
                        override fun LoadMore() {
                            loadPage(false)
                        }

                    })
                    .refresh()
        }

        tv_delete.onClick {
            EventTracker(context).addParam("来源", "我的车源-已联系列表").send("个人车源-批量删除车源")
            deleteSelected()
        }

        // Only the "contact" tab builds a tip header; updateHeader later attaches or removes it
        // depending on whether the list is empty.
        if (arguments!!.getString("type") == "contact") {
            headerView = createTipView("所有车源信息均来源于用户在全网登记的卖车信息，${"请您及时与车主取得联系".toColorFontByName("#2a8cff")}，以免被其他车商抢占先机，祝您收车成功。")
        }
        // The registration check stops a second register call when the views are built again for
        // the same instance.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    @Subscribe
    fun refreshList(event: EventBusEvent) {
        if (event == EventBusEvent.PERSONAL_MY_CAL_LIST_REFRESH) {
            refresh_layout.refresh()
        }
    }

    /**
     * Runs for each visible row on every adapter refresh, so the checkbox state is rebuilt from
     * selectedCars each time rather than kept in the view.
     */
    fun bindViewData(holder: Holder, data: PersonalCar) {
        with(holder) {
            setText(R.id.tv_name, data.modelName)
            setText(R.id.tv_info, data.info)
            setText(R.id.tv_date, data.time)

            setText(R.id.tv_eval_price, "蓝鲸估价：" + data.evalPrice)
            setVisible(R.id.tv_eval_price, data.evalPrice.isNotEmptyStr())
            val tv_owner_price = getView<TextView>(R.id.tv_owner_price)
            tv_owner_price.text = Html.fromHtml("车主报价：<font color='#ff6600'>${data.price}</font>")

            val cb_select = getView<CheckBox>(R.id.cb_select)
            if (isDeleteMode) {
                cb_select.showView()
                cb_select.setChecked(selectedCars.contains(data))
            } else {
                cb_select.goneView()
            }

            // Toggles the row in delete mode and then compares the count with all loaded rows:
            // with 3 rows loaded, picking the third calls showReset, and any smaller count calls
            // showCheckAll.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isDeleteMode) {
                        if (!selectedCars.contains(data)) {
                            selectedCars.add(data)
                        } else {
                            selectedCars.remove(data)
                        }
                        if (selectedCars.size == refresh_layout.list.size) {
                            callBack.showReset()
                        } else {
                            callBack.showCheckAll()
                        }
                        refresh_layout.adapter.refresh()
                    }
                }
            })

            // In delete mode the contact button is made non-clickable, so taps on the row go to
            // the selection toggle instead.
            if (isDeleteMode) {
                val tv_connect = getView<TextView>(R.id.tv_connect)
                tv_connect.isClickable = false
            } else {
                val tv_connect = getView<TextView>(R.id.tv_connect)
                tv_connect.onClick {
                    // On the "contacted" tab the phone number is only copied; on other tabs
                    // contactOwner first marks the car as contacted on the server.
                    if (arguments!!.getString("type") == "contacted") {
                        EventTracker(context).addParam("来源", "我的车源-已联系列表").send("个人车源-联系车主")
                        ClipboardUtils.copy(activity, data.tel)
                    } else {
                        EventTracker(context).addParam("来源", "我的车源-未处理列表").send("个人车源-联系车主")
                        contactOwner(data)
                    }
                }

            }
        }
    }

    /**
     * Requests the page in pageIndex for this tab; filter drops any response whose trueStatus
     * check fails, so the success block sees only those that pass.
     */
    fun loadPage(isRefresh: Boolean) {
        if (isRefresh) pageIndex = 1

        HttpUtil.Builder("pro/v1/car-src/my-index")
                .Params("page", pageIndex.toString())
                .Params("opt", arguments!!.getString("type"))
                .Obget<String>()
                .applySchedulersWithLife(this)
                .map(ListResultMapper)
                .filter { it.trueStatus(context) }
                .subscribe({
                    val json = JsonUtils.getString2(it.data, "lists")
                    val list = if (json != null) {
                        // Resolve the declared list type, removing wildcards before it goes to Gson
                        val type = PersonalCarListToken().type
                        val rawType: Type = if (type is ParameterizedType && type.hasWildcards()) type.rawType else stripWildcards(type)
                        Gson().fromJson<List<PersonalCar>>(json, rawType)
                    } else null

                    val nums = JsonUtils.getString2(it.data, "nums")

                    // Both counts come from the nested "nums" object, and the tab titles are
                    // rewritten after every successful page, not only after a refresh.
                    val contacted = nums?.let { JsonUtils.getString2(nums, "contacted") }
                    val unContacted = nums?.let { JsonUtils.getString2(nums, "un_contacted") }
                    personalCarMyListActivity.setTabTitles("未处理($unContacted)", "已联系($contacted)")
                    if (list != null) {
                        // The page advances only when a list was parsed, so a failed load-more
                        // retries the same page.
                        pageIndex++
                        if (isRefresh) {
                            refresh_layout.setData(list)
                        } else {
                            refresh_layout.addData(list)
                        }

                        // The header is refreshed on every tab except "contacted".
                        if (arguments!!.getString("type") != "contacted") {
                            updateHeader()
                        }

                    } else {
                        // A response without "lists" is handled like a network error, and on a
                        // refresh the delete action is hidden for this tab.
                        refresh_layout.onRequestError()
                        if (isRefresh) callBack.hideDelete(arguments!!.getString("type"))
                    }
                }, {
                    // A failed request is handled like a response without a list: the error state
                    // is shown, and on a refresh the delete action is hidden.
                    it.printStackTrace()
                    refresh_layout.onRequestError()
                    if (isRefresh) callBack.hideDelete(arguments!!.getString("type"))
                })
    }

    /**
     * The headerViewsCount checks keep the tip from being added twice or removed when it is
     * absent.
     */
    fun updateHeader() {
        if (refresh_layout.list.isNotEmpty()) {
            if (refresh_layout.listView.headerViewsCount == 0) {
                refresh_layout.listView.addHeaderView(headerView)
            }
        } else {
            if (refresh_layout.listView.headerViewsCount != 0) {
                refresh_layout.listView.removeHeaderView(headerView)
            }
        }
    }

    private fun deleteSelected() {
        // This guard is needed because reduce throws on an empty list.
        if (selectedCars.isEmpty()) {
            showToast("您还没有选择任何车源")
            return
        }
        // Joins the ids with commas, so ids 12, 34 and 56 become "12,34,56".
        val ids = selectedCars.map { it.infoId }.reduce { acc, s -> "$acc,$s" }

        HttpUtil.Builder("pro/v1/car-src/update-status")
                .Params("info_ids", ids)
                .Params("opt", "del")
                .Obpost<String>()
                .applySchedulersLifeLoading(this)
                .map(DeleteResultMapper)
                .filter { it.trueStatus(context) }
                .subscribe({
                    // After a successful delete the host leaves deletion mode and the list reloads
                    // from page 1.
                    showToast(it.msg)
                    personalCarMyListActivity.closeDeletion()
                    loadPage(true)
                }, DeleteErrorLogger)
    }

    /**
     * Unlike the other requests this one has no trueStatus filter, and it checks status itself;
     * the phone number is copied and the dialog shown only when status is true.
     */
    private fun contactOwner(car: PersonalCar) {
        HttpUtil.Builder("pro/v1/car-src/update-status")
                .Params("info_ids", car.infoId)
                .Params("opt", "contacted")
                .Obpost<String>()
                .applySchedulersLifeLoading(this)
                .map(ContactResultMapper)
                .subscribe({
                    if (it.status) {
                        ClipboardUtils.copy(activity, car.tel)
                        showContactedDialog()
                    }
                }, ContactErrorLogger)
    }

    /**
     * Confirming posts the refresh event and switches the host to tab index 1; cancelling only
     * posts the refresh event.
     */
    private fun showContactedDialog() {
        DialogBuilder2(context)
                .hideTitleBar()
                .setMessage(Html.fromHtml("您刚才联系的车源已放至${"我的车源-已联系".toColorFontByName("#2a8cff")}中，您可以前往${"已联系".toColorFontByName("#2a8cff")}查看"))
                .setSureListener(View.OnClickListener {
                    EventBus.getDefault().post(EventBusEvent.PERSONAL_MY_CAL_LIST_REFRESH)
                    personalCarMyListActivity.selectTabAt(1)
                })
                .setCancelListener(RefreshClickListener)
                .setCancelButtonVisible(true)
                .setMessageGravity(Gravity.CENTER)
                .setSureColor(R.color.blue_2a8cff)
                .setSureText2("去查看")
                .create().show()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Both casts throw ClassCastException if the host activity is not of these types.
        callBack = activity as DeleteCallBack
        personalCarMyListActivity = activity as PersonalCarMyListActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the registration made in initViews.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /**
     * Builds the tip header from HTML text, with sizes in dip taken from the host activity.
     */
    fun createTipView(text: String): View {
        val tipView: TextView = TextView(context)
        with(tipView) {
            setBackgroundResource(R.color.blue_e9f3ff)
            setTextColor(resources.getColor(R.color.gray666666))
            textSize = 12f
            setLineSpacing(requireActivity().dip(7).toFloat(), 1f)
            setPadding(requireActivity().dip(15), requireActivity().dip(10), requireActivity().dip(15), requireActivity().dip(10))
            this.text = Html.fromHtml(text)
        }
        return tipView
    }

    lateinit var callBack: DeleteCallBack

    /**
     * Selects only the rows loaded so far, not pages that have not been fetched yet.
     */
    fun selectAll() {
        selectedCars.clear()
        selectedCars.addAll(refresh_layout.list as List<PersonalCar>)
        refresh_layout.adapter.refresh()
    }

    fun clearSelection() {
        selectedCars.clear()
        refresh_layout.adapter.refresh()
    }

    /**
     * Pull-to-refresh is turned back on first, since toggleDeleteMode may have turned it off.
     */
    fun reloadData() {
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
    }

    /**
     * The selection is cleared both when entering and when leaving delete mode; refresh and
     * load-more are off while it is active, so the list cannot change under a selection.
     */
    fun toggleDeleteMode(show: Boolean) {
        isDeleteMode = show
        if (isDeleteMode && tv_delete.isNotNull()) {
            tv_delete.showView()
        } else {
            tv_delete.goneView()
        }
        refresh_layout.setRefreshEnabled(!isDeleteMode)
        refresh_layout.setLoadMoreEnabled(!isDeleteMode)
        selectedCars.clear()
        refresh_layout.adapter.refresh()
    }

    /**
     * Cancel action of the contacted dialog; it posts the same refresh event that the confirm
     * action posts.
     */
    private object RefreshClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            EventBus.getDefault().post(EventBusEvent.PERSONAL_MY_CAL_LIST_REFRESH)
        }
    }

    /**
     * This mapper and the two below are identical: each wraps the raw response string in a
     * BaseModel.
     */
    private object ListResultMapper : Func1<String, BaseModel> {
        override fun call(str: String): BaseModel {
            return BaseModel(str)
        }
    }

    private object ContactResultMapper : Func1<String, BaseModel> {
        override fun call(str: String): BaseModel {
            return BaseModel(str)
        }
    }

    private object DeleteResultMapper : Func1<String, BaseModel> {
        override fun call(str: String): BaseModel {
            return BaseModel(str)
        }
    }

    /**
     * Error handler for the delete request; it only prints the stack trace.
     */
    private object DeleteErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Error handler for the contact request; it only prints the stack trace.
     */
    private object ContactErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * A subclass of TypeToken, so the generic type List<PersonalCar> can be read back at runtime
     * in loadPage.
     */
    private class PersonalCarListToken : TypeToken<List<PersonalCar>>()
}
