/*
 * A home-screen header that shows the user's login state and sends taps either to a login prompt
 * or to an account page. Attaching to the window, or becoming visible, calls updateUserInfo. For a
 * logged-in user, that calls refreshLoginStatus, which fills in the name and account text and
 * starts one user-info request. isAttached is set on attach and cleared on detach. While it is
 * false, refreshLoginStatus does nothing and late responses are dropped.
 */
package com.ralrevel.kotlin.modules.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralrevel.kotlin.help.WalletService
import com.ralrevel.kotlin.modules.platformcar.ModelNameSearchActivity
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.DataLoader
import com.chenenyu.router.Router
import com.peldevia.retrofit.BaseModel
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class TitleUserInfoView : RelativeLayout {

    lateinit var tv_phone_num: TextView
    lateinit var v_photo: View
    lateinit var tv_account: TextView
    lateinit var tv_status: TextView
    lateinit var iv_home_more: View
    lateinit var rl_search_car: RelativeLayout

    /**
     * Gates refreshLoginStatus and filters out responses that arrive after the view is detached.
     */
    var isAttached = false
    // True while a user info request is in flight, so only one runs at a time
    var req = false

    interface OnClickMoreListener {
        fun onMoreClick()
    }

    /**
     * Only the two-argument constructor inflates the layout and assigns the lateinit view fields.
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The layout is inflated without a parent and then added as this layout's only child.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_home_title, null)
        addView(rootView)
        tv_phone_num = rootView.findViewById(R.id.tv_phone_num)
        v_photo = rootView.findViewById(R.id.v_photo)
        tv_account = rootView.findViewById(R.id.tv_account)
        tv_status = rootView.findViewById(R.id.tv_status)
        iv_home_more = rootView.findViewById(R.id.iv_home_more)
        rl_search_car = rootView.findViewById(R.id.rl_search_car)
        rl_search_car.setSingleClickListener {
            EventTracker(context)
                    .addParam("来源", "首页二手车新车搜索")
                    .track("进入首页搜索页")
            this@TitleUserInfoView.context.startActivity<ModelNameSearchActivity>(
                    ModelNameSearchActivity.searchTypeKey to ModelNameSearchActivity.SearchType.MODEL_KEY,
                    ModelNameSearchActivity.fromTypeKey to ModelNameSearchActivity.FromType.HOME_SEARCH_TYPE)
        }
    }

    /**
     * Each call replaces the click handler on iv_home_more, so only the most recent listener is
     * invoked.
     */
    fun setOnClickMoreListener(onClickMoreListener: OnClickMoreListener) {
        iv_home_more.setSingleClickListener {
            if (onClickMoreListener.isNotNull()) {
                onClickMoreListener.onMoreClick()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
        updateUserInfo()
    }

    /**
     * This can fire alongside onAttachedToWindow, so updateUserInfo may run twice in a row; the
     * req flag stops the second call from starting another request.
     */
    override fun onVisibilityChanged(changedView: View?, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            updateUserInfo()
        }
    }


    /**
     * Every click handler is rebound on each call, so taps always match the current login state.
     * When logged out, most taps open a login check with an empty callback, while tv_status uses
     * checkLoginOnly.
     */
    fun updateUserInfo() {
        if (!LoginUtils.isLoggedIn(context)) {
            tv_account.text = "点击登录"
            tv_account.onClick {
                LoginUtils.checkLogin(context) { }
            }
            v_photo.setBackgroundResource(R.drawable.ic_home_head)
            v_photo.onClick {
                LoginUtils.checkLogin(context) { }
            }
            tv_phone_num.onClick {
                LoginUtils.checkLogin(context) { }
            }
            tv_phone_num.goneView()
            tv_status.text = "未登录"
            tv_status.setSingleClickListener {
                LoginUtils.checkLoginOnly(context)
            }
        } else {
            // This returns early when detached, but the listeners and status text below are still
            // set.
            refreshLoginStatus()

            tv_account.onClick {
                openZhugeAccount()
            }
            v_photo.onClick {
                openZhugeAccount()
            }
            tv_phone_num.onClick {
                openZhugeAccount()
            }
            tv_status.text = "账户/会员"
            tv_status.setSingleClickListener {
                openZhugeAccount()
            }
        }
    }

    /**
     * The tracking event and route URL are read from DataLoader's home info at tap time, only
     * after the login check calls back.
     */
    fun openZhugeAccount() {
        LoginUtils.checkLogin(context, object : LoginUtils.Callback {
            override fun callBack() {
                val zhuge = DataLoader.getInstance(context).homeInfo.my_account.zhugeio
                EventTracker(context)
                        .addParam(zhuge.key, zhuge.value)
                        .track(zhuge.name)
                Router.build(DataLoader.getInstance(context).homeInfo.my_account.url).go(context)
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
    }

    /**
     * For example, if attach and visibility both trigger this, the first call sets req and
     * requests; the second still updates both texts but returns at the req check.
     */
    fun refreshLoginStatus() {
        if (!isAttached) return
        val name = context.getSharedString("username")
        tv_phone_num.text = name
        tv_account.text = DataLoader.getInstance(context).homeInfo.my_account.text
        tv_phone_num.showView()
        if (req) return
        req = true
        // Responses whose status is false, or that arrive while detached, are filtered out. The
        // completion callback also resets req, so a dropped response still frees the guard.
        WalletService.buildUserInfoV1Request()
                .applySchedulers()
                .map { BaseModel(it) }
                .filter { it.status }
                .map { it.data }
                .filter { isAttached }
                .subscribe({
                    req = false
                    v_photo.setBackgroundResource(R.drawable.ic_home_head)
                }, {
                    // Resetting req on error lets a later call retry the request.
                    it.printStackTrace()
                    req = false
                }, {
                    req = false
                })
    }
}
