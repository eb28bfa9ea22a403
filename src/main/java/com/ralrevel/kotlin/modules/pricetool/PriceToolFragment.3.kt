package com.ralrevel.kotlin.modules.pricetool

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.c.a.c.aj
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.MaskTransformationMethod
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.vin.ScanTipsView
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.select
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.price.component.MenuHiddenEditText
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.event.SystemKeyEvent
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.R
import com.peldevia.utillibrary.EventTracker
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onFocusChange

class PriceToolFragment : MvpFragment() {

    companion object {
        /**
         * Shared by every instance of this fragment; reading it before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var orderType: String
    }

    private var showKey: Boolean = false
    private var vinLicense: VinLicenseModel? = null
    private var brandName: String = ""
    private var cityName: String = ""
    private var modelName: String = ""
    private var colorId: Int = -1
    private var buyTimesId: Int = -1

    private var keyboard: PlateKeyboardHelper? = null

    private val engineWatcherFactory: (EditText) -> TextWatcher = ::EngineNumberWatcherFactory

    private fun initInputs() {
        // With TYPE_NULL, focusing this field brings up no soft keyboard.
        requireView().findViewById<TextView>(R.id.tv_reg_date)
            .inputType = InputType.TYPE_NULL
        // The city stays empty unless a selected city name exists.
        if (CityHelp.getSelectedCityName(mContext).isNotEmptyStr()) {
            cityName = CityHelp.getSelectedCityName(mContext)
            requireView().findViewById<TextView>(R.id.tv_city)
                .text = cityName
        }

        // When flag is false the mileage clear button hides if the field has text; when true it
        // shows only if the field has text.
        requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).onFocusChange { _, flag ->
            ifElse(!flag, {
                if (requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile)?.text?.isNotEmpty() == true) {
                    requireView().findViewById<ImageView>(R.id.mile_del).visibility = View.GONE
                }
            }, {
                if (isNotNull(requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile))) {
                    if (requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).text!!.isNotEmpty()) {
                        requireView().findViewById<ImageView>(R.id.mile_del).visibility = View.VISIBLE
                    }
                }
            })
        }

        aj.f(requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile))
            .r { it.toString() }
            .g { s ->
                //公里数清除键
                requireView().findViewById<ImageView>(R.id.mile_del).visibility =
                    select(
                        s.isNotEmptyStr() && requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).hasFocus(),
                        View.VISIBLE,
                        View.GONE
                    )
                // The clear button visibility is set before this return, so emptying the field
                // still hides it.
                if (s.isEmpty()) {
                    return@g
                }
                // A lone "0" fails the pattern above but may still grow into "0.5", so it is kept
                // as is.
                if (s.toString() == "0") {
                    return@g
                }

                // A leading dot becomes "0." and anything typed after it is dropped; the cursor
                // goes after the dot.
                if (s[0] == '.') {
                    requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).setText("0.")
                    requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile)
                        .setSelection(2)
                    return@g
                }

                // Accepts 0.xx or 1 to 99 with at most two decimals, e.g. "12.34" passes but "123"
                // or "1.234" fails.
                val pattern: Pattern =
                    Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d?(?:\\.\\d{0,2})?)$")

                val matcher: Matcher = pattern.matcher(s.toString())
                if (!matcher.matches()) {
                    // Only the last character is dropped, so an entry like "123" becomes "12"; the
                    // new text runs through this check again.
                    val subText = s.substring(0, s.length - 1)
                    requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).setText(subText)
                    requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile)
                        .setSelection(requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).text!!.length)
                }
            }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showSystemKey(event: SystemKeyEvent) {
        EventBus.getDefault().g(event)
        showKey = event.isShowKey
    }


    private fun hideKeyboardAndScan() {
        requireView().findViewById<ScanTipsView>(R.id.scan_tips).bindActivity(activity())

        keyboard?.registerEditTexts(arrayOf(requireView().findViewById<VinEditText>(R.id.et_vincode) to 2))
        keyboard?.setKeyboardListener { }


        requireView().findViewById<MenuHiddenEditText>(R.id.tv_mile).setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The back key is consumed only on release while the keyboard is open; otherwise
                // false lets the normal back handling run.
                if (event.action == KeyEvent.ACTION_UP) {
                    if (isKeyboardShowing()) {
                        closeKeyboard()
                        return@setOnKeyListener true
                    }
                }
            }
            return@setOnKeyListener false
        }

        requireView().findViewById<VinEditText>(R.id.et_vincode).transformationMethod =
            MaskTransformationMethod(true)
        requireView().findViewById<VinEditText>(R.id.et_vincode)
            .addVinWatcher(VinEditText.VinFormatWatcher(requireView().findViewById<VinEditText>(R.id.et_vincode),
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {

                        if (s!!.isEmpty()) {
                            requireView().findViewById<ImageView>(R.id.vin_del).goneView()
                        } else {
                            requireView().findViewById<ImageView>(R.id.vin_del).showView()
                        }
                        // Spaces are removed before counting, so "LSV 1234" shows "7/17".
                        val mText = s.toString().replace(" ", "")
                        requireView().findViewById<TextView>(R.id.tv_vin_tip).text = "${mText.length}/17"
                        // The lookup runs only when the count is exactly 17.
                        if (mText.length == 17 && isVinSupportEnabled()) {
                            requestVinSupport()
                        }
                        // Text made only of spaces counts as blank, so it also clears the VIN
                        // state.
                        if (s.isBlank()) {
                            clearVinState()
                        }
                    }
                }))


        //vin码清除键
        requireView().findViewById<VinEditText>(R.id.et_vincode).isFocusableInTouchMode = true

        // When flag is false the VIN clear button hides; when true it shows only if the VIN field
        // already has text.
        requireView().findViewById<VinEditText>(R.id.et_vincode).onFocusChange { v, flag ->
            if (!flag && isNotNull(requireView().findViewById<ImageView>(R.id.vin_del))) {
                requireView().findViewById<ImageView>(R.id.vin_del).goneView()
            } else if (flag && isNotNull(requireView().findViewById<ImageView>(R.id.vin_del))) {
                if (!requireView().findViewById<VinEditText>(R.id.et_vincode).text.isNullOrEmpty()) {
                    requireView().findViewById<ImageView>(R.id.vin_del).showView()
                }

            }
        }

        requireView().findViewById<ImageView>(R.id.vin_del).onClick {
            requireView().findViewById<VinEditText>(R.id.et_vincode).setText("")
            clearVinState()
        }
        requireView().findViewById<ImageView>(R.id.iv_vin_ident).setSingleClickListener {
            EventTracker(mContext).addParam("来源", "车况定价").track("车架号统一识别页-扫车架号")
            startVinRecognition()
        }
    }

    private fun openVinPhotoRecognition() {
        EventTracker(mContext).addParam("来源", "车况定价页拍照识别车架号")
            .track("进入车型识别拍照控件")
        VinRecognizer.startCameraScan(this, "7", vinScanCallback)
        hideKeyboard()
    }
}
