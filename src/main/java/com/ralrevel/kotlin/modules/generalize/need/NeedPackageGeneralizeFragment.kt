/*
 * Shows a page for buying promotion packages, loading package choices and two promotion-type lists
 * from one request and sending the chosen package into an order flow. initView wires every
 * listener and adapter and then calls loadPackageInfo, which fills the lists and binds the two
 * store-detail buttons. Clicks that need a login store their view in selectedView and their action
 * in clickActions. When a LoginEvent arrives, the data is reloaded, and after a successful load
 * the stored click is run again. The package grid keeps its selection in selectedIndex, selectedId
 * and selectedName, which the pay action reads.
 */
package com.ralrevel.kotlin.modules.generalize.need

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.generalize.checkedGeneralizeStatus
import com.ralrevel.kotlin.modules.generalize.my.MyGeneralizeActivity
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.generalize.NeedGeneralizePackageInfo
import com.ralrevel.price.event.LoginEvent
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.JsonUtil
import com.branerio.result.ActivityResultStarter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.trello.rxlifecycle.android.FragmentEvent
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.ralrevel.kotlin.util.showToast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType
import java.util.HashMap

class NeedPackageGeneralizeFragment : MvpFragment() {

    companion object {

        val typeCode = "8"

        /**
         * Passed as the "type" extra to OrderSureActivity when an order is confirmed.
         */
        val packageTitle = "套餐推广"
    }

    /**
     * Adapter position of the highlighted package. It starts at 0, so the first bound item is
     * preselected and fills selectedId and selectedName.
     */
    private var selectedIndex = 0

    /**
     * View whose click is waiting for login. It is set before LoginUtils.checkLogin and cleared
     * inside its callback, so it stays non-null only while that callback has not yet run.
     */
    private var selectedView: View? = null

    private var selectedId: String = ""

    private var selectedName: String = ""

    /**
     * Maps each login-gated view to its action, so loadPackageInfo can find and replay a pending
     * click by view. Entries for the same view are overwritten on every load.
     */
    private val clickActions = HashMap<View, () -> Unit>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent) {
        // Reloads after login; the reload's success handler is what replays any pending click.
        loadPackageInfo(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration in initView, which checks isRegistered first so a second
        // initView call does not register twice.
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        requireView().findViewById<TextView>(R.id.tv_generalize_rule).onClick {
            EventTracker(context).addParam("来源", "我要推广_套餐推广").track("进入套餐规则")
            requireActivity().startActivity<SimpleWebViewActivity>(Pair("url", DataLoader.BASE_SERVER + "/h5pages/H5pages/packagerule"))
        }
        // Does nothing until a package has set selectedId; otherwise it lets
        // checkedGeneralizeStatus decide whether createStickOrder runs.
        var pay = {
            if (!selectedId.isEmptyStr()) {
                EventTracker(context).addParam("来源", selectedName).track("点击购买套餐")
                checkedGeneralizeStatus {
                    createStickOrder(selectedId)
                }
            }
        }
        clickActions[requireView().findViewById<TextView>(R.id.tv_pay)] = pay
        requireView().findViewById<TextView>(R.id.tv_pay).onClick {
            selectedView = requireView().findViewById<TextView>(R.id.tv_pay)
            LoginUtils.checkLogin(context) {
                selectedView = null
                pay()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_package_list).adapter = RBAdapter<NeedGeneralizePackageInfo.PackageListBean>(context)
                .setLayoutId(R.layout.item_generalize_package)
                .setConverter(ItemConverter<NeedGeneralizePackageInfo.PackageListBean> { holder, item ->
                    holder.findView<TextView>(R.id.tv_old_gold).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    holder.setText(R.id.tv_old_gold, item.origin_price)
                    holder.setText(R.id.tv_new_gold, item.current_price)
                    holder.setText(R.id.tv_package_name, item.name)
                    holder.setText(R.id.item_text, item.duration)
                    holder.setText(R.id.tv_top_count, item.desc_top + "\n" + item.desc_bottom)
                    // indexOf gives the position of the first item equal to this one, or -1 if
                    // there is none, so equal items share one index.
                    val index = (requireView().findViewById<RecyclerView>(R.id.rv_package_list).adapter as RBAdapter<NeedGeneralizePackageInfo.PackageListBean>).data.indexOf(item)
                    // Rebinding the selected row copies its id and name into the fragment, which
                    // is how the default index 0 yields a selectedId once data arrives.
                    holder.itemView.isSelected = index == selectedIndex
                    if (holder.itemView.isSelected) {
                        selectedId = item.id
                        selectedName = item.name
                    }
                    // Uses the index captured at bind time. For example, with selectedIndex 0,
                    // tapping the item at 2 clears row 0 and sets selectedIndex to 2 and
                    // selectedId to that item's id.
                    holder.itemView.onClick {
                        selectedName = item.name
                        val rv = requireView().findViewById<RecyclerView>(R.id.rv_package_list)
                        val oldHolder = rv.findViewHolderForLayoutPosition(selectedIndex)
                        if (oldHolder != null) {
                            oldHolder.itemView.isSelected = false
                        } else {
                            // The old row is not laid out, so it is rebound instead, and the
                            // isSelected test in the converter then clears it.
                            rv.adapter!!.notifyItemChanged(selectedIndex)
                        }
                        selectedIndex = index
                        holder.itemView.isSelected = true
                        selectedId = item.id
                    }
                })
        // Three columns with vertical scrolling turned off on the grid itself.
        requireView().findViewById<RecyclerView>(R.id.rv_package_list).layoutManager = object : GridLayoutManager(context, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // dip converts 10 dp to pixels for the decoration.
        requireView().findViewById<RecyclerView>(R.id.rv_package_list).addItemDecoration(ItemColorDecoration(requireActivity().dip(10), 0))
        // Both promotion-type lists share the item layout and the bingTypeDate binder.
        requireView().findViewById<RecyclerView>(R.id.rv_car_price).adapter = RBAdapter<NeedGeneralizePackageInfo.GeneralizeInfo>(context)
                .setLayoutId(R.layout.item_generalize_type)
                .setConverter(::bingTypeDate)
        requireView().findViewById<RecyclerView>(R.id.rv_car_price).layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_car_pro).adapter = RBAdapter<NeedGeneralizePackageInfo.GeneralizeInfo>(context)
                .setLayoutId(R.layout.item_generalize_type)
                .setConverter(::bingTypeDate)
        requireView().findViewById<RecyclerView>(R.id.rv_car_pro).layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // First load; its success handler finishes the screen setup.
        loadPackageInfo(true)
    }

    private fun createStickOrder(packageId: String) {
        // Posts the selected package id. The success JSON supplies price, order_id and
        // package_name for the confirmation screen.
        HttpUtil.Builder("/demo/bidding/stick_order_create").Params("package_id", packageId).Obpost().applySchedulersLifeLoadingSuccess(this).subscribe({
            var intent = Intent(context, OrderSureActivity::class.java)
            // Opens OrderSureActivity for a result. bindUntilEvent stops listening once the
            // fragment is destroyed, and the filter ignores null results, so the success steps run
            // only for a non-null returned Intent.
            ActivityResultStarter.with(context!!).request(intent,
                "money" to JsonUtil.getString(it, "price"),
                "order_id" to JsonUtil.getString(it, "order_id"),
                "type" to packageTitle, "payTip" to "确认您要购买套餐类型", "payLabel" to JsonUtil.getString(it, "package_name"))
                    .compose(bindUntilEvent<Intent>(FragmentEvent.DESTROY)).filter {
                        it != null
                    }.subscribe {
                        EventTracker(context).addParam("来源", "购买套餐").track("套餐推广支付成功")
                        EventTracker(context).addParam("来源", "我要推广_套餐推广").track("进入我的推广_套餐推广")
                        context?.showToast("购买成功")
                        context!!.startActivity<MyGeneralizeActivity>()
                    }
        }, {
            // A failed order request only logs the error and shows a toast; the selection is kept.
            it.printStackTrace()
            context?.showToast("网络开小差，请检查网络！")
        })
    }

    /**
     * Puts the type name on the row and loads its background image from pic_url.
     */
    private fun bingTypeDate(holder: ViewHelper, item: NeedGeneralizePackageInfo.GeneralizeInfo) {
        holder.setText(R.id.tv_generalize_type, item.name)
        ImageUtil.load(item.pic_url, holder.findView<ImageView>(R.id.iv_generalize_bg))
    }

    fun loadPackageInfo(isRefresh: Boolean) {
        // The loading helper is tied to this fragment. map turns the raw response into
        // NeedGeneralizePackageInfo before subscribe sees it.
        HttpUtil.Builder("/demo/PromotionStick/get_stick_package_info").Obget().applySchedulersLifeLoadingSuccess(this).map {
            val type = object : TypeToken<NeedGeneralizePackageInfo>() {}.type
            // A parameterized type with wildcards falls back to its raw type; any other type goes
            // through removeTypeWildcards before Gson parses the response.
            Gson().fromJson<NeedGeneralizePackageInfo>(it, if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards())
        }.subscribe({
            showContent()
            // Only the first entry's title_name is used. An empty list leaves the heading as it
            // was.
            if (it.che300_pro.isNotEmpty())
                requireView().findViewById<TextView>(R.id.tv_title_name_pro).text = it.che300_pro[0].title_name
            if (it.che300_c2c.isNotEmpty())
                requireView().findViewById<TextView>(R.id.tv_title_name_c2c).text = it.che300_c2c[0].title_name
            // The tips view is hidden when che300_c2c_tips is empty and shown with the text
            // otherwise.
            if (it.che300_c2c_tips.isEmptyStr()) requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.GONE else {
                requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_tips).text = it.che300_c2c_tips
            }
            // Built on each successful load, so the action opens pro_dealer_detail_url from the
            // latest response, and only after AuthHelper.checkPermission, called with 7, lets it
            // through.
            val proAction = {
                EventTracker(context).addParam("来源", "我要推广_套餐推广").track("进入专业版推广店铺详情")
                AuthHelper.checkPermission(context!!, this@NeedPackageGeneralizeFragment, 7) {
                    requireActivity().startActivity<SimpleWebViewActivity>(Pair("url", it.pro_dealer_detail_url))
                }
            }
            // Registered under the button view so a click made before login can be found again
            // below.
            clickActions[requireView().findViewById<TextView>(R.id.tv_car_pro_generalize_store)] = proAction
            requireView().findViewById<TextView>(R.id.tv_car_pro_generalize_store).onClick {
                selectedView = requireView().findViewById<TextView>(R.id.tv_car_pro_generalize_store)
                LoginUtils.checkLogin(context) {
                    selectedView = null
                    proAction.invoke()
                }
            }
            // Same flow as proAction, but opens c2c_dealer_detail_url.
            val c2cAction = {
                EventTracker(context).addParam("来源", "我要推广_套餐推广").track("进入个人版推广店铺详情")
                AuthHelper.checkPermission(context!!, this@NeedPackageGeneralizeFragment, 7) {
                    requireActivity().startActivity<SimpleWebViewActivity>(Pair("url", it.c2c_dealer_detail_url))
                }
            }
            clickActions[requireView().findViewById<TextView>(R.id.tv_car_price_generalize_store)] = c2cAction
            requireView().findViewById<TextView>(R.id.tv_car_price_generalize_store).onClick {
                selectedView = requireView().findViewById<TextView>(R.id.tv_car_price_generalize_store)
                LoginUtils.checkLogin(context) {
                    selectedView = null
                    c2cAction.invoke()
                }
            }
            (requireView().findViewById<RecyclerView>(R.id.rv_package_list).adapter as RBAdapter<*>).withData(it.package_list).refresh()
            (requireView().findViewById<RecyclerView>(R.id.rv_car_pro).adapter as RBAdapter<*>).withData(it.che300_pro).refresh()
            (requireView().findViewById<RecyclerView>(R.id.rv_car_price).adapter as RBAdapter<*>).withData(it.che300_c2c).refresh()
            // Repeat the click that was waiting for login
            if (selectedView != null) {
                // selectedView is cleared before the action runs, so the stored click is replayed
                // once.
                val pendingView = selectedView!!
                selectedView = null
                clickActions[pendingView]?.invoke()
            }
        }, { error ->
            showBadNetwork()
            // On failure, the bad-network state replaces the content, and the pending click stays
            // stored for the next successful load.
            error.printStackTrace()
            context?.showToast("网络开小差，请检查网络！")
        })
    }

    override fun getLayoutId(): Int {
        // Layout that holds every view looked up with requireView in this fragment.
        return R.layout.fragment_need_package
    }

    override fun dismissDialog() {
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
