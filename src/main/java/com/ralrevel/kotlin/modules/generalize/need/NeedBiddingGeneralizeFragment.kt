/*
 * Shows a bidding-promotion screen: a two-column grid of ad types loaded from the server, a child
 * store-info fragment, and buttons to bid or open store details. loadBiddingData parses the
 * response with BiddingInfoParser, stores it in generalizeBiddingInfo and refills the grid. The
 * grid's converter marks one item selected and hands it, with the stored data, to the child
 * fragment through bindStoreInfo. Buttons that need login record themselves in selectedView and
 * their action in clickActions, so a later rebind of the selected item can replay that action.
 * initViews must run before any load result arrives, because the loader casts the adapter that
 * initViews installs.
 */
package com.ralrevel.kotlin.modules.generalize.need

import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.getStringArgument
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.showToast
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.generalize.NeedGeneralizeBiddingInfo
import com.ralrevel.price.event.LoginEvent
import com.ralrevel.price.modules.MvpFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster
import com.peldevia.viewlibrary.mvp.BaseView
import kotlinx.android.synthetic.main.fragment_need_bidding.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import rx.functions.Func1
import java.lang.reflect.ParameterizedType

class NeedBiddingGeneralizeFragment : MvpFragment() {
    /**
     * An empty value means nothing is chosen yet, and the converter then selects the item at
     * position 0; initViews seeds it from the "selectedType" argument.
     */
    private var selectedType = ""
    private var selectedName = ""
    /**
     * Assigned before the adapter receives data, so bindStoreInfo, which reads it, only runs after
     * a successful load.
     */
    private lateinit var generalizeBiddingInfo: NeedGeneralizeBiddingInfo
    /**
     * Maps each login-gated button to the action to replay once the selected row is rebound.
     */
    private val clickActions = HashMap<View, () -> Unit>()


    override fun getLayoutId(): Int = R.layout.fragment_need_bidding

    override fun initData() {
    }

    override fun dismissDialog() {
    }

    /**
     * Adapter position of the highlighted row, used to clear its highlight when another row is
     * clicked.
     */
    private var selectedPosition = 0

    /**
     * Button whose action is still pending; it is null once checkLogin has run the action or the
     * action has been replayed.
     */
    private var selectedView: View? = null
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent){
        loadBiddingData()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in initViews, which keeps repeated initViews calls from
        // registering twice.
        EventBus.getDefault().unregister(this)
    }

    override fun initViews() {
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        selectedType = getStringArgument("selectedType", selectedType)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hides the bid button while the listener reports true and shows it again on false.
            SoftInputAdjuster.create(activity).setListener { change ->
                requireView().findViewById<TextView>(R.id.tv_bidding_now).run { visibility = if (change) View.GONE else View.VISIBLE }
            }
        }
        tv_generalize_rule.onClick {
            EventTracker(context).addParam("来源","我要推广_竞价推广").track("进入竞价规则")
            startActivity<SimpleWebViewActivity>("url" to "${DataLoader.BASE_SERVER}/h5pages/H5pages/biddingrule")
        }
        // 获取店铺信息页
        val storeInfoFragment = NeedBiddingStoreInfoFragment()
        // replace swaps in a new child fragment each time initViews runs.
        childFragmentManager.beginTransaction().replace(R.id.fr_store_info, storeInfoFragment).commit()

        val biddingNowAction:()->Unit = {
            EventTracker(context).addParam("来源",selectedName).track("点击立即竞价")
            storeInfoFragment.submitBidding()
        }
        clickActions[requireView().findViewById<TextView>(R.id.tv_bidding_now)] = biddingNowAction
        requireView().also {
            it.findViewById<TextView>(R.id.tv_bidding_now).onClick {
                // Recorded before checkLogin; the callback clears it before acting, so a later
                // rebind does not run the same action again.
                selectedView = requireView().findViewById<TextView>(R.id.tv_bidding_now)
                LoginUtils.checkLogin(mContext) { selectedView = null; biddingNowAction() }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_bidding_type).layoutManager = object : androidx.recyclerview.widget.GridLayoutManager(context, 2) {
            // The grid reports that it cannot scroll vertically.
            override fun canScrollVertically(): Boolean = false
        }
        requireView().findViewById<RecyclerView>(R.id.rv_bidding_type)
                .addItemDecoration(ItemColorDecoration(requireActivity().dip(15)))
        requireView().findViewById<RecyclerView>(R.id.rv_bidding_type).adapter = RBAdapter<NeedGeneralizeBiddingInfo.AdsTypeBean>(context)
                .setLayoutId(R.layout.item_generalize_bidding)
                .setConverter(ItemConverter<NeedGeneralizeBiddingInfo.AdsTypeBean> { holder, item ->
                    holder.setText(R.id.tv_ads_name, "${item.name_fir}\n${item.name_sec}")
                    // indexOf returns the first equal item, so duplicate items all map to the
                    // first index.
                    val position = (requireView().findViewById<RecyclerView>(R.id.rv_bidding_type).adapter as RBAdapter<NeedGeneralizeBiddingInfo.AdsTypeBean>).data.indexOf(item)
                    // Example: with selectedType "" only row 0 is selected; with "b" the row whose
                    // type is "b" is selected. If no row matches a non-empty type, none is
                    // selected and the child is not bound.
                    holder.itemView.isSelected = if (position == 0 && selectedType == "") true else selectedType == item.type
                    holder.itemView.also {
                        if (it.isSelected) {
                            // Runs on every bind of the selected row, including after refresh, so
                            // the child fragment and the store button follow the current data.
                            selectedPosition = position
                            selectedName = item.name_fir + item.name_sec
                            selectedType = item.type
                            bindStoreInfo(storeInfoFragment, item, selectedType)
                            // Replay the action of the last clicked button (e.g. after login)
                            selectedView?.let {
                                // Cleared before invoking, so the action cannot trigger its own
                                // replay again.
                                selectedView = null
                                clickActions[it]?.invoke()
                            }
                        }
                    }.onClick {
                        selectedName = item.name_fir + item.name_sec
                        selectedType = item.type
                        bindStoreInfo(storeInfoFragment, item, selectedType)
                        // A visible old row is unhighlighted directly. Otherwise it is rebound,
                        // and because selectedType already holds the new type, that rebind
                        // computes it as unselected.
                        requireView().findViewById<RecyclerView>(R.id.rv_bidding_type).findViewHolderForLayoutPosition(selectedPosition)?.let {
                            it.itemView.isSelected = false
                        }
                                ?: requireView().findViewById<RecyclerView>(R.id.rv_bidding_type).adapter!!.notifyItemChanged(selectedPosition)
                        // position was captured when this row was bound.
                        selectedPosition = position
                        holder.itemView.isSelected = true
                    }
                })

        loadBiddingData()
    }

    /**
     * Re-registers the store button's click and replay action on each selection, so the button
     * opens the detail_url of the current item. It also loads that item's picture and passes the
     * stored server data to the child fragment.
     */
    private fun bindStoreInfo(fragment: NeedBiddingStoreInfoFragment, adsType: NeedGeneralizeBiddingInfo.AdsTypeBean, type: String) {
        val myStoreAction:()->Unit = {
            AuthHelper.checkPermission(mContext,this,7) {
                // The tracked event name depends on whether desc is non-empty.
                if (adsType.desc.isNotEmptyStr()) {
                    EventTracker(mContext)
                            .addParam("来源", "我要推广_竞价推广_${adsType.name_fir}${adsType.name_sec}")
                            .track("进入个人版推广店铺详情")
                } else {
                    EventTracker(mContext)
                            .addParam("来源", "我要推广_竞价推广_${adsType.name_fir}${adsType.name_sec}")
                            .track("进入专业版推广店铺详情")
                }
                startActivity<SimpleWebViewActivity>("url" to adsType.detail_url)
            }

        }
        clickActions[requireView().findViewById<TextView>(R.id.tv_my_store)] = myStoreAction
        requireView().also {
            it.findViewById<TextView>(R.id.tv_my_store).onClick {
                selectedView = requireView().findViewById<TextView>(R.id.tv_my_store)
                LoginUtils.checkLogin(mContext) { selectedView = null; myStoreAction() }
            }
        }
        requireView().also {
            ImageUtil.load(adsType.pic_url, it.findViewById(R.id.iv_simple))
        }
        generalizeBiddingInfo.let { needGeneralizeBiddingInfo ->
            fragment.bindData(adsType, needGeneralizeBiddingInfo.dealer_info, needGeneralizeBiddingInfo.ads, type)
        }
    }

    fun loadBiddingData() {
        // On success shows the content and fills the grid; on failure shows the bad-network view,
        // prints the error and shows a toast.
        HttpUtil.Builder("/demo/bidding/get_ads_type_info")
                .Obget<String>()
                .applySchedulersLifeLoadingSuccess(this)
                .map(BiddingInfoParser)
                .subscribe({
                    showContent()
                    // Must precede withData, because refresh binds rows and bindStoreInfo reads
                    // this lateinit field.
                    generalizeBiddingInfo = it
                    requireView().findViewById<RecyclerView>(R.id.rv_bidding_type).adapter.run {
                        (this as RBAdapter<NeedGeneralizeBiddingInfo.AdsTypeBean>).withData(it.ads_type).refresh()
                    }
                }, {
                    showBadNetwork()
                    it.printStackTrace()
                    context?.showToast("网络开小差，请检查网络！")
                })
    }

    /**
     * Gets a Type from the TypeToken subclass and parses the response string into
     * NeedGeneralizeBiddingInfo with Gson. A parameterized type that has wildcards is parsed as
     * its raw type; any other type is parsed after removeTypeWildcards.
     */
    private object BiddingInfoParser : Func1<String, NeedGeneralizeBiddingInfo> {
        override fun call(t: String?): NeedGeneralizeBiddingInfo {
            val type = BiddingInfoTypeToken().type
            // Wildcard parameterized types are parsed with their raw type
            val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
            return Gson().fromJson(t, rawType)
        }

        /**
         * The subclass fixes the generic argument, so its type reports NeedGeneralizeBiddingInfo
         * at runtime.
         */
        private class BiddingInfoTypeToken : TypeToken<NeedGeneralizeBiddingInfo>()
    }

    override fun onDestroyView() {
        // Only defers to the base class; EventBus unregistering happens in onDestroy instead.
        super.onDestroyView()
    }
}
