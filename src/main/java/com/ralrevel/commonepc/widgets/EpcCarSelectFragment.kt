/*
 * Runs a three-level vehicle picker: brand, then series, then model. The brand list loads once and
 * feeds a letter side bar. Tapping a brand opens the series drawer and loads its series, and
 * tapping a series opens the model drawer and loads its models. The model list can be narrowed by
 * gear-type and liter chips. A model tap sends the brand, series and model ids to the registered
 * OnCarSelectListener. The position fields drive row highlighting, and gearType and liter together
 * decide which models filterModelList shows.
 */
package com.ralrevel.commonepc.widgets

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralrevel.commonboot.base.BaseFragment
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.commonboot.extend.gone
import com.ralrevel.commonboot.extend.show
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.data.BaseModel
import com.ralrevel.commonepc.data.BrandItem
import com.ralrevel.commonepc.data.EditedModelItem
import com.ralrevel.commonepc.data.GearLiter
import com.ralrevel.commonepc.data.ModelInfo
import com.ralrevel.commonepc.data.SeriesItem
import com.ralrevel.commonepc.epc.EpcOrderApi
import com.ralrevel.commonepc.image.load
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle2.android.FragmentEvent
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.adapterlibrary.interfaces.Holder
import com.ralrevel.price.component.LooseGravityLimitDrawerLayout
import com.peldevia.adapterlibrary.interfaces.ItemConverter as HolderItemConverter
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener

import kotlinx.android.synthetic.main.epc_layout_car_select_fragment.*
import com.peldevia.utillibrary.json.getString2 as getString

/**
 * Lint's CheckResult warning is suppressed because each Rx subscription below is disposed through
 * bindUntilEvent rather than being kept.
 */
@SuppressLint("CheckResult")
class EpcCarSelectFragment : BaseFragment() {

    /**
     * Receives the brand, series and model ids each time a model row is tapped; nothing is sent
     * while it is null.
     */
    private var listener: OnCarSelectListener? = null

    /**
     * The three ids start empty and are filled by row taps at the matching level; the callback
     * reads them as fields.
     */
    private var brandId = ""
    private var seriesId = ""
    private var modelId = ""
    /**
     * An empty gearType or liter means that filter is off; filterModelList checks both.
     */
    private var gearType = ""
    private var liter = ""
    /**
     * Flattened model rows for the current series in display order; filterModelList always filters
     * from this full list.
     */
    private val editedModels = arrayListOf<EditedModelItem>()
    private val letters = ArrayList<String>()
    /**
     * Adapter positions of the highlighted rows, where -1 means no row is highlighted; closing a
     * drawer resets the matching value.
     */
    private var brandPosition = -1
    private var seriesPosition = -1
    private var modelPosition = -1

    override fun getLayoutId(): Int = R.layout.epc_layout_car_select_fragment

    /**
     * Drawer setup comes before the brand list because brand rows open the series drawer on tap.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initDrawer()
        initBrandList()
        refresh_model_list.setNestedScrollingEnabled(false)
    }

    //-------------------------------------------------------------------------------
    // 品牌 - 系列 - 车型 联动
    //-------------------------------------------------------------------------------
    private fun initDrawer() {
        // A transparent scrim leaves the brand list fully visible behind the open drawers.
        drawer_layout
            .setScrimColor(Color.TRANSPARENT)
        drawer_layout
            .setDrawerLockMode(1)
        drawer_layout
            .setDrawerListener(object :
                LooseGravityLimitDrawerLayout.SimpleDrawerListener() {
                // Runs whenever either drawer finishes closing, so the cascade and lock handling
                // here apply to every close path.
                override fun onDrawerClosed(drawerView: View) {
                    val id = drawerView?.id ?: return
                    when (id) {
                        R.id.ll_model_list -> {
                            // The close-more flag is set only by the series collapse button while
                            // models are open, so one tap closes both drawers in sequence.
                            if (drawer_layout.isCloseMore()) {
                                drawer_layout
                                    .closeDrawer(ll_series_list)
                                seriesPosition = -1
                            }
                        }
                        R.id.ll_series_list -> {
                            drawer_layout
                                .setDrawerLockMode(1)
                        }
                    }
                    // The flag is cleared after every close so a later ordinary close of the model
                    // drawer does not also close the series drawer.
                    drawer_layout.setCloseMore(false)
                }
            })
    }

    /**
     * Registered only after brands arrive, so findLetterPosition never scans an empty list.
     */
    private fun initSlideBarListener() {
        slide_bar
            .setOnTouchLetterChangeListenner { event, s ->
                when (event.action) {
                    // Both dragging and lifting on the side bar scroll the brand list to the
                    // touched letter.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                        refresh_brand_list
                            .listView.setSelection(findLetterPosition(s))
                    }
                }
            }
    }

    /**
     * Returns the first brand with the given letter, which is that letter's group start because
     * the list is sorted by letter; an unmatched letter falls back to 0, the top.
     */
    private fun findLetterPosition(letter: String): Int {
        for (i in 0 until refresh_brand_list.list.size) {
            val item = refresh_brand_list.list[i] as BrandItem
            if (item.letter == letter) {
                return i
            }
        }
        return 0
    }

    //-------------------------------------------------------------------------------
    // 品牌列表
    //-------------------------------------------------------------------------------
    private fun initBrandList() {
        refresh_brand_list
            .setAdapter(PositionListViewAdapter<BrandItem>(activity)
                .setLayoutId(R.layout.epc_layout_brand_item)
                .setConverter(object :
                    PositionItemConverter<BrandItem> {
                    // Binds one brand row: letter, name, icon, whether this row starts a letter
                    // group, the highlight colour, and the tap handler.
                    override fun convert(holder: ViewHelper, item: BrandItem, position: Int) {
                        holder.setText(R.id.brand_letter, item.letter)
                        holder.setText(R.id.brand_name, item.name)
                        val ivBrandIcon = holder.findView<View>(R.id.brand_img) as ImageView
                        ivBrandIcon.load(item.icon ?: "")
                        // The letter view is checked only on the first row of a letter group. For
                        // letters A, A, B, rows 0 and 2 are checked and row 1 is not.
                        if (position != 0) {
                            if ((refresh_brand_list.list[position] as BrandItem).letter == (refresh_brand_list.list[position - 1] as BrandItem).letter) {
                                holder.setChecked(R.id.brand_letter, false)
                            } else {
                                holder.setChecked(R.id.brand_letter, true)
                            }
                        } else {
                            holder.setChecked(R.id.brand_letter, true)
                        }
                        val div = holder.findView<View>(R.id.ll_content) as LinearLayout
                        if (position == brandPosition) {
                            div.setBackgroundColor(resources.getColor(R.color.epc_e5e5e5))
                        } else {
                            div.setBackgroundColor(resources.getColor(android.R.color.white))
                        }
                        // A tap opens the series drawer and loads this brand's series, then
                        // records the brand and repaints so only this row is highlighted.
                        holder.itemView.singleClick {
                            drawer_layout.openDrawer(
                                ll_series_list
                            )
                            showSeries(item.id.toString())
                            brandId = item.id.toString()
                            brandPosition = position
                            refresh_brand_list
                                .adapter.refresh()
                        }
                    }

                }))
            .setRefreshEnabled(false)
            .setLoadMoreEnabled(false)
            .setRefreshListener(object :
                OnRefreshListener {
                override fun onRefresh() {
                    fetchBrands()
                }
            })
            .refresh()
    }

    /**
     * These TypeToken subclasses keep the generic list types that Gson needs at runtime.
     */
    private class LetterListToken : TypeToken<List<String>>()
    private class BrandListToken : TypeToken<List<BrandItem>>()
    /**
     * compareValues orders null before any non-null value, so a null letter sorts first.
     */
    private class LetterComparator : Comparator<String> {
        override fun compare(a: String?, b: String?): Int {
            return compareValues(a, b)
        }
    }

    private class BrandLetterComparator : Comparator<BrandItem> {
        override fun compare(a: BrandItem, b: BrandItem): Int {
            return compareValues(a.letter, b.letter)
        }
    }

    private class BrandLetterOrderComparator : Comparator<BrandItem> {
        override fun compare(a: BrandItem, b: BrandItem): Int {
            return compareValues(a.letter, b.letter)
        }
    }

    /**
     * Binding until DESTROY_VIEW disposes the request when the view is torn down, so the callbacks
     * never touch views that no longer exist.
     */
    private fun fetchBrands() {
        EpcOrderApi
            .getEpcBaseInfo()
            .map { BaseModel(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe({ onBrands(it) }, { onBrandsError(it) })
    }

    /**
     * Reads the letter index and the brand list from the response; a missing field is treated as
     * an empty JSON array.
     */
    private fun onBrands(model: BaseModel) {
        // A false status shows the server message and leaves the current list and side bar as they
        // are.
        if (!model.status) {
            toast(model.msg)
            return
        }
        val initialJson = model.data.getString("initial") ?: "[]"
        val initialList = Gson().fromJson<List<String>>(initialJson, LetterListToken().type)
        letters.clear()
        letters.addAll(initialList.sortedWith(LetterComparator()))
        slide_bar
            .setLetters(letters.toTypedArray())
        val listJson = model.data.getString("list") ?: "[]"
        val listAll = Gson().fromJson<List<BrandItem>>(
            listJson,
            BrandListToken().type
        )
        // The brand list must be sorted by letter here, because the group headers and
        // findLetterPosition both compare neighbouring rows.
        val list = listAll.sortedWith(BrandLetterComparator())
        listAll.sortedWith(BrandLetterOrderComparator())
        refresh_brand_list?.setData(
            list
        )
        refresh_brand_list?.adapter?.refresh()
        initSlideBarListener()
    }

    /**
     * Marks the brand list as failed and shows a toast.
     */
    private fun onBrandsError(e: Throwable) {
        refresh_brand_list?.onRequestError()
        toast("网络连接已断开")
    }

    //-------------------------------------------------------------------------------
    // 车系列表
    //-------------------------------------------------------------------------------
    private fun showSeries(brandId: String) {
        // The series drawer leaves a 65 dp strip uncovered. At 1080 px wide and density 3, it is
        // 1080 - 195 = 885 px.
        ll_series_list.apply {
            val params = layoutParams
            val metrics = resources.displayMetrics
            params.width = (metrics.widthPixels - 65 * metrics.density).toInt()
            layoutParams = params
        }
        // The model drawer takes 60% of the screen width, for example 648 px on a 1080 px screen.
        ll_model_list.apply {
            val params = layoutParams
            val metrics = resources.displayMetrics
            params.width = (metrics.widthPixels * 0.6).toInt()
            layoutParams = params
        }

        // Collapse closes the innermost open drawer. When models are open it sets close-more, so
        // onDrawerClosed then also closes the series drawer.
        ll_packup_series.singleClick {
            if (drawer_layout.isDrawerOpen(
                    ll_model_list
                )
            ) {
                drawer_layout.setCloseMore(true)
                drawer_layout
                    .closeDrawer(ll_model_list)
                modelPosition = -1
            } else {
                drawer_layout
                    .closeDrawer(ll_series_list)
                seriesPosition = -1
            }
        }

        // A new series adapter is built on every brand tap, so the refresh listener always fetches
        // for the brand passed in here.
        refresh_series_list.setAdapter(
            RPAdapter<SeriesItem>(activity)
                .setLayoutId(R.layout.epc_layout_series_item)
                .setConverter(object :
                    PositionItemConverter<SeriesItem> {
                    override fun convert(holder: ViewHelper, item: SeriesItem, position: Int) {
                        holder.setText(R.id.series_letter, item.key)
                        holder.setText(R.id.series_name, item.name)
                        // The letter view is checked only on the first row of each key group, the
                        // same rule as the brand rows.
                        if (position != 0) {
                            if ((refresh_series_list.list[position] as SeriesItem).key == (refresh_series_list.list[position - 1] as SeriesItem).key) {
                                holder.setChecked(R.id.series_letter, false)
                            } else {
                                holder.setChecked(R.id.series_letter, true)
                            }
                        } else {
                            holder.setChecked(R.id.series_letter, true)
                        }
                        if (position == seriesPosition)
                            holder.itemView.setBackgroundColor(
                                resources.getColor(
                                    R.color.epc_e5e5e5
                                )
                            )
                        else
                            holder.itemView.setBackgroundColor(
                                resources.getColor(android.R.color.white)
                            )
                        // A tap opens the model drawer and loads this series. It clears any model
                        // highlight from the previous series and re-highlights this row.
                        holder.itemView.singleClick {
                            drawer_layout.openDrawer(
                                ll_model_list
                            )
                            showModels(item.id.toString())
                            seriesId = item.id.toString()
                            seriesPosition = position
                            modelPosition = -1
                            refresh_series_list.adapter.refresh()
                        }
                    }

                }
                )
        )
            .setRefreshEnabled(false)
            .setBadNetworkView(BadNetworkView(activity!!))
            .setLoadMoreEnabled(false)
            .setRefreshListener(object :
                OnRefreshListener {
                override fun onRefresh() {
                    fetchSeries(brandId)
                }
            })
            .refresh()
    }

    private class SeriesListToken : TypeToken<List<SeriesItem>>()
    private class SeriesKeyComparator : Comparator<SeriesItem> {
        override fun compare(a: SeriesItem, b: SeriesItem): Int {
            return compareValues(a.key, b.key)
        }
    }

    /**
     * Disposed at DESTROY_VIEW like the brand request.
     */
    private fun fetchSeries(brandId: String) {
        EpcOrderApi.getSeriesByBrand(brandId)
            .map { BaseModel(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe({ onSeries(it) }, { onSeriesError(it) })
    }

    /**
     * Series are sorted by key so rows with the same key sit together, which the group header
     * check depends on.
     */
    private fun onSeries(model: BaseModel) {
        if (!model.status) {
            toast(model.msg)
            return
        }
        val seriesJson = model.data.getString("list") ?: "[]"
        val seriesList = Gson().fromJson<List<SeriesItem>>(
            seriesJson,
            SeriesListToken().type
        ).sortedWith(SeriesKeyComparator())
        refresh_series_list.setData(
            seriesList
        )
        refresh_series_list.adapter.refresh()
    }

    /**
     * Marks the series list as failed and shows a toast.
     */
    private fun onSeriesError(e: Throwable) {
        refresh_series_list?.onRequestError()
        toast("网络连接已断开")
    }

    //-------------------------------------------------------------------------------
    // 车型列表
    //-------------------------------------------------------------------------------
    private fun showModels(seriesId: String) {

        ll_packup_models.singleClick {
            drawer_layout
                .closeDrawer(ll_model_list)
            modelPosition = -1
        }

        // The bad-network view inside ll_bad_net is made visible; onModels hides the whole
        // container on success and onModelsError shows it on failure.
        ll_bad_net.findViewById<View>(R.id.bad_network).show()

        // Reload re-fetches the same series that this call was built for.
        ll_bad_net
            .findViewById<TextView>(R.id.reload).singleClick {
                fetchModels(seriesId)
            }

        val adapter = RPAdapter<EditedModelItem>(activity)
            .setLayoutId(R.layout.epc_layout_series_item)
            .setConverter(object : PositionItemConverter<EditedModelItem> {
                override fun convert(
                    holder: ViewHelper,
                    item: EditedModelItem,
                    position: Int
                ) {
                    holder.setText(R.id.series_letter, item.key)
                    holder.setText(R.id.series_name, item.name)
                    // Reads the adapter's current data, filtered or not, so group headers follow
                    // the rows actually on screen.
                    val list = (refresh_model_list.adapter as RPAdapter<EditedModelItem>).getData()
                    if (position != 0) {
                        if ((list[position] as EditedModelItem).key == (list[position - 1] as EditedModelItem).key) {
                            holder.setChecked(R.id.series_letter, false)
                        } else {
                            holder.setChecked(R.id.series_letter, true)
                        }
                    } else {
                        holder.setChecked(R.id.series_letter, true)
                    }
                    if (position == modelPosition)
                        holder.itemView.setBackgroundColor(
                            resources.getColor(R.color.epc_e5e5e5)
                        )
                    else
                        holder.itemView.setBackgroundColor(
                            resources.getColor(android.R.color.white)
                        )
                    // A tap records the model id, reports all three ids to the listener, then
                    // highlights the tapped row.
                    holder.itemView.singleClick {
                        this@EpcCarSelectFragment.modelId = item.id.toString()
                        listener?.onSelected(brandId, seriesId, modelId)
                        modelPosition = position
                        (refresh_model_list.adapter as RPAdapter<EditedModelItem>).refresh()
                    }
                }
            })
        refresh_model_list.adapter = adapter
        refresh_model_list.apply {
            layoutManager = LinearLayoutManager(activity)
        }
        fetchModels(seriesId)
    }

    /**
     * Gear names and liters are both plain string lists; GearLiter links each gear to its own
     * liter list.
     */
    private class ModelItemListToken : TypeToken<List<ModelInfo.ModelItem>>()
    private class GearNameListToken : TypeToken<List<String>>()
    private class LiterListToken : TypeToken<List<String>>()
    private class GearLiterListToken : TypeToken<List<GearLiter>>()
    /**
     * Sorts flattened models by their group key; null keys sort first.
     */
    private class ModelKeyComparator : Comparator<EditedModelItem> {
        override fun compare(a: EditedModelItem, b: EditedModelItem): Int {
            return compareValues(a.key, b.key)
        }
    }

    /**
     * Disposed at DESTROY_VIEW like the other requests.
     */
    private fun fetchModels(seriesId: String) {
        EpcOrderApi.getModelsBySeries(seriesId)
            .map { BaseModel(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe({ onModels(it) }, { onModelsError(it) })
    }

    /**
     * Parses the grouped models plus gear, liter and gear-to-liter options, then rebuilds the
     * chips and the filtered list.
     */
    private fun onModels(data: BaseModel) {
        if (!data.status) {
            toast(data.msg)
            return
        }
        // On success the result area is shown and the bad-network container is hidden.
        ll_model_result.show()
        ll_bad_net.gone()
        val listJson: String = data.data.getString("list") ?: "[]"
        val gearsJson: String = data.data.getString("gears") ?: "[]"
        val literJson: String = data.data.getString("liters") ?: "[]"
        val gearLiterJson: String = data.data.getString("gear_liters") ?: "[]"
        val modelList = Gson().fromJson<List<ModelInfo.ModelItem>>(
            listJson,
            ModelItemListToken().type
        )
        val gearNameList = Gson().fromJson<List<String>>(gearsJson, GearNameListToken().type)
        val literList = Gson().fromJson<List<String>>(literJson, LiterListToken().type)
        val gearLiterList = Gson().fromJson<List<GearLiter>>(
            gearLiterJson,
            GearLiterListToken().type
        )
        // Each group's key is copied onto every model in that group; groups with null models add
        // nothing.
        editedModels.clear()
        for (modelItem in modelList) {
            val key = modelItem.key
            val models = modelItem.models
            if (models != null) {
                for (model in models) {
                    editedModels.add(
                        EditedModelItem(
                            gear_type = model.gear_type,
                            id = model.id,
                            key = key,
                            liter = model.liter,
                            name = model.name
                        )
                    )
                }
            }
        }

        // sortWith is stable and reverse flips it, so keys come out descending. Keys 2019, 2021,
        // 2020 end up as 2021, 2020, 2019, and models sharing a key appear in the reverse of their
        // received order.
        if (editedModels.size > 1) {
            editedModels.sortWith(ModelKeyComparator())
        }
        editedModels.reverse()

        // Gear options go first because showGearOptions clears gearType. showLiterOptions then
        // keeps the current liter only if the new list still has it.
        showGearOptions(gearNameList, gearLiterList)
        showLiterOptions(literList)
        (refresh_model_list.adapter as RPAdapter<EditedModelItem>).setData(
            editedModels
        )
        (refresh_model_list.adapter as RPAdapter<EditedModelItem>).refresh()
        // Reapplies the surviving liter filter to the list just set and clears any model
        // highlight.
        filterModelList()
    }

    /**
     * Swaps the result area for the bad-network container so its reload button can retry.
     */
    private fun onModelsError(e: Throwable) {
        ll_model_result?.gone()
        ll_bad_net?.show()
        ToastUtil.toastError()
    }

    /**
     * The selected index is a local that the row handlers capture, so each rebuild starts from the
     * current liter value.
     */
    private fun showLiterOptions(liters: List<String>) {
        var selected = -1
        // With no liters the row is hidden and the liter filter is cleared, so only the gear
        // filter still applies.
        if (liters.isEmpty()) {
            ll_liter.gone()
            this.liter = ""
            filterModelList()
            return
        }
        // Keeps the current liter selected when the new list contains it. For liter "2.0" and a
        // list of "1.5" and "2.0", the selected index is 1.
        for (i in liters.indices) {
            if (liters[i] == liter) {
                selected = i
                filterModelList()
            }
        }
        if (selected == -1) liter = ""
        ll_liter.show()

        // Resolves the theme's epcThemeColor for selected chips, using themeColorPro when the
        // attribute is missing; the TypedArray is recycled right after.
        val attrs = intArrayOf(R.attr.epcThemeColor)
        val ta = context!!.obtainStyledAttributes(TypedValue().data, attrs)
        val c = ta.getColor(0, resources.getColor(R.color.themeColorPro))
        ta.recycle()

        val literAdapter = SBAdapter<String>(activity).withData(
            liters
        ).setLayoutId(R.layout.epc_car_condition_item)
            .setConverter(object : HolderItemConverter<String> {
                override fun convert(holder: Holder, item: String) {
                    holder.setText(R.id.tv_liter_or_gear, item)
                    val t = holder.getView(R.id.tv_liter_or_gear) as TextView
                    if (holder.getPosition() == selected) {
                        t.setBackgroundResource(R.drawable.epc_radiob)
                        t.setTextColor(c)
                    } else {
                        t.setBackgroundResource(R.drawable.epc_radio_default)
                        t.setTextColor(resources.getColor(R.color.epc_666666))
                    }
                    // Tapping the selected chip clears the liter filter, and tapping another one
                    // selects it; the list is re-filtered and the chips are repainted either way.
                    holder.itemView.singleClick {
                        if (selected == holder.getPosition()) {
                            selected = -1
                            liter = ""

                        } else {
                            selected = holder.getPosition()
                            liter = item
                        }
                        filterModelList()
                        (gv_liter.adapter as SBAdapter<String>).notifyDataSetChanged()

                    }
                }
            })
        gv_liter.adapter = literAdapter
        literAdapter.notifyDataSetChanged()
    }

    /**
     * Each model load clears the gear filter. An empty gear list hides the row and leaves liter
     * options to showLiterOptions.
     */
    private fun showGearOptions(gears: List<String>, gearLiters: List<GearLiter>) {
        var selected = -1
        gearType = ""
        if (gears.isEmpty()) {
            ll_gear.gone()
            return
        }
        ll_gear.show()
        val gearAdapter = SBAdapter<String>(activity).withData(
            gears
        ).setLayoutId(R.layout.epc_car_condition_item)
            .setConverter(object : HolderItemConverter<String> {
                override fun convert(holder: Holder, item: String) {
                    holder.setText(R.id.tv_liter_or_gear, item)

                    val attrs = intArrayOf(R.attr.epcThemeColor)
                    val ta = context!!.obtainStyledAttributes(TypedValue().data, attrs)
                    val c = ta.getColor(0, resources.getColor(R.color.themeColorPro))
                    ta.recycle()

                    val t = holder.getView(R.id.tv_liter_or_gear) as TextView
                    if (holder.getPosition() == selected) {
                        t.setBackgroundResource(R.drawable.epc_radiob)
                        t.setTextColor(c)
                    } else {
                        t.setBackgroundResource(R.drawable.epc_radio_default)
                        t.setTextColor(resources.getColor(R.color.epc_666666))
                    }
                    // Tapping the selected gear clears it, and tapping another selects it. The
                    // liter chips are then rebuilt from every GearLiter entry whose gear equals
                    // the tapped chip, whether it was just selected or cleared.
                    holder.itemView.singleClick {
                        if (selected == holder.getPosition()) {
                            selected = -1
                            gearType = ""

                        } else {
                            selected = holder.getPosition()
                            gearType = item
                        }
                        for (liter in gearLiters) {
                            if (liter.gear == item) {
                                showLiterOptions(liter.liters)
                            }
                        }
                        filterModelList()
                        (gv_gear.adapter as SBAdapter<String>).notifyDataSetChanged()
                    }

                }

            })
        gv_gear.adapter = gearAdapter
        gearAdapter.notifyDataSetChanged()

    }

    /**
     * Every filter change drops the model highlight, since positions in the new list no longer
     * match the old ones.
     */
    private fun filterModelList() {
        modelPosition = -1
        // With both filters empty the full list is shown; otherwise exactly one of the three
        // branches below runs.
        if (liter.length <= 0 && gearType.isEmpty()) {
            (refresh_model_list.adapter as RPAdapter<EditedModelItem>).setData(
                editedModels
            )
            (refresh_model_list.adapter as RPAdapter<EditedModelItem>).refresh()
        } else {
            val selectedEditedModels = ArrayList<EditedModelItem>()
            // With both filters set, a model must match both the gear type and the liter.
            if (liter.isNotEmpty() && gearType.isNotEmpty()) {
                for (item in editedModels) {
                    if (item.gear_type == gearType && item.liter == liter) {
                        selectedEditedModels.add(item)
                    }
                }
            }
            // Gear filter only: models of that gear type are kept whatever their liter.
            if (liter.isEmpty() && gearType.isNotEmpty()) {
                for (item in editedModels) {
                    if (item.gear_type == gearType) {
                        selectedEditedModels.add(item)
                    }
                }
            }
            // Liter filter only: models with that liter are kept whatever their gear type.
            if (gearType.isEmpty() && liter.isNotEmpty()) {
                for (item in editedModels) {
                    if (item.liter == liter) {
                        selectedEditedModels.add(item)
                    }
                }
            }
            (refresh_model_list.adapter as RPAdapter<EditedModelItem>).setData(
                selectedEditedModels
            )
            (refresh_model_list.adapter as RPAdapter<EditedModelItem>).refresh()
        }
    }


    /**
     * Closes the innermost open drawer and returns true, or returns false when neither drawer is
     * open. This lets a caller handle one back step inside the picker.
     */
    fun isCarSelectOpen(): Boolean {
        if (drawer_layout.isDrawerOpen(
                ll_model_list
            )
        ) {
            drawer_layout
                .closeDrawer(ll_model_list)
            modelPosition = -1
            return true
        } else if (drawer_layout.isDrawerOpen(
                ll_series_list
            )
        ) {
            drawer_layout
                .closeDrawer(ll_series_list)
            seriesPosition = -1
            return true
        } else {
            return false
        }
    }

    /**
     * Called with the brand, series and model ids from the row taps at each level.
     */
    interface OnCarSelectListener {
        fun onSelected(brandId: String, seriesId: String, modelId: String)
    }

    /**
     * Replaces any earlier listener; only one receives model selections.
     */
    fun setOnCarSelectListener(listener: OnCarSelectListener) {
        this.listener = listener
    }


}
