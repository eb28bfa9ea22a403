/*
 * Checks whether a logged-in user should get the new-user coupon dialog and, once a coupon is
 * claimed, shows a popup listing the gift coupons. checkRegisterCoupon posts to the gift config
 * endpoint, and GiftConfigParser wraps the reply in a BaseModel for RegisterCouponAction. When the
 * user claims through the dialog, requestPkgGifts fetches the gift list, and PkgGiftAction parses
 * it into PkgGiftInfo and calls buildGiftPopup. State is shared through the persisted
 * FLAG_CHECK_REGISTER_DIALOG flag and the static NewRegisterCoupon.isShown. The context passed in
 * must be a FragmentActivity, because the dialog and popup code cast it.
 */
package com.ralrevel.price.help

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.component.NewRegisterCoupon
import com.ralrevel.kotlin.component.TextCallback
import com.ralrevel.kotlin.modules.my.coupon.MyCouponsActivity
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.Constant
import com.ralrevel.price.data.home.PkgGiftInfo
import com.ralrevel.price.util.JsonUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.PopupBuilder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.SharedUtil2
import rx.functions.Action1
import rx.functions.Func1
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.text.MessageFormat

object PkgGiftHelper {

    fun checkRegisterCoupon(context: Context) {
        if (!LoginUtils.isLoggedIn(context)) return

        // RegisterCouponAction sets this flag to false on a failed status, on a claim and on a
        // close, so after any of these every later call stops here.
        if (!SharedUtil2.getBoolean(context, Constant.FLAG_CHECK_REGISTER_DIALOG, true)) {
            return
        }

        // isShown is reset to false in both dialog callbacks, so the check is blocked only while a
        // dialog is open.
        if (NewRegisterCoupon.isShown) {
            return
        }

        // The raw response string becomes a BaseModel through GiftConfigParser. Success goes to
        // RegisterCouponAction and errors go to ShowErrorAction, which shows an error to the user.
        val request = HttpUtil.Builder("/pro/v1/home/gift_config").Obpost()
        request.applySchedulers()
                .map(GiftConfigParser)
                .subscribe(RegisterCouponAction(context), ShowErrorAction(context))

    }


    /**
     * Inflates the gift layout into a transparent popup, binds one row per coupon and centres the
     * popup over the activity window.
     */
    private fun buildGiftPopup(giftInfo: PkgGiftInfo, buyPkg: Boolean, context: Context) {

        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_layout_pkg_gift, null, false)

        val quickPopup = PopupBuilder(context)
                .setContentView(contentView)
                .setTransparentBackground(true)
                .build()

        val ivTop = contentView.findViewById<ImageView>(R.id.iv_pop_gift_top)

        // buyPkg picks the header image: true gives the congrats image and false the regret one.
        // The only caller in this file passes true.
        ivTop.setImageResource(ifElse(buyPkg, R.drawable.img_gift_congrats, R.drawable.img_gift_regret))

        contentView.findViewById<ImageView>(R.id.iv_pop_act_close).setSingleClickListener {
            quickPopup.dismiss()
        }

        val rvCoupon = contentView.findViewById<RecyclerView>(R.id.rv_coupon)

        rvCoupon.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvCoupon.adapter = RPAdapter<PkgGiftInfo.Coupon>(context)
                .withData(giftInfo.coupons)
                .setLayoutId(R.layout.item_layout_coupon)
                .setConverter(object : PositionItemConverter<PkgGiftInfo.Coupon> {
                    override fun convert(helper: ViewHelper, item: PkgGiftInfo.Coupon, position: Int) {
                        val rlContainer = helper.findView<RelativeLayout>(R.id.rl_container)
                        val tvExpirePrice = helper.findView<TextView>(R.id.tv_gift_price_count)

                        // A sign of "1" gives a white background with a blue count, and "2" gives
                        // a yellow background with a gold count. Any other value leaves both
                        // untouched.
                        when (item.sign) {
                            "1" -> {
                                rlContainer.background = ContextCompat.getDrawable(context, R.drawable.img_gift_discount_bg_white)
                                tvExpirePrice.setTextColor(ContextCompat.getColor(context, R.color.blue_2a8cff))
                            }
                            "2" -> {
                                rlContainer.background = ContextCompat.getDrawable(context, R.drawable.img_gift_discount_bg_yellow)
                                tvExpirePrice.setTextColor(Color.parseColor("#D2A042"))
                            }
                        }
                        // The expire-day view is checked only when valid_time is non-null and
                        // non-empty.
                        helper.setChecked(R.id.tv_gift_price_expire_day, !item.valid_time.isNullOrEmpty())
                        helper.setText(R.id.tv_gift_price, item.name)
                        helper.setText(R.id.tv_gift_price_count, item.num)
                        helper.setText(R.id.tv_gift_price_type, item.type)
                        helper.setText(R.id.tv_gift_price_expire_day, MessageFormat.format("有效期{0}天", item.valid_time))
                        helper.setText(R.id.tv_gift_price_expire_date, MessageFormat.format("{0}到期", item.expire_time))
                    }

                })
        // give_time is wrapped in a font tag, so Html.fromHtml shows the claim time in a highlight
        // colour inside the sentence.
        contentView.findViewById<TextView>(R.id.tv_gift_owned_date).text = Html.fromHtml(
                MessageFormat.format("优惠券已于<font color='#fff83b'>{0}</font>领取成功",
                        giftInfo.give_time)
        )

        // The popup is dismissed before the coupons screen starts, so it does not stay open behind
        // it.
        contentView.findViewById<TextView>(R.id.tv_gift_check).setSingleClickListener {
            quickPopup.dismiss()
            context.startActivity(Intent(context, MyCouponsActivity::class.java))
        }

        // The cast throws ClassCastException if the context is not an Activity.
        val window = (context as Activity).window
        PopupHelper3.showPopupWithAlpha(context, quickPopup, window.decorView, Gravity.CENTER, 0.5f)
    }

    class RegisterCouponAction(val context: Context) : Action1<BaseModel> {
        override fun call(t: BaseModel) {
            // A failed status turns the check off permanently by clearing the flag.
            if (!t.status) {
                SharedUtil2.putBoolean(context, Constant.FLAG_CHECK_REGISTER_DIALOG, false)
                return
            }

            val hasTicket = JsonUtil.getBoolean(t.data, "has_ticket")

            // The dialog appears only when has_ticket is false. When it is true nothing changes
            // and the flag stays set, so the next check asks the server again.
            if (!hasTicket) {
                val message = JsonUtil.getString(t.data, "content")
                val tips = JsonUtil.getString(t.data, "tips")

                val dialog = NewRegisterCoupon.newInstance(message, tips)
                dialog.setTextCallback(object : TextCallback {
                    // Claiming resets isShown, records the tracking event, clears the flag and
                    // then fetches the gift list for the popup.
                    override fun onText(msg: String) {
                        NewRegisterCoupon.isShown = false

                        EventTracker(context)
                                .addParam("来源", "新用户领券弹框")
                                .track("新用户成功领券")

                        SharedUtil2.putBoolean(context, Constant.FLAG_CHECK_REGISTER_DIALOG, false)
                        requestPkgGifts(context)
                    }

                    // Closing without claiming also clears the flag but requests no gifts.
                    override fun onClear() {
                        NewRegisterCoupon.isShown = false
                        SharedUtil2.putBoolean(context, Constant.FLAG_CHECK_REGISTER_DIALOG, false)
                    }
                })
                // The dialog needs a FragmentActivity for its fragment manager, and any other
                // context throws here.
                dialog.showDialog((context as FragmentActivity).supportFragmentManager)
            }
        }
    }

    /**
     * Shows the generic HTTP error and logs the throwable. The !! throws NullPointerException if
     * RxJava passes null.
     */
    class ShowErrorAction(val context: Context) : Action1<Throwable> {
        override fun call(t: Throwable?) {
            HttpUtil.showError(context)
            t!!.printStackTrace()
        }
    }

    /**
     * Wraps the raw response string unchanged in a BaseModel. PkgGiftsParser does the same for the
     * gift list.
     */
    object GiftConfigParser : Func1<String, BaseModel> {
        override fun call(t: String?): BaseModel {
            return BaseModel(t)
        }
    }

    /**
     * Unlike the register check, failures here are only logged through LogErrorAction and no error
     * is shown to the user.
     */
    private fun requestPkgGifts(context: Context) {
        val request = HttpUtil.Builder("/pro/v1/home/pkg_gifts").Obget()
        request.applySchedulers()
                .map(PkgGiftsParser)
                .subscribe(PkgGiftAction(context), LogErrorAction)
    }

    object LogErrorAction : Action1<Throwable> {
        override fun call(t: Throwable?) {
            t!!.printStackTrace()
        }
    }

    class PkgGiftAction(val context: Context) : Action1<BaseModel> {
        override fun call(t: BaseModel) {
            if (t.status) {
                val data = t.data
                val gson = Gson()
                // Gson needs the raw type when the resolved type carries wildcards
                val type: Type = object : TypeToken<PkgGiftInfo>() {}.type
                // When the token's type is a ParameterizedType holding a wildcard, Gson gets its
                // raw type. Otherwise it gets the type with wildcards removed by TypeUtils.
                val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                    type.rawType
                } else {
                    TypeUtils.removeTypeWildcards(type)
                }
                val giftInfo: PkgGiftInfo = gson.fromJson(data, rawType)

                // The popup is built only when parsing gives a non-null object with at least one
                // coupon. buyPkg is always true here, so the congrats header is shown.
                if (null != giftInfo && null != giftInfo.coupons && giftInfo.coupons.isNotEmpty()) {
                    buildGiftPopup(giftInfo, true, context)
                }
            }
        }
    }

    /**
     * Used as the map step in requestPkgGifts before PkgGiftAction runs.
     */
    object PkgGiftsParser : Func1<String, BaseModel> {
        override fun call(t: String?): BaseModel {
            return BaseModel(t)
        }
    }
}
