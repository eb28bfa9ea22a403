/*
 * Shows a paged, pull-to-refresh list of visitors for one phone number and list type, both read
 * from the fragment arguments. Loading and status changes are delegated to CarVisitorPresenter.
 * initViews creates the presenter first, then sets up the RefreshLayout, whose refresh and
 * load-more listeners call presenter.loadList. The VisitorView callbacks, such as showVisitors,
 * then update the list. Each row is bound by bindView, where the delete and call actions first
 * pass VipChecker.checkMembership and then ask for confirmation, and confirming sends
 * presenter.updateStatus with a status string, the list type and the visitor id.
 */
package com.ralrevel.kotlin.modules.visitor

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.data.VisitorInfo
import com.ralrevel.kotlin.help.VipChecker
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.price.R
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MvpFragment
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.viewlibrary.refresh.RefreshFooter
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity

class VisitorListFragment : MvpFragment(), VisitorView {
    override fun initData() {}


    /**
     * Assigned in initPresenter, which initViews runs before any listener that calls the presenter
     * is attached.
     */
    private lateinit var presenter: CarVisitorPresenter
    /**
     * Stays false unless the isContacted argument is true; it picks the presenter mode and decides
     * whether dialing also sends a status update.
     */
    private var contacted = false
    lateinit var type: String
    /**
     * Read from the phone_num argument and later passed on to ContactedListActivity by
     * showContactedDialog.
     */
    lateinit var phoneNum: String


    override fun initViews() {
        initPresenter()
        // Falls back to "1" when the arguments carry no type; the same value is sent with every
        // load and status update.
        type = arguments!!.getString("type", "1")
        // Rows of item_caller_manager_list are filled by bindView. The empty view's button records
        // an event, then runs a login check and a posting-privilege check before PostCarActivity
        // is started.
        val refresh_layout: RefreshLayout = requireView().findViewById(R.id.refresh_layout)
        refresh_layout.setAdapter(ListViewAdapter<VisitorInfo>(mContext)
                .setLayoutId(R.layout.item_caller_manager_list)
                .setConverter { h, item -> bindView(h as Holder, item) })
                .setShowBackToTop(true)
                .setEmptyView(RefreshFooter(mContext)
                        .setButtonBackground(R.drawable.round_btn)
                        .setButtonText("发布车源")
                        .setButtonClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                EventTracker(mContext)
                                        .put("来源", "客源页-发布车源")
                                        .track("进入发车页")
                                LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                                    override fun callBack() {
                                        PostCarUtil.checkPrivilege(mContext, this@VisitorListFragment) {
                                            startActivity<PostCarActivity>()
                                        }
                                    }
                                }
                                )

                            }

                        }))
                .setEmptyImage(R.drawable.ic_no_passenger)
                .setEmptyTitle("暂无潜在客源")
                .setEmptySubtitle("多发车可获得更多客源信息")
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        // Passes true here and false on load more, so the presenter can tell a
                        // fresh reload from a next-page request.
                        presenter.loadList(true, type)
                    }
                })
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        presenter.loadList(false, type)
                    }

                }).refresh()
    }

    /**
     * Every row's buttons capture this row's info, so the dialogs act on the id and phone number
     * of the tapped visitor.
     */
    fun bindView(holder: ViewHelper, info: VisitorInfo) {
        holder.setText(com.peldevia.amoycar.R.id.tv_title, info.tip)
        holder.setText(R.id.tv_text, presenter.formatVisitorInfo(info))
        val group: LinearLayout = holder.findView(R.id.ll_groups) as LinearLayout
        bindGroupTags(info.groups, group)
        holder.setOnClickListener(R.id.delete, View.OnClickListener {
            VipChecker.checkMembership(mContext) { showDeleteDialog(info.id) }
        })
        holder.setOnClickListener(R.id.call) {
            VipChecker.checkMembership(mContext) { showCallDialog(info.visitor_tel, info.id) }
        }
    }

    // Reuses the existing tag views, removing the surplus ones or adding missing ones
    private fun bindGroupTags(list: ArrayList<String>, group: LinearLayout) {
        val size = list.size
        val count = group.childCount
        // Equal counts: each existing TextView is relabelled in order, and nothing is added or
        // removed.
        if (count == size) {
            var index = 0
            list.forEach {
                val itemView = group.getChildAt(index) as TextView
                itemView.text = it
                index++
            }
        } else if (count > size) {
            for (index in 0..count - 1) {
                if (index < size) {
                    val itemView = group.getChildAt(index) as TextView
                    itemView.text = list[index]
                } else {
                    // Always removes the child at position size, because each removal shifts later
                    // children down. With 5 children and 2 groups, indexes 2, 3 and 4 each remove
                    // child 2, which leaves exactly 2.
                    group.removeView(group.getChildAt(size))
                }

            }
        } else {
            for (index in 0..size - 1) {
                // New views are appended, so each one lands at position index. With 1 child and 3
                // groups, the child is relabelled and tags 1 and 2 are created.
                if (index >= count) {
                    val textView = TextView(context)
                    textView.text = list[index]
                    textView.setTextColor(Color.parseColor("#009eff"))
                    textView.textSize = 12f
                    textView.setBackgroundResource(R.drawable.shape_caller_tv_type_bg)
                    // Padding of 3dp by 1dp and a 6dp right margin are converted to pixels with
                    // dip, so tags look the same across screen densities.
                    textView.setPadding(requireActivity().dip(3), requireActivity().dip(1),
                            requireActivity().dip(3), requireActivity().dip(1))
                    val params = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.rightMargin = requireActivity().dip(6)
                    textView.layoutParams = params
                    group.addView(textView)
                } else {
                    val itemView = group.getChildAt(index) as TextView
                    itemView.text = list[index]
                }
            }
        }
    }


    override fun showVisitors(data: kotlin.collections.ArrayList<VisitorInfo>, page: Int) {
        val refresh_layout = requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
        // Page 1 replaces the whole list, and any later page is appended after the rows already
        // shown.
        if (page == 1) {
            refresh_layout.setData(data)
        } else {
            refresh_layout.addData(data)
        }
    }

    override fun showNetworkError() {
        // Lets the refresh layout leave its request state before the toast tells the user to check
        // the network.
        requireView().findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
        showToast("网络开小差，请检查网络！")
    }

    override fun finishRefresh() {
        requireView().findViewById<RefreshLayout>(R.id.refresh_layout).showRefreshing()
    }

    /**
     * On confirm, the number is dialed. Status "1" is sent only when this fragment is not in
     * contacted mode.
     */
    fun showCallDialog(callerTel: String, id: String) {
        val dialogBuilder2 = DialogBuilder2(context)
        dialogBuilder2.setSureColor(R.color.blue_2a8cff)
                .setSureText("确定")
                .setCancelText("取消")
                .setMessage("确定拨打:$callerTel" + "吗？")
                .setMessageGravity(Gravity.CENTER)
                .setTitle("联系买家")
                .setSureListener { v ->
                    ClipboardUtils.dial(activity, callerTel)
                    if (!contacted) {
                        presenter.updateStatus("1", type, id)
                    }
                }
                .create().show()
    }

    /**
     * Confirming sends status "-1" for this visitor id with the current list type.
     */
    private fun showDeleteDialog(id: String) {
        DialogBuilder2(context)
                .setSureColor(R.color.blue_2a8cff)
                .setSureText("删除")
                .setCancelText("取消")
                .setMessage("确定要删除此条信息吗？")
                .hideTitleBar()
                .setMessageGravity(Gravity.CENTER)
                .setSureListener { v ->
                    presenter.updateStatus("-1", type, id)
                }
                .create().show()
    }

    /**
     * Confirming opens ContactedListActivity and passes the same phone number this fragment was
     * created with.
     */
    override fun showContactedDialog() {
        val dialogBuilder2 = DialogBuilder2(context)
        dialogBuilder2.setSureColor(R.color.blue_2a8cff)
                .setSureText("查看")
                .setCancelText("取消")
                .setMessage("您刚才联系的客源已放至已联系列表，您可以前往已联系列表查看")
                .setMessageGravity(Gravity.CENTER)
                .hideTitleBar()
                .setSureListener { v ->
                    startActivity<ContactedListActivity>("phone_num" to phoneNum)
                }.create().show()

    }

    /**
     * Must run before presenter or phoneNum are used. A missing isContacted argument keeps
     * contacted false, which gives the presenter the "contact" mode instead of "contacted".
     */
    fun initPresenter() {
        contacted = arguments!!.getBoolean("isContacted", contacted)
        phoneNum = arguments!!.getString("phone_num")
        presenter = CarVisitorPresenter(this, phoneNum, if (contacted) "contacted" else "contact")


    }

    /**
     * True once the fragment has been detached from its activity, or when it has no view, for
     * example after its view has been destroyed.
     */
    override fun isViewDetached(): Boolean {
        return isDetached || view == null
    }


    override fun getLayoutId(): Int {
        return R.layout.fr_caller_list
    }

    override fun dismissDialog() {
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
