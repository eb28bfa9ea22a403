/*
 * Lets the user type a vehicle identification number by hand while viewing the photo whose
 * location arrives in the "path" extra. initViews builds the whole screen: a plate keyboard bound
 * to et_vin, a watcher that drives the delete icon and the count tip, a zoomable image, and the
 * click handlers. Confirm checks for 17 characters locally, then asks the server, and returns the
 * number under "vin" with RESULT_OK. The re-recognise button also returns RESULT_OK but with
 * "query" set to true, so the caller must tell the two apart by which extra is present.
 */
package com.ralrevel.kotlin.modules.vin

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.privetor.imgloader.ImageLoader2
import com.privetor.imgloader.filter.Predicate
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.util.getSharedBoolean
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.putSharedBoolean
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.NetSchedulersTransformer
import com.ralrevel.price.util.UIUtil
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.utillibrary.json.ScreenUtils
import org.jetbrains.anko.dip
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk27.coroutines.onClick
import uk.co.senab.photoview.PhotoViewAttacher
import kotlinx.android.synthetic.main.activity_vin_input.*

class VinInputActivity : MVPActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("请手动输入车架号")
        EventTracker(mContext)
                .addParam("来源", "图片识别失败进入补充页面")
                .onEvent("进入车架号补充页面")


        contentView.backgroundColor = -1

        // The helper is created before the click handlers that call hideKeyboard on it, and
        // onDestroy releases its registered fields.
        keyboard = PlateKeyboardHelper(this)
        keyboard?.registerEditTexts(Pair(et_vin, 2))


        // The tip counts toward 17. After 5 characters it reads 5 entered and 12 to go, and at 17
        // it reads 0 to go.
        et_vin.addFormatWatcher(VinEditText.VinFormatWatcher(et_vin,object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    // The delete icon appears only while the field holds text, so clearing the
                    // field also hides it.
                    iv_del!!.visibility = View.GONE
                } else {
                    iv_del!!.visibility = View.VISIBLE
                }
                // A VIN has 17 characters
                tv_tip!!.text = "已输入" + s.length + "位，还差" + (17 - s.length) + "位"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }))


        // getStringExtra gives null when the extra is absent. The image height set below is 3/4 of
        // the width left after 76 dp; for example, a 1080 px screen at density 3 gives (1080 −
        // 228) × 3/4 = 639 px.
        val path = intent.getStringExtra("path")
        // Image area keeps a 4:3 ratio of the usable screen width
        fl_img.layoutParams.height = ((ScreenUtils.getScreenWidth(this) - this.dip(76)) * 3f / 4).toInt()

        // The attacher wraps iv_img before loading, so the callback can refresh its zoom state
        // once the drawable arrives.
        val attacher = PhotoViewAttacher(iv_img)
        ImageLoader2.asDrawable(this)
                .model(path)
                .listener(PhotoLoadCallback(attacher))
                .loadInto(iv_img)

        tv_sure.onClick {
            // Input shorter than 17 characters is rejected with a shake and never reaches the
            // network.
            if (et_vin.getVin().length < 17) {
                toastBackground("请输入正确车架号")
                UIUtil.shake(ll_vin)
            } else {
                HttpUtil.Builder("api/car/check_vin")
                        .Open()
                        .Params("vin", et_vin.getVin())
                        .Params("user_id", this@VinInputActivity.getSharedString("userid"))
                        .Params("ub_vin_type", "15")
                        .Obget()
                        .compose(NetSchedulersTransformer.applySchedulers())
                        .subscribe({
                            // Only code 1 accepts the number. Any other code gets the same message
                            // and shake as input that is too short.
                            if (JsonUtils.optInt(it, "code") == 1) {
                                keyboard?.hideKeyboard()
                                // The result is set before finish so the caller receives the
                                // entered number.
                                setResult(Activity.RESULT_OK, Intent().putExtra("vin", et_vin.getVin()))
                                finish()
                            } else {
                                toastBackground("请输入正确车架号")
                                UIUtil.shake(ll_vin)
                            }
                        }, {
                            // On a request error the screen stays open and only a generic error is
                            // shown.
                            it.printStackTrace()
                            HttpUtil.showError(mContext)
                        })

            }
        }

        iv_del.onClick {
            // Setting empty text fires the watcher, which hides the delete icon and resets the
            // tip.
            et_vin.setText("")
        }


        tv_query.onClick {
            keyboard?.hideKeyboard()
            EventTracker(mContext)
                    .addParam("来源", "车架号识别失败补充页面")
                    .onEvent("补充页面点击重新识别")
            // The result is set before leaving so the caller sees "query" rather than "vin".
            setResult(Activity.RESULT_OK, Intent().putExtra("query", true))
            onBackPressed()
        }

        // The tips overlay shows until it is closed once. Closing it stores false, so later visits
        // skip it.
        if (getSharedBoolean("VinInputTips", true)) {
            iv_tips.showView()
            v_close.showView()

            v_close.onClick {
                iv_tips.goneView()
                v_close.goneView()
                putSharedBoolean("VinInputTips", false)
            }

        }

    }


    override fun getLayoutId(): Int {
        return R.layout.activity_vin_input
    }

    override fun initData() {

    }

    // Each time a drawable loads, test refreshes the attacher and returns false.
    private class PhotoLoadCallback(private val attacher: PhotoViewAttacher) : Predicate<Drawable>() {

        override fun isAvailable(): Boolean {
            return false
        }

        override fun test(t: Drawable): Boolean {
            attacher.update()
            return false
        }
    }

    // The field is null until initViews runs and is always reached through safe calls.
    private var keyboard: PlateKeyboardHelper?=null

    private fun toastBackground(msg: String) = showToast(msg)

    override fun onDestroy() {
        super.onDestroy()
        // Registered edit texts are cleared from the keyboard helper once the activity is
        // destroyed.
        keyboard?.clearEditTexts()
    }
}
