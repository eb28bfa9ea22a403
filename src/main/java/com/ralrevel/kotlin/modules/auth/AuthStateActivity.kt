/*
 * Shows a user's real-name certification status and, for shop owners, the business-licence
 * certification status, all taken from an Auth read from the intent extra "info". initData reads
 * that Auth, sets the colour-coded status badges and fills the shop detail list. It also fetches
 * user type names through AuthHelper and fills the user detail list when they arrive. The click
 * handlers set in initViews use the same Auth, so it must already be assigned before any of them
 * fire.
 */
package com.ralrevel.kotlin.modules.auth

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.Auth
import com.ralrevel.price.data.City
import com.ralrevel.price.data.Item
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.viewlibrary.mvp.BaseView
import kotlinx.android.synthetic.main.activity_auth_state.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class AuthStateActivity : MVPActivity(), BaseView {

    lateinit var auth: Auth

    /**
     * Default labels, indexed by the numeric userType minus one; initData clears them and refills
     * them from the server's user_type names.
     */
    val userTypeNames = arrayListOf("个人车商", "汽车金融人员", "二手车经销商", "4S店", "中介经纪人", "维修厂", "贷后")

    override fun getLayoutId(): Int = R.layout.activity_auth_state
    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("用户认证")
        // Asks for confirmation first; on confirm this screen finishes and UserAuthActivity opens
        // with the current Auth under "info", the same key this activity reads.
        tv_user_reapply.onClick {
            DialogBuilder2(mContext)
                    .setMessage("确定重新认证？").setMessageGravity(Gravity.CENTER).setSureText("重新认证")
                    .setSureColor(R.color.blue_00aeff).setSureListener(View.OnClickListener {
                        finish()
                        startActivity<UserAuthActivity>("info" to auth)
                    }).show3()
        }
        // Same confirm-then-restart flow as the user button, but opens ShopAuthActivity for the
        // shop certification.
        tv_shop_reapply.onClick {
            DialogBuilder2(mContext)
                    .setMessage("确定重新认证？").setMessageGravity(Gravity.CENTER).setSureText("重新认证")
                    .setSureColor(R.color.blue_00aeff).setSureListener(View.OnClickListener {
                        finish()
                        startActivity<ShopAuthActivity>("info" to auth)
                    }).show3()
        }
        tv_look_shop.onClick {
            val shop = auth.shop
            // Opens the shop's dealerUrl in SimpleWebViewActivity; this button only becomes
            // visible when the shop is approved and isShowDealer is true.
            startActivity<SimpleWebViewActivity>("url" to shop.dealerUrl)
        }
    }

    fun showUserInfo(user: Auth.InfoBean) {
        val list = ArrayList<Item>()
        list.add(Item("真实姓名").apply { value = user.name })
        list.add(Item("身份证号").apply { value = user.idNo })
        list.add(Item("身份证").apply { value = "已上传" })
        // userType is a numeric string offset by one, so userType "3" reads index 2.
        val type = userTypeNames[user.userType.toInt() - 1]
        list.add(Item("认证类型").apply { value = type })
        aiv_user.addItems(list)
    }

    override fun initData() {
        setTitleText("实名认证")
        auth = intent.getParcelableExtra<Auth>("info")
        val user = auth.user
        // The user list is built only after a successful fetch with non-null user_type, so the
        // labels come from the server. On error the stack trace is printed, HttpUtil shows an
        // error, and the user list stays empty.
        AuthHelper.fetchAuth(this, this).subscribe({
            userTypeNames.clear()
            if (it.user_type.isNotNull()) {
                it.user_type.forEach {
                    userTypeNames.add(it.name)
                }
                showUserInfo(user)
            }
        }, { it.printStackTrace(); HttpUtil.showError(mContext) })
        // Fills the message banner with a gradient running left to right between the two blues.
        tv_msg.backgroundDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(Color.parseColor("#6386E1"), Color.parseColor("#7ca7ff")))

        val orange = Color.parseColor("#ff9603")
        val orange10 = Color.parseColor("#ffeed6")
        val blue = Color.parseColor("#2a8cff")
        val blue10 = Color.parseColor("#e5f1ff")

        val shop = auth.shop

        // certStatus "1" means under review (orange badge) and "2" means approved (blue badge);
        // any other value leaves the badge as the layout defines it.
        when (user.certStatus) {
            "1" -> {
                tv_user_state.apply {
                    text = "审核中"
                    textColor = orange
                    backgroundDrawable = createRoundedBackground(orange10)
                }
            }
            "2" -> {
                tv_user_state.apply {
                    text = "已通过"
                    textColor = blue
                    backgroundDrawable = createRoundedBackground(blue10)
                }
            }
        }

        // Non-owners get the whole shop section hidden, and the early return also skips the shop
        // status badge, the title change and every reapply button.
        if (auth.isOwner != "1") {
            fl_shop.goneView()
            aiv_shop.goneView()
            return
        } else {
            val list = ArrayList<Item>()
            list.add(Item("商家名称").apply { value = shop.shopName })
            val location: City = shop.location
            // The location holds only a city id, so the display name is looked up through
            // CityHelp.
            val dstName = CityHelp.getCityNameById(location.city_id)
            list.add(Item("商家所在地").apply { value = dstName })
            list.add(Item("法人姓名").apply { value = shop.name })
            list.add(Item("法人身份证号").apply { value = shop.idNo })
            list.add(Item("法人身份证").apply { value = "已上传" })
            list.add(Item("营业执照").apply { value = "已上传" })
            aiv_shop.addItems(list)
        }

        // The user reapply button appears only when user certification is approved and the shop is
        // either under review or approved.
        when (shop.certStatus) {
            "1" -> {
                if (auth.isOwner == "1") setTitleText("工商执照认证")
                tv_shop_state.apply {
                    text = "审核中"
                    textColor = orange
                    backgroundDrawable = createRoundedBackground(orange10)
                }
                if (user.certStatus == "2") tv_user_reapply.showView()
            }
            "2" -> {
                if (auth.isOwner == "1") {
                    setTitleText("工商执照认证")
                    tv_shop_reapply.showView()
                }
                tv_shop_state.apply {
                    text = "已通过"
                    textColor = blue
                    backgroundDrawable = createRoundedBackground(blue10)
                }
                if (shop.isShowDealer) tv_look_shop.showView()
                if (user.certStatus == "2") tv_user_reapply.showView()
            }
        }
    }

    /**
     * Uses a 10 dp corner radius converted to pixels, so the rounding scales with screen density.
     */
    fun createRoundedBackground(color: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = dip(10).toFloat()
        drawable.setColor(color)
        return drawable
    }

    /**
     * When opened with "returnHome" set to true, Back clears the ActivityStack and starts
     * MainActivity instead of returning to the previous screen.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra("returnHome", false)) {
            ActivityStack.clear(this)
            startActivity(Intent(mContext, MainActivity::class.java))
        } else {
            super.onBackPressed()
        }
    }
}
