/*
 * Fetches dealer bidding entries for the selected city and shows them as a horizontal strip of
 * cards. initView builds the RecyclerView and its adapter, then calls loadData. loadData runs an
 * Rx chain that takes the response's data field, drops an empty array, parses the rest with Gson
 * and drops results without records. A result that gets through sets the title, shows the
 * container and goes to renderRecordList, which adds every record to the adapter as a header view.
 * Normal records are bound by bindGeneralizeViewData, and "waiting" records become clickable
 * placeholder cards sized to a measured item height.
 */
package com.ralrevel.kotlin.modules.generalize

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.generalize.need.NeedGeneralizeActivity
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.strong
import com.ralrevel.kotlin.util.toColorFontByName
import com.ralrevel.kotlin.util.toHtml
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.City
import com.ralrevel.price.data.generalize.HomeGeneralize
import com.ralrevel.price.modules.MvpFragment
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.adapterlibrary.viewholder.RViewHolder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import rx.functions.Action1
import rx.functions.Func1
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.fragment_home_generalize.*
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class HomeGeneralizeFragment : MvpFragment() {

    /**
     * Assigned in initView and used by renderRecordList, so loadData must not run before initView.
     */
    private lateinit var rbAdapter: RBAdapter<HomeGeneralize.RecordBean>

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_generalize
    }

    override fun initView() {
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        with(recycler_view_generalize) {
            addItemDecoration(ItemColorDecoration(requireActivity().dip(5), 0))
            layoutManager = linearLayoutManager
            // The same binder is the adapter's converter for data items and is called directly for
            // the header cards built in renderRecordList.
            adapter = RBAdapter<HomeGeneralize.RecordBean>(mContext).setLayoutId(R.layout.item_home_generalize)
                .setConverter(this@HomeGeneralizeFragment::bindGeneralizeViewData).also {
                rbAdapter = it
            }
        }

        // The request starts as soon as the view is built, because lazyLoad and initData do
        // nothing.
        loadData()
    }

    override fun lazyLoad() {
    }

    override fun initData() {
    }

    fun loadData() {
        // With no saved city, a default City supplies the ids that are sent as query strings.
        val cityInfo = CityHelp.loadSelectedCity(mContext)
                ?: City()
        HttpUtil.Builder("/demo/bidding/get_bids_dealer_list")
                .Params("mch_type", "che300_pro")
                .Params("city_id", cityInfo.city_id.toString())
                .Params("prov_id", cityInfo.prov_id.toString())
                .Obget()
                .applySchedulersWithLife(this)
                .map(ResponseDataExtractor)
                .filter(EmptyListFilter)
                .map(HomeGeneralizeParser)
                .filter(HasRecordsFilter)
                .subscribe(
                        {
                            with(it as HomeGeneralize) {
                                tv_title.text = title
                                // Only reached when at least one record exists, so the container
                                // and title change only after a non-empty result.
                                ll_container.visibility = View.VISIBLE
                                renderRecordList(this.record)
                            }
                        },
                        ErrorPrinter
                )
    }

    private fun renderRecordList(list: MutableList<HomeGeneralize.RecordBean>) {
        val virtualList = mutableListOf<HomeGeneralize.RecordBean>()
        // Measured once so that placeholder items get the same height as real items
        val tempHolder = RViewHolder.create(
                context,
                recycler_view_generalize,
                R.layout.item_home_generalize,
                0
        )
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so measuredHeight is the item
        // layout's natural height with no data bound.
        tempHolder.itemView.measure(0, 0)
        val itemHeight = tempHolder.itemView.measuredHeight
        list.forEach {
            // Every record is added here, whatever its type.
            virtualList.add(it)
            // Records are not given to the adapter as data. Each one becomes its own header view,
            // bound immediately.
            if (it.type != "waiting") {
                RViewHolder.create(
                        context,
                        recycler_view_generalize,
                        R.layout.item_home_generalize,
                        0
                ).also { viewHolder ->
                    bindGeneralizeViewData(viewHolder, it)
                    rbAdapter.addHeaderView(viewHolder.itemView)
                }
            } else {
                // "waiting" records are shown as a clickable placeholder
                LayoutInflater.from(context).inflate(
                        R.layout.item_home_generalize2,
                        recycler_view_generalize,
                        false
                ).also { virtual ->
                    virtual.layoutParams =
                            RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, itemHeight).apply {
                                // Anko's horizontalMargin sets both the left and right margins,
                                // giving 5dp on each side.
                                this.horizontalMargin = requireActivity().dip(5)
                            }
                    // The URL is captured now, so the click handler uses this record's link.
                    val url = it.detail_url
                    virtual.onClick { v ->
                        if (url.endsWith("promotion")) {
                            EventTracker(mContext)
                                    .addParam("来源", "首页虚位以待")
                                    .track("进入我要推广_竞价推广")
                            AnkoInternals.internalStartActivity(
                                    requireActivity(),
                                    NeedGeneralizeActivity::class.java,
                                    arrayOf("pager" to 1, "selectedType" to "3")
                            )
                        } else {
                            Router.build(url).go(v!!.context)
                        }
                    }
                    rbAdapter.addHeaderView(virtual)
                }
            }
        }
        if (virtualList.size < list.size) {
            list.removeAll(virtualList)
            rbAdapter.setData(list)
        } else {
            // The records sit in header views, so a refresh is enough to show them.
            rbAdapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindGeneralizeViewData(holder: ViewHelper, item: HomeGeneralize.RecordBean) {
        holder.setText(com.peldevia.amoycar.R.id.tv_name, item.dealer_name)
        // The count is wrapped in a #2a8cff font tag and made strong before the suffix is added,
        // and the string is parsed as HTML. A count of 12 therefore shows as a bold blue 12
        // followed by the suffix.
        holder.findView<TextView>(R.id.tv_onsale_count).text = (item.onsale_count.toColorFontByName("#2a8cff").strong() + "辆在售").toHtml()
        holder.setText(R.id.tv_onsale_brands, item.onsale_brands)
        // Tapping a normal card opens SimpleWebViewActivity with the record's detail_url as the
        // "url" extra.
        holder.getItemView().onClick {
            AnkoInternals.internalStartActivity(
                    requireActivity(),
                    SimpleWebViewActivity::class.java,
                    arrayOf("url" to item.detail_url)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private object ResponseDataExtractor : Func1<String, String> {
        /**
         * Only the data part of the response body moves on down the chain.
         */
        override fun call(s: String): String = BaseModel(s).data
    }

    private object EmptyListFilter : Func1<String, Boolean> {
        /**
         * Only the exact text "[]" is dropped, so a spaced variant such as "[ ]" still reaches the
         * parser.
         */
        override fun call(s: String): Boolean = "[]" != s
    }

    private object HomeGeneralizeParser : Func1<String, HomeGeneralize> {
        override fun call(s: String): HomeGeneralize {
            val gson = Gson()
            val type = object : TypeToken<HomeGeneralize>() {}.type
            // A TypeToken of the non-generic HomeGeneralize yields a plain Class rather than a
            // ParameterizedType, so this takes the stripWildcards branch.
            val rawType = if (type is ParameterizedType && TypeUtils.isWildcardType(type)) type.rawType else TypeUtils.stripWildcards(type)
            return gson.fromJson<HomeGeneralize>(s, rawType)
        }
    }

    private object HasRecordsFilter : Func1<HomeGeneralize, Boolean> {
        /**
         * A parsed result with an empty record list stops here, and the UI is left unchanged.
         */
        override fun call(t: HomeGeneralize): Boolean = t.record.isNotEmpty()
    }

    private object ErrorPrinter : Action1<Throwable> {
        override fun call(t: Throwable) {
            // Network or parse errors are only printed, with no change to the screen.
            t.printStackTrace()
        }
    }
}
